/*
 * Logs a user in on a background thread by posting username, password and app version to the login
 * endpoint, then creates the session, records any offered update and stores any alerts. Results
 * travel from doInBackground to onPostExecute through the public fields error, update_url,
 * has_to_transmit and has_alerts. onPostExecute picks one outcome in priority order: update
 * dialog, error toast, alert screen, or main menu.
 */
package obrato.zenda3.alicorp.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.AlertDbAdapter;
import obrato.zenda3.alicorp.main.AlertActivity;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.user.JSONParser;
import obrato.zenda3.alicorp.main.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SyncLogin extends AsyncTask<String, String, String> {

    /**
     * Returned by doInBackground but never set here; onPostExecute ignores its argument.
     */
    public String response = null;
    public String error = null;
    public String update_url = null;
    public String username = null;
    public String password = null;
    public boolean has_alerts = false;
    public boolean has_to_transmit = false;
    ProgressDialog dialog;
    private Context context;
    private Activity activity;
    private JSONObject json;
    private LinearLayout errorField;
    private TextView errorText;
    private LinearLayout loadingField;
    private TextView loadingText;

    /**
     * ctx is cast to Activity to look up the loading and error views, and the loading panel is
     * shown at construction time, before execute.
     */
    public SyncLogin(Context ctx, String user, String pass) {
        this.context = ctx;
        this.activity = (Activity) ctx;
        this.username = user;
        this.password = pass;
        errorField = (LinearLayout) activity.findViewById(R.id.errorField);
        errorText = (TextView) activity.findViewById(R.id.errorText);
        loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
        loadingText = (TextView) activity.findViewById(R.id.loadingText);
        loadingField.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    protected String doInBackground(String... args) {
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("username", username));
        postParameters.add(new BasicNameValuePair("password", password));
        // The app version from R.string.version is sent along with the credentials.
        postParameters.add(new BasicNameValuePair("app_version",
                context.getString(R.string.version)));

        try {
            JSONParser jParser = new JSONParser();
            json = jParser.getJSONFromUrl(context.getString(R.string.url_login), postParameters);
            // A rejected login comes back as an error key inside users. That text becomes the
            // toast, and the method returns before any session is created.
            if (json.getJSONObject("users").has("error")) {
                error = json.getJSONObject("users").getString("error");
                return error;
            }

            // The session is created before the update and alert checks, so those checks run
            // against a logged-in session.
            MainActivity.session.createLoginSession(json.getJSONObject("users").getString("id"), username,
                    json.getJSONObject("users").getString("fullname"), json.getJSONObject("users")
                            .getString("rol_id"));
            // ChangePassActivity checks the old password against this one.
            MainActivity.session.set("password", password);

            if (json.has("update_available")) {
                update_url = json.getJSONObject("update_available").getString("url");
                has_to_transmit = json.getJSONObject("update_available").getBoolean("has_to_transmit");
                // When an update is offered and nothing is waiting to be transmitted, the new
                // session is dropped at once, leaving only the update link. With has_to_transmit
                // true, the session is kept so the user can still reach the menu.
                if (!has_to_transmit) MainActivity.session.logoutUser();
            }

            if (json.has("alerts")) {
                AlertDbAdapter dbt = new AlertDbAdapter(context);
                try {
                    dbt.open();
                    // loadFromJson returns a count, and any count above zero sends the user to
                    // AlertActivity. A failure here is rethrown to the outer catch and reported as
                    // a connection error even though the session already exists.
                    has_alerts = dbt.loadFromJson(json) > 0;
                } catch (Exception ex) {
                    Log.e(context.getClass().getName(), ex.toString());
                    throw ex;
                } finally {
                    dbt.close();
                }
            }
        } catch (Exception e) {
            // Missing keys, parse errors and network failures all end up here and show the same
            // generic connection message.
            Log.e(context.getClass().getName(), e.toString());
            error = context.getString(R.string.msg_connection_error);
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Por favor espere...");
    }

    @Override
    protected void onPostExecute(String file_url) {
        // The update check comes first, so an update dialog is shown even if error was also set,
        // for example by a failed alert load after the update info was read.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        loadingField.setVisibility(LinearLayout.INVISIBLE);
        if (update_url != null) {
            builder.setTitle(context.getString(R.string.msg_update_title));
            if (has_to_transmit) {
                // Keeps the update URL in the session so it can be offered again after
                // transmitting.
                MainActivity.session.set("update_available", update_url);
                builder.setMessage(context.getString(R.string.msg_update_has_to_transmit));
                builder.setPositiveButton(context.getString(R.string.msg_update_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // ACTION_VIEW with the server's URL lets the system open it in a
                                // suitable app, such as a browser.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));
                            }
                        });
                builder.setNeutralButton(context.getString(R.string.msg_transmit_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Sends the user to the menu so pending data can be transmitted
                                // before updating.
                                context.startActivity(new Intent(context, MenuActivity.class));
                            }
                        });
            } else {
                // Here the session was already logged out in doInBackground, so the only button
                // opens the update URL.
                builder.setMessage(context.getString(R.string.msg_update));
                builder.setPositiveButton(context.getString(R.string.msg_ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));
                            }
                        });
            }
            builder.show();
        } else if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        } else if (has_alerts) {
            // Alerts are shown before the menu when the login response stored at least one.
            context.startActivity(new Intent(context, AlertActivity.class));
        } else {
            context.startActivity(new Intent(context, MenuActivity.class));
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        loadingText.setText(progress[0]);
    }

    @Override
    protected void onCancelled() {
        loadingText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }
}
