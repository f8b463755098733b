/*
 * Uploads the stored survey data of one point of sale, identified by node_id, and clears it from
 * the device once the server confirms. doInBackground runs in a fixed order. The four load methods
 * fill the checkout, PDV, exhibitor and target lists. getData turns these lists into one text
 * payload in json, and send posts it and sets responseString and remaining. Any exception ends the
 * run with a single generic error. onPostExecute dismisses the progress dialog opened in
 * onPreExecute and shows an alert. On success, the alert's OK button removes the table row whose
 * view id is position, and it finishes the activity when no completed PDVs remain.
 */
package obrato.zenda3.alicorp.sync;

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

import obrato.zenda3.alicorp.database.DbCleaner;
import obrato.zenda3.alicorp.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.alicorp.database.NodeTargetsDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.database.RelevosDbAdapter;
import obrato.zenda3.alicorp.main.CustomHttpClient;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.model.Checkout;
import obrato.zenda3.alicorp.model.ExhibitorNode;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.model.Target;
import obrato.zenda3.alicorp.main.R;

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

	/**
	 * Created in onPreExecute, updated by onProgressUpdate, and dismissed in onPostExecute or
	 * onCancelled, so those callbacks rely on onPreExecute having run.
	 */
	public ProgressDialog dialog;
	public String responseString = null;
	/**
	 * Set only by the catch in doInBackground; when null or empty, onPostExecute treats the run as
	 * a success.
	 */
	public String error = null;
	/**
	 * Used as a string for two lookups and parsed with Integer.valueOf for two others, so it must
	 * be a decimal number; "12" works, while "a12" throws and ends the run with the generic error.
	 */
	public String node_id = null;
	public String message = "Sincronizando datos generales. Por favor espere...";
	public String json = null;
	private Context context;
	private HttpParams httpParameters;
	private RelevosDbAdapter dba;		
	private PDVDbAdapter dbp;
	private ArrayList<Checkout> checkouts;
	private ArrayList<Pdv> pdvs;
	private ArrayList<ExhibitorNode> exhibitor_nodes;
	private NodeTargetsDbAdapter dbt;
	private ExhibitorNodesDbAdapter dbe;
	private ArrayList<Target> targets;
	/**
	 * Used as a view id: the success button looks up the TableRow with this id in the activity.
	 */
	private int position = 0;
	/**
	 * Number of completed PDVs still stored after a successful send; 0 makes the success button
	 * close the activity.
	 */
	private int remaining = 0;
	
    /**
     * The context must be an Activity, because the success handler casts it to call findViewById
     * and finish.
     */
    public Transmit(Context c, String n_id, int position){
    	this.context = c;
    	this.node_id = n_id;
    	this.position = position;
    	dba = new RelevosDbAdapter(context);
    	dbp = new PDVDbAdapter(context);
    	dbe = new ExhibitorNodesDbAdapter(context);
    	dbt = new NodeTargetsDbAdapter(context);
    	
        //create HttpClient instance
		httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 300000; //milliseconds
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 300000; //milliseconds
		
		// Both timeouts are 300000 ms, which is five minutes.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        new DefaultHttpClient(httpParameters);
    }
    
    @Override
	protected String doInBackground(String... uri) {
    	
    	try {
    		// The four loads must come before getData, which iterates all four lists, and getData
    		// must come before send, which posts json.
    		loadCheckouts();
    		loadPdvs();
    		loadExhibitorNodes();
    		loadTargets();
    		
    		getData();
    		
    		send();
    	} catch (Exception e) {
    		// Any failure is logged and replaced by one fixed message; the same text is returned
    		// and kept in error for onPostExecute.
    		Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);        			
    		error = "Se produjo un error al intentar transmitir";
    		return error;
    	}
    	
    	return responseString;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
		dialog = ProgressDialog.show(this.context, "Cargando...", this.message, true);
    }
    
    @Override
    protected void onPostExecute(String result) {
        
        dialog.dismiss();        
        
		//ALERT DIALOG 
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// An error only needs an OK button without a handler, so the row and the activity are left
		// as they are.
		if(this.error != null && !this.error.equals("")){
			alert.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
			alert.setMessage(this.error);
        }else{        	 
        	alert.setPositiveButton(context.getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {	
					Activity act = (Activity)context;
					// The row's children are removed rather than the row itself, so the
					// transmitted PDV disappears from the list.
					TableRow tr = (TableRow) act.findViewById(position);
					tr.removeAllViews();
					
					// remaining was counted in send after cleaning, so 0 means no completed PDVs
					// are left to transmit and the screen closes.
					if(remaining == 0){
						act.finish();
					}
				}
        	});
        	alert.setMessage(responseString);		        	
        }
        alert.show();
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
     * The adapter is closed in finally even when the fetch fails; the exception is rethrown so
     * doInBackground stops before building the payload.
     */
    private void loadCheckouts() throws Exception {    	
    	try{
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
    	try{
            dbp.open();
            // Fills the PDV list whose checked-in and checked-out times getData copies into each
            // checkout.
            pdvs = dbp.fetchById(node_id);
    	} catch (Exception e) {
    		Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);        			
    		throw e;    		
    	} finally {
    		dbp.close();        		
    	}
	}
    
    private void loadTargets() throws Exception {  	
    	try{
            dbt.open();
            // Integer.valueOf throws for a non-numeric node_id; finally still closes the adapter.
            targets = dbt.fetchByPdvId(Integer.valueOf(node_id));
    	} catch (Exception e) {
    		Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);        			
    		throw e;    		
    	} finally {
    		dbt.close();        		
    	}
	}
    
    private void loadExhibitorNodes() throws Exception {  	
    	try{
            dbe.open();
            exhibitor_nodes = dbe.fetchByPdvId(Integer.valueOf(node_id));
    	} catch (Exception e) {
    		Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);        			
    		throw e;    		
    	} finally {
    		dbe.close();        		
    	}
	}

	/**
	 * Posts the payload under "data" and the session user under "usuario_id" to the URL held in
	 * the url_parse_json resource.
	 */
	private void send() throws Exception {
				
		publishProgress("Enviando datos al servidor. Por favor espere...");
		
    	HttpClient client = new DefaultHttpClient();
    	HttpConnectionParams.setConnectionTimeout(client.getParams(), 200000);    	
    	
    	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    	
    	postParameters.add(new BasicNameValuePair("data", json));
    	postParameters.add(new BasicNameValuePair("usuario_id", MainActivity.session.get("id")));
    	    	
    	String response = CustomHttpClient.executeHttpPost(context.getString(R.string.url_parse_json), postParameters);
    	
		String res=response.toString();
		          		
		// Only a reply starting with "Cod. de Carga: " counts as accepted; any other reply is
		// thrown, and doInBackground then replaces it with the generic error.
		if(!res.startsWith("Cod. de Carga: ")){
			throw new Exception(res);
		} else {
			
			//Enviado
			this.responseString = context.getString(R.string.msg_transmit_success) + "\n\n" + res;
			
			// Local data for this PDV is cleared only after the server confirmed, so a failed send
			// keeps everything for a retry.
			DbCleaner.cleanByPdvId(context, this.node_id);
			
			try{	        		
				dbp.open();
				// Counted after cleaning, so the PDV just sent is not included.
				this.remaining = dbp.fetchAllCompletos().size();						
			} catch (Exception e) {
				Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);        			
				throw e;    		
			} finally {
				dbp.close();    		
			}
			
		}
		
	}

    /**
     * Builds json by concatenating sections of the form `{ "key": object},`, so the result is a
     * comma-separated sequence that ends in a trailing comma rather than a single JSON document;
     * one user and one checkout give `{ "user": {...}},{ "relevos": {...}},`.
     */
    private void getData() throws Exception {
    	
    	publishProgress("Preparando datos...");
    	
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        String JSONpost = "";
        String JSONstart = "";
        String JSONend = "},";
        
        //USUARIOS ***************************************************************************************
		
		JSONstart = "{ \"user\": ";		
		
		JSONObject json_user = new JSONObject();
		json_user.put("id_usuario", MainActivity.session.get("id"));
		json_user.put("id_ruta", MainActivity.session.get("route_id"));
		json_user.put("username", MainActivity.session.get("username"));
		json_user.put("version",context.getString(R.string.version));
		json_user.put("device", Build.PRODUCT + " - " + Build.MODEL);
		// These two values come from TelephonyManager and may be null, depending on the device and
		// its permissions.
		json_user.put("imei", telephonyManager.getDeviceId());
		json_user.put("android_version", Build.VERSION.RELEASE);
		json_user.put("line_number", telephonyManager.getLine1Number());
		
		JSONpost += JSONstart + json_user.toString() + JSONend;
		
		//RELEVOS ****************************************************************************************
		for(Checkout obj: this.checkouts) {
			        	
        	JSONstart = "{ \"relevos\": ";
        	        

        	JSONObject json_relevo = new JSONObject();
			json_relevo.put("id_usuario", obj.id_usuario);
			json_relevo.put("id_boca", obj.id_pdv);
			json_relevo.put("id_ruta", obj.id_ruta);
			json_relevo.put("id_formulario", obj.id_formulario);
			json_relevo.put("id_referencia", obj.id_tag);
			json_relevo.put("valor", obj.valor);
			
    		// A text containing ".jpg" in any letter case is treated as a photo path, and only its
    		// file name is sent; "/sdcard/fotos/A1.JPG" becomes "A1.JPG".
    		if (obj.texto.toLowerCase().contains(".jpg")){
    			json_relevo.put("texto",  new File(obj.texto).getName());
    		} else {
    			json_relevo.put("texto", removeNonUtf8CompliantCharacters(obj.texto));
    		}
    		
    		json_relevo.put("active", obj.active);
    		json_relevo.put("lat", obj.lat);
    		json_relevo.put("lng", obj.lng);
    		
    		// The visit times come from the first loaded PDV with the same id; with no match, both
    		// keys are left out of this checkout.
    		for(Pdv pdv : this.pdvs){
    			if(obj.id_pdv == pdv.id) {
    				json_relevo.put("created_at", pdv.checked_in_at);
    				json_relevo.put("left_at", pdv.checked_out_at);
    				break;
    			}
    		}
			
			JSONpost += JSONstart + json_relevo.toString() + JSONend;
        }
		
		//PDVS                		
		for(Pdv obj: this.pdvs) {     
				
        	JSONstart = "{ \"bocas\": ";
        	                        	
        	JSONObject json_pdv = new JSONObject();
        	json_pdv.put("id", obj.id);
        	json_pdv.put("name", removeNonUtf8CompliantCharacters(obj.nombre));
        	json_pdv.put("comercial_name", removeNonUtf8CompliantCharacters(obj.commercial_name));
        	json_pdv.put("manager", removeNonUtf8CompliantCharacters(obj.manager));
        	json_pdv.put("phone", obj.phone);
        	json_pdv.put("mail", removeNonUtf8CompliantCharacters(obj.mail));
        	
        	// Supplier and cluster ids are sent only when positive; 0 or a negative value leaves
        	// the key out.
        	if(obj.id_supplier > 0){
        		json_pdv.put("supplier_id", obj.id_supplier);
        	}
        	
        	if(obj.id_cluster > 0){
        		json_pdv.put("cluster_id", obj.id_cluster);
        	}
        	
			json_pdv.put("visited_at", obj.checked_in_at);
			json_pdv.put("left_at", obj.checked_out_at);			
			json_pdv.put("lat", obj.lat);
			json_pdv.put("lng", obj.lng);
        	
        	JSONpost += JSONstart + json_pdv.toString() + JSONend;
        }
        
        //EXHIBITOR NODES
        for (ExhibitorNode obj: this.exhibitor_nodes) {  
        	
        	JSONstart = "{ \"exhibitors\": ";
        	        	
        	JSONObject json_ne = new JSONObject();        	
        	json_ne.put("name", removeNonUtf8CompliantCharacters(obj.exhibitor));
			json_ne.put("state", obj.state);
			json_ne.put("node_id", obj.id_pdv);
			json_ne.put("exhibitor_id", obj.id); 
			json_ne.put("brand_id", obj.id_brand);
			json_ne.put("value", obj.value);
			// Set to the current session user, not to a value stored with the exhibitor.
			json_ne.put("updated_by", MainActivity.session.get("id"));	
			
			JSONpost += JSONstart + json_ne.toString() + JSONend;			
        }
        
        //TARGETS
        for (Target obj: this.targets) {   
        	
        	JSONstart = "{ \"objetivos\": ";
        	        	
			JSONObject json_target = new JSONObject();
			json_target.put("id", obj.id);
			json_target.put("name", obj.name);
			json_target.put("pdv_id", obj.id_pdv);
			json_target.put("user_id", MainActivity.session.get("id"));
			json_target.put("expire_at", obj.expire_at);
			
			JSONpost += JSONstart + json_target.toString() + JSONend;
						
        }
        
        this.json = JSONpost;
    }
    
    /**
     * Replaces accented Spanish vowels, ü and ñ (lower and upper case) with plain ASCII letters
     * and drops double quotes, apostrophes, º and ª; for example `Peña "Nº 5"` becomes `Pena N 5`.
     * A null input is returned as null.
     */
    private static String removeNonUtf8CompliantCharacters(String inString) {
        if (null == inString) return null;
        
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
        inString = inString.replace("\"", "");
        inString = inString.replace("º", "");
        inString = inString.replace("ª", "");
        inString = inString.replace("'", "");
        
        return inString;
    }
}
