/*
 * Downloads one JSON payload for the signed-in user and route and fans it out into fifteen local
 * database tables, as a background task that drives the screen's loading, error and success
 * panels. The constructor looks up the views and shows the loading panel, onPreExecute disables
 * the action buttons, and doInBackground first fetches the payload into the shared json field and
 * then hands that same object to each table adapter's loadFromJson in a fixed order. Any failure
 * stops the chain and sets the error field, which onPostExecute reads, instead of the returned
 * result, to pick which panel to show.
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

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.database.BrandDbAdapter;
import obrato.zenda3.pyg.database.ClusterDbAdapter;
import obrato.zenda3.pyg.database.CustomValuesDbAdapter;
import obrato.zenda3.pyg.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.pyg.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.pyg.database.ExhibitorsDbAdapter;
import obrato.zenda3.pyg.database.FormDbAdapter;
import obrato.zenda3.pyg.database.FormTagDbAdapter;
import obrato.zenda3.pyg.database.InactivesDbAdapter;
import obrato.zenda3.pyg.database.NodeFormDbAdapter;
import obrato.zenda3.pyg.database.NodeTargetsDbAdapter;
import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.database.SupplierDbAdapter;
import obrato.zenda3.pyg.database.SupplierTagDbAdapter;
import obrato.zenda3.pyg.database.TagDbAdapter;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.user.JSONParser;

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
 * Retrieves all the data associated with a particular route and saves it into the database
 */
public class SyncGeneral extends AsyncTask<String, String, String> {
    private Button btn_ayuda;
    private Button btn_gallery;
    private Context context;
    private Activity activity;
    private LinearLayout loadingField;
    private TextView loadingText;
    private LinearLayout errorField;
    private TextView errorText;
    private LinearLayout successField;
    private TextView successText;
    private Button btn_sincronizar;
    private Button btn_logout;
    private Button btn_rutas;
    private Button btn_clear;
    private Button btn_transmitir;
    private Button btn_performance;
    private Button btn_clave;
    /**
     * Filled by retrieveJsonData and read by every loader method; it is null until that call
     * returns, so the fetch must run before any loader.
     */
    private JSONObject json;
    /**
     * Nothing in this class assigns it, so a successful run returns null from doInBackground;
     * success is signalled by error staying null, not by this value.
     */
    public  String responseString = null;
    /**
     * Null while the sync is going well; doInBackground sets it on the first exception, and
     * onPostExecute treats any non-empty value as failure.
     */
    public  String error = null;
    public  String message = "Sincronizando datos generales...";
    private HttpParams httpParameters;
    /**
     * Kept from the constructor, but the request built in retrieveJsonData reads user, role and
     * route from MainActivity.session instead.
     */
    public int route_id;
    public int rol_id;
    public int user_id;
    int progress = 0;

    /**
     * The Context must be an Activity, since it is cast and used for findViewById; because it also
     * changes view visibility, it has to be created on the UI thread before execute is called.
     */
    public SyncGeneral(Context c, int r_id, int rol, int user_id) {
        context = c;
        activity = (Activity) c;
        route_id = r_id;
        rol_id = rol;
        this.user_id = user_id;

        // set up connection timeouts
        int timeoutConnection = 180000;
        // 180000 ms is three minutes, used for both the connect timeout and the socket read
        // timeout.
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 180000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // The status panels are looked up once so the callbacks can toggle them; the loading panel
        // is shown here, before the task even starts.
        loadingField = activity.findViewById(R.id.loadingField);
        loadingField.setVisibility(View.VISIBLE);
        loadingText = activity.findViewById(R.id.loadingText);
        errorField = activity.findViewById(R.id.errorField);
        errorText = activity.findViewById(R.id.errorText);
        successField = activity.findViewById(R.id.successField);
        successText = activity.findViewById(R.id.successText);

        // buttons
        btn_sincronizar = activity.findViewById(R.id.btn_sincronizar);
        btn_logout = activity.findViewById(R.id.btn_logout);
        btn_clear = activity.findViewById(R.id.btn_clear);
        btn_rutas = activity.findViewById(R.id.btn_rutas);
        btn_performance = activity.findViewById(R.id.btn_performance);
        btn_transmitir = activity.findViewById(R.id.btn_transmitir);
        btn_clave = activity.findViewById(R.id.btn_clave);
    }

