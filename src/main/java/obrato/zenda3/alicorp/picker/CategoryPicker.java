/*
 * Loads the categories of one form for one point of sale off the UI thread and lets the user pick
 * one. onPreExecute shows a spinner, doInBackground fills category_names through loadCategories,
 * and onPostExecute clears the session category and then shows either a toast or a list. Tapping
 * an item stores the chosen name in MainActivity.session and opens FormActivity. Entries whose
 * relevo_id is above zero carry a "[X] " prefix, which is stripped before the name is stored.
 */
package obrato.zenda3.alicorp.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.FormDbAdapter;
import obrato.zenda3.alicorp.main.FormActivity;
import obrato.zenda3.alicorp.main.MainActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CategoryPicker implementa un selector de categorías de formularios.
  */
public class CategoryPicker extends AsyncTask<String, String, String> {

    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog ad;
    public String responseString = null;
    public String form_id = null;
    public String pdv_id = null;
    public String error = null;
    private String category_names[];
    private FormDbAdapter dba;
    ProgressDialog dialog;
    
    // Constructor
    public CategoryPicker(Context c, int formulario_id, int punto_venta_id){            
        // Ids are stored as strings and passed unchanged to fetchCategoriesByFormularioIdAndPdvId.
        this.context = c;
        this.form_id = String.valueOf(formulario_id);
        this.pdv_id = String.valueOf(punto_venta_id);
        dba = new FormDbAdapter(this.context);
    }
    
    @Override
    protected String doInBackground(String... uri) {
        
        // Cargar categorías desde la base de datos
        try {
            // A failure is reported only through error, which onPostExecute checks before it
            // touches category_names.
            loadCategories();    
        } catch (Exception e) {
            e.printStackTrace();
            error = "Error al cargar categorías";
        }
        
        return responseString;
    }
    
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        
        // Cargar diálogo
        dialog = ProgressDialog.show(context, "Cargando", "Cargando categorías...", true);
    }
    
    @Override
    protected void onPostExecute(String result) {
        // Quitar categoría de los atributos de sesión
        MainActivity.session.set("category", null);
        
        dialog.dismiss();
        
        // The session category is cleared before this branch, so a failure, an empty list or a
        // dismissed list all leave it null.
        if(error != null){
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }else if(category_names.length == 0){
            Toast.makeText(context, "No hay categorías disponibles", Toast.LENGTH_LONG).show();
        }else{
            // Construir diálogo
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Seleccione una Categoría");
            // A tap stores the item text with every "[X] " removed, so "[X] Precios" becomes
            // "Precios".
            builder.setItems(category_names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    
                    // Añadir categoría seleccionada a atributos de sesión
                    MainActivity.session.set("category", category_names[position].replace("[X] ", ""));                                
                    
                    // Si no estamos ya en FormActivity, entonces ir al formulario
                    if(context.getClass() != FormActivity.class){
                        // The check compares exact classes, so when the pick happens inside
                        // FormActivity the current screen stays and only the session value
                        // changes.
                        context.startActivity(new Intent(context, FormActivity.class));
                    }
                    
                }
            });
            
            // Mostrar diálogo
            builder.show();
        }
               
    }
    // Actualiza progreso
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
    
    @Override
    protected void onCancelled(){
        // Dismisses whichever dialogs exist, since either field may still be null.
        if(ad != null){
            ad.dismiss();
        }
        if(dialog != null){
            dialog.dismiss();
        }
    }
    
    private void loadCategories() throws Exception{
        int i=0;
        
        try {
            dba.open();
            Cursor cur = dba.fetchCategoriesByFormularioIdAndPdvId (form_id, pdv_id);  
            // The array length equals the row count, so each row fills one slot in cursor order.
            category_names = new String[cur.getCount()];
            
            if (cur.moveToFirst()) {
                int name = cur.getColumnIndex("category");
                int relevo_id = cur.getColumnIndex("relevo_id");
                
                do {    
                    // A relevo_id above 0 adds the "[X] " marker. Example: category "Precios" with
                    // relevo_id 3 becomes "[X] Precios".
                    category_names[i] = (cur.getInt(relevo_id)>0?"[X] ":"") + cur.getString(name);                
                    
                    i++;
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            // The error is logged under the package name and rethrown to doInBackground, and
            // finally closes the adapter either way.
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {            
            dba.close();
        }
                
    }
}
