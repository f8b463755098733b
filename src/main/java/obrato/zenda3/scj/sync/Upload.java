/*
 * Uploads one captured image to the server as a background task while a progress dialog is shown.
 * The constructor stores the image path and the table row id. doInBackground hands the path to
 * doUpload, which shrinks the image, encodes it as JPEG and then Base64, and posts it with
 * retries. After a successful post it marks the image uploaded in the images database and counts
 * what is still pending. onPostExecute then either shows the error, or removes the row and opens
 * TransmitActivity once nothing remains.
 */
package obrato.zenda3.scj.sync;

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

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.ImagesDbAdapter;
import obrato.zenda3.scj.main.Base64;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.main.TransmitActivity;
import obrato.zenda3.scj.user.SessionManager;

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

/**
 * Tarea que se encarga de subir las imagenes capturadas al servidor.
 */
public class Upload extends AsyncTask<String, String, String> {
	
	private Context context;
	private String image_original;
	private String responseString = null;
    /**
     * Set only when doInBackground fails; onPostExecute shows the alert when this is non-null and
     * non-empty, and removes the row otherwise.
     */
    private String error = null;
    ProgressDialog dialog;
    private HttpParams httpParameters;
    private String message = "Sincronizando imágenes. Por favor espere...";
    private String json = null;
    private Activity activity;
    
    /**
     * View id of the table row that onPostExecute empties after a successful upload.
     */
    int position = 0;
    /**
     * Count of images still marked not uploaded, filled in by doUpload after a success;
     * onPostExecute redirects only when it is zero. It is written on the worker thread and read on
     * the UI thread, and AsyncTask orders the two.
     */
    int remaining = 0;
	
	public Upload (Context ctx, String image_original, int position) {
		this.context = ctx;
		// The context must be an Activity or this cast throws ClassCastException; the activity is
		// needed later to find the row and to finish.
		this.activity = (Activity) context;
		this.image_original = image_original;
		this.position = position;
		httpParameters = new BasicHttpParams();
		// 300000 ms is five minutes, used for both connecting and waiting on socket reads; every
		// client built in doUpload shares these parameters.
		HttpConnectionParams.setConnectionTimeout(this.httpParameters, 300000); // tiempo maximo de conexion
		HttpConnectionParams.setSoTimeout(httpParameters, 300000); // tiempo maximo para subida
		new DefaultHttpClient(httpParameters);
	}
	
	/**
	 * Ignores its arguments and uploads only the path given to the constructor. Any exception from
	 * doUpload, including the one thrown after all retries fail, is caught here and turned into
	 * the user-facing error message.
	 */
	@Override
	protected String doInBackground(String... uri) {
		String responseString;
		try {
			
			Log.i("IMAGE UPLOAD", "Preparando envío de imágenes");
			int counter = 0;
			ArrayList<String> images_temp = new ArrayList<String>(1);
			Log.i("IMAGE UPLOAD", "Subiendo imagen " + new File(image_original).getName());
			publishProgress("Subiendo imagen \"" + image_original + "\"");
			doUpload(image_original);
			counter++;
		    responseString = this.responseString;
		} catch (Exception e) {
			Log.e("UPLOAD IMAGES", String.valueOf(e.getMessage()), e);
			error = "Se produjo un error al enviar imágenes. Vuelva a intentarlo.";
			responseString = error;
		}
		return responseString;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and is shown before the background work starts, so
        // onProgressUpdate, onPostExecute and onCancelled can rely on it being set.
        dialog = ProgressDialog.show(context, "Cargando...", this.message, true);
    }
	
	@Override
    protected void onPostExecute(String result) {
        dialog.dismiss();
        
        if(this.error != null && !this.error.equals("")) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
	        builder.setMessage(this.error);
	        builder.show();
	    } else {
	    	// The row is looked up by the id passed as position; emptying it drops the uploaded
	    	// image from the list.
	    	TableRow tr = (TableRow)activity.findViewById(position);
			tr.removeAllViews();
			
			// redirect
			if (remaining == 0) {
				// Only after the last pending image is uploaded does the screen move on to
				// TransmitActivity and close itself.
				context.startActivity(new Intent(context, TransmitActivity.class));
				activity.finish();
			}
		}
    }
	
	@Override
	protected void onProgressUpdate(String... values) {
		dialog.setMessage(values[0]);
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
        // Leaves the failure text in the shared session under KEY_ALERT.
        MainActivity.session.set(SessionManager.KEY_ALERT, "No se ha podido completar la operación. Intente nuevamente.");
	}
	
	private void doUpload(String src) throws Exception {
		    
		    // Every "/mnt" in the path is dropped before decoding, so "/mnt/sdcard/a.jpg" becomes
		    // "/sdcard/a.jpg"; the database calls and the sent filename still use the untouched
		    // src.
		    String filepath = src.replace("/mnt", "");
		    Bitmap bitmap = null;
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // Decodes at a quarter of each side, a sixteenth of the pixels: a 2592x1944 photo
		    // loads as 648x486 before the final resize.
		    options.inSampleSize = 4;
		    
		    try {
		    	bitmap = BitmapFactory.decodeFile(filepath, options);
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage());
				throw new Exception("Se ha detectado un error con una de las imágenes cargadas.");
			}
		    
		    Bitmap bm;
		    
		    // createScaledBitmap does not keep the aspect ratio, so every image is stretched to
		    // exactly 640x480 if it is wider than tall, and to 480x640 otherwise; square images
		    // take the portrait size.
		    if (bitmap.getWidth() > bitmap.getHeight()) {
		    	bm = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
		    } else {
		    	bm = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
		    }
		    
		    ByteArrayOutputStream bao = new ByteArrayOutputStream();
		    bm.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		    byte[] ba = bao.toByteArray();
		    // The quality-90 JPEG goes as Base64 text in the "image" form field, next to the bare
		    // file name in "filename".
		    String ba1 = Base64.encodeBytes(ba);
		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("image", ba1));
			nameValuePairs.add(new BasicNameValuePair("filename", new File(src).getName()));
			
			int attempts = 0;
			boolean has_error = false;
			
			// Makes up to 15 posts, with a new client each time. A status of 300 or more counts as
			// a failure and retries; an exception from execute is not retried and leaves the
			// method at once.
			while (attempts < 15) {
				Log.i("UPLOAD IMAGES", "Intento nro: " + String.valueOf(attempts));
			
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(context.getString(R.string.url_handle_upload));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				
				if (response.getStatusLine().getStatusCode() >= 300) {
					has_error = true;
					attempts++;
					continue;
				} else {
					has_error = false;
				}
				
				entity.getContent();
				
				Log.i("Upload Image", "Conectando a: " + context.getString(R.string.url_handle_upload));
				Log.i("Upload Image", "Subiendo imagen " + new File(src).getName());
				
				// Runs only after a successful post: marks src as uploaded, then counts the images
				// still pending into remaining. The finally block closes the database and cursor
				// and recycles both bitmaps even if these calls throw.
				ImagesDbAdapter dba = new ImagesDbAdapter(context);
				Cursor cur = null;
				try {
					dba.open();
					dba.setUploaded(src);
					
					cur = dba.fetchAllNotUploaded();
					remaining = cur.getCount();
				} catch (Exception e) {
					throw e;
				} finally {
					dba.close();
					if (cur != null) {
						cur.close();
					}
					bm.recycle();
					bitmap.recycle();
					bao.flush();
				}
				break;
			}
			
			// Only true here when all 15 attempts got an error status; doInBackground turns this
			// exception into the error message.
			if (has_error) {
				throw new Exception("Error al subir imagen (" + src + ")");
			}
			
	}
	
}
