/*
 * Renames the not-yet-uploaded images of one node before they are sent, then starts the next sync
 * step. doInBackground loads the source paths through setImagesArray and builds a new name for
 * each. It writes that name into the relevos table and collects the names in images_generated.
 * onPostExecute shows an alert if an error message was captured. Otherwise it starts Upload with
 * both lists, or Transmit when no images were found. A ProgressDialog opened in onPreExecute shows
 * which image is being processed.
 */
package obrato.zenda3.pr.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import obrato.zenda3.pr.database.ImagesDbAdapter;
import obrato.zenda3.pr.database.RelevosDbAdapter;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ProcessImages extends AsyncTask<String, String, String> {	   
	
	public String responseString = null;
	public String error = null;
	
	private Context context;
	/**
	 * The two lists run in parallel: entry i of images_generated is the new name for entry i of
	 * images_originals, and Upload receives both lists together.
	 */
	private ArrayList<String> images_originals;
	private ArrayList<String> images_generated;
	String node_id = null;	
	ProgressDialog dialog;
	String message = "Procesando imágenes. Por favor espere...";
	int progress = 0;
	
	public ProcessImages(Context ctx, int node_id) {	
		
		this.context = ctx;		
		this.node_id = String.valueOf(node_id);
		this.images_originals = new ArrayList<String>();
		this.images_generated = new ArrayList<String>();
	}		

	@Override
	protected String doInBackground(String... uri) {			
	
		try {			
			
			this.setImagesArray();
			
			// One timestamp serves the whole batch, and count keeps names unique within it; for
			// example, session id "7", time 1000 and a second file "a.jpg" give "7_1000_2.jpg".
			Date now = new Date();		
			int count = 1;
			
			for (String src: this.images_originals) {		
				
				Log.i("PROCESS IMAGES", "Procesando imagen "+'"'+src+'"');
				
				this.publishProgress("Procesando imagen "+'"'+src+'"');					
				
				// Extraigo la extensión (png, jpg, etc) del nombre original del archivo.
				String[] filenameArray = (new File(src).getName()).split("\\.");
				// The name is split on a literal dot and the last piece is kept, so "photo.jpg"
				// gives "jpg", while a name with no dot such as "photo" gives the whole name back.
				String extension = filenameArray[filenameArray.length - 1];							
				
				// Armo el nuevo nombre del archivo.
				String generated_filename = MainActivity.session.get("id")+"_"+ now.getTime() + "_" +String.valueOf(count) + "." + extension;					
						
				// Reemplazo el nombre anterior del archivo en la DB de relevos.
				RelevosDbAdapter dbr = new RelevosDbAdapter(this.context);
				// The adapter is opened and closed once per image, not once per batch.
				dbr.open();
				dbr.updateFilename(src, generated_filename);
				dbr.close();
				
				// Lo agrego al array de nombres modificados.
				this.images_generated.add(generated_filename);								
				
				count++;			
			}				
			
			return this.responseString;
		}
		catch (Exception e) {
			
			// Any exception stops the loop and leaves the message in error, which onPostExecute
			// checks instead of the returned value; a null message leaves error null, and the
			// chain then continues as if no error occurred.
			this.error =  e.getMessage();
			return this.error;
		}  
	}	
		
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();					
		this.dialog = ProgressDialog.show(this.context, "Cargando...", this.message, true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		this.dialog.dismiss();
		
		if ((this.error != null) && (!(this.error.equals("")))) {					
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setPositiveButton(this.context.getString(R.string.msg_ok_btn), null);
			builder.setMessage(error);
			builder.show();
		}
		else {

			// With no pending images, the upload step is skipped and the data is transmitted
			// directly.
			if (this.images_originals.size() == 0) {  // No se capturaron imágenes.
				
				new Transmit(this.context, this.node_id).execute((String)null);
			}
			else {  // Se capturaron imágenes, por lo que procedo a enviarlas.
				
				Log.i("PROCESS IMAGES", "Preparando envío");	
				new Upload(this.context, this.node_id, images_originals, this.images_generated).execute((String)null);
			}			
		} 	
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		
		// Shows the latest message published from the loop in doInBackground.
		dialog.setMessage(values[0]);
	}		
	
	@Override
	protected void onCancelled() {		
		
		this.dialog.dismiss();
		Toast.makeText(this.context, 
					   "No se ha podido completar la operación. Intente nuevamente",
		               Toast.LENGTH_LONG).show();
	}
	
	private void setImagesArray() throws Exception {
		
		ImagesDbAdapter dba = new ImagesDbAdapter(this.context);
		
		try {
			
			dba.open();				
			// Only rows whose src is not an empty string are added to images_originals.
			Cursor cur = dba.fetchAllNotUploadedByNodeId(this.node_id);
			int srcColumn = 0;
			
			if(cur.moveToFirst()) {
				
				srcColumn = cur.getColumnIndex("src");
				
				do {		
					
					if (!(cur.getString(srcColumn).equals("")))
						this.images_originals.add(cur.getString(srcColumn));	
				}
				while(cur.moveToNext());								 					
			}   	 			 	  			    	
			
			cur.close();
		}
		catch(Exception e) {												   				
			
			throw e;
		}	
		finally {
			
			// The finally block closes the adapter whether or not the query succeeds.
			dba.close(); 
		}
	}
}
