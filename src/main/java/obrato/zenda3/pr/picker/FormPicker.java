/*
 * Background task that loads the forms for one point of sale and shows them in a list.
 * doInBackground fills the parallel arrays names and ids and counts the rows in i, while a
 * progress dialog is shown. When a form is chosen, its id is stored as "form_id" in the session
 * and a CategoryPicker is started for that form and the session's "node_id". That picker then
 * leads on to FormActivity.
 */
package obrato.zenda3.pr.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.pr.database.FormDbAdapter;
import obrato.zenda3.pr.main.MainActivity;

public class FormPicker extends AsyncTask<String, String, String> { 
	public String responseString = null;
	public String pdv_id = null;
	public String[] names;
	public int[] ids;
	ProgressDialog dialog;
	/**
	 * Counts the rows copied; onPostExecute treats 0 as an empty result. It starts at 0 because an
	 * AsyncTask instance can run only once.
	 */
	int i = 0;
	
	private Context context;
	
	public FormPicker(Context c, int pdv_id) {
		this.context = c;
		this.pdv_id = String.valueOf(pdv_id);
	}
	
	@Override
	protected String doInBackground(String... params) {
		FormDbAdapter dba = new FormDbAdapter(context);
		dba.open();
		Cursor cur = dba.fetchByPdvId(pdv_id);
		// names[k] and ids[k] come from the same cursor row, so a list position picks the matching
		// id.
		names = new String[cur.getCount()];
		ids = new int[cur.getCount()];
					
        if (cur.moveToFirst())
        {
        	int nameCol = cur.getColumnIndex("form");
        	int idCol = cur.getColumnIndex("form_id");
        	int relevosCol = cur.getColumnIndex("relevos");
			
        	do
        	{
        		// A form with relevos above 0 is shown with an "[X] " prefix; only the label
        		// changes, not the stored id.
        		if (cur.getInt(relevosCol) > 0) {
        			names[i] = "[X] "+cur.getString(nameCol);
        		} else {
        			names[i] = cur.getString(nameCol);
        		}
        		ids[i] = cur.getInt(idCol);
                i++;
            } while (cur.moveToNext());
        }
		dba.close();
		
		return responseString;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.dialog = ProgressDialog.show(context, "Cargando", "Cargando formularios...", true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		this.dialog.dismiss();
		
		if (i == 0) {
			Toast.makeText(context, "No hay formularios disponibles", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Seleccione un Formulario");
			builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					// The form id is saved as a string. The next step parses the session "node_id"
					// with Integer.valueOf, so it must already hold an integer string, which
					// PdvPicker sets when a point is chosen.
					MainActivity.session.set("form_id", String.valueOf(ids[position]));
					
					//Carga las categorías
					new CategoryPicker(context, ids[position], Integer.valueOf(MainActivity.session.get("node_id"))).execute((String) null);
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
		// Closes the progress dialog that onPreExecute opened.
		dialog.dismiss();
	}
}
