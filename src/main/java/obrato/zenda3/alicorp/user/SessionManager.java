package obrato.zenda3.alicorp.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import obrato.zenda3.alicorp.main.MenuActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps the session in the "AndroidHivePref" shared preferences. Every write commits at once. A
 * login counts only on the calendar day stored under last_login.
 */
public class SessionManager {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Activity _activity;

	// Shared pref mode
	int PRIVATE_MODE = 0;

	// Sharedpref file name
	private static final String PREF_NAME = "AndroidHivePref";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";
	// Keys are public to be used from outside
	public static final String KEY_ID = "id";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_FULLNAME = "fullname";
	public static final String KEY_ROLID = "rol_id";
	public static final String KEY_ROUTEID = "route_id";
	public static final String KEY_NODEID = "node_id";
	public static final String KEY_NODE= "node";
	public static final String KEY_CHAIN= "chain";
	public static final String KEY_FORMID = "form_id";
	public static final String KEY_TAGID = "tag_id";
	public static final String KEY_TAG = "tag";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_UPDATEAVAILABLE = "update_available";
	public static final String KEY_ALERT = "alert";
	public static final String KEY_TYPEID = "type_id";
	public static final String KEY_JSONDATA = "json_data";
	public static final String KEY_LASTLOGIN = "last_login";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";

	// Constructor
	public SessionManager(Activity activity) {
		this._activity = activity;
		pref = _activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// This single editor is reused for all writes, and each write commits it.
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createLoginSession(String id, String username, String fullname, String rol_id) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		
		//Storing user ID
		editor.putString(KEY_ID, id);
		
		// Storing fullname in pref
		editor.putString(KEY_FULLNAME, fullname);

		// Storing username in pref
		editor.putString(KEY_USERNAME, username);
		
		// Storing rol_id in pref
		editor.putString(KEY_ROLID, rol_id);
		
		//Storing last login date
		Calendar calendar = Calendar.getInstance();
		// Uses the device's default time zone. isLoggedIn compares dates as text, so both methods
		// must use this same pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(calendar.getTime());
		editor.putString(KEY_LASTLOGIN, strDate);
		

		// commit changes
		editor.commit();
	}
	
	/**
	 * Accepts any key, not only the constants above, and commits synchronously.
	 */
	public void set(String KEY, String value){
		editor.putString(KEY, value);
		editor.commit();
	}
	
	public String get(String KEY){
		// Returns null when the key was never set.
		return pref.getString(KEY, null);
	}

	/**
	 * Check login method. If user is logged in redirect him to the Menu Activity,
	 * else won't do anything
	 * */
	public void checkLogin() {
		// Check login status
		if (this.isLoggedIn()) {
			// user is logged in, redirect him to Menu Activity
			Intent i = new Intent(_activity, MenuActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Start it in a new task
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Starting Menu Activity
			_activity.startActivity(i);
		}
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {

		// Every entry is null when its key is unset. password is read here, but this class never
		// writes it. last_login is not included.
		HashMap<String, String> user = new HashMap<String, String>();
		// user id
		user.put(KEY_ID, pref.getString(KEY_ID, null));

		// user name
		user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
		
		// user password
		user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
		
		// user full name
		user.put(KEY_FULLNAME, pref.getString(KEY_FULLNAME, null));
		
		// user rol id
		user.put(KEY_ROLID, pref.getString(KEY_ROLID, null));
		
		//route id
		user.put(KEY_ROUTEID, pref.getString(KEY_ROUTEID, null));
		
		//node id
		user.put(KEY_NODEID, pref.getString(KEY_NODEID, null));
		
		//node
		user.put(KEY_NODE, pref.getString(KEY_NODE, null));
		
		//chain
		user.put(KEY_CHAIN, pref.getString(KEY_CHAIN, null));
		
		//form id
		user.put(KEY_FORMID, pref.getString(KEY_FORMID, null));
		
		//tag id
		user.put(KEY_TAGID, pref.getString(KEY_TAGID, null));
		
		//tag
		user.put(KEY_TAG, pref.getString(KEY_TAG, null));
		
		//category
		user.put(KEY_CATEGORY, pref.getString(KEY_CATEGORY, null));
				
		//filename
		user.put(KEY_FILENAME, pref.getString(KEY_FILENAME, null));
		
		//alert
		user.put(KEY_ALERT, pref.getString(KEY_ALERT, null));
		
		//type id
		user.put(KEY_TYPEID, pref.getString(KEY_TYPEID, null));
		
		//update available
		user.put(KEY_UPDATEAVAILABLE, pref.getString(KEY_UPDATEAVAILABLE, null));
		
		//json data
		user.put(KEY_JSONDATA, pref.getString(KEY_JSONDATA, null));
		
		//lat
		user.put(KEY_LAT, pref.getString(KEY_LAT, null));
		
		//lng
		user.put(KEY_LNG, pref.getString(KEY_LNG, null));

		// return user
		return user;
	}

	/**
	 * Mark the session as logged out
	 * */
	public void logoutUser() {
		// Only the flag is cleared. Stored user values stay, and getUserDetails still returns
		// them.
		editor.putBoolean(IS_LOGIN, false);
 
		// commit all changes
		editor.commit();
	}

	public boolean isLoggedIn() {
		//set date format
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(calendar.getTime());
	
		// The empty default means a missing date never matches today, so logoutUser runs. A login
		// stored on an earlier day also fails to match, so the flag is cleared before it is read.
		String pref_date = pref.getString(KEY_LASTLOGIN, "");
		
		// A session only lasts for the day of the last login
		if(!pref_date.equals(strDate))
			this.logoutUser();

		return pref.getBoolean(IS_LOGIN, false);
	}
}
