/*
 * Uploads one node's collected data to the server in the background behind a modal progress
 * dialog, then removes that data from the device. doInBackground runs four loaders, each of which
 * opens an adapter, reads the rows for node_id into a field and closes it. getData then builds one
 * payload string from those lists, and send posts it and checks the reply. Any exception stops the
 * chain and sets error, which onPostExecute shows in an alert. On success the alert's OK button
 * empties the table row whose view id is position and finishes the activity when no completed
 * nodes remain, so the context must be an Activity.
 */
package obrato.zenda3.scj.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.TableRow;
import android.widget.Toast;

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.DbCleaner;
import obrato.zenda3.scj.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.scj.database.NodeTargetsDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.database.RelevosDbAdapter;
import obrato.zenda3.scj.main.CustomHttpClient;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.model.Checkout;
import obrato.zenda3.scj.model.ExhibitorNode;
import obrato.zenda3.scj.model.Pdv;
import obrato.zenda3.scj.model.Target;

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

public class Transmit extends AsyncTask<String, String, String> {

    public String responseString = null;
    public String error = null;
    /**
     * Id of the node being sent; it is used as a string for checkouts and pdvs and parsed with
     * Integer.valueOf for exhibitors and targets, so a non-numeric value makes loading throw
     * NumberFormatException.
     */
    public String node_id = null;  
    public String message = "Sincronizando datos generales. Por favor espere...";
    public String json = null;
    /**
     * Used as a view id for findViewById when clearing the row after success, not as a list index.
     */
    private int position = 0;

    public ProgressDialog dialog;
    private Context context;
    private HttpParams httpParameters;

    // relevos
    private RelevosDbAdapter dba;
    private ArrayList<Checkout> checkouts;

    // pdvs
    private PDVDbAdapter dbp;
    private ArrayList<Pdv> pdvs;

    private ExhibitorNodesDbAdapter dbe;
    private ArrayList<ExhibitorNode> exhibitor_nodes;

    // targets
    private NodeTargetsDbAdapter dbt;
    private ArrayList<Target> targets;

    /**
     * Number of completed pdvs left after cleanup; send sets it and the OK handler reads it, where
     * zero closes the activity.
     */
    private int remaining = 0;             

