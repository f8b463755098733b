/*
 * Runs a background sync of general data for the current session: one POST fetches a single JSON
 * object, and a fixed series of database adapters each loads its part from that same object.
 * retrieveJsonData must run first because it fills the shared json field that every loader reads.
 * Each loader opens its adapter, calls loadFromJson and closes the adapter in a finally block,
 * rethrowing any failure so the first failure stops the chain. The UI-thread callbacks use the
 * views and buttons looked up in the constructor: they disable the buttons during the run, show
 * the text each step publishes, and end on a success or error panel.
 */
package obrato.zenda3.scj.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.BrandDbAdapter;
import obrato.zenda3.scj.database.ClusterDbAdapter;
import obrato.zenda3.scj.database.CustomValuesDbAdapter;
import obrato.zenda3.scj.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.scj.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.scj.database.ExhibitorsDbAdapter;
import obrato.zenda3.scj.database.FormDbAdapter;
import obrato.zenda3.scj.database.FormTagDbAdapter;
import obrato.zenda3.scj.database.InactivesDbAdapter;
import obrato.zenda3.scj.database.NodeFormDbAdapter;
import obrato.zenda3.scj.database.NodeTargetsDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.database.SupplierDbAdapter;
import obrato.zenda3.scj.database.SupplierTagDbAdapter;
import obrato.zenda3.scj.database.TagDbAdapter;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.user.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Parameters and progress values are strings. The task result is the error message on failure and
 * responseString otherwise, but onPostExecute picks what to show from the error field, not from
 * that result.
 */
public class SyncGeneral extends AsyncTask<String, String, String>{

	public  String responseString = null;
	/**
	 * Set only in the catch of doInBackground. A non-null, non-empty value makes onPostExecute
	 * show the error panel instead of the success panel.
	 */
	public  String error = null;
	public  String message = "Sincronizando datos generales...";
	int progress = 0; 
	private Context context;
	private Activity activity;
	/**
	 * These three ids are stored from the constructor arguments, but the POST in retrieveJsonData
	 * reads its ids from MainActivity.session instead.
	 */
	public int route_id;
	public int rol_id;
	public int user_id;
	private HttpParams httpParameters;
	/**
	 * Stays null until retrieveJsonData succeeds; each loader then passes this one whole object to
	 * its adapter.
	 */
	private JSONObject json;
    private LinearLayout loadingField;
    private TextView loadingText;
    private LinearLayout errorField;
    private TextView errorText;
    private LinearLayout successField;
    private TextView successText;
    /**
     * setButtonsEnabled toggles seven of these buttons, the seven looked up in the constructor.
     */
    private Button btn_sincronizar, 
    btn_logout,
    btn_clear,
    btn_rutas,
    btn_performance,
    btn_transmitir,
    btn_clave,
    btn_ayuda,
    btn_gallery;
    
	/**
	 * c must be an Activity whose layout contains every looked-up id, because it is cast to
	 * Activity and the found views are used later without checks. The loading panel becomes
	 * visible here, at construction, before execute is called.
	 */
	public SyncGeneral(Context c,
						int r_id,
						int rol,
						int user_id){
		this.context = c;
		this.activity = (Activity)c;
		this.route_id = r_id;
		this.rol_id = rol;
		this.user_id = user_id;
		this.httpParameters = new BasicHttpParams();
		// Both timeouts are 3 × 60000 ms = 180000 ms, three minutes, one for connecting and one
		// for waiting on socket data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3 * 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 3 * 60000);
        loadingField = (LinearLayout)activity.findViewById(R.id.loadingField);
        loadingField.setVisibility(LinearLayout.VISIBLE);	
        loadingText = (TextView)activity.findViewById(R.id.loadingText);
        errorField = (LinearLayout)activity.findViewById(R.id.errorField);
        errorText = (TextView)activity.findViewById(R.id.errorText);
        successField = (LinearLayout)activity.findViewById(R.id.successField);
        successText = (TextView)activity.findViewById(R.id.successText);
        btn_sincronizar = (Button) activity.findViewById(R.id.btn_sincronizar);
        btn_logout=(Button) activity.findViewById(R.id.btn_logout);
        btn_clear=(Button) activity.findViewById(R.id.btn_clear);
        btn_rutas=(Button) activity.findViewById(R.id.btn_rutas);
        btn_performance=(Button) activity.findViewById(R.id.btn_performance);
        btn_transmitir=(Button) activity.findViewById(R.id.btn_transmitir);
        btn_clave=(Button) activity.findViewById(R.id.btn_clave);
	}	
	
	/**
	 * Runs on a worker thread, and the uri arguments are ignored. Order matters because
	 * retrieveJsonData must come before the loaders that read json. An exception from any step
	 * jumps to the catch, so the later steps are skipped, and steps already finished are not
	 * rolled back here.
	 */
	@Override
	protected String doInBackground(String... uri) {
		try {
			this.retrieveJsonData();
			this.getPdvs();
			this.getBrands();
			this.getClusters();
			this.getExhibitors();
			this.getExhibitorNodeData();
			this.getExhibitorStates();
			this.getSupplierData();
			this.getSupplierTagData();
			this.getTargets();
			this.getForms();
			this.getFormsTags();
			this.getNodesForms();
			this.getTags();
			this.getCustomValuesData();
			this.getInactivesData();
		} catch(Exception e) {
			// The user sees only this fixed message; the exception text goes to logcat under the
			// tag SYNC GENERAL.
			error = "Se produjo un error al sincronizar datos generales. Por favor vuelva a intentarlo.";
			Log.e("SYNC GENERAL", e.toString());
			return error;
		}
		return responseString;
		
	}

	/**
	 * Runs on the UI thread before doInBackground, so the buttons are disabled before any network
	 * work starts.
	 */
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		
		this.setButtonsEnabled(false);
		
