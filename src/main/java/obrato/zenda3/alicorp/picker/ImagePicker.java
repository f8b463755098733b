/*
 * Prepares images that are not yet uploaded for sending. setImagesArray collects their source
 * paths, and doInBackground gives each one a new file name built from the session id, one shared
 * timestamp and a running counter, then records it through RelevosDbAdapter. onPostExecute then
 * shows either an error dialog or a list of the original paths. The constructor needs an Activity
 * context that holds the loading and error views, and it shows the loading view at once. Any
 * exception in the background work becomes the error message.
 */
package obrato.zenda3.alicorp.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.FormDbAdapter;
import obrato.zenda3.alicorp.database.ImagesDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.database.RelevosDbAdapter;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImagePicker extends AsyncTask<String, String, String> {

    private Context context;
    private Activity activity;
    private ArrayList<String> images_originals;
    private ArrayList<String> images_generated;
    private Pdv pdv_pending;
    private ArrayList<Pdv> pdvs;
    private PDVDbAdapter dba;
    private FormDbAdapter dbf;
    public String responseString = null;
    public String error = null;
    private LinearLayout loadingField, errorField;
    private TextView errorText, loadingText;
    public int pdv_ids[], pdv_checkins[];
    public String pdv_names[];

    // Constructor de clase
    public ImagePicker(Context c) {
        this.context = c;
        // The cast throws ClassCastException unless the context is an Activity, and the views
        // looked up below must exist in its layout.
        this.activity = (Activity) context;        
        this.loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
        this.loadingField.setVisibility(View.VISIBLE);
        this.loadingText = (TextView) activity.findViewById(R.id.loadingText);
        this.errorText = (TextView) activity.findViewById(R.id.errorText);
        this.errorField = (LinearLayout) activity.findViewById(R.id.errorField);
        this.images_originals = new ArrayList<String>();
        this.images_generated = new ArrayList<String>();
    }

    // Código a ejecutar antes del subproceso
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Cargando...");
    }

    // Código a ejecutar en el subproceso
    @Override
    protected String doInBackground(String... uri) {

        RelevosDbAdapter dbr = null;
        try {
            
            // Asignar imagenes a arreglo de imágenes
            setImagesArray();

            // Procesar cada imagen no subida
            Date now = new Date();
            // now is read once and the counter starts at 1, so the names from one run differ only
            // by c.
            int c = 1;
            for (String filename : images_originals) {
                Log.i("PROCESS IMAGES", "Procesando imagen \"" + filename + "\"");
                publishProgress("Procesando imagen \"" + filename + "\"");
                
                String[] filenameArray = new File(filename).getName().split("\\.");
                // The extension is the text after the last dot of the base name: "/sd/foto.jpg"
                // gives "jpg", while a name without a dot, such as "foto", is returned whole.
                String extension = filenameArray[filenameArray.length-1];
                
                // Example: session id "7", now.getTime() equal to T, c equal to 2 and extension
                // "jpg" give "7_T_2.jpg".
                String generated_filename = MainActivity.session.get("id") + "_" + now.getTime() + "_" + String.valueOf(c) + "." + extension;
                
                // Actualizar relevo con nombre de archivo
                if (dbr != null) dbr.close();
                // The previous adapter is closed before a new one is opened for each image, and
                // finally closes the last one.
                dbr = new RelevosDbAdapter(this.context);
                dbr.open();
                dbr.updateFilename(filename, generated_filename);
                
                images_generated.add(generated_filename);
                c++;
            }
            
        } catch (Exception e) {
            // An exception with no message leaves error null, and onPostExecute then takes the
            // normal branch.
            error = e.getMessage();
            return error;
        } finally {
            if (dbr != null) {
                dbr.close();
            }
        }
        return responseString;
    }

    // Código a ejecutar después del subproceso
    @Override
    protected void onPostExecute(String result) {
        loadingField.setVisibility(View.GONE);

        // An error takes precedence over the list, and an empty error string counts as no error.
        if (error != null && !error.equals("")) {
            // Construir diálogo
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
            builder.setMessage(error);
            builder.show();

        } else {

            // With no pending images, nothing is shown after the loading view hides.
            if (images_originals.size() > 0) {
                //Construir diálogo
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("¿Qué imagen desea transmitir?");
                builder.setItems(images_originals.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // Any tap finishes the host activity, whichever path was chosen.
                        activity.finish();                        
                    }
                });
                //Mostrar diálogo
                builder.show();
            }
        }
    }

    // Actualizar progreso
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    // Código a ejecutar en cada subproceso cancelado
    @Override
    protected void onCancelled() {
        // Cancellation swaps the loading view for the error view and shows a fixed retry message.
        loadingField.setVisibility(View.GONE);
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }

    // Asignar imagenes a arreglo de imágenes
    private void setImagesArray() throws Exception {
        ImagesDbAdapter dba = new ImagesDbAdapter(this.context);
        Cursor cur = null;
        try {
            dba.open();
            
            cur = dba.fetchAllNotUploaded();
            if (cur.moveToFirst()) {
                int src = cur.getColumnIndex("src");
                
                do {
                    // Rows with an empty src are skipped, so images_originals holds only non-empty
                    // paths in cursor order.
                    if(!cur.getString(src).equals(""))
                        images_originals.add(cur.getString(src));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            // Rethrown so that doInBackground turns it into error, while finally closes the cursor
            // and the adapter.
            throw e;
        } finally {
            cur.close();
            dba.close();
        }
    }
}
