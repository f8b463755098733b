/*
 * Uploads everything recorded locally for one point of sale (node_id) and shows the server's
 * answer in a dialog. doInBackground runs in a fixed order: the four load methods fill the
 * checkout, point-of-sale, exhibitor and target lists from the local database, getData turns them
 * into one text payload in json, and send posts that payload and checks the reply. Any exception
 * along the way is logged and replaced by a generic message in error. onPostExecute reads error
 * rather than its argument: with an error, OK only closes the dialog, and otherwise OK finishes
 * the host Activity. Progress text from getData and send replaces the message of the modal dialog
 * opened in onPreExecute.
 */
package obrato.zenda3.pr.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import obrato.zenda3.pr.database.DbCleaner;
import obrato.zenda3.pr.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.pr.database.NodeTargetsDbAdapter;
import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.database.RelevosDbAdapter;
import obrato.zenda3.pr.main.CustomHttpClient;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.main.R;
import obrato.zenda3.pr.model.Checkout;
import obrato.zenda3.pr.model.ExhibitorNode;
import obrato.zenda3.pr.model.Pdv;
import obrato.zenda3.pr.model.Target;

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

public class Transmit extends AsyncTask<String, String, String> {

    public String responseString = null;
    public String error = null;
    /**
     * Id of the point of sale to transmit. loadTargets and loadExhibitorNodes parse it with
     * Integer.valueOf, so a non-numeric id fails the whole task with the generic error.
     */
    public String node_id = null;
    /**
     * Initial text of the progress dialog; changing it has effect only before execute, because
     * onPreExecute reads it.
     */
    public String message = "Sincronizando datos generales. Por favor espere...";
    /**
     * Payload built by getData and posted by send; it stays null until getData finishes.
     */
    public String json = null;
    public ProgressDialog dialog;
    private Context context;
    private RelevosDbAdapter dba;
    private PDVDbAdapter dbp;
    private ExhibitorNodesDbAdapter dbe;
    private NodeTargetsDbAdapter dbt;
    private HttpParams httpParameters;
    private ArrayList<Checkout> checkouts;
    private ArrayList<ExhibitorNode> exhibitor_nodes;
    private ArrayList<Target> targets;
    private ArrayList<Pdv> pdvs;

