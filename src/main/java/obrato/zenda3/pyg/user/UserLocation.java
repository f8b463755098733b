/*
 * Keeps one latitude and longitude pair in static strings that every caller shares.
 * getBestLocation reads the network provider's last known location. If there is none, it fetches
 * base_url and takes the first two parts of the response body. Both getters rerun the lookup
 * before they return a value.
 */
package obrato.zenda3.pyg.user;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import obrato.zenda3.pyg.main.CustomHttpClient;

public class UserLocation 
{
	protected static String lat = "";
	/**
	 * Both start empty and keep their last values whenever a lookup yields nothing.
	 */
	protected static String lng = "";
	
	public static String getLat(Context context,String base_url)
	{
		getBestLocation(context, base_url);
		return lat;
	}
	   
	public static String getLng(Context context,String base_url)
	{
		getBestLocation(context, base_url);
		return lng;
	}
	
	
	public static void getBestLocation(Context context, String base_url)
    {    	
    	// Getting LocationManager object
       LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
       Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
       
       if (loc != null) 
       {
    	   lat = String.valueOf(loc.getLatitude());
    	   lng = String.valueOf(loc.getLongitude());
       }
       else
       {    	   
    	   String response = null;
    	   
    	   try {
    		   // Any exception is ignored, so response stays null and the old values remain.
    		   response = CustomHttpClient.executeHttpGet(base_url);
    	   } 
    	   catch (Exception e) 
    	   {
    	   }
    	   
    	   // Keep the previous values when the request failed
    	   if (response != null)
    	   {
    		   // "1.5<br />2.5" sets lat "1.5" and lng "2.5"; extra parts are ignored, and a
    		   // single part leaves lng unchanged.
    		   String[] rows = response.trim().toString().split("<br />");
    		   
    		   int c = 0;    	   
    		   for (String row : rows) 
    		   {
    			  // Latitud
    			  if (c==0) lat = row;
    			  // Longitud
    			  if (c==1) lng = row;
    			  c++;
    		   }
    	   }
       }	   
       
    }

}
