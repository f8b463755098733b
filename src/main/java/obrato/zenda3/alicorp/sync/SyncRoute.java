/*
 * Downloads the route list from a server on a background thread and replaces the local route table
 * with it, while the calling screen shows a loading panel and has its buttons disabled. The
 * constructor must run on the UI thread with an Activity, because it looks up that screen's views
 * and shows the loading panel at once. doInBackground posts the local insert statement and the
 * session user id, splits the reply into rows and hands each row to RoutesDbAdapter. It records
 * any failure in error and the row count in response_length. onPostExecute reads both to choose
 * the error or success panel, and on success starts RoutePicker.
 */
package obrato.zenda3.alicorp.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.DbCleaner;
import obrato.zenda3.alicorp.database.RoutesDbAdapter;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.picker.RoutePicker;
import obrato.zenda3.alicorp.main.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncRoute extends AsyncTask<String, String, String> {
	
	 	/**
	 	 * Set only by doInBackground and read by onPostExecute; null or empty means the download
	 	 * and the database writes both succeeded.
	 	 */
	 	public String responseString = null;
	 	public String error = null;
	    private Context context;
	    /**
	     * Number of rows split from the reply; it stays 0 on every path that returns before the
	     * split.
	     */
	    private int response_length=0;

	    private TextView errorText;
	    private LinearLayout errorField;
	    private TextView successText;
	    private LinearLayout successField;
	    private Button btn_ayuda;
	    private Button btn_sincronizar;
	    private Button btn_logout;
	    private Button btn_clear;
	    private LinearLayout loadingField;
	    private TextView loadingText;
		private Button btn_rutas;
		private Button btn_gallery;
		private Button btn_performance;
		private Button btn_transmitir;
		private Button btn_clave;
		private Activity activity;
	    
	    /**
	     * The context is cast to Activity, so passing any other Context fails here; every view id
	     * looked up must exist in that activity's current layout.
	     */
	    public SyncRoute(Context c){
	    	this.context = c;
	    	this.activity = (Activity) c;
	    	this.loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
	    	this.loadingField.setVisibility(View.VISIBLE);
	    	this.loadingText = (TextView) activity.findViewById(R.id.loadingText);
	        this.errorText = (TextView) activity.findViewById(R.id.errorText);
	        this.errorText.setText("");
	        this.errorField = (LinearLayout) activity.findViewById(R.id.errorField);
	        this.errorField.setVisibility(View.GONE);
	        this.successText = (TextView) activity.findViewById(R.id.successText);
	        this.successText.setText("");
	        this.successField = (LinearLayout) activity.findViewById(R.id.successField);
	        this.successField.setVisibility(View.GONE);
	        this.btn_sincronizar = (Button) activity.findViewById(R.id.btn_sincronizar);
	        this.btn_logout = (Button) activity.findViewById(R.id.btn_logout);
	        this.btn_clear = (Button) activity.findViewById(R.id.btn_clear);
			this.btn_rutas = (Button) activity.findViewById(R.id.btn_rutas);
			this.btn_performance = (Button) activity.findViewById(R.id.btn_performance);
			this.btn_transmitir = (Button) activity.findViewById(R.id.btn_transmitir);
			this.btn_clave = (Button) activity.findViewById(R.id.btn_clave);
	    }
	    
	    @Override
		protected String doInBackground(String... uri) {
	    	// Runs before the insert statement is built, so the statement reflects the database
	    	// after cleaning.
	    	DbCleaner.clean(context);
	    	
	        HttpResponse response = null;
	        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	        
	        postParameters.add(new BasicNameValuePair("ins", RoutesDbAdapter.insertStatement()));
	        // MainActivity.session must already hold an "id" entry, so a user has to be logged in
	        // before this task runs.
	        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));
	        
	        try {
	        	HttpParams httpParameters = new BasicHttpParams();

				// Connecting may take 15 seconds and each read may wait up to 3 minutes.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); //milliseconds
				HttpConnectionParams.setSoTimeout(httpParameters, 180000); //milliseconds
				HttpClient client = new DefaultHttpClient(httpParameters);
				// The URL is the first argument passed to execute, so execute needs at least one
				// string.
				HttpPost post = new HttpPost(uri[0]);
				
		        post.setEntity(new UrlEncodedFormEntity(postParameters));	
				response = client.execute(post);
	        	
				//Checking response 
		        if (response.getStatusLine().getStatusCode() < 300) {
					// Only statuses below 300 are read as a body; any other status goes to the
					// else branch with a connection error.
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			        StringBuffer toret = new StringBuffer("");
			        // Every line gets a separator appended, so a body "a" becomes "a" plus a
			        // separator, which the trim below removes again.
			        String sep = System.getProperty("line.separator");
			        String line = null;
			        
		            while ((line = in.readLine()) != null) {
		                toret.append(line + sep);
		            }
		            
		            in.close();	
			        
		            responseString = toret.toString();
		            // An empty body means the server sent no routes; this is reported as an error,
		            // and the local table is left untouched.
		            if(responseString.equals("")) {
				    	error = "No hay rutas disponibles";
				    	return responseString;
				    }						        
		            
			        if (responseString == null) {
			        	error = "Se produjo un error al intentar sincronizar rutas";
			        	return responseString;
			        }
			        
			        responseString = responseString.trim();		
			        		       
			        // Rows are separated by the HTML break tag; for example "r1<br />r2<br />r3"
			        // gives three rows and response_length 3.
			        String[] row = responseString.toString().split("<br />");
			        response_length = row.length;
			       
			        try{
			        	//insertar en la base de datos los nodos
			            RoutesDbAdapter dba = new RoutesDbAdapter(context);
			            dba.open();
			            // All existing routes are removed first, so after success the table holds
			            // exactly the rows of this download.
			            dba.deleteAll();					            
			            for(String token: row){
			            	dba.queryValues(token);
			            }  
			            dba.close();
	
			    	} catch (Exception e) {
			    		// A database failure puts the exception text in error, so onPostExecute
			    		// shows it instead of the success message.
			    		Log.i("ERROR", e.toString());
			    		error = e.toString();
			    		return responseString;
			    	}
	            	
		        } else {
		        	error = "No se pudo conectar al servidor";
		        	return responseString;
		        }
	        } catch (ClientProtocolException e) {
	        	// If getMessage returns null, error stays null and onPostExecute falls through to
	        	// the response_length check, which shows the generic "could not download" message.
	        	error = e.getMessage();
	        	return responseString;
	        } catch (IOException e) {
	        	error = e.getMessage();
	        	return responseString;
	        }  catch (Exception e) {  
	        	error = e.getMessage();
	        	return responseString;        
	        }
	    	
	    	// Success path: error is still null and response_length is at least 1.
	    	return responseString;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();	        
	        this.loadingText.setText("Cargando...");
	        // Buttons stay disabled until onPostExecute or onCancelled turns them back on.
	        setButtonsEnabled(false);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	        this.loadingField.setVisibility(View.GONE);
	        setButtonsEnabled(true);
	        
	        // An error message takes priority over the row count.
	        if(error!=null && !error.equals("")){
	        	this.errorField.setVisibility(View.VISIBLE);
	            this.errorText.setText(error);
	        }else{
	        	// A count below 1 means no rows were split, which reaches here only when error
	        	// ended up null or empty.
	        	if(this.response_length < 1){
	        		this.errorField.setVisibility(View.VISIBLE);
	        		this.errorText.setText("No se pudieron descargar rutas. Intente nuevamente.");
	        	}else{
		        	this.successField.setVisibility(View.VISIBLE);
		            this.successText.setText("Rutas descargadas exitosamente!");
		            // The route picker is started only after a successful download, so it reads
		            // the newly stored routes.
		            new RoutePicker(context).execute();
	        	}
	        }
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... values) {
	        super.onProgressUpdate(values);
	        // Shows the first value passed to publishProgress.
	        this.loadingText.setText(values[0]);
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	this.loadingField.setVisibility(View.GONE);
	    	setButtonsEnabled(true);
	        this.errorField.setVisibility(View.VISIBLE);
	        this.errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	    }

		/**
		 * Turns on or off the seven buttons looked up in the constructor, so the user cannot start
		 * another action during the sync.
		 */
		private void setButtonsEnabled(boolean v) {
			this.btn_sincronizar.setEnabled(v);
			this.btn_logout.setEnabled(v);
			this.btn_clear.setEnabled(v);
			this.btn_rutas.setEnabled(v);
			this.btn_performance.setEnabled(v);
			this.btn_transmitir.setEnabled(v);
			this.btn_clave.setEnabled(v);
		}

}
