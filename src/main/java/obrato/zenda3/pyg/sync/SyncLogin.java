/*
 * Logs a user in through a background request and then routes them to an update prompt, the alert
 * screen or the main menu. The constructor takes the login screen's views and shows the loading
 * panel; doInBackground posts the credentials and app version, opens a session on success, records
 * any pending update and stores alerts in the local database, leaving its findings in public
 * fields. onPostExecute reads those fields, not the returned value, with an available update
 * taking priority over an error, and an error over navigation.
 */
package obrato.zenda3.pyg.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.database.AlertDbAdapter;
import obrato.zenda3.pyg.main.AlertActivity;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.main.MenuActivity;
import obrato.zenda3.pyg.user.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SyncLogin extends AsyncTask<String, String, String> {
    private Context context;
    private Activity activity;
    private LinearLayout errorField;
    private TextView errorText;
    private LinearLayout loadingField;
    private TextView loadingText;
    private JSONObject json;
    public  String response = null;
    public  String error = null;
    public  String update_url = null;
    public  String username = null;
    public  String password = null;
    public  boolean has_alerts = false;
    public  boolean has_to_transmit = false;
    ProgressDialog dialog;

    /**
     * The Context must be an Activity on the UI thread, since it is cast and its views are touched
     * here.
     */
    public SyncLogin(Context c, String u, String p) {
        context = c;
        activity = (Activity) c;
        username = u;
        password = p;
        errorField = activity.findViewById(R.id.errorField);
        errorText = activity.findViewById(R.id.errorText);
        loadingField = activity.findViewById(R.id.loadingField);
        loadingText = activity.findViewById(R.id.loadingText);
        loadingField.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... uri) {
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("username", username));
        postParameters.add(new BasicNameValuePair("password", password));
        postParameters.add(new BasicNameValuePair("app_version", context.getString(R.string.version)));
        try {
            JSONParser jParser = new JSONParser();
            json = jParser.getJSONFromUrl(context.getString(R.string.url_login), postParameters);
            // A server-side refusal comes back as an error key inside users; its text is kept and
            // shown in the toast, bypassing the generic connection message below.
            if (json.getJSONObject("users").has("error")) {
                error = json.getJSONObject("users").getString("error");
                return error;
            } else {

                //set user session
                MainActivity.session.createLoginSession(json.getJSONObject("users").getString("id"), username, json.getJSONObject("users").getString("fullname"), json.getJSONObject("users").getString("rol_id"));
                // The session is opened before the update check so that an update requiring
                // transmission can keep it; when has_to_transmit is false the session is closed
                // again right away and the dialog offers only the update link.
                if (json.has("update_available")) {
                    update_url = json.getJSONObject("update_available").getString("url");
                    has_to_transmit = json.getJSONObject("update_available").getBoolean("has_to_transmit");
                    if (!has_to_transmit) MainActivity.session.logoutUser();
                }
                if (json.has("alerts")) {

                    AlertDbAdapter dbt = new AlertDbAdapter(context);
                    try {
                        dbt.open();
                        // The return value of loadFromJson is compared with zero; any positive
                        // value sends the user to AlertActivity instead of the menu.
                        has_alerts = (dbt.loadFromJson(json) > 0);
                    } catch (Exception e) {
                        Log.e(context.getClass().getName(), e.toString());
                        // Rethrown so the outer catch replaces it with the connection error
                        // message.
                        throw e;
                    } finally {
                        dbt.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null response or a missing users object, ends here with the
            // generic connection message.
            Log.e(context.getClass().getName(), e.toString());
            error = context.getString(R.string.msg_connection_error);
        }
        // Nothing in this class assigns response, so this returns null; onPostExecute relies on
        // the fields instead.
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Por favor espere...");
    }

    @Override
    protected void onPostExecute(String result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        loadingField.setVisibility(View.INVISIBLE);
        if (update_url != null) {
            builder.setTitle(context.getString(R.string.msg_update_title));
            final String u = update_url;
            final Context c = context;

            // With has_to_transmit the session stays open and the URL is saved in it, and the
            // neutral button lets the user reach MenuActivity to transmit first; otherwise only
            // the update link is offered.
            if (has_to_transmit) {
                MainActivity.session.set("update_available", update_url);
                builder.setMessage(context.getString(R.string.msg_update_has_to_transmit));
                builder.setPositiveButton(context.getString(R.string.msg_update_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
                    }
                });
                builder.setNeutralButton(context.getString(R.string.msg_transmit_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        c.startActivity(new Intent(c, MenuActivity.class));
                    }
                });
            } else {
                builder.setMessage(context.getString(R.string.msg_update));
                builder.setPositiveButton(context.getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
                    }
                });
            }
            builder.show();
        } else if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        } else {
            if (has_alerts) {
                context.startActivity(new Intent(context, AlertActivity.class));
            } else {
                context.startActivity(new Intent(context, MenuActivity.class));
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values){
        loadingText.setText(values[0]);
    }

    @Override
    protected void onCancelled() {
        // Only the label changes; the loading panel stays visible.
        loadingText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }
}
