/*
 * Loads the category names for one form and point of sale in the background and shows them as a
 * pick list. onPreExecute shows a progress dialog and doInBackground fills category_names through
 * loadCategories. onPostExecute then dismisses the dialog and reports an error, reports an empty
 * list, or shows the choices. Picking a category stores it in the shared session under "category"
 * and opens FormActivity unless the caller already is one.
 */
package obrato.zenda3.scj.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.scj.database.FormDbAdapter;
import obrato.zenda3.scj.main.FormActivity;
import obrato.zenda3.scj.main.MainActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryPicker extends AsyncTask<String, String, String> {

    ProgressDialog dialog;
    private AlertDialog ad;
    private AlertDialog.Builder builder;
    public String responseString = null;
    public String form_id = null;
    public String pdv_id = null;
    /**
     * Set only when loading fails. onPostExecute checks it before touching category_names, which
     * stays null if the query threw before the array was created.
     */
    public String error = null;
    private String[] category_names;
    private Context context;
    private FormDbAdapter dba;

    public CategoryPicker(Context c, int form_id, int pdv_id){
        super();
        context = c;
        this.form_id = String.valueOf(form_id);
        this.pdv_id = String.valueOf(pdv_id);
        dba = new FormDbAdapter(context);
    }


    @Override
    protected String doInBackground(String... uri) {
        try {
            loadCategories();
        } catch (Exception ex) {
            ex.printStackTrace();
            error = "Error al cargar categorías";
        }
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(this.context, "Cargando",
                "Cargando categorías...", true);
    }

    @Override
    protected void onPostExecute(String result) {
        // The previous choice is cleared first, so a failed load or a dismissed list leaves no
        // category selected.
        MainActivity.session.set("category", null);
        this.dialog.dismiss();
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        } else if (this.category_names.length == 0) {
            Toast.makeText(context, "No hay categorías disponibles", Toast.LENGTH_LONG).show();
        } else {
            builder = new AlertDialog.Builder(context);
            builder.setTitle("Seleccione una Categoría");
            builder.setItems(category_names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    // Strips the marker added in loadCategories, so "[X] Cat A" is stored as "Cat
                    // A".
                    MainActivity.session.set("category", CategoryPicker.this.category_names[position].replace("[X] ", ""));
                    // Compares the exact runtime class. When the caller is already a FormActivity,
                    // only the session value changes.
                    if (CategoryPicker.this.context.getClass() != FormActivity.class) {
                        Context context = CategoryPicker.this.context;
                        context.startActivity(new Intent(CategoryPicker.this.context, FormActivity.class));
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

    @Override
    protected void onCancelled() {
        if (this.ad != null) {
            this.ad.dismiss();
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    private void loadCategories() throws Exception {

        try {
            dba.open();
            Cursor cur = dba.fetchCategoriesByFormularioIdAndPdvId(this.form_id, this.pdv_id);
            // The array is sized from the row count, so each row fills one slot in cursor order.
            category_names = new String[cur.getCount()];

            if (cur.moveToFirst()) {
                int i = 0;
                int nameCol = cur.getColumnIndex("category");
                int relevoCol = cur.getColumnIndex("relevo_id");
                do {
                    // Rows whose relevo_id is above zero get the "[X] " prefix. For example,
                    // relevo_id 4 with category "Cat A" gives "[X] Cat A".
                    category_names[i] = (cur.getInt(relevoCol) > 0 ? "[X] " : "") + cur.getString(nameCol);
                    i++;
                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            Logger.getLogger(this.context.getPackageName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            // The adapter is closed on both success and failure. The rethrown exception is turned
            // into the error message by doInBackground.
            dba.close();
        }
    }
}
