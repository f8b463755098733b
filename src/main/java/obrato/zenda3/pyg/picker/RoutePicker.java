/*
 * Reads the locally stored routes on a background thread and shows them in a selection dialog.
 * Choosing a route stores its id in the session and starts a SyncGeneral for that route, using the
 * user's role and id taken from the session. The names and ids arrays are filled in cursor order,
 * so a dialog position indexes both of them.
 */
package obrato.zenda3.pyg.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.pyg.database.RoutesDbAdapter;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.sync.SyncGeneral;

public class RoutePicker extends AsyncTask<String, String, String> {

    public String[] names;
    public int[] ids;
    public String responseString = null;
    private Context context;
    /**
     * Counts the rows copied from the cursor; onPostExecute treats 0 as "no routes".
     */
    int i = 0;

    public RoutePicker(Context c) {
        this.context = c;
    }

    /**
     * Arrays are sized from the cursor count before iterating, so each row fills exactly one slot
     * at index i.
     */
    protected String doInBackground(String... uri) {
        RoutesDbAdapter dba = new RoutesDbAdapter(context);
        dba.open();
        Cursor cur = dba.fetchAll();
        names = new String[cur.getCount()];
        ids = new int[cur.getCount()];
        if (cur.moveToFirst()) {
            // Column indexes are looked up once, outside the loop, and reused for every row.
            int nameCol = cur.getColumnIndex("nombre");
            int idCol = cur.getColumnIndex("_id");
            do {
                names[i] = cur.getString(nameCol);
                ids[i] = cur.getInt(idCol);
                i++;
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        dba.close();
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        // Zero covers both an empty table and a cursor whose moveToFirst failed.
        if(i==0){
            Toast.makeText(context, ("No hay rutas disponibles"), Toast.LENGTH_LONG).show();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Selección de Ruta");
            builder.setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int position) {
                    MainActivity.session.set("route_id", String.valueOf(ids[position]));
                    // Integer.valueOf throws if the session "rol_id" or "id" is missing or not
                    // numeric.
                    SyncGeneral mSyncGeneral = new SyncGeneral(context, ids[position], Integer.valueOf(MainActivity.session.get("rol_id")), Integer.valueOf(MainActivity.session.get("id")));
                    mSyncGeneral.execute();
                }
            });
            builder.show();
        }
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
    }
}
