/*
 * Reads the forms for one point of sale on a background thread and offers them in a pick list. A
 * form whose relevos count is positive is marked with "[X] ". names and ids are parallel arrays
 * filled in the same order, so a list position maps to its form id. Picking one stores form_id in
 * the session and chains to CategoryPicker with that form and the session's node_id.
 */
package obrato.zenda3.pyg.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.pyg.database.FormDbAdapter;
import obrato.zenda3.pyg.main.MainActivity;

public class FormPicker extends AsyncTask<String, String, String> {

    ProgressDialog dialog;
        
    public String responseString = null;
    public String pdv_id = null;

    public int[] ids;
    public String[] names;
    /**
     * Counts the rows filled by doInBackground; onPostExecute treats 0 as no forms available. It
     * is never reset, which suits AsyncTask because an instance can be executed only once.
     */
    int i = 0;

    private Context context;    


    public FormPicker(Context c, int pdv_id) {
    	context = c;
    	this.pdv_id = String.valueOf(pdv_id);
    }


    @Override
    protected String doInBackground(String... uri) {

		FormDbAdapter dba = new FormDbAdapter(context);

		dba.open();
		Cursor cur = dba.fetchByPdvId(pdv_id);

		// Both arrays are sized to the cursor count before filling, which keeps their indexes
		// aligned.
		names = new String[cur.getCount()];
		ids = new int[cur.getCount()];

		if (cur.moveToFirst()) {

			int nameCol = cur.getColumnIndex("form");
			int idCol = cur.getColumnIndex("form_id");
			int relevosCol = cur.getColumnIndex("relevos");

			do {
				if (cur.getInt(relevosCol) > 0) {
					names[i] = "[X] " + cur.getString(nameCol);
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
    	dialog = ProgressDialog.show(context, "Cargando", "Cargando formularios...", true);
    }


    @Override
    protected void onPostExecute(String result) {    		
    	dialog.dismiss();
		
		if (i == 0) {
			Toast.makeText(context, "No hay formularios disponibles", Toast.LENGTH_LONG).show();
			return;
		}
			
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Seleccione un Formulario");
		builder.setItems(names, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int position) {
					
					MainActivity.session.set("form_id", String.valueOf(ids[position]));

					// Parses node_id from the session with Integer.valueOf, which throws if the
					// value is null or not numeric.
					new CategoryPicker(context, ids[position], Integer.valueOf(MainActivity.session.get("node_id"))).execute((String) null);
				}
		});

		builder.show();
	
    }


    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
    	dialog.dismiss();
    }

}
