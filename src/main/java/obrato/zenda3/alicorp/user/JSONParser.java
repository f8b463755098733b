/*
 * Posts form parameters through CustomHttpClient and parses the reply text as a single JSON
 * object.
 */
package obrato.zenda3.alicorp.user;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import obrato.zenda3.alicorp.main.CustomHttpClient;

/**
 * Posts form parameters to a URL and reads the reply as one JSON object.
 */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url, ArrayList<NameValuePair> params) throws IOException, JSONException {
		// A reply that is not a JSON object, such as an array or an HTML page, makes the
		// constructor throw JSONException. Network failures surface as IOException.
		return new JSONObject(CustomHttpClient.executeHttpPost(url, params));
	}
}
