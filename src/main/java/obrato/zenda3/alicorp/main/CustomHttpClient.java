/*
 * Sends a GET or a form-encoded POST and returns the whole reply body decoded as UTF-8 text. Both
 * public methods only build the request and hand it to one private method, which runs it on a new
 * client and reads the body.
 */
package obrato.zenda3.alicorp.main;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls that return the reply body as text.
 */
public class CustomHttpClient {

	public static String executeHttpPost(String url, ArrayList<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		// Parameters are encoded as application/x-www-form-urlencoded in UTF-8, so accented values
		// reach the server intact.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	public static String executeHttpGet(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	private static String execute(HttpUriRequest request) throws IOException {
		// A new DefaultHttpClient is made for every call, so no cookies or connections carry over
		// between requests.
		HttpResponse response = new DefaultHttpClient().execute(request);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
