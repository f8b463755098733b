/*
 * Downloads route data from a server in the background and replaces the local routes table with
 * it, while the owning activity's loading, error and success panels and its buttons track
 * progress. The constructor must run on the UI thread with an Activity context, since it looks up
 * the views and shows the loading panel straight away. onPreExecute then disables the buttons,
 * doInBackground sends the POST and writes the database, and onPostExecute re-enables the buttons
 * and shows the outcome. The background step records failures in the shared error field rather
 * than throwing, and onPostExecute reads that field and response_length to pick a panel; on
 * success it starts a RoutePicker.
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

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.DbCleaner;
import obrato.zenda3.scj.database.RoutesDbAdapter;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.picker.RoutePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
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
     * Holds the body of a status-below-300 response; it stays null if the request fails before the
     * body is read.
     */
    public String responseString = null;
    /**
     * A non-null, non-empty value means failure; it is written in doInBackground and read in
     * onPostExecute, which shows it as is.
     */
    public String error = null;
    /**
     * Count of statements split from the response body; it stays zero unless a non-empty body was
     * read, and onPostExecute treats zero as a failed download.
     */
    private int response_length = 0;
    private Context context;
    private Activity activity;

    private LinearLayout loadingField;
    private TextView loadingText;

    private TextView errorText;
    private LinearLayout errorField;

    private TextView successText;
    private LinearLayout successField;

    private Button btn_sincronizar;
    private Button btn_logout;
    private Button btn_clear;
    private Button btn_rutas;
    private Button btn_performance;
    private Button btn_ayuda;  
    private Button btn_transmitir;      
    private Button btn_gallery;
    private Button btn_clave;

    public SyncRoute(Context c) {
        context  = c;
        // The cast throws ClassCastException unless the context is an Activity, and every view
        // lookup below depends on it.
        activity = (Activity) c;

        loadingField   = (LinearLayout) activity.findViewById(R.id.loadingField);
        loadingField.setVisibility(View.VISIBLE);
        loadingText    = (TextView) activity.findViewById(R.id.loadingText);    

        errorText      = (TextView) activity.findViewById(R.id.errorText);
        errorText.setText("");
        errorField     = (LinearLayout) activity.findViewById(R.id.errorField);
        errorField.setVisibility(View.GONE);    

        successText    = (TextView) activity.findViewById(R.id.successText);
        successText.setText("");
        successField   = (LinearLayout) activity.findViewById(R.id.successField);
        successField.setVisibility(View.GONE);

        btn_sincronizar = (Button) activity.findViewById(R.id.btn_sincronizar);
        btn_logout      = (Button) activity.findViewById(R.id.btn_logout);
        btn_clear       = (Button) activity.findViewById(R.id.btn_clear);
        btn_rutas       = (Button) activity.findViewById(R.id.btn_rutas);
        btn_performance = (Button) activity.findViewById(R.id.btn_performance);         
        btn_transmitir  = (Button) activity.findViewById(R.id.btn_transmitir);   
        btn_clave       = (Button) activity.findViewById(R.id.btn_clave);           
    }

    protected String doInBackground(String... uri) {

        // The local database is cleaned through DbCleaner before the request is made, so this runs
        // even if the request later fails.
        DbCleaner.clean(context);


        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The ins parameter carries the text from RoutesDbAdapter.insertStatement, and user_id is
        // read from the logged-in session map.
        postParameters.add(new BasicNameValuePair("ins", RoutesDbAdapter.insertStatement()));
        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));

            try {

            // 15 s to connect, 3 minutes to read
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 180000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            // Only the first argument passed to execute is used as the endpoint; with no argument
            // the index throws, and the broad catch below turns that into error.
            HttpPost httppost = new HttpPost(uri[0].toString());

                httppost.setEntity(new UrlEncodedFormEntity(postParameters));
                
                HttpResponse response = httpclient.execute(httppost);
                
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
 
                // Any status below 300 counts as success; 300 and above set the connection error
                // without reading the body.
                if(statusCode < 300){

                    BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // Every line is re-terminated with the platform separator, so a non-empty body
                    // always ends in one, which trim removes below.
                    String NL = System.getProperty("line.separator");
                    while ((line = in.readLine()) != null) {
                        sb.append(line + NL);
                    }
                    in.close();

                    responseString = sb.toString();

                    // An empty body means the server sent no routes; response_length stays 0 and
                    // this message is shown.
                    if(responseString.equals("")){
                        error = "No hay rutas disponibles";
                    }

                    else if(responseString == null) {
                        error = "Se produjo un error al intentar sincronizar rutas";
                    } 
                    else {

                        responseString = responseString.trim();
                        // The body is a run of SQL statements separated by the literal <br />
                        // marker; for example "A<br />B" gives two statements, and a body with no
                        // marker gives one.
                        String lines[] = responseString.toString().split("<br />");

                        response_length = lines.length;

                        try {
                            RoutesDbAdapter dba = new RoutesDbAdapter(context);
                            dba.open(); 
                            // Existing routes are deleted first so the table mirrors the server;
                            // if a statement fails partway, the statements already run stay
                            // applied and the exception text becomes error.
                            dba.deleteAll();
                            for (String sql : lines) {
                                dba.queryValues(sql);
                            }
                            dba.close();
                        } catch (Exception e) {
                            Log.i("ERROR", e.toString());
                            error = e.toString();
                        } 

                    } 
                } else{
                    error = "No se pudo conectar al servidor";
                }
            } catch (ClientProtocolException e) {
                error = e.getMessage();
            } catch (IOException e) {
                error = e.getMessage();
            } catch (Exception e) {
                // Every failure stores the exception message; if getMessage returns null,
                // onPostExecute falls through to the response_length check and shows the generic
                // retry text.
                error = e.getMessage();
            }

        // onPostExecute ignores this value and decides from the error and response_length fields
        // instead.
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Cargando...");
        // Buttons are disabled before the background work starts, so sync, logout, clear and the
        // others cannot be pressed while the routes table is being rewritten.
        setButtonsEnabled(false);
    }

    @Override
    protected void onPostExecute(String result) {    

        loadingField.setVisibility(View.GONE);
        setButtonsEnabled(true);

        // Error takes priority; otherwise a zero statement count also reports failure, so only a
        // non-empty body inserted without an exception reaches the success branch.
        if(error != null && !error.equals("")) {
            errorField.setVisibility(View.VISIBLE); 
            errorText.setText(error);
        } else if(response_length < 1) {
            errorField.setVisibility(View.VISIBLE);
            errorText.setText("No se pudieron descargar rutas. Intente nuevamente.");            
        } else {

            successField.setVisibility(View.VISIBLE);
            successText.setText("Rutas descargadas exitosamente!");

            
            // Picking a route follows a successful download as a separate task started from the UI
            // thread.
            RoutePicker routepicker = new RoutePicker(context);
            routepicker.execute();            
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        loadingText.setText(values[0]);
    }

    @Override
    protected void onCancelled() {
        // Restores the same UI as onPostExecute but always shows a generic retry message;
        // AsyncTask calls this instead of onPostExecute after a cancel.
        loadingField.setVisibility(View.GONE);
        setButtonsEnabled(true);

        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }    


    /**
     * Toggles every button that the constructor looked up, together, so they are either all usable
     * or all blocked.
     */
    private void setButtonsEnabled(boolean v) {
        btn_sincronizar.setEnabled(v);
        btn_logout.setEnabled(v);
        btn_clear.setEnabled(v);
        btn_rutas.setEnabled(v);
        btn_performance.setEnabled(v);     
        btn_transmitir.setEnabled(v);  
        btn_clave.setEnabled(v);         
    }  


}
