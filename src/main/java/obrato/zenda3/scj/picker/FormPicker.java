/*
 * Loads the forms for one point of sale in the background and shows them as a pick list. Choosing
 * a form records its id in the session and chains into a CategoryPicker for that form. names and
 * ids are filled in parallel, so a list position maps to the same index in both arrays.
 */
package obrato.zenda3.scj.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.scj.database.FormDbAdapter;
import obrato.zenda3.scj.main.MainActivity;

public class FormPicker extends AsyncTask<String, String, String> {

    ProgressDialog dialog;
    public int[] ids;
    public String[] names;
    public String responseString = null;
    public String pdv_id = null;
    private Context context;
    /**
     * Counts the rows read in doInBackground; onPostExecute treats zero as no forms available.
     */
    int i = 0;

    public FormPicker(Context c, int pdv_id) {
        super();
        context = c;
        this.pdv_id = String.valueOf(pdv_id);

    }

    @Override
    protected String doInBackground(String... uri) {
        FormDbAdapter dba = new FormDbAdapter(context);
        dba.open();
        Cursor cur = dba.fetchByPdvId(this.pdv_id);
        names = new String[cur.getCount()];
        ids = new int[cur.getCount()];
        if (cur.moveToFirst()) {
            int nameCol = cur.getColumnIndex("form");
            int idCol = cur.getColumnIndex("form_id");
            int relevosCol = cur.getColumnIndex("relevos");
            do {
                // add the form name, marked when it already has relevos
                if (cur.getInt(relevosCol) > 0) {
                    names[i] = "[X] " + cur.getString(nameCol);
                } else {
                    names[i] = cur.getString(nameCol);
                }
                // Uses the same index i as names, which keeps the pair aligned for the click
                // handler.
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
        dialog = ProgressDialog.show(this.context, "Cargando",
                "Cargando formularios...", true);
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
                    MainActivity.session.set("form_id", String.valueOf(FormPicker.this.ids[position]));
                    // node_id must already be in the session as an integer string, or
                    // Integer.valueOf throws. For example, choosing "[X] Form A" with id 5 stores
                    // form_id "5" and loads the categories for form 5.
                    new CategoryPicker(FormPicker.this.context, FormPicker.this.ids[position], Integer.valueOf(MainActivity.session.get("node_id"))).execute((String) null);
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
        // Closes the progress dialog opened in onPreExecute.
        dialog.dismiss();
    }
}
