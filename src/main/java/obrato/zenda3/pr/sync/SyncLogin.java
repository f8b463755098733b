/*
 * Logs a user in on a background thread and then routes the UI according to the server reply.
 * doInBackground POSTs the username, password and app version to the url_login address. An error
 * object in the reply is stored as the message, and otherwise a session is created from the
 * returned user fields. An update notice or alert entries in the reply are recorded in fields or
 * loaded into the alert table. onPostExecute then shows an update dialog, an error toast, the
 * alert screen or the menu, in that order of priority.
 */
package obrato.zenda3.pr.sync;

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

import obrato.zenda3.pr.database.AlertDbAdapter;
import obrato.zenda3.pr.main.AlertActivity;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.main.MenuActivity;
import obrato.zenda3.pr.main.R;
import obrato.zenda3.pr.user.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SyncLogin extends AsyncTask<String, String, String> {
	public String response = null;
	/**
	 * Holds either the server's own error text or the generic connection message; onPostExecute
	 * checks it only when no update URL was set.
	 */
	public String error = null;
	/**
	 * Non-null only when the reply carried update_available; this outranks every other outcome in
	 * onPostExecute.
	 */
	public String update_url = null;
	private JSONObject json;
	public String username = null, password = null;
	/**
	 * has_alerts is true only when the alert adapter reports more than zero loaded rows;
	 * has_to_transmit comes from the update notice.
	 */
	public boolean has_alerts = false, has_to_transmit = false;
	private Context context;
	private Activity activity;
	private LinearLayout errorField, loadingField;
	private TextView errorText, loadingText;
	ProgressDialog dialog;

	/**
	 * The context must be an Activity that has these four views, because it is cast and searched
	 * right away; the loading panel is shown at construction.
	 */
	public SyncLogin(Context context, String username, String password) {
		this.context = context;
        activity = (Activity) context;
		this.username = username;
		this.password = password;
		errorField = (LinearLayout) activity.findViewById(R.id.errorField);
		errorText = (TextView) activity.findViewById(R.id.errorText);
		loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
		loadingText = (TextView) activity.findViewById(R.id.loadingText);
		
		loadingField.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(String... uri) {
		// Preparing post params
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add( new BasicNameValuePair("username", username) );
		postParameters.add( new BasicNameValuePair("password", password) );
		// Sending the version string lets the reply carry the update_available object read below.
		postParameters.add( new BasicNameValuePair("app_version", context.getString(R.string.version)) );
		
		try {
			JSONParser jParser = new JSONParser();
			json = jParser.getJSONFromUrl(context.getString(R.string.url_login), postParameters);
			
			// check if it is an error
        	if (json.getJSONObject("users").has("error")) {
        		error = json.getJSONObject("users").getString("error");
        		return error;
        	}
        	
        	// The session is created before the update and alert checks, so a later failure still
        	// leaves it created.
        	MainActivity.session.createLoginSession(json.getJSONObject("users").getString("id"), 
        			username, 
        			json.getJSONObject("users").getString("fullname"),
        			json.getJSONObject("users").getString("rol_id"));

            if (json.has("update_available")) {
                JSONObject upd = json.getJSONObject("update_available");
                update_url = upd.getString("url");
                has_to_transmit = upd.getBoolean("has_to_transmit");
                // With an update pending and nothing to transmit, the just-created session is
                // ended at once, so only the update link remains.
                if(!has_to_transmit) {
                    MainActivity.session.logoutUser();
                }
            }

            if (json.has("alerts")) {
            	AlertDbAdapter dbt = new AlertDbAdapter(context);
            	try {
            		dbt.open();
            		this.has_alerts = dbt.loadFromJson(json) > 0;
            	} catch (Exception e) {
            		Log.e(context.getClass().getName(), e.toString());
            		// Rethrowing sends an alert-loading failure to the outer catch; if update_url
            		// was already set, the update dialog still wins in onPostExecute.
            		throw e;
            	} finally {
            		dbt.close();
            	}
            }
            
		} catch (Exception e) {
			Log.e(context.getClass().getName(), e.toString());
			// Any exception replaces error with the generic connection message, including failures
			// after the login itself succeeded.
			error = context.getString(R.string.msg_connection_error);
		}

		// response is not assigned anywhere in this class, and onPostExecute reads the fields
		// instead of its argument.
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

        // Outcomes are checked in this order: update dialog, then error toast, then the alert
        // screen, then the menu.
        if(update_url != null) {
            builder.setTitle(context.getString(R.string.msg_update_title));
            if (has_to_transmit) {
                // The update URL is saved in the session because this user stays logged in to
                // transmit pending data first.
                MainActivity.session.set("update_available", update_url);
                builder.setMessage(context.getString(R.string.msg_update_has_to_transmit));
                builder.setPositiveButton(context.getString(R.string.msg_update_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));
                    }
                });
                // The neutral button opens the menu rather than the update link, so the
                // still-logged-in user can transmit before updating.
                builder.setNeutralButton(context.getString(R.string.msg_transmit_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        context.startActivity(new Intent(context, MenuActivity.class));
                    }
                });
            } else {
                // This branch follows the logout done in doInBackground, so its only button opens
                // the update link.
                builder.setMessage(context.getString(R.string.msg_update));
                builder.setPositiveButton(context.getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));
                    }
                });
            }
            builder.show();
        } else if ( error != null ) {
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		} else if(has_alerts) {
			context.startActivity(new Intent(context,AlertActivity.class));
		} else {
			context.startActivity(new Intent(context,MenuActivity.class));
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		loadingText.setText(values[0]);
	}

	@Override
	protected void onCancelled() {
		// Only the text changes here; the loading panel stays visible and no screen is opened.
		loadingText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}

}