    @Override
    protected String doInBackground(String... uri) {
        try {
            retrieveJsonData();
            //PDVs db adapter
            getPdvs();

            //Brands db adapter
            getBrands();

            //Cluster db adapter
            getClusters();

            //Exhibitors db adapter
            getExhibitors();

            //Exhibitor nodes db adapter
            getExhibitorNodeData();

            //Exhibitor states db adapter
            getExhibitorStates();

            //Supplier db adapter
            getSupplierData();

            //Supplier tags db adapter
            getSupplierTagData();

            //Target db adapter
            getTargets();

            //Form db adapter
            getForms();

            //Form tags db adapter
            getFormsTags();

            //Form data db adapter
            getNodesForms();

            //tags
            getTags();

            //custom values
            getCustomValuesData();

            //inactives
            getInactivesData();

        } catch (Exception e) {
            // One generic message covers every failure, whether in the fetch or in a table load;
            // the actual exception only goes to the log.
            error = "Se produjo un error al sincronizar datos generales. Por favor vuelva a intentarlo.";
            Log.e("SYNC GENERAL", e.toString());
            return error;
        }

        // Null on success (see responseString); callers should look at error instead.
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setButtonsEnabled(false);
        loadingText.setText("Cargando...");
    }

    @Override
    protected void onPostExecute(String result) {
        loadingField.setVisibility(View.GONE);
        setButtonsEnabled(true);
        // An empty string counts as success, the same as null.
        if (error != null && !error.equals("")) {
            errorField.setVisibility(View.VISIBLE);
            errorText.setText(error);
        } else {
            successField.setVisibility(View.VISIBLE);
            successText.setText("Todos los datos han sido sincronizados exitosamente!");
        }
    }

    @Override
    protected void onProgressUpdate(String... values){
        loadingText.setText(values[0]);
    }

    @Override
    protected void onCancelled() {

        loadingField.setVisibility(View.GONE);
        setButtonsEnabled(true);
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }

    /**
     * Posts user_id, rol_id and route_id taken from the session to the general sync URL and keeps
     * the parsed response in json exactly as getJSONFromUrl returns it.
     */
    private void retrieveJsonData() throws ClientProtocolException, IOException, Exception {

        publishProgress("Sincronizando datos generales...");

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));
        postParameters.add(new BasicNameValuePair("rol_id", MainActivity.session.get("rol_id")));
        postParameters.add(new BasicNameValuePair("route_id", MainActivity.session.get("route_id")));
        JSONParser jParser = new JSONParser();
        json = jParser.getJSONFromUrl(context.getString(R.string.url_sync_general), postParameters);

    }

    /**
     * Same pattern as every loader below: open the adapter, hand it the whole shared json, log and
     * rethrow any exception so doInBackground stops, and close in finally so the database is
     * released on both paths.
     */
    private void getClusters() throws ClientProtocolException, IOException, Exception {

        publishProgress("Sincronizando clusters...");
        ClusterDbAdapter dbt = new ClusterDbAdapter(context);
        try {
            dbt.open();
            dbt.loadFromJson(json);
        } catch (Exception e) {
            // Logs under the package name with a null message, then rethrows the same exception so
            // the catch in doInBackground still sees it and sets error.
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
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

    /**
     * Runs after getForms and getFormsTags; its progress label is the same as getFormsTags, so the
     * text shown does not change between those two steps.
     */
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
     * Last loader called; once it returns without throwing, doInBackground returns and
     * onPostExecute shows the success panel.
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

    /**
     * Its label repeats the one used by getForms, so the user sees the forms message again near
     * the end of the run.
     */
    private void getCustomValuesData() throws ClientProtocolException, IOException, Exception {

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
     * First loader called, so if the payload cannot be loaded at all, this is the step whose
     * exception ends the run.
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
     * Toggles the seven action buttons together; called with false from onPreExecute and with true
     * from both onPostExecute and onCancelled.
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
