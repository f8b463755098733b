/*
 * Records a check-in or check-out event for one PDV in the local database, then moves the user on.
 * The constructor takes the PDV id as a string and copies the last known lat and lng from the
 * session, using 0 when either is absent. doInBackground loads the PDV, either stamps a check-out
 * time or calls checkin depending on type, then stores the location. onPostExecute shows any error
 * as a toast; otherwise it finishes the activity, first opening PDVDataActivity when the event is
 * a check-in.
 */
package obrato.zenda3.alicorp.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.PDVDataActivity;
import obrato.zenda3.alicorp.model.Pdv;

import java.util.Date;

public class SendCheckin extends AsyncTask<String, String, String>{
	
	public String responseString = null; 
	/**
	 * error is what signals failure to onPostExecute; responseString is never set.
	 */
	public String error = null; 
     
	private String  user_id = null;
    private String node_id = null;
    private String route_id = null;
    private int type;
    public ProgressDialog dialog;
    
    private Pdv pdv;
    
    public double lati = 0;
    public double longi = 0;
    
    private Context context;
    private Activity activity;
    
    public SendCheckin(Context c, String user_id, String node_id, String route_id, int type){
        context = c;
        activity = (Activity) c;
        this.user_id = user_id;
        this.node_id = node_id;
        this.route_id = route_id;
        this.type = type; 
        // Double.valueOf throws NumberFormatException if a stored coordinate is not numeric.
        this.lati = MainActivity.session.get("lat")!=null?Double.valueOf(MainActivity.session.get("lat")):0;
        this.longi = MainActivity.session.get("lng")!=null?Double.valueOf(MainActivity.session.get("lng")):0;
        
    }

	@Override
	protected String doInBackground(String... uri) {    
	    PDVDbAdapter dba = new PDVDbAdapter(context);
	    try{
	        dba.open();
	        pdv = dba.fetchObj(Integer.valueOf(node_id));
	            if (type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA){
	                Date now = new Date();
	                // The check-out time is stored as milliseconds since the epoch, written as a
	                // decimal string.
	                pdv.checked_out_at = String.valueOf(now.getTime());
	                dba.update(pdv);
	            } else {
	                dba.checkin(Integer.valueOf(node_id));
	            }
               // The location is saved for both event types, after the check-in or check-out step.
               dba.setLocation(Integer.valueOf(node_id), lati, longi);
	    } catch (Exception e) {
	        // Some exceptions carry no message, so toString is used instead; this keeps error
	        // non-null and the failure visible.
	        error = e.getMessage()!=null?e.getMessage():e.toString();
	    } finally {
	    	dba.close();
	    }
		return responseString;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(context, "Registrando evento...", "Por favor espere...", true);
	}
	
	@Override
	protected void onPostExecute(String result) {
	    
        dialog.dismiss();
        
        if (error != null && !error.equals("")){
        	Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        	return;
        }
        
        // A check-out only closes the current screen. A check-in opens the data screen first and
        // then finishes, so going back skips this activity.
        if (type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA){
            activity.finish();
        }
        else {
            context.startActivity(new Intent(context, PDVDataActivity.class));
            activity.finish();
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
