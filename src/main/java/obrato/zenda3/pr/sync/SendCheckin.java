/*
 * Records a check-in or check-out event for a point of sale in the local PDV table, then moves the
 * UI on. doInBackground loads the Pdv by node_id and stamps checked_out_at for a check-out, or
 * calls checkin for any other type. In both cases it then stores the session coordinates.
 * onPostExecute shows any error as a toast. Otherwise a check-out simply finishes the activity,
 * and a check-in relaunches PDVDataActivity first.
 */
package obrato.zenda3.pr.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.main.PDVDataActivity;
import obrato.zenda3.pr.model.Pdv;

import java.util.Date;

public class SendCheckin extends AsyncTask<String, String, String> {
	
	public ProgressDialog dialog;
	public String responseString = null;
	public String error = null;
	private int type;	
	private String user_id = null;
	private String node_id = null;
	private String route_id = null;
	public double lati = 0;
	public double longi = 0;
	private Pdv pdv;
	private Context context;
	private Activity activity;

	public SendCheckin(Context ctx, String user_id, String node_id, String route_id, int type) {				

		this.context = ctx;		
		this.activity = (Activity) ctx;
		this.user_id = user_id;
		this.node_id = node_id;		
		this.route_id = route_id;
		this.type = type;	
		
		// Coordinates are read from the session once, at construction; a missing value becomes 0,
		// and a non-numeric string makes Double.valueOf throw here.
		this.lati  = MainActivity.session.get("lat") != null ? Double.valueOf(MainActivity.session.get("lat")) : 0;
		this.longi = MainActivity.session.get("lng") != null ? Double.valueOf(MainActivity.session.get("lng")) : 0;
	}

	@Override
	protected String doInBackground(String... uri) {		
		
		PDVDbAdapter dba = new PDVDbAdapter(this.context);			

		try {	
			
			dba.open();
			// node_id must parse as an int; a failure here is caught below and reported through
			// error.
			this.pdv = dba.fetchObj(Integer.valueOf(this.node_id));
			
			if (this.type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA) {
				
				Date d = new Date();
				// The time is stored as milliseconds since the epoch in string form, for example
				// "1000".
				this.pdv.checked_out_at = String.valueOf(d.getTime());	
				
				dba.update(this.pdv);
			}
			else {
										
				dba.checkin(Integer.valueOf(this.node_id));
			}
						
			dba.setLocation(Integer.valueOf(this.node_id), lati, longi);																				
		} 
		catch (Exception e) {
			
			// This falls back to toString when the message is null, so error is never empty after
			// an exception and onPostExecute always shows it.
			this.error = e.getMessage()!=null?e.getMessage():e.toString();
		}
		finally {
			
			dba.close();
		}

		return this.responseString;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		this.dialog = ProgressDialog.show(this.context, "Registrando evento...", "Por favor espere...", true);
	}

	@Override
	protected void onPostExecute(String result) {												
		
		dialog.dismiss();

		if ((this.error != null) && (!(error.equals("")))) {

			Toast.makeText(this.context, this.error, Toast.LENGTH_LONG).show();
		}
		else {
			
			if (this.type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA) {
				
				this.activity.finish();
			}
			else {									
				
				// Refresco el formulario de datos del pdv.
				Intent intent = new Intent(this.context, PDVDataActivity.class);			
				// Starting a new PDVDataActivity before finishing this one rebuilds the pdv screen
				// with the just-stored check-in state.
				this.context.startActivity(intent);

				this.activity.finish();
			}					
		}			
	}

	@Override
	protected void onProgressUpdate(String... values) {

		super.onProgressUpdate(values);
	}		

	@Override
	protected void onCancelled() {
	}
}
