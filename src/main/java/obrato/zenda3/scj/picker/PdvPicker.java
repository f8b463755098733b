/*
 * Loads every point of sale from the local PDV table on a background thread. Back on the UI thread
 * it either reopens the form for a point of sale that is checked in but not yet checked out, or
 * lets the user pick one from a dialog. The constructor shows the loading panel, doInBackground
 * fills the parallel arrays pdv_ids, pdv_names and pdv_checkins through loadPdvs, and
 * onPostExecute reads them by the same index. Picking a point with no check-out time stores its id
 * as node_id in the session and starts SendCheckin; picking a checked-out point opens
 * PDVDataActivity directly.
 */
package obrato.zenda3.scj.picker;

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

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.FormDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.main.PDVDataActivity;
import obrato.zenda3.scj.model.Pdv;
import obrato.zenda3.scj.sync.SendCheckin;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PdvPicker extends AsyncTask<String, String, String> {

	private Context 		context 	= null;
    private Activity        activity    = null;
	private ArrayList<Pdv>  pdvs;
    /**
     * Set when a row has a check-in time but no check-out time. If several rows match, the last
     * one in fetch order wins, and a pending row takes precedence over showing the dialog.
     */
    private Pdv             pdv_pending;

    /**
     * Parallel arrays indexed like the dialog items, so dialog position n maps to pdv_ids[n] and
     * pdv_checkins[n].
     */
    public int[]            pdv_ids;
	public String[]			pdv_names;
    public int[]            pdv_checkins;

	public String 			responseString = null;

	private PDVDbAdapter    dba;
    private FormDbAdapter   dbf;

    private LinearLayout    loadingField;
    private TextView        loadingText, errorText;
    private LinearLayout    errorField;

    /**
     * The context must be an Activity whose layout holds loadingField, loadingText, errorText and
     * errorField. The loading panel is made visible here, on the calling thread, before execute is
     * called.
     */
    public PdvPicker(Context c) {
		this.context = c;
		this.activity = (Activity)c;

        // estado de carga
        loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
        loadingField.setVisibility(View.VISIBLE);
        loadingText = (TextView) activity.findViewById(R.id.loadingText);

        // estado de error
        errorText = (TextView) activity.findViewById(R.id.errorText);
        errorField = (LinearLayout) activity.findViewById(R.id.errorField);

		// pdvs
		this.pdvs	= new ArrayList<Pdv>();
		this.dba 	= new PDVDbAdapter(c);
		this.dbf	= new FormDbAdapter(c);
	}
	
	protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected String doInBackground(String... uri) {
    	try {
            this.loadPdvs();
    	} catch(Exception error) {
    		// Only the message is kept. A non-null value makes onPostExecute show it as a toast
    		// and stop there.
    		responseString = error.getMessage();
    	}
    	return null;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Cargando...");
    }

    protected void onPostExecute(String result) {
        loadingField.setVisibility(View.GONE);

    	if (this.responseString != null) {
    		Toast.makeText(context, this.responseString, Toast.LENGTH_LONG).show();
    	} else {
            // A pending visit skips the dialog entirely and reuses that row's id as node_id.
            if (this.pdv_pending != null) {
                // ir directo al formulario
                MainActivity.session.set("node_id", String.valueOf(pdv_pending.id));
                Intent intent = new Intent(context, PDVDataActivity.class);
                context.startActivity(intent);
            } else {
                // When the table is empty the arrays have zero length, so this toast replaces the
                // dialog.
                if (pdvs.size() == 0) {
                    Toast.makeText(this.context, "No hay puntos de venta disponibles", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle("¿En qué PDV desea hacer CHECK-IN?");
                    builder.setItems(this.pdv_names, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int position) {
                            MainActivity.session.set("node_id", String.valueOf(pdv_ids[position]));
                            // A 0 means the row has no check-out time. Since a checked-in row
                            // without a check-out would already have been handled as pending,
                            // these rows get a check-in first. A 1 means the point is already
                            // checked out, so the form opens without a new event.
                            if (pdv_checkins[position] == 0) {
                                // hacer check-in automático
                                SendCheckin mSendCheckin = new SendCheckin(context, MainActivity.session.get("id"),
                                        String.valueOf(pdv_ids[position]), MainActivity.session.get("route_id"), Pdv.EVENT_CHECKIN_EN_PUNTO_DE_VENTA);
                                mSendCheckin.execute((String) null);
                            } else {
                                // ir directo al formulario
                                Intent intent = new Intent(context, PDVDataActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });
                    builder.show();
                }
            }
    	}
    }

    /**
     * Reached only on cancellation: it swaps the loading panel for a generic retry message.
     */
    protected void onCancelled() {
        loadingField.setVisibility(View.GONE);
        // mostrar error
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }

    /* funciones auxiliares */
    public void loadPdvs() throws Exception {
        // Runs on the background thread from doInBackground. Any failure is logged and rethrown so
        // that doInBackground records its message, and the adapter is closed either way.
        try {
            // open db
            this.dba.open();

            // get all PDVs
            this.pdvs = this.dba.fetchAll();

            // set internal PDV arrays
            this.pdv_ids = new int[this.pdvs.size()];
            this.pdv_checkins = new int[this.pdvs.size()];
            this.pdv_names = new String[this.pdvs.size()];
            for(int i=0; i<this.pdvs.size(); i++) {
                Pdv pdv = this.pdvs.get(i);

                // look for pending pdv
                if (pdv.checked_out_at == null && pdv.checked_in_at != null) {
                    this.pdv_pending = pdv;
                }

                this.pdv_ids[i] = pdv.id;
                // Example: a checked-out row with localidad "centro" and direccion "Calle 1"
                // becomes "[X] CENTRO - Calle 1". Rows without a check-out time get no prefix.
                this.pdv_names[i] = (pdv.checked_out_at == null ? "" : "[X] ") + pdv.localidad.toUpperCase() + " - " + pdv.direccion;
                this.pdv_checkins[i] = (pdv.checked_out_at == null ? 0 : 1);
            }

        } catch (Exception e) {
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            // clean up
            this.dba.close();
        }
    }
}