    public Transmit(Context c, String n_id, int position) {

        context  = c;  
        node_id  = n_id;
        this.position = position;
        
        dba = new RelevosDbAdapter(context);
        dbp = new PDVDbAdapter(context);
        dbe = new ExhibitorNodesDbAdapter(context);
        dbt = new NodeTargetsDbAdapter(context);

        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);
        HttpConnectionParams.setSoTimeout(httpParameters, 300000);
        new DefaultHttpClient(httpParameters);
    }

    protected String doInBackground(String... uri) {

        try {

            loadCheckouts();
            loadPdvs();
            loadExhibitorNodes();
            loadTargets();           

            // Order matters: getData walks the lists the loaders filled, and send posts the json
            // that getData builds.
            getData();

            send();

        } catch(Exception ex) { 

            // Any failure, including a server reply that send rejects, is logged and replaced by
            // one generic message, so the server's own text is not shown to the user.
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            error = "Se produjo un error al intentar transmitir";            
            return error;

        }        

        // On success this holds the success string from resources followed by the server's reply.
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();        
        // The three-flag show call makes an indeterminate dialog that the user cannot cancel; only
        // onPostExecute or onCancelled dismisses it.
        dialog = ProgressDialog.show(context, "Cargando...", message, true);
    }

    @Override
    protected void onPostExecute(String result) {

        dialog.dismiss();

        // This local builder hides the dialog field inside the method, which is why the progress
        // dialog is dismissed on the line above first.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        if(error != null && !error.equals("")) {
            dialog.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
            dialog.setMessage(error);
        } else {
            
            dialog.setPositiveButton(context.getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Activity act = (Activity) context;
                    // position is looked up as a view id; the row stays in the layout but loses
                    // all its children.
                    TableRow tr = (TableRow) act.findViewById(position); 
                    tr.removeAllViews();

                    // Zero means send found no completed nodes left after cleanup, so there is
                    // nothing more to transmit from this screen.
                    if(remaining == 0)
                        act.finish();

                }
            }); 
            dialog.setMessage(responseString);
        }

        dialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the UI thread with the step texts published by getData and send, replacing the
        // dialog message.
        dialog.setMessage(values[0]);
    }

    @Override
    protected void onCancelled() {

        dialog.dismiss();
        Toast.makeText(context, "No se ha podido completar la operación. Intente nuevamente", Toast.LENGTH_LONG).show();        
    }    

    /**
     * Each loader opens its adapter, reads into the matching field and always closes in finally;
     * the exception is logged and rethrown so doInBackground stops before the payload is built.
     */
    private void loadCheckouts() throws Exception {

        try {

            dba.open();
            checkouts = dba.fetchByNodeId(node_id);

        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw(ex);
        } finally {
            dba.close();
        }
    }
    
    private void loadPdvs() throws Exception {

        try {

            dbp.open();
            pdvs = dbp.fetchById(node_id);

        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw(ex);
        } finally {
            dbp.close();
        }
    }

    private void loadTargets() throws Exception {

        try {

            dbt.open();
            targets = dbt.fetchByPdvId(Integer.valueOf(node_id));

        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw(ex);
        } finally {
            dbt.close();
        }
    }

    private void loadExhibitorNodes() throws Exception {

        try {

            dbe.open();
            exhibitor_nodes = dbe.fetchByPdvId(Integer.valueOf(node_id));

        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw(ex);
        } finally {
            dbe.close();
        }
        
    }

    private void send() throws Exception {

        publishProgress("Enviando datos al servidor. Por favor espere...");

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 200000);
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("data", json));
        postParameters.add(new BasicNameValuePair("usuario_id", MainActivity.session.get("id")));

        // The endpoint comes from resources; the post carries the whole payload as the data field
        // plus the session user id.
        String response = CustomHttpClient.executeHttpPost(context.getString(R.string.url_parse_json), postParameters);
        String res = response.toString();     

        // Only a reply that begins with the load-code prefix counts as accepted; any other text is
        // thrown, so doInBackground reports failure and the local data is not deleted.
        if(res.startsWith("Cod. de Carga: ")) {

            responseString = context.getString(R.string.msg_transmit_success) + "\n\n"+ res;
            
        } else {
                throw new Exception(res);
        }

        // Local rows for the node are removed only after the server has accepted them.
        DbCleaner.cleanByPdvId(context, node_id);

        try {
            dbp.open();
            // The size of the completed list is what onPostExecute uses to decide whether to close
            // the activity.
            remaining = dbp.fetchAllCompletos().size();

        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw(ex);
        } finally {
            dbp.close();
        }

    }

    /**
     * Builds json as concatenated text, not one JSON document: each object is wrapped as { "key":
     * {...} } and followed by a comma. For example, a user plus one checkout gives {"user":
     * {...}},{ "relevos": {...}}, with a trailing comma and no enclosing brackets.
     */
    private void getData() throws Exception {

        publishProgress("Preparando datos...");

        TelephonyManager telephonyManager =
        ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        

         /* open json */ 

        String JSONpost  = "";
        String JSONend   = "},";
        String JSONstart = "{ \"user\": ";

        org.json.JSONObject jsonObj = new org.json.JSONObject();
        jsonObj.put("id_usuario", MainActivity.session.get("id"));                    
        jsonObj.put("id_ruta",    MainActivity.session.get("route_id"));
        jsonObj.put("username",   MainActivity.session.get("username"));                    
        jsonObj.put("version",     context.getString(R.string.version));
        jsonObj.put("device",     Build.PRODUCT + " - " + Build.MODEL);
        // Device id and line number come from TelephonyManager and may be null; org.json's put
        // with a null value removes the key, so the field is then left out.
        jsonObj.put("imei",       telephonyManager.getDeviceId());
        jsonObj.put("android_version", Build.VERSION.RELEASE);                    
        jsonObj.put("line_number", telephonyManager.getLine1Number());
        JSONpost += JSONstart + jsonObj.toString() + JSONend;  


        // forms
        for (Checkout obj : checkouts) {

            JSONstart = "{ \"relevos\": ";

            jsonObj = new org.json.JSONObject();
            jsonObj.put("id_usuario", obj.id_usuario);
            jsonObj.put("id_boca",    obj.id_pdv);
            jsonObj.put("id_ruta",    obj.id_ruta);
            jsonObj.put("id_formulario", obj.id_formulario);
            jsonObj.put("id_referencia", obj.id_tag);
            jsonObj.put("valor", obj.valor);

            // Photos are sent by file name only, without the directory, so a texto of /a/b/x.JPG
            // sends x.JPG; a null texto throws here and aborts the upload.
            if(obj.texto.toLowerCase().contains(".jpg")) {

                File urlFile = new File(obj.texto); 
                jsonObj.put("texto", urlFile.getName());           

            } else {
                String str = removeNonUtf8CompliantCharacters(obj.texto);
                jsonObj.put("texto", str);
            }

            jsonObj.put("active", obj.active);

            jsonObj.put("lat", obj.lat);
            jsonObj.put("lng", obj.lng);

            // Visit times come from the first pdv with the same id; if none matches, created_at
            // and left_at are left out of this form.
            for (Pdv pdv : pdvs) {                

                if(obj.id_pdv == pdv.id) {
                    jsonObj.put("created_at", pdv.checked_in_at);
                    jsonObj.put("left_at", pdv.checked_out_at);
                    break;
                }
            }

            JSONpost = JSONpost + JSONstart + jsonObj.toString() + JSONend;                 
        } 


        // pdvs
        for (Pdv pdv : pdvs) {         

            JSONstart = "{ \"bocas\": ";

            jsonObj = new org.json.JSONObject();
            jsonObj.put("id", pdv.id);
            jsonObj.put("name", removeNonUtf8CompliantCharacters(pdv.nombre));
            jsonObj.put("comercial_name", removeNonUtf8CompliantCharacters(pdv.commercial_name));
            jsonObj.put("manager", removeNonUtf8CompliantCharacters(pdv.manager));
            jsonObj.put("phone", pdv.phone);
            jsonObj.put("mail", removeNonUtf8CompliantCharacters(pdv.mail));
            // Supplier and cluster ids are sent only when positive, so zero or a negative value
            // omits the key.
            if(pdv.id_supplier > 0)
                jsonObj.put("supplier_id", pdv.id_supplier);
            if(pdv.id_cluster > 0)
                jsonObj.put("cluster_id", pdv.id_cluster);
            jsonObj.put("visited_at", pdv.checked_in_at);
            jsonObj.put("left_at", pdv.checked_out_at);            
            jsonObj.put("lat", pdv.lat);
            jsonObj.put("lng", pdv.lng);

            JSONpost += JSONstart + jsonObj.toString() + JSONend;                         
        }


        // exhibitors
        for (ExhibitorNode obj : exhibitor_nodes) {
            JSONstart = "{ \"exhibitors\": ";

            jsonObj = new org.json.JSONObject();
            jsonObj.put("name", removeNonUtf8CompliantCharacters(obj.exhibitor));
            jsonObj.put("state", obj.state);
            jsonObj.put("node_id", obj.id_pdv);
            jsonObj.put("exhibitor_id", obj.id);
            jsonObj.put("brand_id", obj.id_brand);
            jsonObj.put("value", obj.value);
            // updated_by is taken from the current session, not from the stored exhibitor row.
            jsonObj.put("updated_by", MainActivity.session.get("id"));

            JSONpost += JSONstart + jsonObj.toString() + JSONend;  
        }        

         // targets
        for (Target obj : targets) {
            JSONstart = "{ \"objetivos\": ";

            jsonObj = new org.json.JSONObject();
            jsonObj.put("id", obj.id);
            jsonObj.put("name", obj.name);
            jsonObj.put("pdv_id", obj.id_pdv);
            jsonObj.put("user_id", MainActivity.session.get("id"));
            jsonObj.put("expire_at", obj.expire_at);

            JSONpost += JSONstart + jsonObj.toString() + JSONend;  
        }   
         
        /* close json */ 
        json = JSONpost;

    }


    /**
     * Maps Spanish accented vowels, ü and ñ to plain ASCII and deletes double quotes, single
     * quotes, º and ª, so for example Peña "Nº 3" becomes Pena N 3; a null input returns null.
     */
    private static String removeNonUtf8CompliantCharacters(final String inString) {
       if (null == inString) return null;
       String newString = inString;
       // replace special characters here...
       newString = newString.replace("á", "a");
       newString = newString.replace("é", "e");
       newString = newString.replace("í", "i");
       newString = newString.replace("ó", "o");
       newString = newString.replace("ú", "u"); 
       newString = newString.replace("Á", "A");
       newString = newString.replace("É", "E");
       newString = newString.replace("Í", "I");
       newString = newString.replace("Ó", "O");
       newString = newString.replace("Ú", "U");
       newString = newString.replace("ü", "u");
       newString = newString.replace("Ü", "U");
       newString = newString.replace("ñ", "n");
       newString = newString.replace("Ñ", "N");
       newString = newString.replace("\"", "");
       newString = newString.replace("º", "");
       newString = newString.replace("ª", "");
       newString = newString.replace("'", "");
       return newString;
    }         
}