    /**
     * The context must be an Activity, because the dialogs need one and the success button casts
     * it in order to finish it.
     */
    public Transmit(Context c, String n_id) {
        context = c;
        node_id = n_id;

        dba = new RelevosDbAdapter(context);
        dbp = new PDVDbAdapter(context);
        dbe = new ExhibitorNodesDbAdapter(context);
        dbt = new NodeTargetsDbAdapter(context);

        httpParameters = new BasicHttpParams();

        int timeoutConnection = 300000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        int timeoutSocket = 300000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);
    }

    @Override
    protected String doInBackground(String... uri) {
        // The order matters: getData iterates over all four lists, so each load must succeed
        // first, and send posts the json that getData builds.
        try {
            loadCheckouts();
            loadPdvs();
            loadExhibitorNodes();
            loadTargets();
            getData();
            send();

            return responseString;

        } catch(Exception e) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            // The original exception is only logged; the user sees this fixed text, and
            // onPostExecute shows it because error is now set.
            error = "Se produjo un error al intentar transmitir";
            return error;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Opens an indeterminate dialog, which onPostExecute or onCancelled dismisses.
        dialog = ProgressDialog.show(context, "Cargando...", message, true);
    }

    @Override
    protected void onPostExecute(String result){
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The returned result is ignored, and only error decides which dialog is built.
        if(error != null && !error.equals("")) {
            builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
            builder.setMessage(error);
        } else {
            // Only on success does OK close the calling Activity.
            builder.setPositiveButton(context.getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity act = (Activity) context;
                    act.finish();
                }
            });
            builder.setMessage(responseString);
        }
        builder.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        dialog.setMessage(values[0]);
    }

    @Override
    protected void onCancelled() {
        dialog.dismiss();
        Toast.makeText(context, "No se ha podido completar la operación. Intente nuevamente", Toast.LENGTH_LONG).show();
    }

    /**
     * Each loader opens its adapter, fetches by node_id and closes the adapter in finally even on
     * failure, then rethrows after logging so that doInBackground stops the chain.
     */
    private void loadCheckouts() throws Exception {
        try {
            dba.open();
            checkouts = dba.fetchByNodeId(node_id);
        } catch (Exception e) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            dba.close();
        }

    }

    private void loadPdvs() throws Exception {
        try {
            dbp.open();
            pdvs = dbp.fetchById(node_id);
        } catch (Exception e) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            dbp.close();
        }
    }

    private void loadTargets() throws Exception {
        try {
            dbt.open();
            // Targets and exhibitor nodes are fetched by an int id, whereas checkouts and points
            // of sale are fetched with the string.
            targets = dbt.fetchByPdvId(Integer.valueOf(node_id));
        } catch (Exception e) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            dbt.close();
        }
    }

    private void loadExhibitorNodes() throws Exception {
        try {
            dbe.open();
            exhibitor_nodes = dbe.fetchByPdvId(Integer.valueOf(node_id));
        } catch (Exception e) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            dbe.close();
        }
    }

    private void send() throws Exception {

        // Publishes progress text that onProgressUpdate shows in the open dialog, on the UI
        // thread.
        publishProgress("Enviando datos al servidor. Por favor espere...");

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 200000);

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("data", json));
        postParameters.add(new BasicNameValuePair("usuario_id", MainActivity.session.get("id")));

        final String response = CustomHttpClient.executeHttpPost(context.getString(R.string.url_parse_json), postParameters);
        String res = response.toString();

        // Success is recognised only by the reply prefix "Cod. de Carga: ". Any other reply is
        // thrown, so the user sees the generic error and not the reply itself.
        if (res.startsWith("Cod. de Carga: ")) {
            // The full reply is appended to the success text, and the local data is cleared only
            // after this prefix matches, so a failed send keeps everything for a retry.
            responseString = context.getString(R.string.msg_transmit_success) + "\n\n" + res;
            //DbCleaner: Al transmitir exitosamente, borra los datos del PDV relacionados de todas las tablas
            DbCleaner.cleanByPdvId(context, node_id);
        } else {
            throw new Exception(res);
        }

    }

    private void getData() throws Exception {

        publishProgress("Preparando datos...");

        JSONObject obj;

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        // The payload is a run of fragments, each of the form { "key": {...}}, with the key naming
        // the record kind (user, relevos, bocas, exhibitors, objetivos). Records follow in that
        // order, and the text ends with a comma.
        String JSONpost = "";
        String JSONend = "},";
        String JSONstart = "{ \"user\": ";

        obj = new JSONObject();
        obj.put("id_usuario", MainActivity.session.get("id"));
        obj.put("id_ruta", MainActivity.session.get("route_id"));
        obj.put("username", MainActivity.session.get("username"));
        obj.put("version", context.getString(R.string.version));
        obj.put("device", Build.PRODUCT + " - " + Build.MODEL);
        // These TelephonyManager reads need the phone-state permission; without it they throw, and
        // the task ends with the generic error.
        obj.put("imei", telephonyManager.getDeviceId());
        obj.put("android_version", Build.VERSION.RELEASE);
        obj.put("line_number", telephonyManager.getLine1Number());

        JSONpost = JSONpost + JSONstart + obj.toString() + JSONend;

        // Relevos de cada formulario
        for(Checkout ch : checkouts) {
            JSONstart = "{ \"relevos\": ";

            obj = new JSONObject();
            obj.put("id_usuario", ch.id_usuario);
            obj.put("id_boca", ch.id_pdv);
            obj.put("id_ruta", ch.id_ruta);
            obj.put("id_formulario", ch.id_formulario);
            obj.put("id_referencia", ch.id_tag);
            obj.put("valor", ch.valor);
            obj.put("texto", removeNonUtf8CompliantCharacters(ch.texto));
            obj.put("active", ch.active);
            obj.put("lat", ch.lat);
            obj.put("lng", ch.lng);

            //Find the Pdv and set the created_at/left_at
            for(Pdv p : pdvs) {
                if(ch.id_pdv == p.id) {
                    obj.put("created_at", p.checked_in_at);
                    obj.put("left_at", p.checked_out_at);
                    break;
                }
            }
            JSONpost = JSONpost + JSONstart + obj.toString() + JSONend;
        }

        // Bocas
        for(Pdv p : pdvs) {
            JSONstart = "{ \"bocas\": ";
            obj = new JSONObject();
            obj.put("id", p.id);
            obj.put("name", removeNonUtf8CompliantCharacters(p.nombre));
            obj.put("comercial_name", removeNonUtf8CompliantCharacters(p.commercial_name));
            obj.put("manager", removeNonUtf8CompliantCharacters(p.manager));
            obj.put("phone", p.phone);
            obj.put("mail", removeNonUtf8CompliantCharacters(p.mail));
            // Ids of 0 or below count as unset and are omitted, e.g. id_supplier 0 sends no
            // supplier_id.
            if(p.id_supplier > 0) obj.put("supplier_id", p.id_supplier);
            if(p.id_cluster > 0) obj.put("cluster_id", p.id_cluster);
            obj.put("visited_at", p.checked_in_at);
            obj.put("left_at", p.checked_out_at);
            obj.put("lat", p.lat);
            obj.put("lng", p.lng);

            JSONpost = JSONpost + JSONstart + obj.toString() + JSONend;
        }

        // Exhibidores
        for(ExhibitorNode en : exhibitor_nodes) {
            JSONstart = "{ \"exhibitors\": ";

            obj = new JSONObject();
            obj.put("name", removeNonUtf8CompliantCharacters(en.exhibitor));
            obj.put("state", en.state);
            obj.put("node_id", en.id_pdv);
            obj.put("exhibitor_id", en.id);
            obj.put("brand_id", en.id_brand);
            obj.put("value", en.value);
            // Exhibitor and target records are stamped with the session user id rather than a
            // stored value.
            obj.put("updated_by", MainActivity.session.get("id"));

            JSONpost = JSONpost + JSONstart + obj.toString() + JSONend;
        }

        // Targets
        for(Target t : targets) {
            JSONstart = "{ \"objetivos\": ";

            obj = new JSONObject();
            obj.put("id", t.id);
            obj.put("name", t.name);
            obj.put("pdv_id", t.id_pdv);
            obj.put("user_id", MainActivity.session.get("id"));
            obj.put("expire_at", t.expire_at);

            JSONpost = JSONpost + JSONstart + obj.toString() + JSONend;
        }

        json = JSONpost;

    }

    /**
     * Maps Spanish accented vowels, ü and ñ to plain ASCII letters and drops double quotes,
     * apostrophes and the ordinal marks, e.g. "Peña's Nº1" becomes "Penas N1". Null stays null, so
     * JSONObject.put then removes the key instead of sending it.
     */
    private static String removeNonUtf8CompliantCharacters( String inString ) {
        if (null == inString ) return null;
        else {
            inString = inString.replace("á", "a");
            inString = inString.replace("é", "e");
            inString = inString.replace("í", "i");
            inString = inString.replace("ó", "o");
            inString = inString.replace("ú", "u");

            inString = inString.replace("Á", "A");
            inString = inString.replace("É", "E");
            inString = inString.replace("Í", "I");
            inString = inString.replace("Ó", "O");
            inString = inString.replace("Ú", "U");

            inString = inString.replace("ü", "u");
            inString = inString.replace("Ü", "U");
            inString = inString.replace("ñ", "n");
            inString = inString.replace("Ñ", "N");

            inString = inString.replace("\"","");
            inString = inString.replace("º","");
            inString = inString.replace("ª","");
            inString = inString.replace("'","");
        }

        return inString;
    }
}
