/*
 * Reads all stored routes in the background and lets the user pick one from a dialog.
 * doInBackground copies each cursor row's nombre and _id into the parallel arrays names and ids,
 * and counts the rows in count. onPostExecute uses count alone to choose between a "no routes"
 * toast and the dialog. Picking a route saves its id as route_id in the session and starts
 * SyncGeneral with that route and the session's rol_id and id, both parsed as integers.
 */
package obrato.zenda3.alicorp.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.RoutesDbAdapter;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.sync.SyncGeneral;

public class RoutePicker extends AsyncTask<String, String, String>{

    public String responseString = null; 

    private Context context;
    
    public String[] names;
    public int[] ids;
    /**
     * Number of rows copied; it stays 0 for an empty cursor, which is what onPostExecute checks.
     */
    int count = 0;
    
    public RoutePicker(Context c){
            context = c;
    }

    @Override
    protected String doInBackground(String... uri) {    

            RoutesDbAdapter dba = new RoutesDbAdapter(context);
            dba.open();
            Cursor cur = dba.fetchAll();
            // Both arrays are sized from the row count, so every index the loop writes exists.
            names = new String[cur.getCount()];
            ids = new int[cur.getCount()];
            if (cur.moveToFirst())
            {       
                // Column indexes are looked up once, outside the loop, and reused for every row.
                int number = cur.getColumnIndex("nombre");
                int number_id = cur.getColumnIndex("_id");
                do {
                    names[count] = cur.getString(number);
                    ids[count] = cur.getInt(number_id);
                    ++count;
                } while (cur.moveToNext()); 
            }
            
            if (cur != null && !cur.isClosed()) {
                    cur.close();
            }
            dba.close();

           // responseString is never assigned in this class, so the result is null and
           // onPostExecute ignores it.
           return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(String result) {
            if (count==0){
            	Toast.makeText(context, "No hay rutas disponibles", Toast.LENGTH_LONG).show();
            	return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Selección de Ruta");
            builder.setItems(names, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface arg0, int position) {
                    MainActivity.session.set("route_id", String.valueOf(ids[position]));
                    // Integer.valueOf throws NumberFormatException when rol_id or id is missing
                    // from the session or is not numeric.
                    new SyncGeneral(context, ids[position], Integer.valueOf(MainActivity.session.get("rol_id")), Integer.valueOf(MainActivity.session.get("id"))).execute();
               }
            });
            builder.show();
            return;
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
    }
    
    @Override
    protected void onCancelled() {
    }

}
