package obrato.zenda3.pyg.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import obrato.zenda3.pyg.main.MenuActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Wraps the "AndroidHivePref" preferences file holding the login flag and string values. Every
 * write commits synchronously through one shared editor.
 */
public class SessionManager 
{
	
		// Shared Preferences
		SharedPreferences pref;
		
		// Editor for Shared preferences
		SharedPreferences.Editor editor;		
		
		// Context
		Activity _activity;	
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
		public static final String KEY_LASTLOGIN = "last_login";
		public static final String KEY_ROUTEID = "route_id";
		public static final String KEY_NODEID = "node_id";
		public static final String KEY_CHAIN = "chain";
		public static final String KEY_NODE = "node";
		public static final String KEY_FORMID = "form_id";
		public static final String KEY_TAGID = "tag_id";
		public static final String KEY_CATEGORY = "category";
		public static final String KEY_FILENAME = "filename";
		public static final String KEY_ALERT = "alert";
		public static final String KEY_TYPEID = "type_id";
		public static final String KEY_TAG = "tag";
		public static final String KEY_UPDATEAVAILABLE = "update_available";
		public static final String KEY_JSONDATA = "json_data";
		public static final String KEY_LAT = "lat";
		public static final String KEY_LNG = "lng";
	 
		// Constructor
		public SessionManager(Activity activity)
		{
			this._activity = activity;
			// Mode 0 is Context.MODE_PRIVATE.
			pref = _activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor = pref.edit();
		}
		
		/**
		 * Marks the user logged in and stamps today's local date. isLoggedIn treats the session as
		 * expired once that date no longer matches today.
		 */
		public void createLoginSession(String id, String username, String fullname, String rol_id)
		{
			// Storing login value as TRUE
			editor.putBoolean(IS_LOGIN, true);	
			
			// Storing user data in pref		
			editor.putString(KEY_ID, id);
			editor.putString(KEY_FULLNAME, fullname);
			editor.putString(KEY_USERNAME, username);
			editor.putString(KEY_ROLID, rol_id);
			
			// Storing last access date in pref
			Calendar c = Calendar.getInstance();
			// Stored as plain year-month-day text; isLoggedIn compares it as a string with this
			// same pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = sdf.format(c.getTime());
			editor.putString(KEY_LASTLOGIN, strDate);
			
			// Commit changes
			editor.commit();	
		}
		
		/**
		 * Stores any string under any key, not just the KEY_ constants; Upload uses it for
		 * "alert".
		 */
		public void set(String key, String value)
		{
			editor.putString(key, value);
			editor.commit();
		}
		
		public String get(String key)
		{
			// Returns null when the key was never set.
			return pref.getString(key, null);
		}
		
		/**
		 * Opens MenuActivity only when logged in. Otherwise it does nothing, though isLoggedIn may
		 * still write a logout.
		 */
		public void checkLogin()
		{		
			
			if(this.isLoggedIn())
			{     
				// Menu activity intent
				Intent i = new Intent(_activity, MenuActivity.class);			
				// Closing all the Activities
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				// Add new Flag to start new Activity
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
				// Starting menu activity
				_activity.startActivity(i);
		    }
			
		}	
		
		/**
		 * Snapshot of the known string keys; unset keys map to null. The login flag and last-login
		 * date are not included.
		 */
		public HashMap<String, String> getUserDetails(){
	        HashMap<String, String> user = new HashMap<String, String>();	        
	        
	        // user id
	        user.put(KEY_ID, pref.getString(KEY_ID, null));
	        // user name
	        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
	        // user password
	        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
	        // user fullname
	        user.put(KEY_FULLNAME, pref.getString(KEY_FULLNAME, null));
	        // user rol_id
	        user.put(KEY_ROLID, pref.getString(KEY_ROLID, null));
	        // user route_id
	        user.put(KEY_ROUTEID, pref.getString(KEY_ROUTEID, null));
	        // user node_id
	        user.put(KEY_NODEID, pref.getString(KEY_NODEID, null));
	        // user node
	        user.put(KEY_NODE, pref.getString(KEY_NODE, null));
	        // user chain	        
	        user.put(KEY_CHAIN, pref.getString(KEY_CHAIN, null));
	        // user form_id
	        user.put(KEY_FORMID, pref.getString(KEY_FORMID, null));
	        // user tag_id
	        user.put(KEY_TAGID, pref.getString(KEY_TAGID, null));
	        // user tag
	        user.put(KEY_TAG, pref.getString(KEY_TAG, null));
	        // user category
	        user.put(KEY_CATEGORY, pref.getString(KEY_CATEGORY, null));
	        // user filename
	        user.put(KEY_FILENAME, pref.getString(KEY_FILENAME, null));
	        // user alert
	        user.put(KEY_ALERT, pref.getString(KEY_ALERT, null));
	        // user type_id
	        user.put(KEY_TYPEID, pref.getString(KEY_TYPEID, null));	        
	        // update available
	        user.put(KEY_UPDATEAVAILABLE, pref.getString(KEY_UPDATEAVAILABLE, null));
	        // json data
	        user.put(KEY_JSONDATA, pref.getString(KEY_JSONDATA, null));
	        // latitude
	        user.put(KEY_LAT, pref.getString(KEY_LAT, null));
	        // longitude
	        user.put(KEY_LNG, pref.getString(KEY_LNG, null));
	        
	        // return user
	        return user;
	    }
		
		/**
		 * Only the flag is cleared; every other stored value stays in the file.
		 */
		public void logoutUser()
		{
			// Change Login value to FALSE			
			editor.putBoolean(IS_LOGIN, false);
			editor.commit();
	        
	    }
		
		/**
		 * Has a side effect: a stored date other than today's forces a logout before the flag is
		 * read.
		 */
		public boolean isLoggedIn()
		{
			
			// Verifica si ha expirado la sesión lastlogin<> today			
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = sdf.format(c.getTime());
			// A missing date never matches today, so such a session counts as expired.
			if (!pref.getString(KEY_LASTLOGIN, "").equals(strDate)) {
				logoutUser();
			}
			
	        return pref.getBoolean(IS_LOGIN, false);
	    }

}
