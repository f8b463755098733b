package obrato.zenda3.pr.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import obrato.zenda3.pr.main.MenuActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Wraps the "AndroidHivePref" preferences file, and every write commits immediately. A login
 * counts only on the calendar day it was recorded.
 */
public class SessionManager {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Shared pref mode
	int PRIVATE_MODE = 0;

	// Shared preferences file name
	private static final String PREF_NAME = "AndroidHivePref";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";

	public static final String KEY_ID = "id";
	public static final String KEY_FULLNAME = "fullname";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_ROLID = "rol_id";
	public static final String KEY_ROUTEID = "route_id";
	public static final String KEY_NODEID = "node_id";
	public static final String KEY_NODE = "node";
	public static final String KEY_CHAIN = "chain";
	public static final String KEY_FORMID = "form_id";
	public static final String KEY_TAGID = "tag_id";
	public static final String KEY_TAG = "tag";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_ALERT = "alert";
	public static final String KEY_LASTLOGIN = "last_login";
	public static final String KEY_TYPEID = "type_id";
	public static final String KEY_UPDATEAVAILABLE = "update_available";
	public static final String KEY_JSONDATA = "json_data";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";

	// Activity
	Activity _activity;

	public SessionManager(Activity activity) {
		this._activity = activity;
		pref = _activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// A single editor is reused for every write this instance makes.
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createLoginSession(String id, String username, String fullname, String rol_id) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing id in pref
		editor.putString(KEY_ID, id);

		// Storing name in pref
		editor.putString(KEY_FULLNAME, fullname);

		// Storing username in pref
		editor.putString(KEY_USERNAME, username);

		// Storing rol_id in pref
		editor.putString(KEY_ROLID, rol_id);

		// Datetime session
		Calendar c = Calendar.getInstance();
		// This must stay the same "yyyy-MM-dd" format as in isLoggedIn, because the two day
		// strings are compared as text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(c.getTime());

		// Storing last_login in pref
		editor.putString(KEY_LASTLOGIN, strDate);

		// commit changes
		editor.commit();
	}

	/**
	 * Accepts any key, including ones not listed above. The commit is synchronous on the calling
	 * thread.
	 */
	public void set(String key, String value) {
		editor.putString(key, value);

		// commit changes
		editor.commit();
	}

	/**
	 * Returns null when the key was never stored.
	 */
	public String get(String key) {
		return pref.getString(key, null);
	}

	/**
	 * Check login method will check user login status. If logged in it will
	 * redirect user to the menu, else won't do anything
	 * */
	public void checkLogin() {
		// Check login status
		if (this.isLoggedIn()) {
			// user is logged in, redirect him to Menu Activity
			Intent i = new Intent(_activity, MenuActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add new Flag to start new Activity
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Starting Menu Activity
			_activity.startActivity(i);
		}
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {
		// Every listed key is present in the map. Keys that were never stored map to null.
		HashMap<String, String> user = new HashMap<String, String>();

		// id
		user.put(KEY_ID, pref.getString(KEY_ID, null));
		
		// username
		user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
		
		// password
		user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

		// fullname
		user.put(KEY_FULLNAME, pref.getString(KEY_FULLNAME, null));

		// rol_id
		user.put(KEY_ROLID, pref.getString(KEY_ROLID, null));

		// route_id
		user.put(KEY_ROUTEID, pref.getString(KEY_ROUTEID, null));

		// node_id
		user.put(KEY_NODEID, pref.getString(KEY_NODEID, null));

		// node
		user.put(KEY_NODE, pref.getString(KEY_NODE, null));

		// chain
		user.put(KEY_CHAIN, pref.getString(KEY_CHAIN, null));

		// tag_id
		user.put(KEY_TAGID, pref.getString(KEY_TAGID, null));

		// tag
		user.put(KEY_TAG, pref.getString(KEY_TAG, null));
		
		// form_id
		user.put(KEY_FORMID, pref.getString(KEY_FORMID, null));
		
		// category
		user.put(KEY_CATEGORY, pref.getString(KEY_CATEGORY, null));

		// filename
		user.put(KEY_FILENAME, pref.getString(KEY_FILENAME, null));

		// alert
		user.put(KEY_ALERT, pref.getString(KEY_ALERT, null));

		// type_id
		user.put(KEY_TYPEID, pref.getString(KEY_TYPEID, null));
		
		// update_available
		user.put(KEY_UPDATEAVAILABLE, pref.getString(KEY_UPDATEAVAILABLE, null));
		
		// json_data
		user.put(KEY_JSONDATA, pref.getString(KEY_JSONDATA, null));

		// lat
		user.put(KEY_LAT, pref.getString(KEY_LAT, null));
		
		// lng
		user.put(KEY_LNG, pref.getString(KEY_LNG, null));
		
		// return user
		return user;
	}

	/**
	 * Clear session details
	 * */
	public void logoutUser() {
		// Usuario desloguado
		editor.putBoolean(IS_LOGIN, false);

		// commit changes
		editor.commit();
	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn() {
		// Verifico si se había logueado en el día actual
		Calendar c = Calendar.getInstance();
		// If last_login is missing or is not today's local date, the user is logged out before the
		// flag is read. A session from yesterday therefore expires at local midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(c.getTime());

		if (!pref.getString(KEY_LASTLOGIN, "").equals(strDate)) {
			// Es primera vez que inicia sesion el dia de hoy
			this.logoutUser();
		}

		// Reflects any logout done just above.
		return pref.getBoolean(IS_LOGIN, false);
	}
}
