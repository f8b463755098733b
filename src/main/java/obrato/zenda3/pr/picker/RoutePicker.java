/*
 * Background task that loads all routes and lets the user pick one. doInBackground copies names
 * and ids into parallel arrays and counts the rows in i. onPostExecute shows a toast when nothing
 * was found, and a list dialog otherwise. Choosing a route stores "route_id" in the session and
 * starts SyncGeneral with that route plus the session's "rol_id" and "id". No progress dialog is
 * shown during the query.
 */
package obrato.zenda3.pr.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.pr.database.RoutesDbAdapter;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.sync.SyncGeneral;

public class RoutePicker extends AsyncTask<String, String, String> { 
	public String responseString 	= null;
	public String[] names;
	public int[] ids;
	/**
	 * Counts the rows copied; onPostExecute uses 0 to mean there are no routes.
	 */
	int i = 0;
	private Context context;
	
	public RoutePicker(Context c) {
		this.context 	= c;
	}
	
	@Override
	protected String doInBackground(String... params) {
		RoutesDbAdapter dba = new RoutesDbAdapter(context);
		dba.open();
		Cursor cur = dba.fetchAll();
		// names[k] and ids[k] are filled from the same row, so a list position maps to its route
		// id.
		names = new String[cur.getCount()];
		ids = new int[cur.getCount()];
					
        if (cur.moveToFirst())
        {
        	int nameCol = cur.getColumnIndex("nombre");
        	int idCol = cur.getColumnIndex("_id");			
        	do
        	{
    			names[i] = cur.getString(nameCol);
        		ids[i] = cur.getInt(idCol);
                i++;
            } while (cur.moveToNext());
        }

        //Cierre de conexiones
        if (cur != null && !cur.isClosed()) {
        	cur.close();
        }
		// The adapter is closed only after the cursor, since the cursor reads through it.
		dba.close();
		return responseString;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (i == 0) {
			Toast.makeText(context, "No hay rutas disponibles", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Selección de Ruta");
				builder.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// The route id is stored first, and PdvPicker later reads it for check-in.
						// "rol_id" and "id" are parsed with Integer.valueOf, so both must already
						// be integer strings in the session, or the click throws.
						MainActivity.session.set("route_id", String.valueOf(ids[position]));
						new SyncGeneral(context, ids[position], Integer.valueOf(MainActivity.session.get("rol_id")), Integer.valueOf(MainActivity.session.get("id"))).execute(new String[] {});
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
	 * There is nothing to undo on cancel, because this task shows no dialog while loading.
	 */
	@Override
	protected void onCancelled() {
	}
}
