/*
 * Downloads the route list from a server on a background thread, stores it locally and reports
 * progress through views of the hosting activity. The constructor must run on the UI thread,
 * because it looks up and resets the loading, error and success views and the buttons.
 * onPreExecute disables the buttons. doInBackground runs the local cleanup, posts the request and
 * rewrites the routes table from the reply. onPostExecute re-enables the buttons and shows either
 * an error or a success message; on success it starts a RoutePicker. The error and response_length
 * fields are written on the background thread and read afterwards in onPostExecute to pick the
 * outcome.
 */
package obrato.zenda3.pyg.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.database.DbCleaner;
import obrato.zenda3.pyg.database.RoutesDbAdapter;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.picker.RoutePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public class SyncRoute extends AsyncTask<String, String, String>
{

    /**
     * Holds the reply body after trimming, and is returned from doInBackground; onPostExecute
     * decides the outcome from error and response_length instead.
     */
    public String responseString = null;

    /**
     * Set by whichever step fails; any non-empty value makes onPostExecute show it in preference
     * to every other outcome.
     */
    public String error = null;

    private Context context;

    private Activity activity;

    private LinearLayout loadingField;

    private TextView loadingText;

    private TextView successText;
    private LinearLayout successField;

    private TextView errorText;

    private LinearLayout errorField;

    private Button btn_sincronizar;
    private Button btn_reini;
    private Button btn_clear;
    private Button btn_rutas;
    private Button btn_performance;
    private Button btn_transmitir;
    private Button btn_clave;
    private Button btn_gallery;
    private Button btn_ayuda;

    /**
     * Stays 0 unless a reply body was split and stored, so onPostExecute treats 0 as "nothing
     * downloaded".
     */
    private int response_length = 0;

    /**
     * The Context must be an Activity whose current layout contains all these ids; otherwise the
     * cast or one of the setVisibility/setText calls below throws.
     */
    public SyncRoute(Context c)
    {
        context = c;
        activity = (Activity) context;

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
        this.btn_reini = (Button) activity.findViewById(R.id.btn_logout);
        this.btn_clear = (Button) activity.findViewById(R.id.btn_clear);
        this.btn_rutas = (Button) activity.findViewById(R.id.btn_rutas);
        this.btn_performance = (Button) activity.findViewById(R.id.btn_performance);
        this.btn_transmitir = (Button) activity.findViewById(R.id.btn_transmitir);
        this.btn_clave = (Button) activity.findViewById(R.id.btn_clave);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        loadingText.setText("Cargando...");
        // Buttons stay disabled until onPostExecute or onCancelled, so no other action can start
        // while this task rewrites the routes table.
        setButtonsEnabled(false);
    }

    @Override
    protected String doInBackground(String... uri)
    {
        // Runs before the request is built, so the cleanup happens even when the request later
        // fails.
        DbCleaner.clean(context);

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // "ins" carries RoutesDbAdapter's insert statement and "user_id" the logged-in user's id
        // from the session map.
        postParameters.add(new BasicNameValuePair("ins", RoutesDbAdapter.insertStatement()));
        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));

        try
        {
            // Creating connection params object
            HttpParams httpParameters = new BasicHttpParams();

            // 15 seconds to establish a connection
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // 3 minutes to retrieve the entire message (connection established => timeout is for response)
            int timeoutSocket = (int) DateUtils.MINUTE_IN_MILLIS * 3;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Create a DefaultHttpClient using those params
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            // Create the Post Header
            HttpPost httppost = new HttpPost(uri[0]);

            //Adding data
            // Use a UrlEncodedFormEntity to send in a properly formatted HTTP POST body.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
            httppost.setEntity(formEntity);
            // Use your DefaultHttpClient with the parameters to make an HTTP POST
            HttpResponse response = httpclient.execute(httppost);

            //Checking response
            if (response.getStatusLine().getStatusCode() >= 300)
            {
                error = "No se pudo conectar al servidor";
            }
            else
            {
                InputStream inputstream = response.getEntity().getContent();
                //reading input stream
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                while ((line = reader.readLine()) != null)
                {
                    // Every line is re-appended with the platform separator, so a non-empty body
                    // always ends in one; the trim below strips it.
                    sb.append(line + NL);
                }

                reader.close();

                responseString = sb.toString();

                // Check if result was blank
                if (responseString.equals(""))
                {
                    // Set error
                    error = "No hay rutas disponibles";
                }
                else
                {
                    // Set error
                    if (responseString == null)
                    {
                        error = "Se produjo un error al intentar sincronizar rutas";
                    }
                    else
                    {
                        // splitting the result
                        responseString = responseString.trim();
                        // Example: the body "a<br />b" plus a trailing separator trims to "a<br
                        // />b" and splits into ["a", "b"], giving response_length 2.
                        String array[] = responseString.toString().split("<br />");
                        response_length = array.length;
                        // adding the values into db
                        try
                        {
                            // create db adapter instance
                            RoutesDbAdapter dba = new RoutesDbAdapter(context);
                            // open it
                            dba.open();
                            // The table is emptied before inserting, so it holds only the latest
                            // download.
                            dba.deleteAll();

                            for (String a : array)
                            {
                                // Each piece goes to queryValues in the order the server sent it.
                                dba.queryValues(a);
                            }

                            // close database
                            dba.close();
                        }
                        catch (Exception ex)
                        {
                            Log.i("ERROR", ex.toString());
                            // A storage failure replaces any earlier success, so onPostExecute
                            // shows the exception text.
                            error = ex.toString();
                        }
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            // getMessage can be null; error then stays null and onPostExecute falls through to the
            // response_length check.
            error = e.getMessage();
        }
        catch (IOException e)
        {
            error = e.getMessage();
        }
        catch (Exception e)
        {
            error = e.getMessage();
        }

        return responseString;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
        loadingText.setText(values[0]);
    }

    @Override
    protected void onPostExecute(String result)
    {

        // Hide loading field
        this.loadingField.setVisibility(View.GONE);
        setButtonsEnabled(true);

        // Outcomes are checked in order: a recorded error, then an empty download, then success.
        if (error != null && !error.equals(""))
        {
            // Set error
            this.errorField.setVisibility(View.VISIBLE);
            this.errorText.setText(error);
        }
        else
        if (response_length < 1)
        {
            // Set error
            this.errorField.setVisibility(View.VISIBLE);
            this.errorText.setText("No se pudieron descargar rutas. Intente nuevamente.");
        }
        else
        {
            // Set success
            this.successField.setVisibility(View.VISIBLE);
            this.successText.setText("Rutas descargadas exitosamente!");

            // Route picking starts only after the routes were stored without error.
            RoutePicker picker = new RoutePicker(context);
            picker.execute();
        }
    }

    /**
     * Runs instead of onPostExecute when the task is cancelled; it restores the buttons the same
     * way and shows a generic failure message.
     */
    @Override
    protected void onCancelled()
    {

        // Hide loading field
        this.loadingField.setVisibility(View.GONE);
        setButtonsEnabled(true);

        // Set error
        this.errorField.setVisibility(View.VISIBLE);
        this.errorText.setText("No se ha podido completar la operaci\u00f3n. Intente nuevamente.");
    }

    /**
     * Toggles the same seven buttons that onPreExecute disables, so every path that ends the task
     * re-enables them.
     */
    private void setButtonsEnabled(boolean enable)
    {
        this.btn_sincronizar.setEnabled(enable);
        this.btn_reini.setEnabled(enable);
        this.btn_clear.setEnabled(enable);
        this.btn_rutas.setEnabled(enable);
        this.btn_performance.setEnabled(enable);
        this.btn_transmitir.setEnabled(enable);
        this.btn_clave.setEnabled(enable);
    }
}
