/*
 * Loads the category names for one form and one point of sale on a background thread, behind a
 * progress dialog, then shows them as a pick list. A category whose row has a positive relevo_id
 * is prefixed with "[X] ". Choosing one stores the name without that prefix in the shared session
 * under "category", and opens FormActivity unless the context already is one. The session's
 * category entry is cleared when loading ends, before the list appears.
 */
package obrato.zenda3.pyg.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.pyg.database.FormDbAdapter;
import obrato.zenda3.pyg.main.FormActivity;
import obrato.zenda3.pyg.main.MainActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryPicker extends AsyncTask<String, String, String> {

    ProgressDialog dialog;

    private String[] category_names;
    
    private FormDbAdapter dba;

    public String responseString = null;
    public String form_id = null;
    public String pdv_id = null;
    public String error = null;

    private Context context;
    private AlertDialog ad;
    private AlertDialog.Builder builder; 


    /**
     * Both ids are kept as strings because the adapter query is called with these string fields.
     */
    public CategoryPicker(Context c, int form_id, int pdv_id) {
    	context = c;
    	this.form_id = String.valueOf(form_id);
    	this.pdv_id = String.valueOf(pdv_id);
    	
    	dba = new FormDbAdapter(context);
    }


    /**
     * The return value does not report failure. A load exception sets error instead, and
     * onPostExecute checks that.
     */
    @Override
    protected String doInBackground(String... uri) {

        try {
        	loadCategories();
        } catch (Exception e) {
        	e.printStackTrace();
        	error = "Error al cargar categorías";
        }

        return responseString;
    }


    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	dialog = ProgressDialog.show(context, "Cargando", "Cargando categorías...", true);
    }


    @Override
    protected void onPostExecute(String result) {
    	
    	// Cleared before either branch, so no old category survives a failed load or a dialog
    	// closed without a choice.
    	MainActivity.session.set("category", null);
    	dialog.dismiss();
    	    	
    	if (error != null) { 
			
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			
		} else {
			
			if (category_names.length == 0) {
				Toast.makeText(context, "No hay categorías disponibles", Toast.LENGTH_LONG).show();
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        
	        builder.setTitle("Seleccione una Categoría");
	        builder.setItems(category_names, new DialogInterface.OnClickListener() {
	            
	    		@Override
	            public void onClick(DialogInterface arg0, int position) {
	        		
	        		// Strips the marker so the stored name is the plain category; for example,
	        		// "[X] Snacks" is stored as "Snacks".
	        		MainActivity.session.set("category", category_names[position].replace("[X] ", ""));
	        		
	    			// Compares exact classes, so a subclass of FormActivity would still start a
	    			// new FormActivity.
	    			if (context.getClass() != FormActivity.class) {
	    				// return to formulary
	    				context.startActivity(new Intent(context, FormActivity.class));
	    			}
	    		}
	    		
	        });
	        
	        builder.show();
		}

    }


    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Dismisses whichever dialogs exist. The null checks cover cancelling before onPreExecute has
     * shown the progress dialog.
     */
    @Override
    protected void onCancelled() {
    	
    	if (ad != null) {
    		ad.dismiss();
    	}
    	
    	if (dialog != null) {
    		dialog.dismiss();    		
    	}
    }

    
	/**
	 * Sizes the array from the cursor count, so each row fills one slot in query order. Exceptions
	 * are logged and rethrown to doInBackground, and the finally block closes the adapter either
	 * way.
	 */
	private void loadCategories() throws Exception {
		try {

			int position = 0;

			dba.open();		
			Cursor cur = dba.fetchCategoriesByFormularioIdAndPdvId(form_id, pdv_id);
			
			category_names = new String[cur.getCount()];

			if (cur.moveToFirst()) {

				int nameCol = cur.getColumnIndex("category");
				int relevoCol = cur.getColumnIndex("relevo_id");

				do {

					category_names[position] = (cur.getInt(relevoCol) > 0 ? "[X] " : "") + cur.getString(nameCol);
					position++;

				} while (cur.moveToNext());

			}

		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally { dba.close(); }
	}

}
