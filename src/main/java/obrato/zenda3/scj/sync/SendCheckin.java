/*
 * Records a check-in or check-out event for one point of sale in the local PDV table, together
 * with the last known coordinates, then moves the UI on. The constructor reads lat and lng from
 * the session and defaults each to 0 when it is absent. doInBackground loads the Pdv by node_id
 * and, depending on type, either stamps checked_out_at or calls checkin. onPostExecute then closes
 * the current Activity, opening PDVDataActivity first for anything other than a check-out.
 */
package obrato.zenda3.scj.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.main.MainActivity;
import obrato.zenda3.scj.main.PDVDataActivity;
import obrato.zenda3.scj.model.Pdv;

import java.util.Date;

public class SendCheckin extends AsyncTask<String, String, String> {
	
	private Context                 context;
	private Activity                activity;
	private String 					user_id = null, node_id = null, route_id = null;
    private Pdv                     pdv;
	/**
	 * Any value other than Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA is handled as a check-in.
	 */
	private int						type;
	
	public String 				    responseString = null, error = null;
    public double                   lati = 0, longi = 0;
	
	public ProgressDialog 		    dialog;
	
	public SendCheckin(Context c, String user_id, String node_id, String route_id, int type) {
		context 	= c;
		activity 	= (Activity)c;
		this.user_id 	= user_id;
		this.node_id 	= node_id;
		this.route_id   = route_id;
		this.type 		= type;

        // get coordinates
        this.lati = MainActivity.session.get("lat") != null ? Double.valueOf(MainActivity.session.get("lat")) : 0;
        this.longi = MainActivity.session.get("lng") != null ? Double.valueOf(MainActivity.session.get("lng")) : 0;
	}
	
    protected String doInBackground(String... uri) {
    	PDVDbAdapter dba = new PDVDbAdapter(this.context);
    	try {
    		// prepare params
    		dba.open();
            this.pdv = dba.fetchObj(Integer.valueOf(node_id));

            // registrar evento según el tipo
            if (this.type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA) {
                // conseguir hora actual
                Date now = new Date();

                // guardar registro como en checkout
                this.pdv.checked_out_at = String.valueOf(now.getTime());
                dba.update(this.pdv);

            } else {
                // guardar registro como en checkin
                dba.checkin(Integer.valueOf(node_id));
            }

            // guardar coordenadas
            dba.setLocation(Integer.valueOf(node_id), this.lati, this.longi);
    	} catch (Exception e) {
            // Falls back to toString for exceptions without a message, so the check in
            // onPostExecute still sees a non-empty string.
            this.error = e.getMessage() != null ? e.getMessage() : e.toString();
    	} finally {
            dba.close();
        }
		
		return this.responseString;
	}

	protected void onPreExecute() {
		super.onPreExecute();
        this.dialog = ProgressDialog.show(this.context, "Registrando evento...", "Por favor espere...", true);
	}

	protected void onPostExecute(String result) {
		// On error the toast is shown and the current Activity stays open; only a successful event
		// closes it.
		this.dialog.dismiss();

        // display error
        if (this.error != null && !this.error.equals("")) {
            Toast.makeText(this.context, this.error, Toast.LENGTH_LONG).show();
        } else {
            if (this.type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA) {
                // cerrar pestaña actual
                activity.finish();
            } else {
                // abrir ficha de pdv
                Intent intent = new Intent(this.context, PDVDataActivity.class);
                this.context.startActivity(intent);

                // cerrar pestaña actual
                activity.finish();
            }
        }
	}

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onCancelled() {

    }

}
