/*
 * Sends the route data and user id to a server URL and replaces the local route table with the
 * rows it returns. The outcome is shown on the calling screen's panels. The constructor looks up
 * the loading, error and success panels and nine buttons on the Activity. onPreExecute locks the
 * buttons. doInBackground does the network and database work off the UI thread and records any
 * failure in error. onPostExecute unlocks the buttons and shows either the error or a success
 * message, then starts a RoutePicker to reload the routes.
 */
package obrato.zenda3.pr.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.pr.database.RoutesDbAdapter;
import obrato.zenda3.pr.main.R;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.picker.RoutePicker;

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

/**
 * The first String argument to execute is the URL to post to, and a progress value replaces the
 * loading text.
 */
public class SyncCheckin extends AsyncTask<String, String, String> {	

	/**
	 * error is what onPostExecute checks first: any non-null, non-empty value is shown to the user
	 * instead of the success message.
	 */
	public String responseString = null;
	public String error = null;
	/**
	 * Holds the number of rows after splitting the reply, and stays 0 if the request or reading
	 * fails before that point.
	 */
	private int response_length = 0;
	private Context context;
	private Activity activity;
	private LinearLayout loadingField;
	private LinearLayout errorField;
	private LinearLayout successField;
	private TextView loadingText;
	private TextView errorText;
	private TextView successText;
	private Button btn_sincronizar;
	private Button btn_logout;
	private Button btn_clear;
	private Button btn_rutas;
	private Button btn_transmitir;
	private Button btn_performance;
	private Button btn_gallery;
	private Button btn_ayuda;
	private Button btn_clave;

	/**
	 * ctx is cast to Activity, so the caller must pass an Activity whose layout holds every view
	 * looked up here. The loading panel is shown, and the old error and success messages are
	 * cleared, as soon as the task is built.
	 */
	public SyncCheckin(Context ctx, int id_boca) {	

		this.context = ctx;	
		this.activity = (Activity) ctx;
		this.loadingField = (LinearLayout) this.activity.findViewById(R.id.loadingField);
		this.loadingField.setVisibility(LinearLayout.VISIBLE);
		this.loadingText = (TextView) this.activity.findViewById(R.id.loadingText);
		this.errorText = (TextView) this.activity.findViewById(R.id.errorText);
		this.errorText.setText("");
		this.errorField = (LinearLayout) this.activity.findViewById(R.id.errorField);
		this.errorField.setVisibility(LinearLayout.GONE);
		this.successText = (TextView) this.activity.findViewById(R.id.successText);
		this.successText.setText("");
		this.successField = (LinearLayout) this.activity.findViewById(R.id.successField);
		this.successField.setVisibility(LinearLayout.GONE);
		this.btn_sincronizar = (Button) this.activity.findViewById(R.id.btn_sincronizar);
		this.btn_logout = (Button) this.activity.findViewById(R.id.btn_logout);
		this.btn_clear = (Button) this.activity.findViewById(R.id.btn_clear);
		this.btn_rutas = (Button) this.activity.findViewById(R.id.btn_rutas);
		this.btn_gallery = (Button) this.activity.findViewById(R.id.btn_gallery);
		this.btn_performance = (Button) this.activity.findViewById(R.id.btn_performance);
		this.btn_ayuda = (Button) this.activity.findViewById(R.id.btn_ayuda);
		this.btn_transmitir = (Button) this.activity.findViewById(R.id.btn_transmitir);
		this.btn_clave = (Button) this.activity.findViewById(R.id.btn_clave);
	}

