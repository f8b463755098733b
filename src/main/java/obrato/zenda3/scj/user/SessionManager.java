package obrato.zenda3.scj.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import obrato.zenda3.scj.main.MenuActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Clase para manejar la sesión del usuario en la aplicación.
 * Permite crear, cerrar y consultar la sesión
 * desde cualquier actividad.
 */
@SuppressLint("CommitPrefEdits")
public class SessionManager {
	
	// Shared Preferences
    SharedPreferences pref;
    /**
     * One editor is shared by every writer in this class. Each writer commits synchronously on the
     * calling thread.
     */
    SharedPreferences.Editor editor;

    // Context
    Activity _activity;

    // Shared preferences mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "AndroidHivePref";

    // All Shared Preferences Keys
    public static final String KEY_FULLNAME = "fullname";
    public static final String KEY_USERNAME = "username";
    /**
     * Read by getUserDetails but not written by any method here, so it is only stored through set.
     */
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_LASTLOGIN = "last_login";
    public static final String KEY_ID = "id";
    public static final String KEY_ROLID = "rol_id";
    public static final String KEY_ROUTEID = "route_id";
    public static final String KEY_NODEID = "node_id";
    public static final String KEY_NODE = "node";
    public static final String KEY_CHAIN = "chain";
    public static final String KEY_TAGID = "tag_id";
    public static final String KEY_TAG = "tag";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_FILENAME = "filename";
    /**
     * Written by Upload when its task is cancelled.
     */
    public static final String KEY_ALERT = "alert";
    public static final String KEY_TYPEID = "type_id";
    public static final String KEY_UPDATEAVAILABLE = "update_available";
    public static final String KEY_FORMID = "form_id";
    public static final String KEY_JSONDATA = "json_data";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    
    // User login (TRUE or FALSE)
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * Clase constructora
     * @param activity actividad que aloja la sesión
     */
    @SuppressLint("CommitPrefEdits")
	public SessionManager(Activity activity){
        // Reads and writes the same preference file no matter which activity creates the manager.
        this._activity = activity;
        pref = _activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Crea una nueva sesión de usuario.
     * En este método se almacena los datos del usuario
     */
    public void createLoginSession(String id, String username, String fullname, String rol_id){
        
    	// Marca el estado de login como TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Agrega las propiedades del usuario a las preferencias compartidas
        editor.putString(KEY_ID, id);
        editor.putString(KEY_FULLNAME, fullname);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_ROLID, rol_id);
        
        // Agrega la fecha de la última sesión del usuario
        Calendar c = Calendar.getInstance(); 
        // Only the date is stored, not the time. isLoggedIn must format with this same pattern, or
        // every session would be dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(c.getTime());
        editor.putString(KEY_LASTLOGIN, strDate);
        
        // Se almacena los datos
        editor.commit();
    }
    
    /**
     * Agrega un nuevo valor (key:value) a la sesión.
     */
    public void set(String key, String value) {
    	// Commits immediately. Per SharedPreferences, a null value removes the key instead of
    	// storing it.
    	editor.putString(key, value);
    	editor.commit();
    }
    
    /**
     * Obtiene el valor de una propiedad de la sesión
     */
    public String get(String key) {
    	// Returns null when the key was never set. A key holding a non-string value makes
    	// getString throw.
    	String value = pref.getString(key, null);
    	
    	return value;
    }
    
    /**
     * Verifica si el usuario esta logueado.
     * En el caso de estarlo, lo redirige
     * al menu.
     */
    public void checkLogin(){
        // Check login status
        if(this.isLoggedIn()){
            // usuario ya logueado redirijido al menu
            Intent i = new Intent(_activity, MenuActivity.class);
            
            // Flag para eliminar cualquier actividad anterior
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // Reemplaza los flags por FLAG_ACTIVITY_NEW_TASK
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           
            // Inicia actividad
            _activity.startActivity(i);
        }
    }



    /**
     * Obtiene los datos almacenados del usuario
     */
    public HashMap<String, String> getUserDetails(){
        // Holds every key constant except KEY_LASTLOGIN. Unset entries are present with a null
        // value, so a null value does not mean the key is missing.
        HashMap<String, String> user = new HashMap<String, String>();
        
        // id
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        
        // username
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        
        // pass
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        
        // fullname
        user.put(KEY_FULLNAME, pref.getString(KEY_FULLNAME, null));
        
        // rol
        user.put(KEY_ROLID, pref.getString(KEY_ROLID, null));
        
        // ruta
        user.put(KEY_ROUTEID, pref.getString(KEY_ROUTEID, null));
        
        // locacion
        user.put(KEY_NODEID, pref.getString(KEY_NODEID, null));
        
        // nombre de locacion
        user.put(KEY_NODE, pref.getString(KEY_NODE, null));
        
        // cadena
        user.put(KEY_CHAIN, pref.getString(KEY_CHAIN, null));
        
        // formulario
        user.put(KEY_FORMID, pref.getString(KEY_FORMID, null));
        
        // Etiqueta
        user.put(KEY_TAGID, pref.getString(KEY_TAGID, null));
        
        // Etiqueta
        user.put(KEY_TAG, pref.getString(KEY_TAG, null));
        
        // Categoria
        user.put(KEY_CATEGORY, pref.getString(KEY_CATEGORY, null));
        
        // Filename
        user.put(KEY_FILENAME, pref.getString(KEY_FILENAME, null));

        // Alerta
        user.put(KEY_ALERT, pref.getString(KEY_ALERT, null));
        
        // Tipo de formulario
        user.put(KEY_TYPEID, pref.getString(KEY_TYPEID, null));
        
        // Disponibilidad de actualización de aplicación
        user.put(KEY_UPDATEAVAILABLE, pref.getString(KEY_UPDATEAVAILABLE, null));
        
        // Datos JSON
        user.put(KEY_JSONDATA, pref.getString(KEY_JSONDATA, null));
        
        // Coordenadas almacenadas
        user.put(KEY_LAT, pref.getString(KEY_LAT, null));
        user.put(KEY_LNG, pref.getString(KEY_LNG, null));
        
        return user;
    }

    /**
     * Marca la sesión del usuario como cerrada.
     */
    public void logoutUser(){
        // Marca el estado de login como FALSE
        editor.putBoolean(IS_LOGIN, false);
        
        // Commit de cambios
        editor.commit();
    }

    /**
     * Chequea el estado del inicio de sesion
     */
    public boolean isLoggedIn(){
    	// Verificamos que el login sea del día
        Calendar c = Calendar.getInstance(); 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(c.getTime());
        // The "" default never equals a formatted date, so a device with no stored login counts as
        // logged out.
        String pref_str = pref.getString(KEY_LASTLOGIN, "");
        
        // A session lasts until the date changes in the device's default time zone. A login saved
        // yesterday fails today, and IS_LOGIN is written false. Moving the clock back afterwards
        // does not restore it.
        if (!pref_str.equals(strDate)) {
        	logoutUser();
        }
        
        // Checking the status can itself commit a logout.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
