/*
 * Uploads everything recorded for one point of sale, identified by node_id, in a single POST and
 * reports the outcome in a dialog. doInBackground loads checkouts, pdvs, exhibitor nodes and
 * targets from four database adapters into fields. getData turns them into the json field, and
 * send posts it. When the server accepts the upload, send removes that node's local data and
 * counts the complete pdvs still stored. onPostExecute shows the error or the server reply, and
 * its OK button on success clears the table row with the id given as position; it finishes the
 * activity when remaining is 0. The load methods must run before getData, which reads their lists.
 */
package obrato.zenda3.pyg.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.widget.TableRow;
import android.widget.Toast;

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.database.DbCleaner;
import obrato.zenda3.pyg.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.pyg.database.NodeTargetsDbAdapter;
import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.database.RelevosDbAdapter;
import obrato.zenda3.pyg.main.CustomHttpClient;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.model.Checkout;
import obrato.zenda3.pyg.model.ExhibitorNode;
import obrato.zenda3.pyg.model.Pdv;
import obrato.zenda3.pyg.model.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Transmit extends AsyncTask<String, String, String>
{
    /**
     * Success text shown in the final dialog: the success message resource, a blank line, then the
     * server reply.
     */
    public String responseString = null;

    public String error = null;

    /**
     * Passed as a string to some adapters and parsed with Integer.valueOf for others, so it must
     * be a decimal integer; otherwise loading throws and the user sees the generic transmit error.
     */
    public String node_id = null;

    /**
     * Read in onPreExecute, so a different message must be assigned before execute.
     */
    public String message = "Sincronizando datos generales. Por favor espere...";

    /**
     * Built by getData and posted by send under the "data" parameter.
     */
    public String json = null;

    public ProgressDialog dialog;

    private RelevosDbAdapter dba;

    private PDVDbAdapter dbp;

    private ExhibitorNodesDbAdapter dbe;

    private NodeTargetsDbAdapter dbt;

    private HttpParams httpParameters;

    private Context context;

    private ArrayList<Checkout> checkouts;

    private ArrayList<Pdv> pdvs;

    private ArrayList<ExhibitorNode> exhibitor_nodes;

    private ArrayList<Target> targets;

    /**
     * View id of the TableRow in the hosting activity that is emptied once the upload succeeds.
     */
    private int position = 0;

    /**
     * Number of complete pdvs left after the local cleanup; stays 0 unless send succeeded.
     */
    private int remaining = 0;

    /**
     * The Context must be an Activity, because onPostExecute casts it to find the row and to
     * finish.
     */
    public Transmit(Context c, String n_id, int p)
    {
        context = c;
        node_id = n_id;
        position = p;

        dba = new RelevosDbAdapter(context);
        dbp = new PDVDbAdapter(context);
        dbe = new ExhibitorNodesDbAdapter(context);
        dbt = new NodeTargetsDbAdapter(context);

        // Creating connection params object
        httpParameters = new BasicHttpParams();

        // 5 minutes to establish a connection
        int timeoutConnection = (int) DateUtils.MINUTE_IN_MILLIS * 5;
        // MINUTE_IN_MILLIS is 60000, so both timeouts come to 60000 * 5 = 300000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        // 5 minutes to retrieve the entire message (connection established => timeout is for response)
        int timeoutSocket = (int) DateUtils.MINUTE_IN_MILLIS * 5;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // Create a DefaultHttpClient using those params
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Uses the indeterminate form, since the upload size is not tracked.
        dialog = ProgressDialog.show(context, "Cargando...", message, true);
    }

    @Override
    protected String doInBackground(String... uri)
    {
        // Order matters: getData reads all four lists, and send posts the json that getData sets.
        try
        {
            // load data
            loadCheckouts();
            loadPdvs();
            loadExhibitorNodes();
            loadTargets();
            // pack'em all
            getData();
            // send data
            send();
        }
        catch (Exception ex)
        {
            // Any failure, including a rejected server reply thrown by send, ends up here; the
            // details are only logged, and the user sees the generic message.
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            error = "Se produjo un error al intentar transmitir";
            return error;
        }
        return responseString;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        // Shows the stage messages published by getData and send.
        dialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(String result)
    {
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (error != null && !error.equals(""))
        {
            // On error the OK button only closes the dialog, so the row and the local data stay
            // for a retry.
            builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
            builder.setMessage(error);
        }
        else
        {
            builder.setPositiveButton(context.getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Activity act = (Activity) context;
                    // position is used as a view id, so the row must have been given that id when
                    // it was created.
                    TableRow tr = (TableRow) act.findViewById(position);
                    tr.removeAllViews();

                    // When no complete pdvs remain, nothing else is left to transmit, so the
                    // activity closes.
                    if (remaining == 0)
                    {
                        act.finish();
                    }
                }
            });
            builder.setMessage(responseString);
        }
        builder.show();
    }

    @Override
    protected void onCancelled()
    {
        // close dialog
        dialog.dismiss();
        // show a message
        Toast.makeText(context, "No se ha podido completar la operación. Intente nuevamente", Toast.LENGTH_LONG).show();
    }

    /**
     * Each load method opens its adapter, fetches and closes it in finally; exceptions are logged
     * and rethrown so doInBackground aborts before anything is sent.
     */
    private void loadCheckouts() throws Exception
    {
        try
        {
            dba.open();
            checkouts = dba.fetchByNodeId(node_id);
        }
        catch (Exception ex)
        {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        finally
        {
            dba.close();
        }
    }

    private void loadPdvs() throws Exception
    {
        try
        {
            dbp.open();
            pdvs = dbp.fetchById(node_id);
        }
        catch (Exception ex)
        {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        finally
        {
            dbp.close();
        }
    }

    private void loadTargets() throws Exception
    {
        try
        {
            dbt.open();
            // Targets and exhibitor nodes are looked up by the numeric pdv id, and checkouts and
            // pdvs by the string.
            targets = dbt.fetchByPdvId(Integer.valueOf(node_id));
        }
        catch (Exception ex)
        {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        finally
        {
            dbt.close();
        }
    }

    private void loadExhibitorNodes() throws Exception
    {
        try
        {
            dbe.open();
            exhibitor_nodes = dbe.fetchByPdvId(Integer.valueOf(node_id));
        }
        catch (Exception ex)
        {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        finally
        {
            dbe.close();
        }
    }

    private void send() throws Exception
    {
        publishProgress("Enviando datos al servidor. Por favor espere...");

        HttpClient httpclient = new DefaultHttpClient();

        // Setting timeout
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 200000);

        //Adding parameters
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("data", json));
        postParameters.add(new BasicNameValuePair("usuario_id", MainActivity.session.get("id")));

        // The URL comes from the url_parse_json string resource, and the reply text decides
        // success.
        String response = CustomHttpClient.executeHttpPost(context.getString(R.string.url_parse_json), postParameters);
        String res = response.toString();
        // Only a reply that begins with "Cod. de Carga: " counts as accepted; any other reply is
        // thrown, so the local data is kept.
        if (res.startsWith("Cod. de Carga: "))
        {
            responseString = context.getString(R.string.msg_transmit_success) + "\n\n" + res;
            // Local rows for this node are removed only after the server confirms, so a failed
            // upload never loses data.
            DbCleaner.cleanByPdvId(context, node_id);
            try
            {
                dbp.open();
                // Counts what is still waiting after the cleanup; onPostExecute uses it to decide
                // whether to finish the activity.
                remaining = dbp.fetchAllCompletos().size();
            }
            catch (Exception ex)
            {
                Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
                throw ex;
            }
            finally
            {
                dbp.close();
            }
        }
        else
        {
            throw new Exception(res);
        }
    }

    /**
     * Builds a chain of fragments, each "{ \"key\": " + object + "},". For one user and one
     * checkout the result is {"user":{...}},{"relevos":{...}}, with a trailing comma; sections
     * appear in the order user, relevos, bocas, exhibitors, objetivos.
     */
    private void getData() throws Exception
    {
        publishProgress("Preparando datos...");

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String JSONpost = "";
        String JSONstart = "{ \"user\": ";
        String JSONend = "},";

        // 0. user data
        JSONObject jObj = new JSONObject();
        jObj.put("id_usuario", MainActivity.session.get("id"));
        jObj.put("id_ruta", MainActivity.session.get("route_id"));
        jObj.put("username", MainActivity.session.get("username"));
        jObj.put("version", context.getString(R.string.version));
        jObj.put("device", Build.PRODUCT + " - " + Build.MODEL);
        // Reading the device id and line number needs the phone-state permission; without it the
        // call throws and the whole transmit fails.
        jObj.put("imei", telephonyManager.getDeviceId());
        jObj.put("android_version", Build.VERSION.RELEASE);
        jObj.put("line_number", telephonyManager.getLine1Number());
        JSONpost = JSONpost + JSONstart + jObj.toString() + JSONend;

        // 1. checkouts
        for (Checkout obj : checkouts)
        {
            JSONstart = "{ \"relevos\": ";
            jObj = new JSONObject();
            jObj.put("id_usuario", obj.id_usuario);
            jObj.put("id_boca", obj.id_pdv);
            jObj.put("id_ruta", obj.id_ruta);
            jObj.put("id_formulario", obj.id_formulario);
            jObj.put("id_referencia", obj.id_tag);
            jObj.put("valor", obj.valor);
            // Any text that contains ".jpg" in any case is treated as a file path, and only the
            // file name is sent; for example "/sdcard/x/Foto.JPG" becomes "Foto.JPG".
            if (obj.texto.toLowerCase().contains(".jpg"))
            {
                jObj.put("texto", new File(obj.texto).getName());
            }
            else
            {
                jObj.put("texto", removeNonUtf8CompliantCharacters(obj.texto));
            }
            jObj.put("active", obj.active);
            jObj.put("lat", obj.lat);
            jObj.put("lng", obj.lng);
            // Visit times come from the pdv with the same id; if none matches, created_at and
            // left_at are left out.
            for (Pdv pdv : pdvs)
            {
                if (obj.id_pdv == pdv.id)
                {
                    jObj.put("created_at", pdv.checked_in_at);
                    jObj.put("left_at", pdv.checked_out_at);
                    break;
                }
            }
            JSONpost = JSONpost + JSONstart + jObj.toString() + JSONend;
        }

        // 2. pdvs
        for (Pdv obj : pdvs)
        {
            JSONstart = "{ \"bocas\": ";
            jObj = new JSONObject();
            jObj.put("id", obj.id);
            jObj.put("name", removeNonUtf8CompliantCharacters(obj.nombre));
            jObj.put("comercial_name", removeNonUtf8CompliantCharacters(obj.commercial_name));
            jObj.put("manager", removeNonUtf8CompliantCharacters(obj.manager));
            jObj.put("phone", obj.phone);
            jObj.put("mail", removeNonUtf8CompliantCharacters(obj.mail));
            // Supplier and cluster ids are sent only when positive, so 0 means "none" and the key
            // is omitted.
            if (obj.id_supplier > 0)
            {
                jObj.put("supplier_id", obj.id_supplier);
            }
            if (obj.id_cluster > 0)
            {
                jObj.put("cluster_id", obj.id_cluster);
            }
            jObj.put("visited_at", obj.checked_in_at);
            jObj.put("left_at", obj.checked_out_at);
            jObj.put("lat", obj.lat);
            jObj.put("lng", obj.lng);
            JSONpost = JSONpost + JSONstart + jObj.toString() + JSONend;
        }

        // 3. exhibitors
        for (ExhibitorNode obj : exhibitor_nodes)
        {
            JSONstart = "{ \"exhibitors\": ";
            jObj = new JSONObject();
            jObj.put("name", removeNonUtf8CompliantCharacters(obj.exhibitor));
            jObj.put("state", obj.state);
            jObj.put("node_id", obj.id_pdv);
            jObj.put("exhibitor_id", obj.id);
            jObj.put("brand_id", obj.id_brand);
            jObj.put("value", obj.value);
            jObj.put("updated_by", MainActivity.session.get("id"));
            JSONpost = JSONpost + JSONstart + jObj.toString() + JSONend;
        }

        // 4. targets
        for (Target obj : targets)
        {
            JSONstart = "{ \"objetivos\": ";
            jObj = new JSONObject();
            jObj.put("id", obj.id);
            jObj.put("name", obj.name);
            jObj.put("pdv_id", obj.id_pdv);
            jObj.put("user_id", MainActivity.session.get("id"));
            jObj.put("expire_at", obj.expire_at);
            JSONpost = JSONpost + JSONstart + jObj.toString() + JSONend;
        }

        json = JSONpost;
    }

    /**
     * Replaces Spanish accented vowels, ü and ñ with their plain letters and deletes double
     * quotes, single quotes, º and ª; other characters pass through, and null returns null.
     * Example: "Peña \"Sur\" 1º" becomes "Pena Sur 1".
     */
    private static String removeNonUtf8CompliantCharacters(String inString)
    {
        if (inString == null) { return null; }
        String tmp = inString;
        tmp = tmp.replace("á", "a");
        tmp = tmp.replace("é", "e");
        tmp = tmp.replace("í", "i");
        tmp = tmp.replace("ó", "o");
        tmp = tmp.replace("ú", "u");
        tmp = tmp.replace("Á", "A");
        tmp = tmp.replace("É", "E");
        tmp = tmp.replace("Í", "I");
        tmp = tmp.replace("Ó", "O");
        tmp = tmp.replace("Ú", "U");
        tmp = tmp.replace("ü", "u");
        tmp = tmp.replace("Ü", "U");
        tmp = tmp.replace("ñ", "n");
        tmp = tmp.replace("Ñ", "N");
        tmp = tmp.replace("\"", "");
        tmp = tmp.replace("º", "");
        tmp = tmp.replace("ª", "");
        tmp = tmp.replace("'", "");
        return tmp;
    }
}
