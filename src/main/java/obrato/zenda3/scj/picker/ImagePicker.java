/*
 * Renames every not-yet-uploaded image recorded in the local database, then lets the user pick
 * one. The constructor looks up the loading and error views on the calling Activity and shows the
 * loading area, so it must be built with an Activity whose layout has those views. doInBackground
 * collects source paths through setImagesArray, builds a new file name for each and writes it to
 * the relevos table. onPostExecute hides the loading area and shows either the error or the list
 * of original paths, where any choice closes the activity.
 */
package obrato.zenda3.scj.picker;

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

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.FormDbAdapter;
import obrato.zenda3.scj.database.ImagesDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.database.RelevosDbAdapter;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.model.Pdv;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImagePicker extends AsyncTask<String, String, String> {

	 /** LAYOUT */
    private LinearLayout errorField;
    private LinearLayout loadingField;
    private TextView loadingText;
    private TextView errorText;
    public String responseString = null;
    public String error = null;
    private Context context;
    private Activity activity;
    public int[] pdv_ids;
    private Pdv pdv_pending;
    public String[] pdv_names;
    public int[] pdv_checkins;
    private ArrayList<Pdv> pdvs;
    private PDVDbAdapter dba;
    private FormDbAdapter dbf;
    

    /**
     * Source paths read by setImagesArray, in cursor order; they also become the items of the
     * final dialog.
     */
    private ArrayList<String> images_originals;
    /**
     * Generated names, in the same order as images_originals.
     */
    private ArrayList<String> images_generated;

    
    public ImagePicker(Context c)
    {
         super();
         context = c;
         // The cast fails if the context is not an Activity.
         activity = (Activity)c;
         loadingField = (LinearLayout)activity.findViewById(R.id.loadingField);
         loadingField.setVisibility(View.VISIBLE);
         loadingText = (TextView)activity.findViewById(R.id.loadingText);
         errorText = (TextView)activity.findViewById(R.id.errorText);
         errorField = (LinearLayout)activity.findViewById(R.id.errorField);
         images_originals = new ArrayList<String>();
	     images_generated = new ArrayList<String>();
    }


    @Override
    protected String doInBackground(String... uri) {
        RelevosDbAdapter dbr = null;
        try {
			setImagesArray();
        	// One timestamp is taken for the whole batch, so the counter i is what keeps the names
        	// apart.
        	Date date = new Date();
        	String filename = "";
	        int i = 1;
			for(String filepath: images_originals) {
				Log.i("PROCESS IMAGES", "Procesando imagen \"" + filepath + "\"");
				// Progress text is published, but onProgressUpdate only calls super, so
				// loadingText keeps showing "Cargando...".
				this.publishProgress("Procesando imagen \"" + filepath + "\"");
				
				String[] filenameArray = new File(filepath).getName().split("\\.");
				// The extension is the text after the last dot; a name without any dot yields the
				// whole name.
				String ext = filenameArray[filenameArray.length - 1];			
				// For example, session id "7", time 1000 and "a.jpg" as the first image give
				// "7_1000_1.jpg".
				filename = MainActivity.session.get("id") + "_" + date.getTime() + "_" + String.valueOf(i) + "." + ext;
				if (dbr != null) dbr.close();
				// A fresh adapter is opened for each image after the previous one is closed; the
				// finally block closes the last one.
				dbr = new RelevosDbAdapter(context);
				dbr.open();
				// Finds records by their original path and stores the new name.
				dbr.updateFilename(filepath, filename);
				images_generated.add(filename);				
				i++;
	        }        
			return responseString;
		} catch (Exception e) {
			// The message is kept in error. If the exception has no message, error stays null and
			// onPostExecute falls through to the list branch.
			error = e.getMessage();
			return error;
		}finally {
			if (dbr != null) {
				dbr.close();
			}
		}
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Cargando...");
    }

    @Override
    protected void onPostExecute(String result) {
    	this.loadingField.setVisibility(View.GONE);
        if (error != null && !error.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getString(R.string.msg_ok_btn),null);
            builder.setMessage(this.error);
            builder.show();
        } else if(images_originals.size() > 0) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	builder.setTitle("¿Qué imagen desea transmitir?");
            // The items are the original paths, not the generated names, and any selection just
            // finishes the activity.
            builder.setItems(images_originals.toArray(new String[images_originals.size()]), new DialogInterface.OnClickListener() {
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
    	this.loadingField.setVisibility(View.GONE);
    	// Replaces the loading area with the fixed retry message.
    	this.errorField.setVisibility(View.VISIBLE);
		this.errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }

	private void setImagesArray() throws Exception { 
		ImagesDbAdapter dba = new ImagesDbAdapter(context);
		Cursor cur = null;
		try
		{
			dba.open();
			cur = dba.fetchAllNotUploaded();
			if (cur.moveToFirst()) {
				int srcColumn = cur.getColumnIndex("src");
				do {
					if (!cur.getString(srcColumn).equals(""))
					{
			            images_originals.add(cur.getString(srcColumn));
					}
				} while (cur.moveToNext());
			}
		}catch (Exception ex) {
            throw ex;
		} finally
		{
			// cur stays null if opening or the query threw, so it is checked before closing.
			if (cur != null) {
				cur.close();
			}
			dba.close();
		}
	}

}
