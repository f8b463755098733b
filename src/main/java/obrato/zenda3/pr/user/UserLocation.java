/*
 * Resolves device coordinates into two static strings shared by all callers. getBestLocation
 * prefers the last known network-provider fix and otherwise fetches fallback coordinates from a
 * URL. getLat and getLng each run a fresh lookup, so reading both costs two lookups.
 */
package obrato.zenda3.pr.user;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import obrato.zenda3.pr.main.CustomHttpClient;

public class UserLocation {
	protected static String lat = "";
	protected static String lng = "";

	public UserLocation() {

	}

	public static String getLat(Context context, String default_coord_url) {
		getBestLocation(context, default_coord_url);
		return lat;
	}

	public static String getLng(Context context, String default_coord_url) {
		getBestLocation(context, default_coord_url);
		return lng;
	}
	
	public static void getBestLocation(Context context, String default_coord_url) {
		LocationManager locationManager;
		String context_service = Context.LOCATION_SERVICE;
		locationManager = (LocationManager) context.getSystemService(context_service);

		Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc != null) {
			lat = String.valueOf(loc.getLatitude());
			lng = String.valueOf(loc.getLongitude());
		} else {
			// Sin ubicación conocida, obtengo las coordenadas por defecto
			// desde la URL indicada
			String response = null;
			try {
				response = CustomHttpClient.executeHttpGet(default_coord_url);
			} catch (Exception e) {
			}

			if (response != null) {
				// The first piece before "<br />" becomes lat and the second becomes lng, e.g.
				// "1.5<br />2.5"; on a failed request or missing pieces the earlier values stay.
				String[] rows = response.trim().toString().split("<br />");
				int c = 0;
				for (String row : rows) {
					if (c == 0)
						lat = row;

					if (c == 1)
						lng = row;

					c++;
				}
			}
		}
	}
}
