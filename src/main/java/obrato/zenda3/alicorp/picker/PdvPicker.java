/*
 * Loads every stored point of sale (PDV) in the background, then decides where the user goes next.
 * The constructor looks up the activity's loading and error views and shows the loading panel at
 * once, so it must run on the UI thread with an Activity whose layout has those ids. loadPdvs
 * fills three parallel arrays and remembers any PDV still in progress. onPostExecute reads them in
 * order: a stored error becomes a toast, an in-progress PDV opens PDVDataActivity directly, and
 * otherwise a dialog lists all PDVs. Choosing one stores its id in the session and either sends a
 * check-in or opens the data screen.
 */
package obrato.zenda3.alicorp.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.FormDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.PDVDataActivity;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.sync.SendCheckin;
import obrato.zenda3.alicorp.main.R;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PdvPicker extends AsyncTask<String, String, String>{

    /**
     * Holds the exception message from loading; when it is non-null, onPostExecute shows only a
     * toast and stops.
     */
    public String responseString = null; 
    
    private PDVDbAdapter dba;
    private FormDbAdapter dbf;
    private ArrayList<Pdv> pdvs;
    
    /**
     * Set to the PDV that has a check-in time but no check-out time; when it is set, the dialog is
     * skipped.
     */
    private Pdv pdv_pending; 
    
    private Context context;
    private Activity activity;
    private LinearLayout loadingField;
    private TextView loadingText;
    private TextView errorText;
    private LinearLayout errorField;
    
    /**
     * Parallel arrays with one slot per fetched PDV, so a dialog position is also the index into
     * all three.
     */
    public int[] pdv_ids;
    public int[] pdv_checkins;
    public String[] pdv_names;
    
    public PdvPicker(Context c){
            context = c;
            // The cast requires c to be an Activity, and findViewById needs its layout to be set
            // already.
            activity = (Activity) c;
            loadingField    = (LinearLayout) activity.findViewById(R.id.loadingField);
            loadingField.setVisibility(View.VISIBLE);
            loadingText     = (TextView) activity.findViewById(R.id.loadingText);
            errorText       = (TextView) activity.findViewById(R.id.errorText);
            errorField      = (LinearLayout) activity.findViewById(R.id.errorField);

            pdvs = new ArrayList<Pdv>();
            
            dba = new PDVDbAdapter(c);
            dbf = new FormDbAdapter(c); 
            
    }

    @Override
    protected String doInBackground(String... uri) {    
        // Failures are turned into responseString rather than thrown, so onPostExecute still runs
        // and can report them; the returned value is always null.
        try {
                loadPdvs();
        } catch (Exception e) {
                responseString = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Cargando...");
    }
    
    @Override
    protected void onPostExecute(String result) {
            loadingField.setVisibility(View.GONE);
            if (responseString != null){
                Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
                return;
            }
            
            // Redireccionar al Form de Datos
            if (pdv_pending != null){
            	// node_id in the shared session tells PDVDataActivity which PDV to show.
            	MainActivity.session.set("node_id", String.valueOf(pdv_pending.id));
            	context.startActivity( new Intent(context, PDVDataActivity.class) ); 
            	return;
            }

            if (pdvs.size() == 0){
                Toast.makeText(context, "No hay puntos de venta disponibles", Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("¿En qué PDV desea hacer CHECK-IN?");
            builder.setItems(pdv_names, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface arg0, int position) {
            	   // The id is stored before branching so that both SendCheckin and
            	   // PDVDataActivity see the same node_id.
            	   MainActivity.session.set("node_id", String.valueOf(pdv_ids[position]));
                   // 0 means the PDV has no check-out time, so a check-in event is sent;
                   // SendCheckin opens PDVDataActivity itself on success. 1 means it is already
                   // checked out, so the data screen opens directly.
                   if (pdv_checkins[position]==0){
                	       final SendCheckin mSendCheckin = new SendCheckin(context, 
                                   MainActivity.session.get("id"), 
                                   String.valueOf(pdv_ids[position]), 
                                   MainActivity.session.get("route_id"), 
                                   Pdv.EVENT_CHECKIN_EN_PUNTO_DE_VENTA);
                           // SendCheckin ignores its arguments, so a single null is passed.
                           mSendCheckin.execute(new String[]{null});
                   } else { 
                       context.startActivity( new Intent(context, PDVDataActivity.class) ); 
                   }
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
        loadingField.setVisibility(View.GONE);
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }
    
    public void loadPdvs() throws Exception {
        try{
                dba.open();
                pdvs = dba.fetchAll();
                pdv_ids = new int[pdvs.size()];
                pdv_checkins = new int[pdvs.size()];
                pdv_names = new String[pdvs.size()];
                for (int i=0; i<pdvs.size(); ++i) {
                    Pdv pdv = pdvs.get(i);
                    // When several PDVs match, the one with the highest index wins, because each
                    // match overwrites pdv_pending.
                    if (pdv.checked_out_at==null&&pdv.checked_in_at!=null)
                    		pdv_pending = pdv;
                    pdv_ids[i] = pdv.id;
                    // Checked-out PDVs get an "[X] " prefix. For example, localidad "lima" and
                    // direccion "Av 1" give "LIMA - Av 1", or "[X] LIMA - Av 1" once checked out.
                    pdv_names[i] = (pdv.checked_out_at==null?"":"[X] ")+pdv.localidad.toUpperCase()+" - "+pdv.direccion;
                    pdv_checkins[i] = pdv.checked_out_at==null?0:1;
                }
                
        } catch(Exception e){
                // Logs under the package name as logger name, then rethrows so that doInBackground
                // can record the message.
                Logger
                                .getLogger(context.getPackageName())
                                .log(Level.SEVERE, null, e);
                throw e;
        } finally{
                // Closing in finally releases the adapter on both the success path and the failure
                // path.
                dba.close();
        }
    }
}