		loadingText.setText("Cargando...");
	}

	/**
	 * Hides the loading panel and re-enables the buttons in both outcomes. The panel shown depends
	 * on the error field set by doInBackground.
	 */
	@Override
	protected void onPostExecute(String result) {
		
		loadingField.setVisibility(LinearLayout.GONE);
		
		this.setButtonsEnabled(true);
		
        if(error != null && !error.equals("")) {
        	errorField.setVisibility(LinearLayout.VISIBLE);
        	errorText.setText(error);
        }
        else {
        	successField.setVisibility(LinearLayout.VISIBLE);
        	successText.setText("Todos los datos han sido sincronizados exitosamente!");
        }
	}

	/**
	 * Receives each label passed to publishProgress by the worker steps; only the first value is
	 * displayed.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
        loadingText.setText(values[0]);
		
	}
     
	/**
	 * Runs instead of onPostExecute when the task is cancelled. It restores the buttons and shows
	 * a fixed error, as the failure path does.
	 */
	@Override
	protected void onCancelled() {
		loadingField.setVisibility(LinearLayout.GONE);	
		this.setButtonsEnabled(true);
        errorField.setVisibility(LinearLayout.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");		
	}
	
    /**
     * Posts the session's id as user_id, together with rol_id and route_id, to the
     * url_sync_general resource, and keeps the parsed reply in json for every loader that follows.
     */
    private void retrieveJsonData() throws ClientProtocolException, IOException, Exception {
    	
    	publishProgress("Sincronizando datos generales...");
    	
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));        
        postParameters.add(new BasicNameValuePair("rol_id", MainActivity.session.get("rol_id")));
        postParameters.add(new BasicNameValuePair("route_id", MainActivity.session.get("route_id")));
        
        JSONParser jParser = new JSONParser();
		json = jParser.getJSONFromUrl(context.getString(R.string.url_sync_general), postParameters);		
		
    }    
    
    /**
     * Seventh step. Every loader below follows the same pattern: a new adapter is opened and fed
     * the whole json object, and it is closed in finally even if loading fails. The exception is
     * logged at SEVERE under the package name and then rethrown, so doInBackground skips the
     * remaining steps.
     */
    private void getClusters() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando clusters...");    	
        
        ClusterDbAdapter dbt = new ClusterDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Runs right after getPdvs, as the third step in doInBackground.
     */
    private void getBrands() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando marcas...");    	
        
        BrandDbAdapter dbt = new BrandDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Runs before getExhibitorNodeData and getExhibitorStates, which load data for exhibitors.
     */
    private void getExhibitors() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando Exhibidores...");    	
        
        ExhibitorsDbAdapter dbt = new ExhibitorsDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Shown to the user as the placements step; it runs right after getExhibitors.
     */
    private void getExhibitorNodeData() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando Colocaciones...");
        
        ExhibitorNodesDbAdapter dbt = new ExhibitorNodesDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    private void getExhibitorStates() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando estados de Exhibidores...");    	
        
        ExhibitorStatesDbAdapter dbt = new ExhibitorStatesDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Runs after getTargets and before the form tag and node form steps.
     */
    private void getForms() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando formularios...");    	
        
        FormDbAdapter dbt = new FormDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Runs after getFormsTags, although it is defined above it. It publishes the same label as
     * getFormsTags and getCustomValuesData, so these three steps look the same on screen.
     */
    private void getNodesForms() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando datos de formularios...");    	
        
        NodeFormDbAdapter dbt = new NodeFormDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    private void getFormsTags() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando datos de formularios...");    	
        
        FormTagDbAdapter dbt = new FormTagDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Runs after the form steps, late in the chain.
     */
    private void getTags() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando tags...");    	
        
        TagDbAdapter dbt = new TagDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Last step. If it finishes, doInBackground returns responseString and error is still null, so
     * the success panel is shown.
     */
    private void getInactivesData() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando inactivos...");    	
        
        InactivesDbAdapter dbt = new InactivesDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    
    /**
     * Runs between getTags and getInactivesData, even though its label names forms.
     */
    private void getCustomValuesData() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando formularios...");    	
        
        CustomValuesDbAdapter dbt = new CustomValuesDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * First loader, run right after retrieveJsonData; a failure here skips every other table.
     */
    private void getPdvs() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando puntos de venta...");    	
        
        PDVDbAdapter dbt = new PDVDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Runs before getSupplierTagData, which loads tags for suppliers.
     */
    private void getSupplierData() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando proveedores...");    	
        
        SupplierDbAdapter dbt = new SupplierDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    private void getSupplierTagData() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando tags de proveedores...");    	
        
        SupplierTagDbAdapter dbt = new SupplierTagDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    /**
     * Loads targets through NodeTargetsDbAdapter, after the supplier steps and before the form
     * steps.
     */
    private void getTargets() throws ClientProtocolException, IOException, Exception{    	
    	publishProgress("Sincronizando objetivos...");    	
        
        NodeTargetsDbAdapter dbt = new NodeTargetsDbAdapter(context);
        try{
        	dbt.open();
        	dbt.loadFromJson(json);
        } catch (Exception e){
        	Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e );
        	throw e;
        } finally {
        	dbt.close();
        }
    }
    
    
    /**
     * Called with false in onPreExecute and with true in both onPostExecute and onCancelled, so
     * all seven buttons come back whichever way the task ends.
     */
    private void setButtonsEnabled(boolean v){
        btn_sincronizar.setEnabled(v);
        btn_logout.setEnabled(v);
        btn_clear.setEnabled(v);
        btn_rutas.setEnabled(v);
        btn_performance.setEnabled(v);
        btn_transmitir.setEnabled(v);
        btn_clave.setEnabled(v);    	
    }
}
