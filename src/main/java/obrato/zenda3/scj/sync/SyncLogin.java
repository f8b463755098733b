/*
 * Logs a user in on a background thread: it posts the username, password and app version to the
 * login URL, then decides where the UI goes from the JSON reply. doInBackground records the
 * outcome in fields (error, update_url, has_to_transmit, has_alerts). onPostExecute reads those
 * fields, not the returned value, to choose between an update dialog, an error toast, the alert
 * screen and the menu. A successful reply creates the login session and may also load alerts into
 * the local database.
 */
package obrato.zenda3.scj.sync;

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

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.AlertDbAdapter;
import obrato.zenda3.scj.main.AlertActivity;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.main.MenuActivity;
import obrato.zenda3.scj.user.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SyncLogin extends AsyncTask<String, String, String>{ 
	
	ProgressDialog dialog;
	public  String response = null,
			error = null,
			update_url = null,
			username = null,
			password = null;
	public  boolean has_alerts = false;
	public  boolean has_to_transmit = false;
	private Context context;
	private Activity activity;
	private JSONObject json;
    private LinearLayout errorField, loadingField;
    private TextView errorText, loadingText;
	
	/**
	 * c must be an Activity holding the error and loading views. The loading panel becomes visible
	 * at construction.
	 */
	public SyncLogin(Context c, String u, String p){
		this.context = c;
		this.activity = (Activity)c;
		this.username = u;
		this.password = p;
        errorField = (LinearLayout)activity.findViewById(R.id.errorField);
        errorText = (TextView)activity.findViewById(R.id.errorText);
        loadingField = (LinearLayout)activity.findViewById(R.id.loadingField);
        loadingText = (TextView)activity.findViewById(R.id.loadingText);
        loadingField.setVisibility(LinearLayout.VISIBLE);
	}
	
	@Override
	protected String doInBackground(String... uri) {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("username", username));
        postParameters.add(new BasicNameValuePair("password", password));
        postParameters.add(new BasicNameValuePair("app_version", context.getString(R.string.version)));
        try {
        	JSONParser jParser = new JSONParser();
    		json = jParser.getJSONFromUrl(context.getString(R.string.url_login), postParameters);		
				
			// An error key inside users means the server refused the login. Its text becomes
			// error, and the method returns before any session is created.
			if(json.getJSONObject("users").has("error")) {
				error = json.getJSONObject("users").getString("error");
				return error;
			}
			
			// The session is created before the update check, so that check can log the user out
			// again.
			MainActivity.session.createLoginSession(json.getJSONObject("users").getString("id"),
					username,
					json.getJSONObject("users").getString("fullname"),
					json.getJSONObject("users").getString("rol_id"));
			
			if(json.has("update_available")) {
				update_url = json.getJSONObject("update_available").getString("url");
				has_to_transmit = json.getJSONObject("update_available").getBoolean("has_to_transmit");
				// When an update is offered and nothing is left to transmit, the new session is
				// ended, and the user gets only the update prompt.
				if(!has_to_transmit) MainActivity.session.logoutUser();
			}
			
			if(json.has("alerts")) {
                AlertDbAdapter dbt = new AlertDbAdapter(context);
                try{
                    dbt.open();
                    // has_alerts is true only when loadFromJson reports more than zero loaded
                    // alerts. A failure is rethrown to the outer catch.
                    this.has_alerts = dbt.loadFromJson(json) > 0;
                } catch (Exception e){
                    Log.e(context.getClass().getName(), e.toString());
                    throw e;
                } finally {
                    dbt.close();
                }				
			}
        }
        catch (Exception e) {
			Log.e(context.getClass().getName(), e.toString());
			error = context.getString(R.string.msg_connection_error);
        }
		// response is never assigned in this class, so the value passed to onPostExecute is null,
		// and that method does not use it.
		return response;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		loadingText.setText("Por favor espere...");
	}

	@Override
	protected void onPostExecute(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
		loadingField.setVisibility(LinearLayout.INVISIBLE);
		
        // An update takes precedence: when update_url is set, only the dialog is shown, even if
        // error was set later by a failed alert load.
        if(update_url != null) {
        	builder.setTitle(context.getString(R.string.msg_update_title));
        	// If data is still pending, the URL is kept in the session. The user can then open the
        	// download link or go to the menu to transmit first; otherwise the single button only
        	// opens the link.
        	if(has_to_transmit) {
        		
        		MainActivity.session.set("update_available", update_url);
        		
        		builder.setMessage(context.getString(R.string.msg_update_has_to_transmit));
                builder.setPositiveButton(context.getString(R.string.msg_update_btn),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));	
							}
						});
        		
                builder.setNeutralButton(context.getString(R.string.msg_transmit_btn),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								context.startActivity(new Intent(context, MenuActivity.class));				
							}
                		
                });
        	} else {
                builder.setMessage(context.getString(R.string.msg_update));
                builder.setPositiveButton(context.getString(R.string.msg_ok_btn),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));	
							}
						});        		
        	}
            builder.show();
        	
        }
        else {
        	// Without an update, an error toast takes the place of navigation. With no error,
        	// pending alerts send the user to AlertActivity instead of MenuActivity.
        	if(this.error != null) {
        		Toast.makeText(this.context, error, Toast.LENGTH_LONG).show();
        	} else {
        		if(this.has_alerts) { 
        			context.startActivity(new Intent(context, AlertActivity.class));
        		}
        		else context.startActivity(new Intent(context, MenuActivity.class));
        	}
        }
	}

	@Override
	protected void onProgressUpdate(String... values) {
        loadingText.setText(values[0]);
	}
	 
	/**
	 * Only the loading text changes here; the loading panel stays visible.
	 */
	@Override
	protected void onCancelled() {
        loadingText.setText("No se ha podido completar la operación. Intente nuevamente.");		
	}
	
}
