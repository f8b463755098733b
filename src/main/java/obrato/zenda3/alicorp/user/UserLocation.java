/*
 * Resolves the device's latitude and longitude as strings, kept in shared static fields. It uses
 * the network provider's last known fix, and falls back to an HTTP GET of a given url whose reply
 * holds the two values separated by "<br />".
 */
package obrato.zenda3.alicorp.user;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import obrato.zenda3.alicorp.main.CustomHttpClient;

public class UserLocation {

	protected static String lat = "", lng = "";
	
	
	/**
	 * getLat and getLng each trigger a separate lookup, so the two values may come from different
	 * fixes.
	 */
	public static String getLat(Context ctx, String url){
		getBestLocation(ctx, url);
		return UserLocation.lat;
	}
	
	
	public static String getLng(Context ctx, String url){
		getBestLocation(ctx, url);
		return UserLocation.lng;
	}
	
	public static void getBestLocation(Context ctx, String url) {
		String result = null, row[];

		LocationManager locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);

		Location locationNetwork = locationManager
				.getLastKnownLocation("network");
		Location loc = locationNetwork;

		if (loc != null) {
			// Gets geo coordinates
			UserLocation.lat = String.valueOf(loc.getLatitude());
			UserLocation.lng = String.valueOf(loc.getLongitude());
			
		} else {
			// If not available, read the coordinates from the given url
			try {
				result = CustomHttpClient.executeHttpGet(url);
			} catch (Exception e) {
			}
			// A failed request leaves result null and the old values, initially empty, in place;
			// for "1.5<br />2.5" lat is "1.5" and lng "2.5", and extra pieces are ignored.
			if (result != null) {
				row = result.trim().toString().split("<br />");
				int i = 0;
				for (String s : row) {
					if (i == 0)
						UserLocation.lat = s;
					if (i == 1)
						UserLocation.lng = s;
					i++;
				}
			}
		}
	}	
	
}
