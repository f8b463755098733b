/*
 * Uploads one image file to a server as a background task, with a progress dialog shown while it
 * runs. The constructor stores the file path and a view id. doInBackground calls doUpload, which
 * shrinks the picture and posts it as Base64 JPEG form data, making up to 15 attempts. After a
 * successful post, doUpload marks the image as uploaded in the local image table and counts the
 * images still pending. onPostExecute then either shows the error text, or clears the table row
 * with that id and, when no images remain, opens TransmitActivity and finishes the calling
 * activity; the fields error and remaining carry the background results to it.
 */
package obrato.zenda3.alicorp.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TableRow;

import obrato.zenda3.alicorp.database.ImagesDbAdapter;
import net.iharder.Base64;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.TransmitActivity;
import obrato.zenda3.alicorp.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
	private Activity activity;
	private String responseString = null;
	/**
	 * Set only when doInBackground catches an exception; onPostExecute treats a non-null,
	 * non-empty value as failure.
	 */
	private String error = null;
	ProgressDialog dialog;
	private String message = "Sincronizando imágenes. Por favor espere...";
	private String image_original;
	private String json = null;
	private HttpParams httpParameters;
	/**
	 * View id of the TableRow that is cleared after a successful upload.
	 */
	int position = 0;
	/**
	 * Count of images not yet uploaded, written by doUpload after a successful post; zero triggers
	 * the move to TransmitActivity.
	 */
	int remaining = 0;

	public Upload(Context context, String image_original, int position) {
		this.context = context;
		// The context must be an Activity, since the cast fails otherwise and the activity is
		// needed to find the row and to finish.
		this.activity = (Activity) context;
		this.image_original = image_original;
		this.position = position;
		
		
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 300000;
		
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 300000;
		
		
		
		// Both timeouts are 300000 ms, five minutes; these parameters are reused by every client
		// built in doUpload.
		this.httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
	     		
		

	}

	@Override
	protected String doInBackground(String... uri) {
		try {
			Log.i("IMAGE UPLOAD", "Preparando envío de imágenes");
			int i = 0;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	
			String filename = new File(image_original).getName();
			
			Log.i("IMAGE UPLOAD", "Subiendo imagen " + filename);
			publishProgress("Subiendo imagen \"" + image_original + "\"");
			doUpload(image_original);
			i++;
	
			return responseString;
		} catch (Exception e) {
			Log.e("UPLOAD IMAGES", String.valueOf(e.getMessage()));
			error = "Se produjo un error al enviar imágenes. Vuelva a intentarlo.";
			return error;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Indeterminate dialog shown before the background work starts; it is dismissed in
		// onPostExecute or onCancelled.
		dialog = ProgressDialog.show(context, "Cargando...", message, true);
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		if (error != null && !error.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setPositiveButton(context.getString(R.string.msg_ok_btn),
					null);
			builder.setMessage(error);
			builder.show();
		} else {
			// The position given to the constructor is used directly as the view id of the row.
			TableRow tr = (TableRow) activity.findViewById(position);
			tr.removeAllViews();
			
			// remaining is fresh here, since reaching this branch means doUpload succeeded and
			// recounted the pending images.
			if(remaining == 0) {
				context.startActivity(new Intent(context, TransmitActivity.class));
				activity.finish();
			}
			
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
	    
		 // Show the current step in the progress dialog
		 this.dialog.setMessage(values[0]);
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
		// Cancellation stores an alert text under the "alert" key of MainActivity.session.
		MainActivity.session.set("alert", "No se ha podido completar la operación. Intente nuevamente.");
	}
	
	private void doUpload(String src) throws Exception{
		// Every "/mnt" in the path is removed before decoding, so "/mnt/sdcard/a.jpg" is read as
		// "/sdcard/a.jpg"; the untouched src is still used for the sent filename and the database
		// key.
		String filepath = src.replace("/mnt", "");
		Bitmap bm ,bitmap;
		BitmapFactory.Options options = null;
	    options = new BitmapFactory.Options();
	    // Decodes at a quarter of each side, e.g. a 2592x1944 photo becomes 648x486 before the
	    // final scaling.
	    options.inSampleSize = 4;
	    try{
	    	bitmap = BitmapFactory.decodeFile(filepath, options);
	    }catch(Exception e){
	    	Log.e("ERROR", e.getMessage());
	    	throw new Exception("Se ha detectado un error con una de las imágenes cargadas.");
	    }
		
		// Forces a fixed 640x480 or 480x640 size regardless of aspect ratio; a square image, whose
		// width is not greater than its height, becomes 480x640.
		if(bitmap.getWidth() > bitmap.getHeight())
			bm = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
		else
			bm = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
		
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// JPEG at quality 90, then Base64 text so it fits in a URL-encoded form field.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, output);
		byte[] bytes = output.toByteArray();
		String encodedImage = Base64.encodeBytes(bytes);

		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);
		nameValuePairs.add(new BasicNameValuePair("image", encodedImage));
		nameValuePairs.add(new BasicNameValuePair("filename", new File(src)
				.getName()));

		boolean has_error = false;
		
		// Retry the upload until the server answers with a non-error status
		for (int i = 0; i < 15; i++) {
			Log.i("UPLOAD IMAGES", "Intento nro: " + String.valueOf(i));
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(context.getString(R.string.url_handle_upload));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() < 300) {

				has_error = false;
				final HttpEntity responseGet = response.getEntity();
				responseGet.getContent();
				Log.i("Upload Image", "Conectando a: "
						+ context.getString(R.string.url_handle_upload));
				Log.i("Upload Image",
						"Subiendo imagen " + new File(src).getName());
				
				// The database is touched only after a successful post: src is marked uploaded and
				// the rows still pending are counted into remaining.
				final ImagesDbAdapter dba = new ImagesDbAdapter(context);
				Cursor cur = null;
				try{
					dba.open();
					dba.setUploaded(src);
					cur = dba.fetchAllNotUploaded();
					remaining = cur.getCount();
				}catch(Exception e){
					throw e;
				}finally{
					dba.close();
					if(cur != null)
						cur.close();
					bm.recycle();
					bitmap.recycle();
					output.flush();
				}
				break;
			}
			has_error = true;
		}
		// has_error is true here only when all 15 attempts got a status of 300 or more.
		if (has_error)
			throw new Exception("Error al subir imagen (" + src
					+ ")");
	}

}