	@Override
	protected String doInBackground(String... uri) {		
				
		// setting nameValuePairs for HTTP POST
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		
		postParameters.add(new BasicNameValuePair("ins", RoutesDbAdapter.insertStatement()));				
		postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));								
		
		try {
			
			HttpParams httpParameters = new BasicHttpParams();
			// The connection must open within 15000 ms (15 s), and the socket may then wait up to
			// 180000 ms (3 minutes) for reply data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			// Only the first argument is read; calling execute with none throws here, and the
			// general catch below records it in error.
			HttpPost httppost = new HttpPost(uri[0]);
			
			// setting post request with parameters
			httppost.setEntity(new UrlEncodedFormEntity(postParameters));
			HttpResponse response = httpclient.execute(httppost);

			// reading request response
			if (response.getStatusLine().getStatusCode() >= 300) {
				
				this.error = "No se pudo conectar al servidor";
			}
			else {
				
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");

				while ((line = in.readLine()) != null) {

					sb.append(line + NL);
				}

				in.close();				
				
				this.responseString = sb.toString();
				
				if (this.responseString.equals("")) {
					
					this.error = "No hay rutas disponibles";					
				}				
				else {
					
					if (this.responseString != null) {

						// Parseo de datos de rutas.				
						this.responseString = this. responseString.trim();					
						// The reply is split on the literal text "<br />", so "a<br />b" gives two
						// rows, each handed to queryValues.
						String[] rows = responseString.toString().split("<br />");
						this.response_length = rows.length;
						
						try {

							RoutesDbAdapter dba = new RoutesDbAdapter(this.context);
							dba.open();
							// The existing routes are deleted before the new rows are inserted. If
							// one row throws, the catch records the error and the table keeps only
							// the rows inserted before it.
							dba.deleteAll();

							for (String row : rows) {

								dba.queryValues(row);
							}

							dba.close();
						}
						catch (Exception e) {	
							
							Log.i("ERROR", e.toString());
							this.error = e.toString();
						}												
					}
					else {
						
						this.error = "Se produjo un error al intentar sincronizar rutas";
					}
				}
			}

			// The result value does not decide the outcome; onPostExecute looks at error and
			// response_length instead.
			return this.responseString;
		} catch (ClientProtocolException protocolException) {

			// getMessage can be null; then onPostExecute sees no error, finds response_length
			// still 0, and shows the retry message.
			this.error = protocolException.getMessage();
			return this.responseString;
		}
		catch (IOException ioException) {

			this.error =  ioException.getMessage();
			return this.responseString;
		}
		catch (Exception ex) {

			this.error =  ex.getMessage();
			return this.responseString;
		}
	}

	@Override
	protected void onPreExecute() {	

		super.onPreExecute();
		this.loadingText.setText("Cargando...");
		this.setButtonsEnabled(false);
	}

	@Override
	protected void onPostExecute(String result) {						
		
		this.loadingField.setVisibility(LinearLayout.GONE);
		this.setButtonsEnabled(true);

		// A recorded error takes precedence over row counts.
		if ((this.error != null) && (!(error.equals("")))) {
			
			this.errorField.setVisibility(LinearLayout.VISIBLE);			
			this.errorText.setText(this.error);	
		}
		else {						

			if (this.response_length < 1) {
				
				this.errorField.setVisibility(LinearLayout.VISIBLE);
				this.errorText.setText("No se pudieron descargar rutas. Intente nuevamente.");
			}													
			else {
				
				this.successField.setVisibility(LinearLayout.VISIBLE);
				this.successText.setText("Rutas descargadas exitosamente!");	
				
				// Cargo las rutas en el picker.
				RoutePicker routes = new RoutePicker(this.context);			
				routes.execute();
			}											
		} 		
	}

	@Override
	protected void onProgressUpdate(String... values) {

		super.onProgressUpdate(values);
		this.loadingText.setText(values[0]);
	}		

	/**
	 * Runs instead of onPostExecute after cancellation, replacing the loading panel with a generic
	 * retry message.
	 */
	@Override
	protected void onCancelled() {		

		this.loadingField.setVisibility(LinearLayout.GONE);
		this.errorField.setVisibility(LinearLayout.VISIBLE);
		this.errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}
	
	/**
	 * Switches all nine buttons together; it is called with false before the work starts and with
	 * true once it ends, so no other action can start meanwhile.
	 */
	private void setButtonsEnabled(boolean v) {
		
		this.btn_sincronizar.setEnabled(v);     
		this.btn_logout.setEnabled(v);          
		this.btn_clear.setEnabled(v);           
		this.btn_rutas.setEnabled(v);           
		this.btn_gallery.setEnabled(v);         
		this.btn_performance.setEnabled(v);     
		this.btn_ayuda.setEnabled(v);           
		this.btn_transmitir.setEnabled(v);      
		this.btn_clave.setEnabled(v);
	}
}
