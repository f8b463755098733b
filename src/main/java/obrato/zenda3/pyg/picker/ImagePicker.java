/*
 * Works on an activity whose layout has loading and error fields, looked up in the constructor, so
 * it must be built with an Activity context. In the background it collects the non-empty src of
 * every image not yet uploaded, gives each a new filename, and records the change through
 * RelevosDbAdapter.updateFilename. Afterwards it shows either the error message or a list of the
 * original paths, and choosing any entry finishes the activity. On cancellation it hides the
 * loading field and shows a retry message.
 */
package obrato.zenda3.pyg.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.database.FormDbAdapter;
import obrato.zenda3.pyg.database.ImagesDbAdapter;
import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.database.RelevosDbAdapter;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.model.Pdv;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImagePicker extends AsyncTask<String, String, String> {

	public String responseString = null;
	
	private FormDbAdapter dbf;
	private PDVDbAdapter dba;
	
	private ArrayList<String> images_originals;
	private ArrayList<String> images_generated;

	private ArrayList<Pdv> pdvs;
	private Pdv pdv_pending;
	
	public String[] pdv_names;
	public int[] pdv_ids;
	public int[] pdv_checkins;
	
	public String error = null;

	private Context context;
	private Activity activity; 
	
	// Objetos del activity de subida
	private LinearLayout loadingField;
	private LinearLayout errorField;	
	private TextView loadingText;
	private TextView errorText;

	
	/**
	 * The cast and the view lookups assume c is an Activity whose content view holds these ids.
	 * The loading field becomes visible at construction, before execute.
	 */
	public ImagePicker(Context c) {
		context = c;		
		activity = (Activity) c;
		loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
		loadingField.setVisibility(View.VISIBLE);
		loadingText = (TextView) activity.findViewById(R.id.loadingText);
		errorText = (TextView) activity.findViewById(R.id.errorText);
		errorField = (LinearLayout) activity.findViewById(R.id.errorField);
		images_originals = new ArrayList<String>();
		images_generated = new ArrayList<String>();
	}


	@Override
	protected String doInBackground(String... uri) {

		RelevosDbAdapter dbr = null;
		// This local copy shadows the field, so an error text is returned without changing the
		// public responseString.
		String responseString = this.responseString;
		
		try {
			
			setImagesArray();
			
			// One timestamp serves the whole batch, and the counter i keeps names unique within
			// it.
			Date now = new Date();
			int i = 1;
			
			for (String src: images_originals) {

				Log.i("PROCESS IMAGES", "Procesando imagen \"" + src + "\"");
				publishProgress("Procesando imagen \"" + src + "\"");

				// The extension is the text after the last dot: with session id 7 and time 1000,
				// the first image "img.jpg" becomes "7_1000_1.jpg". A name with no dot uses the
				// whole name as its extension.
				String[] filenameArray = new File(src).getName().split("\\.");
				String extension = filenameArray[filenameArray.length - 1];
				
				String generated_filename = MainActivity.session.get("id") + "_" + now.getTime() + "_" + String.valueOf(i) + "." + extension;
				
				// Opens a fresh adapter for each image after closing the previous one, and the
				// finally block closes the last.
				if (dbr != null) dbr.close();
				dbr = new RelevosDbAdapter(context);
				dbr.open();
				dbr.updateFilename(src, generated_filename);
				
				images_generated.add(generated_filename);

				i++;

			}

		} catch (Exception e) {
			// Any failure stops the loop. Filenames already updated keep their new values.
			this.error = e.getMessage();
			responseString = this.error;
		} finally {
			if (dbr != null) dbr.close();
		}

		return responseString;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingText.setText("Cargando...");
	}


	@Override
	protected void onPostExecute(String result) {
		
		loadingField.setVisibility(View.GONE);
		
		// An exception whose message is null or empty leaves no text to show here, so flow falls
		// through to the image list.
		if (error != null && !error.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
			
			builder.setMessage(error);
			builder.show();
			return;
		}
		
		// Nothing is shown when no images were found; the loading field is already hidden at that
		// point.
		if (images_originals.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setTitle("¿Qué imagen desea transmitir?");
			builder.setItems(images_originals.toArray(new String[0]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {	
					activity.finish();
				}
			});

			builder.show(); 
		}

	}


	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		loadingField.setVisibility(View.GONE);
		errorField.setVisibility(View.VISIBLE);
		errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}

	
	/**
	 * Fills images_originals in cursor order, keeping only non-empty src values. Exceptions reach
	 * doInBackground after the finally block closes the cursor and the adapter.
	 */
	private void setImagesArray() throws Exception {
		
		ImagesDbAdapter dba = new ImagesDbAdapter(context);
		
		Cursor cur = null;
		
		try {
			dba.open();		
			
			cur = dba.fetchAllNotUploaded();
			
			if (cur.moveToFirst()) {
				 
				int srcColumn = cur.getColumnIndex("src");
			
			    do {
			       if (!cur.getString(srcColumn).equals("")) {
			    	   images_originals.add(cur.getString(srcColumn));
			       }
			    } while (cur.moveToNext());	   
				
			}
			
		} catch (Exception e) {
			throw e;
		} finally { 
			cur.close();
			dba.close(); 
		}
		
	}

}
