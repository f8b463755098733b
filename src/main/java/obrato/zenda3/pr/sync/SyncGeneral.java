/*
 * Runs the general data download as an Android AsyncTask and shows its progress, failure or
 * success in views of the hosting Activity. doInBackground first POSTs the session's user, role
 * and route ids to the url_sync_general address and keeps the parsed reply in the json field. It
 * then hands that same object to fifteen database adapters in a fixed order, and each one is
 * opened, loaded and closed in turn. Each step publishes a status line that onProgressUpdate
 * writes into loadingText. The first exception stops all later steps and sets error, and
 * onPostExecute reads that field to choose between the error and success panels.
 */
package obrato.zenda3.pr.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.pr.database.BrandDbAdapter;
import obrato.zenda3.pr.database.ClusterDbAdapter;
import obrato.zenda3.pr.database.CustomValuesDbAdapter;
import obrato.zenda3.pr.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.pr.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.pr.database.ExhibitorsDbAdapter;
import obrato.zenda3.pr.database.FormDbAdapter;
import obrato.zenda3.pr.database.FormTagDbAdapter;
import obrato.zenda3.pr.database.InactivesDbAdapter;
import obrato.zenda3.pr.database.NodeFormDbAdapter;
import obrato.zenda3.pr.database.NodeTargetsDbAdapter;
import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.database.SupplierDbAdapter;
import obrato.zenda3.pr.database.SupplierTagDbAdapter;
import obrato.zenda3.pr.database.TagDbAdapter;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.main.R;
import obrato.zenda3.pr.user.JSONParser;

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

public class SyncGeneral extends AsyncTask<String, String, String> {
	public String responseString = null;
	/**
	 * Failure marker: a non-null, non-empty value makes onPostExecute show the error panel, and
	 * the result argument is not consulted.
	 */
	public String error = null;
	public String message = "Sincronizando datos generales...";
	/**
	 * Filled once by retrieveJsonData and then read by every get* step, so retrieveJsonData must
	 * run before any of them.
	 */
	private JSONObject json;
	/**
	 * Set by the constructor, but retrieveJsonData takes the ids it posts from
	 * MainActivity.session, not from these fields.
	 */
	public int route_id, rol_id, user_id;
    private HttpParams httpParameters;
    private Context context;
    int progress = 0;
    private Activity activity;
    private LinearLayout loadingField, errorField, successField;
	private TextView loadingText, errorText, successText;
	private Button btn_sincronizar, btn_logout, btn_clear, btn_rutas, btn_gallery, btn_performance, btn_ayuda, btn_transmitir, btn_clave;


	/**
	 * The context is cast to Activity, so it must be an Activity whose current layout holds every
	 * view id looked up below, or the later calls on those views fail.
	 */
	public SyncGeneral(Context context, int  r_id, int rol, int user_id) {
		this.context = context;
		activity = (Activity) context;
		this.route_id = r_id;
		this.rol_id = rol;
		this.user_id = user_id;
		
		// Set the timeout in milliseconds until a connection is established.
	    // The default value is zero, that means the timeout is not used. 
	    int timeoutConnection = 180000;
	    // Set the default socket timeout (SO_TIMEOUT) 
	    // in milliseconds which is the timeout for waiting for data.
	    int timeoutSocket = 180000;
	    
	    httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    
	    // Views are resolved here on the calling thread, and the loading panel becomes visible as
	    // soon as the task is constructed, before execute is called.
	    loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
		loadingField.setVisibility(LinearLayout.VISIBLE);
		loadingText = (TextView) activity.findViewById(R.id.loadingText);
		errorField = (LinearLayout) activity.findViewById(R.id.errorField);
		errorText = (TextView) activity.findViewById(R.id.errorText);
		successField = (LinearLayout) activity.findViewById(R.id.successField);
		successText = (TextView) activity.findViewById(R.id.successText);
		btn_sincronizar = (Button) activity.findViewById(R.id.btn_sincronizar);
		btn_logout = (Button) activity.findViewById(R.id.btn_logout);
		btn_clear = (Button) activity.findViewById(R.id.btn_clear);
		btn_rutas = (Button) activity.findViewById(R.id.btn_rutas);
		btn_gallery = (Button) activity.findViewById(R.id.btn_gallery);
		btn_performance = (Button) activity.findViewById(R.id.btn_performance);
		btn_ayuda = (Button) activity.findViewById(R.id.btn_ayuda);
		btn_transmitir = (Button) activity.findViewById(R.id.btn_transmitir);
		btn_clave = (Button) activity.findViewById(R.id.btn_clave);
	}

