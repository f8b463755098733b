/*
 * Finds the user's coordinates from the network provider's last known fix, or else from a web
 * address, and keeps them as strings in static fields. getLat and getLng each run a full lookup
 * first.
 */
package obrato.zenda3.scj.user;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import obrato.zenda3.scj.main.CustomHttpClient;

public class UserLocation {

	/**
	 * Shared by all callers; they start empty and keep their last value whenever a lookup yields
	 * nothing.
	 */
	protected static String lat = "";
	protected static String lng = "";

	public static String getLat(Context context, String url_coord_sync) {
		getBestLocation(context, url_coord_sync);
		return lat;
	}
	
	public static String getLng(Context context, String url_coord_sync) {
		getBestLocation(context, url_coord_sync);
		return lng;
	}
	
	/**
     * Obtiene la ubicación del usuario desde el proveedor de red
     * o, si no está disponible, desde la url indicada.
     */
	public static void getBestLocation(Context context, String url_coord_sync) {
		LocationManager locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	Location loc=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	
    	if (loc != null) {
    		lat = String.valueOf(loc.getLatitude());
    		lng = String.valueOf(loc.getLongitude());
    	} else {
    		String response = null;
        	
        	try {
        		response = CustomHttpClient.executeHttpGet(url_coord_sync);
        	} catch (Exception e) {
        		// sin respuesta se conservan las coordenadas previas
        	}
        	
        	if (response != null) {
	        	// The body is split on "<br />": "-33.4<br />-70.6" gives lat "-33.4" and lng
	        	// "-70.6". Items past the second are ignored, and with only one item lng keeps its
	        	// old value.
	        	String[] items  = response.trim().toString().split("<br />");
	        	int index = 0;
	        	
	    		for(String r : items) {
	    			if (index == 0) {
	    				lat = r;
	    			}
	    			if (index == 1) {
	    				lng = r;
	    			}
	    			index++;
	    		}
        	}
    	}
	}

}
