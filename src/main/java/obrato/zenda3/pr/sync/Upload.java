/*
 * Uploads a batch of local images to a server in the background, then starts a Transmit task for
 * the node when every upload succeeds. onPreExecute shows a progress dialog. doInBackground walks
 * the original paths and calls doUpload for each one with the generated filename at the same
 * index, and onProgressUpdate puts each image's name into the dialog. doUpload shrinks the image,
 * JPEG-encodes it to Base64, posts it with retries and marks it uploaded in the image database.
 * The error field is the signal from the background thread to onPostExecute, which either shows
 * that error or chains to Transmit.
 */
package obrato.zenda3.pr.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import obrato.zenda3.pr.database.ImagesDbAdapter;
import obrato.zenda3.pr.main.Base64;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.main.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Upload extends AsyncTask<String, String, String> {

	private Context context;

	public String responseString = null;
	/**
	 * Set in doInBackground when any upload throws; onPostExecute treats any non-empty value as
	 * failure and then skips Transmit.
	 */
	public String error = null;
	String node_id = null;
	String message = "Sincronizando imágenes. Por favor espere...";
	String json = null;
	int progress = 0;
	ProgressDialog dialog;

	private ArrayList<String> images_genFilename = null;
	private ArrayList<String> images_originals = null;

	/**
	 * Shared by the HttpClient that doUpload creates on each attempt, so every attempt gets the
	 * same timeouts.
	 */
	private HttpParams httpParameters = null;

	public Upload(Context c, String n_id, ArrayList<String> images_originals, ArrayList<String> images_generated) {
		this.context = c;
		this.node_id = n_id;
		this.images_genFilename = images_generated;
		this.images_originals = images_originals;
		this.httpParameters = new BasicHttpParams();
		// 300000 ms is five minutes, used both for connecting and for waiting on socket data.
		int timeoutConnection = 300000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 300000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
	}

	@Override
	protected String doInBackground(String... uri) {
		String responseString;
		try {
			Log.i("IMAGE UPLOAD", "Preparando envío de imágenes");
			int c = 0;

			ArrayList<String> images = new ArrayList<String>(images_originals.size());

			// Both lists are read with the same index c, so images_generated must be at least as
			// long as images_originals and in the same order; the first exception stops the
			// remaining images.
			for (String src : images_originals) {
				Log.i("IMAGE UPLOAD", "Subiendo imagen (" + src + ") como (" + images_genFilename.get(c) + ")");
				publishProgress("Subiendo imagen \"" + src + "\"");
				doUpload(src, images_genFilename.get(c));
				c++;
			}
			// On success the task returns whatever the public responseString field holds.
			responseString = this.responseString;
		} catch (Exception e) {
			Log.e("UPLOAD IMAGES", String.valueOf(e.getMessage()));
			error = "Se produjo un error al enviar imágenes. Vuelva a intentarlo.";
			responseString = this.error;
		}
		return responseString;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		dialog = ProgressDialog.show(context, "Cargando...", message, true);
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		// A null or empty error means every image went through, so the upload is followed by
		// Transmit for the same node.
		if (error != null && !error.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
			builder.setMessage(error);
			builder.show();
		} else {
			new Transmit(context, node_id).execute((String) null);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		dialog.setMessage(values[0]);
	}

	@Override
	protected void onCancelled() {
		dialog.dismiss();

		// Stores the retry message under the session key alert rather than showing a dialog.
		MainActivity.session.set("alert", "No se ha podido completar la operación. Intente nuevamente.");
	}

	private void doUpload(String src, String generatedFileName) throws Exception {

		// Strips every "/mnt" from the path, e.g. "/mnt/sdcard/a.jpg" becomes "/sdcard/a.jpg"; the
		// database is still updated with the unmodified src.
		String filepath = src.replace("/mnt", "");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at about a quarter of each dimension, e.g. 2592x1944 gives 648x486, before the
		// final resize.
		options.inSampleSize = 4;
		Bitmap bitmap = null;

		try {
			// Load your image in here as a bitmap
			bitmap = BitmapFactory.decodeFile(filepath, options);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
			throw new Exception("Se ha detectado un error con una de las imágenes cargadas.");
		}

		Bitmap ubm = null;
		// Wider images become 640x480 and all others, squares included, become 480x640, so the
		// exact aspect ratio is not kept.
		if (bitmap.getWidth() > bitmap.getHeight())
			ubm = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
		else
			ubm = Bitmap.createScaledBitmap(bitmap, 480, 640, true);

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		ubm.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		byte[] ba = bao.toByteArray();
		String ba1 = Base64.encodeBytes(ba);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("image", ba1));
		nameValuePairs.add(new BasicNameValuePair("filename", generatedFileName));

		// Up to 15 attempts: a status of 300 or above counts as a failed attempt and retries,
		// while an exception from execute leaves the method at once with no retry.
		int max_tries = 15;
		int try_count = 0;
		boolean has_error = false;

		while (try_count < max_tries) {
			Log.i("UPLOAD IMAGES", "Intento nro: " + String.valueOf(try_count));
			HttpClient httpclient = new DefaultHttpClient(this.httpParameters);
			HttpPost httppost = new HttpPost(context.getString(R.string.url_handle_upload));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			if (response.getStatusLine().getStatusCode() >= 300) {
				has_error = true;
				try_count++;
				continue;
			} else {
				has_error = false;
			}

			InputStream is = entity.getContent();

			Log.i("Upload Image", "Conectando a: " + context.getString(R.string.url_handle_upload));
			Log.i("Upload Image", "Subiendo imagen " + generatedFileName);

			// Only reached after a status below 300, so the image row is marked uploaded only for
			// a post the server accepted.
			ImagesDbAdapter dba = new ImagesDbAdapter(context);

			try {
				dba.open();
				// Marco imagen como subida en BD
				dba.setUploaded(src);
			} catch (Exception e) {
				throw e;
			} finally {
				// Both bitmaps can be recycled here because the Base64 string already holds the
				// encoded data.
				dba.close();
				ubm.recycle();
				bitmap.recycle();
				bao.flush();
			}

			break;
		}

		// has_error is still true only when all 15 attempts got an error status.
		if (has_error)
			throw new Exception("Error al subir imagen (" + src + ")");
	}
}
