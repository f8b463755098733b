/*
 * Downloads one JSON payload from the general sync endpoint on a background thread and feeds that
 * same object to a fixed series of database adapters, each of which opens, loads its share from
 * the JSON and closes. The constructor looks up the host activity's panels and buttons and shows
 * the loading panel. onPreExecute disables the buttons, each loader step publishes a progress
 * message into the loading text, and onPostExecute or onCancelled re-enables the buttons and shows
 * the success or error panel. retrieveJsonData must run before any loader because they all read
 * the shared json field, and the first exception stops every later step.
 */
package obrato.zenda3.alicorp.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.BrandDbAdapter;
import obrato.zenda3.alicorp.database.ClusterDbAdapter;
import obrato.zenda3.alicorp.database.CustomValuesDbAdapter;
import obrato.zenda3.alicorp.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.alicorp.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.alicorp.database.ExhibitorsDbAdapter;
import obrato.zenda3.alicorp.database.FormDbAdapter;
import obrato.zenda3.alicorp.database.FormTagDbAdapter;
import obrato.zenda3.alicorp.database.InactivesDbAdapter;
import obrato.zenda3.alicorp.database.NodeFormDbAdapter;
import obrato.zenda3.alicorp.database.NodeTargetsDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.database.SupplierDbAdapter;
import obrato.zenda3.alicorp.database.SupplierTagDbAdapter;
import obrato.zenda3.alicorp.database.TagDbAdapter;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.user.JSONParser;
import obrato.zenda3.alicorp.main.R;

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

    /**
     * Returned by doInBackground when every step succeeds; onPostExecute ignores its argument and
     * decides success from error instead.
     */
    public String responseString = null;
    /**
     * Stays null on success and is set only by the catch in doInBackground; onPostExecute reads it
     * on the UI thread after the background work has finished.
     */
    public String error = null;
    public String message = "Sincronizando datos generales...";
    /**
     * Stored by the constructor, but retrieveJsonData builds its request from
     * MainActivity.session, not from these fields.
     */
    public int route_id;
    public int rol_id;
    public int user_id;
    int progress = 0;
    private Context context;
    private Activity activity;
    private HttpParams httpParameters;
    /**
     * Filled once by retrieveJsonData and then read by every loader method, so all tables are
     * loaded from the same response.
     */
    private JSONObject json;
    private LinearLayout loadingField;
    private TextView loadingText;
    private LinearLayout errorField;
    private TextView errorText;
    private LinearLayout successField;
    private TextView successText;
    private Button btn_sincronizar;
    private Button btn_logout;
    private Button btn_clear;
    private Button btn_rutas;
    private Button btn_performance;
    private Button btn_transmitir;
    private Button btn_clave;
    private Button btn_gallery;
    private Button btn_ayuda;

    /**
     * ctx must be an Activity because it is cast directly, and the views are looked up in its
     * layout, so the task has to be built on the main thread while that layout is shown.
     */
    public SyncGeneral(Context ctx, int r_id, int rol, int user_id) {
        this.context = ctx;
        this.activity = (Activity) ctx;
        this.route_id = r_id;
        this.rol_id = rol;
        this.user_id = user_id;

        // Connect and read timeouts are both 180000 ms, which is three minutes each.
        httpParameters = new BasicHttpParams();
        int timeoutConnection = 180000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 180000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
        // The loading panel becomes visible as soon as the task is constructed, before execute is
        // called.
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
        btn_performance = (Button) activity.findViewById(R.id.btn_performance);
        btn_transmitir = (Button) activity.findViewById(R.id.btn_transmitir);
        btn_clave = (Button) activity.findViewById(R.id.btn_clave);
    }

    @Override
    protected String doInBackground(String...args) {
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
        } catch (Exception ex) {
            error = "Se produjo un error al sincronizar datos generales. Por favor vuelva a intentarlo.";
            Log.e("SYNC GENERAL", ex.toString());
            return error;
        }
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setButtonsEnabled(false);
        loadingText.setText("Cargando...");
    }

    @Override
    protected void onPostExecute(String file_url) {
        loadingField.setVisibility(LinearLayout.GONE);
        setButtonsEnabled(true);

        if (error == null || error.equals("")) {
            successField.setVisibility(LinearLayout.VISIBLE);
            successText.setText("Todos los datos han sido sincronizados exitosamente!");
        } else {
            errorField.setVisibility(LinearLayout.VISIBLE);
            errorText.setText(error);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        loadingText.setText(progress[0]);
    }

    @Override
    protected void onCancelled() {
        loadingField.setVisibility(LinearLayout.GONE);
        setButtonsEnabled(true);
        errorField.setVisibility(LinearLayout.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }

    /**
     * POSTs user_id, rol_id and route_id taken from the session to the url_sync_general resource
     * and keeps the parsed response in json.
     */
    private void retrieveJsonData() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando datos generales...");

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));
        postParameters.add(new BasicNameValuePair("rol_id", MainActivity.session.get("rol_id")));
        postParameters.add(new BasicNameValuePair("route_id", MainActivity.session.get("route_id")));

        JSONParser jParser = new JSONParser();
        // getting JSON from URL
        json = jParser.getJSONFromUrl(context.getString(R.string.url_sync_general),
                postParameters);
    }

    /**
     * Every loader follows this pattern: open the adapter, load from the shared json, log any
     * failure as SEVERE and rethrow it so doInBackground aborts, and close in finally so the
     * database is released on failure too.
     */
    private void getClusters() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando clusters...");
        ClusterDbAdapter dbt = new ClusterDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Runs right after getPdvs, following the same open, load, rethrow and close pattern.
     */
    private void getBrands() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando marcas...");
        BrandDbAdapter dbt = new BrandDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Exhibitors are loaded after clusters and before their node placements and states.
     */
    private void getExhibitors() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando Exhibidores...");
        ExhibitorsDbAdapter dbt = new ExhibitorsDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Runs directly after getExhibitors in doInBackground.
     */
    private void getExhibitorNodeData() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando Colocaciones...");
        ExhibitorNodesDbAdapter dbt = new ExhibitorNodesDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * The last of the three exhibitor steps.
     */
    private void getExhibitorStates() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando estados de Exhibidores...");
        ExhibitorStatesDbAdapter dbt = new ExhibitorStatesDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Runs after getTargets and before the form tag and node form steps.
     */
    private void getForms() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando formularios...");
        FormDbAdapter dbt = new FormDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Shows the same progress text as getFormsTags, so the two steps look like one on screen.
     */
    private void getNodesForms() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando datos de formularios...");
        NodeFormDbAdapter dbt = new NodeFormDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Called before getNodesForms even though it appears after it in this class.
     */
    private void getFormsTags() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando datos de formularios...");
        FormTagDbAdapter dbt = new FormTagDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Runs after the form steps and before the custom values and inactives steps.
     */
    private void getTags() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando tags...");
        TagDbAdapter dbt = new TagDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * The final step; if it succeeds, doInBackground returns responseString.
     */
    private void getInactivesData() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando inactivos...");
        InactivesDbAdapter dbt = new InactivesDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Shows the same progress text as getForms.
     */
    private void getCustomValuesData() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando formularios...");
        CustomValuesDbAdapter dbt = new CustomValuesDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * The first loader to run, so a failure here leaves every other table unchanged.
     */
    private void getPdvs() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando puntos de venta...");

        PDVDbAdapter dbt = new PDVDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Suppliers are loaded before their tags in getSupplierTagData.
     */
    private void getSupplierData() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando proveedores...");
        SupplierDbAdapter dbt = new SupplierDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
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
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Runs after both supplier steps and before the form steps.
     */
    private void getTargets() throws ClientProtocolException, IOException, Exception {
        publishProgress("Sincronizando objetivos...");
        NodeTargetsDbAdapter dbt = new NodeTargetsDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception ex) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            dbt.close();
        }
    }

    /**
     * Toggles the seven buttons looked up in the constructor; the gallery and help button fields
     * are never assigned, so they are not touched.
     */
    private void setButtonsEnabled(boolean flag) {
        btn_sincronizar.setEnabled(flag);
        btn_logout.setEnabled(flag);
        btn_clear.setEnabled(flag);
        btn_rutas.setEnabled(flag);
        btn_performance.setEnabled(flag);
        btn_transmitir.setEnabled(flag);
        btn_clave.setEnabled(flag);
    }
}
