/*
 * Loads the forms linked to one point of sale in the background and shows them as a list. Choosing
 * one saves form_id in MainActivity.session and chains into a CategoryPicker for that form. names
 * and ids are parallel arrays filled from the same cursor rows, and the counter i tells
 * onPostExecute whether any row was read.
 */
package obrato.zenda3.alicorp.picker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.FormDbAdapter;
import obrato.zenda3.alicorp.main.MainActivity;

/**
 * FormPicker implementa un selector de formularios.
  */
public class FormPicker extends AsyncTask<String, String, String> {

    private Context context;
    public String responseString = null;
    public String pdv_id = null;
    public int ids[];
    public String names[];
    int i = 0;
    ProgressDialog dialog;
    
    public FormPicker(Context c, int punto_venta_id){            
        this.context = c;
        this.pdv_id = String.valueOf(punto_venta_id);
    }
    
    @Override
    protected String doInBackground(String... uri) {
        
        //Cargar formularios asociados a POS seleccionado
        FormDbAdapter dba = new FormDbAdapter(context);        
        dba.open();
        Cursor cur = dba.fetchByPdvId(pdv_id);  
        // Both arrays are sized from one cursor count, so names[k] and ids[k] describe the same
        // row.
        names = new String[cur.getCount()];
        ids = new int[cur.getCount()];
        
        if (cur.moveToFirst()) {
            int name = cur.getColumnIndex("form");
            int id = cur.getColumnIndex("form_id");
            int relevos = cur.getColumnIndex("relevos");
            
            do {                        
                // A relevos count above 0 prefixes "[X] ". Example: form "Stock" with relevos 2
                // shows as "[X] Stock".
                if(cur.getInt(relevos)>0 ){
                    names[i] = "[X] " + cur.getString(name);
                }else{
                    names[i] = cur.getString(name);
                }
                
                ids[i] = cur.getInt(id);
                i++;
            } while (cur.moveToNext());
        }
        
        dba.close();
        
        return responseString;
    }
    
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        dialog = ProgressDialog.show(context, "Cargando", "Cargando formularios...", true);
    }
    
    @Override
    protected void onPostExecute(String result) {
        dialog.dismiss();
        
        // i equals the number of rows read, so zero means the cursor was empty and only a toast
        // appears.
        if(i != 0){ //Si hay formularios disponibles
            //Construir diálogo
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Seleccione un Formulario");
            builder.setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {                            
                    //Añadir formulario seleccionado al arreglo de sesión
                    MainActivity.session.set("form_id", String.valueOf(ids[position]));      
                    
                    // form_id is saved before CategoryPicker starts, and the same context is
                    // handed on. The session node_id must hold an integer string, otherwise
                    // Integer.valueOf throws NumberFormatException.
                    new CategoryPicker(context, ids[position], Integer.valueOf(MainActivity.session.get("node_id"))).execute(new String[]{null});
                }
            });
            //Mostrar diálogo
            builder.show();
        }else{
            Toast.makeText(context, "No hay formularios disponibles", Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
    
    @Override
    protected void onCancelled(){
        // Dismisses the spinner opened in onPreExecute.
        dialog.dismiss();        
    }
}
