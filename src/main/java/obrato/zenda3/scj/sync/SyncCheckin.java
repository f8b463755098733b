/*
 * Downloads route rows from a server, rebuilds the local routes table from them and then opens
 * RoutePicker. doInBackground posts RoutesDbAdapter.insertStatement() as ins, plus the session
 * user id, to the URL given as the first execute argument. It reads the whole body, splits it on
 * "<br />" and, after clearing the table, runs each piece through queryValues. Errors are
 * collected in the error field rather than thrown. onPostExecute uses error and response_length to
 * choose between an error message, an empty-download message and the success path.
 */
package obrato.zenda3.scj.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.scj.database.RoutesDbAdapter;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.picker.RoutePicker;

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

public class SyncCheckin extends AsyncTask<String, String, String> {

    private Context 		context;
	private Activity        activity;
	public String 			responseString = null, error = null;

    // buttons
    private Button          btn_sincronizar, btn_logout, btn_clear, btn_rutas, btn_gallery, btn_performance,
                            btn_ayuda, btn_transmitir, btn_clave;

    // states
    private LinearLayout    successField, loadingField, errorField;
    private TextView        errorText, successText, loadingText;

    /**
     * Number of row strings from the last split. It stays 0 when nothing was parsed, which
     * onPostExecute reports as a failed download.
     */
    private int             response_length = 0;

    /**
     * Only the context is kept, and it must be an Activity.
     */
    public SyncCheckin(Context c, int id_boca) {
		this.context 	= c;
        this.activity   = (Activity)c;


	}

    protected String doInBackground(String... uri) {
		// insert new routes
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("ins", RoutesDbAdapter.insertStatement()));
		postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));

		try {

			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used. 
			int timeoutConnection = 15000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			// uri[0] must be the endpoint. Calling execute with no argument throws inside the
			// outer try, and that exception's message becomes the error.
			HttpPost httppost = new HttpPost(uri[0]);

			try {
				httppost.setEntity(new UrlEncodedFormEntity(postParameters));
				HttpResponse response = httpclient.execute(httppost);

				// Any status below 300 is treated as success.
				if (response.getStatusLine().getStatusCode() < 300) {
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	                StringBuffer sb = new StringBuffer("");
	                String line = "";
	                String NL = System.getProperty("line.separator");
	                while ((line = in.readLine()) != null) {
	                    // Each line gets the platform separator back, so the body ends with one;
	                    // the trim below removes it.
	                    sb.append(line + NL);
	                }
	                in.close();

	                responseString = sb.toString();
                    if (responseString.equals("")) {
                        this.error = "No hay rutas disponibles";
                    } else if (responseString != null) {
						// guardar rutas en db
						responseString = responseString.trim();

						// create array that separates each row
						String[] rows 	= responseString.toString().split("<br />");
                        this.response_length = rows.length;
						try {
							RoutesDbAdapter dba = new RoutesDbAdapter(this.context);
							dba.open();
							// The table is emptied first, so the rows from this response fully
							// replace the earlier routes.
							dba.deleteAll();
							for(String query : rows) {
								dba.queryValues(query);
							}
							dba.close();
						} catch (Exception e) {
							Log.i("ERROR", e.toString());
                            this.error = e.toString();
						}
					} else {
                        this.error = "Se produjo un error al intentar sincronizar rutas";
					}
				} else {
                    this.error = "No se pudo conectar al servidor";
				}

			} catch(ClientProtocolException error)  {
				this.error = error.getMessage();
			} catch(IOException error) {
                this.error = error.getMessage();
			}
		} catch (Exception error)  {
            this.error = error.getMessage();
		}
		
		return responseString;
	}

	protected void onPreExecute() {
		super.onPreExecute();

        // estado de carga
        loadingText.setText("Cargando...");
        setButtonsEnabled(false);
	}

	protected void onPostExecute(String result) {
        // estado de carga
        loadingField.setVisibility(View.GONE);
        // habilitar botones
        setButtonsEnabled(true);

		// An error takes precedence over the row count. An empty error string counts as no error.
		if (this.error != null && !this.error.equals("")) {
            // mostrar error
            errorField.setVisibility(View.VISIBLE);
            errorText.setText(this.error);
        } else if (this.response_length < 1) {
            // mostrar error
            errorField.setVisibility(View.VISIBLE);
            errorText.setText("No se pudieron descargar rutas. Intente nuevamente.");
		} else {
            // mostrar mensaje de éxito
            successField.setVisibility(View.VISIBLE);
            successText.setText("Rutas descargadas exitosamente!");

			// abrir lista de rutas
			RoutePicker mRoutePicker = new RoutePicker(context);
			// RoutePicker then reads the freshly written routes table and shows its dialog.
			mRoutePicker.execute();
		}
	}

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Shows the first progress string in the loading text.
        loadingText.setText(progress[0]);
    }

    protected void onCancelled() {
        loadingField.setVisibility(View.GONE);
        // mostrar error
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }

    /* funciones auxiliares */
    private void setButtonsEnabled(boolean v) {
        // Toggles all nine buttons together, so none can start another action while the sync is
        // running.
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
