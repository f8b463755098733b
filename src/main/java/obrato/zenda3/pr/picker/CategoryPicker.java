/*
 * Background task that loads the categories of one form for one point of sale and lets the user
 * pick one. While the query runs, a progress dialog is shown. onPostExecute then shows either an
 * error toast, a "none available" toast or a list dialog. Picking an item stores the category name
 * in MainActivity.session and opens FormActivity, unless the picker was started from FormActivity
 * itself. FormPicker starts this task after a form is chosen.
 */
package obrato.zenda3.pr.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.pr.database.FormDbAdapter;
import obrato.zenda3.pr.main.FormActivity;
import obrato.zenda3.pr.main.MainActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryPicker extends AsyncTask<String, String, String> { 
	public String 		responseString 	= null;
	public String 		form_id 		= null;
	public String 		pdv_id 			= null;
	public String 		error 			= null;
	ProgressDialog 		dialog;
	private String[] 	category_names;
	private AlertDialog ad;
	private AlertDialog.Builder builder;
	private Context 	context;
	private FormDbAdapter dba;
	
	/**
	 * Both ids are kept as strings because the adapter query takes string arguments.
	 */
	public CategoryPicker(Context c, int form_id, int pdv_id) {
		this.context 	= c;
		this.form_id 	= String.valueOf(form_id);
		this.pdv_id 	= String.valueOf(pdv_id);
		this.dba 		= new FormDbAdapter(context);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			loadCategories();
		} catch (Exception e) {
			e.printStackTrace();
			error = "Error al cargar categorías";
		}
		// onPostExecute ignores this value; the outcome is carried by the error and category_names
		// fields.
		return responseString;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.dialog = ProgressDialog.show(context, "Cargando", "Cargando categorías...", true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The old category is cleared before anything else, so after an error or an empty list no
		// earlier selection is left in the session.
		MainActivity.session.set("category", null);
		this.dialog.dismiss();
		if (error != null) {
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		} else {		
			// If loading threw before category_names was allocated, error is set and this branch
			// is not reached.
			if (!(category_names.length == 0)){
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Seleccione una Categoría");
				builder.setItems(category_names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// Removes the "[X] " marker added in loadCategories, so the session holds
						// the plain name; for example "[X] Limpieza" becomes "Limpieza".
						MainActivity.session.set("category", category_names[position].replace("[X] ", ""));
						// Compares the exact runtime class: when the picker was started from
						// FormActivity, no new FormActivity is started.
						if (context.getClass() != FormActivity.class) {
		                	context.startActivity(new Intent(context, FormActivity.class));
						}
					}
				});
				builder.show();
			} else {
				Toast.makeText(context, "No hay categorías disponibles", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		if (this.ad != null) {
			ad.dismiss();
		}
		// Closes the progress dialog if the task is cancelled after onPreExecute showed it.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	private void loadCategories() throws Exception {
		try {
			dba.open();
			Cursor cur 		= dba.fetchCategoriesByFormularioIdAndPdvId(form_id, pdv_id);
			// The array is sized to the row count, so the loop fills each slot from index 0 up to
			// count minus 1.
			category_names 	= new String[cur.getCount()];
						
			int i = 0;
			if (cur.moveToFirst()) {
				int nameCol 	= cur.getColumnIndex("category");
				int relevoCol 	= cur.getColumnIndex("relevo_id");
				do {
					// Rows whose relevo_id is above 0 get a "[X] " prefix; for example relevo_id 5
					// with category "Bebidas" gives "[X] Bebidas", and relevo_id 0 gives just
					// "Bebidas".
					category_names[i] = (cur.getInt(relevoCol) > 0 ? "[X] " : "")+cur.getString(nameCol);
					i++;
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			Logger.getLogger(this.context.getPackageName()).log(Level.SEVERE, null, e);
			// The exception is rethrown so that doInBackground sets the error message; the finally
			// block still closes the adapter.
			throw e;
		} finally {
			dba.close();
		}
	}
}
