/*
 * Reads all routes from the local routes table in the background and shows them in a selection
 * dialog. Choosing one stores its id as route_id in the session and starts SyncGeneral for that
 * route, using the session's rol_id and user id. names and ids are filled together by index, so a
 * dialog position maps straight to an id.
 */
package obrato.zenda3.scj.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.scj.database.RoutesDbAdapter;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.sync.SyncGeneral;

public class RoutePicker extends AsyncTask<String, String, String> {

	private Context context = null;

	public String[] names;
	public int[] ids;
	public String responseString = null;
	/**
	 * Counts the rows copied from the cursor. onPostExecute uses this count, not the array length,
	 * to decide whether any route exists.
	 */
	int i = 0;

	public RoutePicker(Context c) {
		context = c;
	}

	protected String doInBackground(String... uri) {
		

		RoutesDbAdapter dba = new RoutesDbAdapter(this.context);
		dba.open();
		Cursor cur = dba.fetchAll();

		names = new String[cur.getCount()];
		ids = new int[cur.getCount()];
		// moveToFirst returns false on an empty cursor, which leaves both arrays at zero length
		// and i at 0.
		if (cur.moveToFirst()) {
		    int nameCol = cur.getColumnIndex("nombre");
		    int idCol = cur.getColumnIndex("_id");

		    do {
		        names[i] = cur.getString(nameCol);
		        ids[i] = cur.getInt(idCol);
		        ++i;
		    } while (cur.moveToNext());
		}

		if (cur != null && !cur.isClosed()) {
		    cur.close();
		}

		dba.close();
				
		return responseString;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void onPostExecute(String result) {

		if (this.i == 0) {
			Toast.makeText(this.context, "No hay rutas disponibles", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setTitle("Selección de Ruta");
			builder.setItems(this.names, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface arg0, int position) {
					MainActivity.session.set("route_id", String.valueOf(ids[position]));

					// The session's rol_id and id must hold integer strings, or Integer.valueOf
					// throws here on the UI thread.
					SyncGeneral mSyncGeneral = new SyncGeneral(context, ids[position],
							Integer.valueOf(MainActivity.session.get("rol_id")),
							Integer.valueOf(MainActivity.session.get("id")));
				    mSyncGeneral.execute();
			    }
			});
			builder.show();
		}

	}

	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
	
	protected void onCancelled() {
		
	}

}