	@Override
	protected String doInBackground(String... uri) {
		// Steps run strictly in this order, and an exception from any step skips all the steps
		// after it; tables that earlier steps already loaded are not reverted here.
		try {
			retrieveJsonData();
			getPdvs();
			getBrands();
			getClusters();
			getExhibitors();
			getExhibitorNodeData();
			getExhibitorStates();
			getSupplierData();
			getSupplierTagData();
			getTargets();
			getForms();
			getFormsTags();
			getNodesForms();
			getTags();
			getCustomValuesData();
			getInactivesData();
		} catch(Exception e) {
			// Every failure, whether network, parsing or database, ends up with this one generic
			// message; the underlying exception goes only to the log.
			error = "Se produjo un error al sincronizar datos generales. Por favor vuelva a intentarlo.";
			Log.e("SYNC GENERAL", e.toString());
			return error;
		}
		return responseString;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Disabling every menu button keeps the user from starting a second sync, logging out or
		// clearing data while the adapters are writing.
		setButtonsEnabled(false);
		loadingText.setText("Cargando...");
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread after doInBackground; the loading panel is hidden and the buttons
		// are re-enabled on both the failure and the success path.
		loadingField.setVisibility(LinearLayout.GONE);
		setButtonsEnabled(true);
		if ( error != null && !error.equals("") ) {
			errorField.setVisibility(LinearLayout.VISIBLE);
			errorText.setText(error);
		} else {
			successField.setVisibility(LinearLayout.VISIBLE);
			successText.setText("Todos los datos han sido sincronizados exitosamente!");
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Receives the single string passed to publishProgress by whichever step is currently
		// running.
		loadingText.setText(values[0]);
	}

	@Override
	protected void onCancelled() {
		// Cancellation skips onPostExecute, so this restores the same UI state itself: it hides
		// the loader, re-enables the buttons and shows a retry message.
		loadingField.setVisibility(LinearLayout.GONE);
		setButtonsEnabled(true);
		errorField.setVisibility(LinearLayout.VISIBLE);
		errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}

	/**
	 * Retrieve Json data from remote server
	 */
	private void retrieveJsonData() throws ClientProtocolException, IOException, Exception {
		publishProgress("Sincronizando datos generales...");
		ArrayList <NameValuePair> postParameters = new ArrayList <NameValuePair>();
		// The three POST fields are read from the stored login session at request time.
		postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));
		postParameters.add(new BasicNameValuePair("rol_id", MainActivity.session.get("rol_id")));
		postParameters.add(new BasicNameValuePair("route_id", MainActivity.session.get("route_id")));
		// Perform new HTTP Post request
		JSONParser jParser = new JSONParser();
		// The parsed reply is kept whole; each adapter's loadFromJson picks out its own part of
		// the same object.
		json = jParser.getJSONFromUrl(context.getString(R.string.url_sync_general), postParameters);
	}

	/**
	 * Same pattern as every get* step: open the adapter, load it from the shared json, log and
	 * rethrow any failure, and close it in finally.
	 */
	private void getClusters() throws ClientProtocolException, IOException, Exception {
		publishProgress("Sincronizando clusters...");
		ClusterDbAdapter dbt = new ClusterDbAdapter(context);
		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			// Rethrowing is what lets doInBackground's catch stop the run and set error;
			// swallowing the exception here would report success.
			throw e;
		} finally {
			// Runs on both the success and the failure path, so an adapter opened by a step that
			// fails is still closed.
			dbt.close();
		}
	}

	private void getBrands() throws ClientProtocolException, IOException, Exception {
		publishProgress("Sincronizando marcas...");
		BrandDbAdapter dbt = new BrandDbAdapter(context);
		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}
	}

	private void getExhibitors() throws ClientProtocolException, IOException, Exception {
		publishProgress("Sincronizando Exhibidores...");
		ExhibitorsDbAdapter dbt = new ExhibitorsDbAdapter(context);
		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	/**
	 * Fifth step, run after the exhibitors step has loaded.
	 */
	private void getExhibitorNodeData() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando Colocaciones...");

		ExhibitorNodesDbAdapter dbt = new ExhibitorNodesDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	private void getExhibitorStates() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando estados de Exhibidores...");

		ExhibitorStatesDbAdapter dbt = new ExhibitorStatesDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	private void getForms() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando formularios...");

		FormDbAdapter dbt = new FormDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	private void getNodesForms() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando datos de formularios...");

		NodeFormDbAdapter dbt = new NodeFormDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	private void getFormsTags() throws ClientProtocolException, IOException, Exception {

		// Publishes the same text as getNodesForms, so these two steps look identical in the
		// loading label.
		publishProgress("Sincronizando datos de formularios...");

		FormTagDbAdapter dbt = new FormTagDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	private void getTags() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando tags...");

		TagDbAdapter dbt = new TagDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	/**
	 * Last step of the chain; once it returns, doInBackground finishes without an error.
	 */
	private void getInactivesData() throws ClientProtocolException, IOException, Exception {
		publishProgress("Sincronizando inactivos...");
		
		InactivesDbAdapter dbt = new InactivesDbAdapter(context);
		
		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}
	}

	private void getCustomValuesData() throws ClientProtocolException, IOException, Exception {

		// Shares its progress text with getForms even though it loads a different adapter.
		publishProgress("Sincronizando formularios...");

		CustomValuesDbAdapter dbt = new CustomValuesDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	/**
	 * First table step, run directly after the JSON has been fetched.
	 */
	private void getPdvs() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando puntos de venta...");

		PDVDbAdapter dbt = new PDVDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	private void getSupplierData() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando proveedores...");

		SupplierDbAdapter dbt = new SupplierDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}
	}

	private void getSupplierTagData() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando tags de proveedores...");

		SupplierTagDbAdapter dbt = new SupplierTagDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}
	}

	private void getTargets() throws ClientProtocolException, IOException, Exception {

		publishProgress("Sincronizando objetivos...");

		NodeTargetsDbAdapter dbt = new NodeTargetsDbAdapter(context);

		try {
			dbt.open();
			dbt.loadFromJson(json);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			dbt.close();
		}

	}

	/**
	 * Toggles all nine menu buttons together; it is called with false before the work starts and
	 * with true in both onPostExecute and onCancelled.
	 */
	private void setButtonsEnabled(boolean v) {
		btn_sincronizar.setEnabled(v);
		btn_logout.setEnabled(v);
		btn_clear.setEnabled(v);
		btn_rutas.setEnabled(v);
		btn_gallery.setEnabled(v);
		btn_performance.setEnabled(v);
		btn_ayuda.setEnabled(v);
		btn_transmitir.setEnabled(v);
		btn_clave.setEnabled(v);
	}

}
