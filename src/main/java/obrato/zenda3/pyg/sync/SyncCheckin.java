/*
 * Downloads the route list from a server over HTTP POST and replaces the local routes table with
 * the response. The request sends the user id from the session and an "ins" value built by
 * RoutesDbAdapter.insertStatement. The body is read fully, trimmed and split on "<br />"; each
 * piece is handed to the adapter's queryValues after the table is emptied. The outcome is shown in
 * the hosting Activity's success or error panels, and after a successful download a RoutePicker is
 * started to let the user choose a route.
 */
package obrato.zenda3.pyg.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.pyg.database.RoutesDbAdapter;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.picker.RoutePicker;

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

    /**
     * error holds the failure text shown to the user; null or empty means success.
     */
    public String responseString = null;
    public String error = null;

    /**
     * Number of row strings parsed from the response, which onPostExecute uses to decide between
     * success and "no routes".
     */
    private int response_length = 0;
    private Button btn_sincronizar;
    private Button btn_gallery;
    private Button btn_clave;
    private Button btn_clear;
    private Button btn_rutas;
    private Button btn_logout;
    private Button btn_performance;
    private Button btn_ayuda;
    private Button btn_transmitir;
    private LinearLayout loadingField;
    private TextView loadingText;
    private TextView errorText;
    private LinearLayout errorField;
    private TextView successText;
    private LinearLayout successField;
    private Context context;
    private Activity activity;

    public SyncCheckin(Context c,int id_boca) {
        this.context=c;
        activity = (Activity) context;

    }

    protected String doInBackground(String... uri) {

        ArrayList<NameValuePair> postParameters;
        postParameters = new ArrayList<NameValuePair>();
        // The "ins" parameter carries RoutesDbAdapter.insertStatement(), sent along with the user
        // id.
        postParameters.add(new BasicNameValuePair("ins",RoutesDbAdapter.insertStatement()));
        postParameters.add(new BasicNameValuePair("user_id",MainActivity.session.get("id")));
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Connection setup gives up after 15000 ms, while reading the response may wait up to
            // 3 * 60 * 1000 = 180000 ms, three minutes.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 3 * 60 * 1000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            // uri[0] must be the target URL; calling execute with no arguments throws here and the
            // exception ends up in error.
            HttpPost httppost = new HttpPost(uri[0]);
            try {
                httppost.setEntity(new UrlEncodedFormEntity(postParameters));
                HttpResponse response = httpclient.execute(httppost);
                // Any status of 300 or above, redirects included, counts as a failed connection.
                if(response.getStatusLine().getStatusCode() >= 300 ){
                    error = "No se pudo conectar al servidor";
                }else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    String NL = System.getProperty("line.separator");
                    // Each line gets a line separator appended, so the text is empty only when the
                    // response body has no lines.
                    while ((line = in.readLine()) != null) {
                        sb.append(line + NL);
                    }
                    in.close();
                    responseString = sb.toString();
                    if (responseString.equals("")) {
                        error = "No hay rutas disponibles";
                    } else {
                        if (responseString != null) {

                            responseString = responseString.trim();
                            // Example: a trimmed body of "r1<br />r2" gives two rows, so
                            // response_length is 2.
                            String rows[] = responseString.toString().split("<br />");
                            response_length = rows.length;
                            try {
                                RoutesDbAdapter dba = new RoutesDbAdapter(context);
                                dba.open();
                                // The old routes are deleted before inserting, so the table holds
                                // only rows from this response.
                                dba.deleteAll();
                                for (String row : rows) {
                                    dba.queryValues(row);
                                }
                                dba.close();
                            } catch (Exception e) {
                                // A database failure is logged and reported as error;
                                // response_length keeps its value but the error branch in
                                // onPostExecute takes precedence.
                                Log.i("ERROR", e.toString());
                                error = e.toString();
                            }
                        } else {
                            error = "Se produjo un error al intentar sincronizar rutas";
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                error = e.getMessage();
            } catch (IOException e) {
                error = e.getMessage();
            }
        } catch (Exception e) {
            error = e.getMessage();
        }
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Cargando...");
        setButtonsEnabled(false);
    }

    @Override
    protected void onPostExecute(String result) {
        loadingField.setVisibility(View.GONE);
        setButtonsEnabled(true);
        // Errors are checked before the row count, so a failed download never launches the
        // RoutePicker.
        if (error != null && !error.equals("")) {
            errorField.setVisibility(View.VISIBLE);
            errorText.setText((error));
        } else {
            if(response_length<1) {
                errorField.setVisibility(View.VISIBLE);
                errorText.setText("No se pudieron descargar rutas. Intente nuevamente.");
            }else{
                successField.setVisibility(View.VISIBLE);
                successText.setText("Rutas descargadas exitosamente!");
                // RoutePicker reads the routes table that was just rewritten and offers them for
                // selection.
                RoutePicker mRoutePicker = new RoutePicker(context);
                mRoutePicker.execute();
            }
        }
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        loadingText.setText(values[0]);
    }

    @Override
    protected void onCancelled() {
        loadingField.setVisibility(View.GONE);
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }
    private void setButtonsEnabled(boolean v){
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
