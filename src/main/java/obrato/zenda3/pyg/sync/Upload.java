/*
 * Uploads one image in the background while a progress dialog is shown. doUpload decodes the file
 * at reduced size, rescales it, encodes it as JPEG and Base64, and posts it with its file name. It
 * retries while the server answers with an error status, then marks the image uploaded in
 * ImagesDbAdapter and records how many remain. onPostExecute reads the shared error and remaining
 * fields: it shows an error dialog, or clears the image's table row and opens TransmitActivity
 * once nothing is left.
 */
package obrato.zenda3.pyg.sync;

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

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.database.ImagesDbAdapter;
import obrato.zenda3.pyg.main.Base64;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.main.TransmitActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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
	private HttpParams httpParameters;
	private String image_original;
	private String responseString = null;
	private String error = null;
	private String message = "Sincronizando imágenes. Por favor espere...";
	private String json = null;
	/**
	 * View id of the TableRow that onPostExecute clears after a successful upload.
	 */
	int position = 0;
	/**
	 * Set from the count of rows still not uploaded, and only after the server accepts the image.
	 */
	int remaining = 0;
	ProgressDialog dialog;
	
	public Upload(Context ctx, String image_original, int position) {
		
		context = ctx;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;			
		this.image_original = image_original;
		this.position = position;
		
		// Timeout connection parameters
		httpParameters = new BasicHttpParams();
		// Both timeouts are 300000 ms, which is five minutes for connecting and for each socket
		// read.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);
		HttpConnectionParams.setSoTimeout(httpParameters, 300000);
		
		HttpClient client = new DefaultHttpClient(httpParameters);
	}
	
	@Override
	protected String doInBackground(String... uri) {
		String responseString = null;
		try {
			int count = 0;
			List<String> image_ids = new ArrayList<String>(1);
			Log.i("IMAGE UPLOAD", "Preparando envío de imágenes");
			
				Log.i("IMAGE UPLOAD", "Subiendo imagen " + (new File(image_original)).getName());
				publishProgress("Subiendo imagen \"" + image_original + "\"");
				doUpload(image_original);
				count++;
			
			responseString = this.responseString;	
			
		} catch (Exception e) {
			Log.e("UPLOAD IMAGES", String.valueOf(e.getMessage()));
			// Every exception from doUpload ends here, including the failure after all retries;
			// its own message is only logged, and the user sees this generic text.
			error = "Se produjo un error al enviar imágenes. Vuelva a intentarlo.";			
			responseString = error;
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

		// error is set only in doInBackground's catch, so this branch means the upload failed.
		if (error != null && !error.equals("")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
			builder.setMessage(error);
			builder.show();						
			
		} else {

			// position is used as a view id here; the row's views are removed so the uploaded
			// image no longer shows.
			TableRow tr = (TableRow)activity.findViewById(position);
			tr.removeAllViews();
			
			// Si no quedan imagenes por subir
			if (remaining == 0) {
				context.startActivity(new Intent(context, TransmitActivity.class));
				activity.finish();
			}
			
	        }
						
		}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// Shows the text passed to publishProgress in doInBackground.
		dialog.setMessage(values[0]);
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
		// Stores the message under the session key "alert".
		MainActivity.session.set("alert", "No se ha podido completar la operación. Intente nuevamente.");
	}
	
	private void doUpload(String src) throws Exception {
		
		
		// Removes every "/mnt" in the path, so "/mnt/sdcard/a.jpg" is decoded from
		// "/sdcard/a.jpg".
		String filepath = src.replace("/mnt", "");
		
		Bitmap bitmap = null;		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of each side, so a 2592x1944 photo loads as 648x486.
		options.inSampleSize = 4;				
		Bitmap bm = null;		
		
		try {
			bitmap = BitmapFactory.decodeFile(filepath, options);
			
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
			throw new Exception ("Se ha detectado un error con una de las imágenes cargadas."); 			
		}
		
		// decodeFile returns null for unreadable images instead of throwing
		if (bitmap == null) {
			throw new Exception ("Se ha detectado un error con una de las imágenes cargadas.");
		}
		
		// Wider images become 640x480, and square or taller ones 480x640; other aspect ratios are
		// stretched to fit.
		if (bitmap.getWidth() > bitmap.getHeight()) 
			bm = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
		else
			bm = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
				
		ByteArrayOutputStream bao = new ByteArrayOutputStream();		
		bm.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		byte[] ba = bao.toByteArray();
		String ba1 = Base64.encodeBytes(ba);
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("image", ba1));
		// The file name comes from the original src path, not from the stripped filepath.
		nameValuePairs.add(new BasicNameValuePair("filename", (new File(src)).getName()));
				
		boolean has_error = false;
		// Up to 15 attempts: a status of 300 or more retries, while an exception is rethrown at
		// once and stops the loop.
		for (int i = 0; i < 15; i++) {
			
			
			Log.i("UPLOAD IMAGES", "Intento nro: " + String.valueOf(i));
			
			try {
				
				// Creating HTTP client
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
				// Preparing post params
				HttpPost httppost = new HttpPost(context.getString(R.string.url_handle_upload));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
												
				HttpResponse response = httpclient.execute(httppost);  
				HttpEntity entity = response.getEntity();
				
				if (response.getStatusLine().getStatusCode() >= 300) {
					has_error = true;
					continue;					
				} else {
					has_error = false;
				}
				
				InputStream content = entity.getContent();				
				Log.i("Upload Image", "Conectando a: " + context.getString(R.string.url_handle_upload));	
				Log.i("Upload Image", "Subiendo imagen " + (new File(src)).getName());
				
				ImagesDbAdapter dba = new ImagesDbAdapter(context);
				
				Cursor cur = null;
				
				try {
					dba.open();				
					// Marks the original src path as uploaded before counting what is left, so
					// this image is not counted in remaining.
					dba.setUploaded(src);
					
					cur = dba.fetchAllNotUploaded();
					remaining = cur.getCount();
					
				} catch (Exception e) {
					throw e;
				} finally {
					dba.close();
					if (cur != null)
						cur.close();
					if (bm != null)
						bm.recycle();
					if (bitmap != null)
						bitmap.recycle();
					bao.flush();
				}
				
				break;
				
			} catch(Exception e) {
				throw e;
			}
					
		}
		
		// Still true only when all 15 attempts got a status of 300 or more.
		if (has_error) {
			throw new Exception ("Error al subir imagen (" + src + ")"); 	
		}
				

	}	

}
