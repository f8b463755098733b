/*
 * Background task that loads all points of sale and decides where the user goes next. If one point
 * is checked in but not yet checked out, onPostExecute skips the list and opens PDVDataActivity
 * for it. Otherwise it lists every point. Picking one stores its id as "node_id" and either sends
 * a check-in through SendCheckin or opens PDVDataActivity directly. Loading and error views are
 * looked up in the calling activity's layout, and the list data lives in three parallel arrays.
 */
package obrato.zenda3.pr.picker;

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

import obrato.zenda3.pr.database.FormDbAdapter;
import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.main.PDVDataActivity;
import obrato.zenda3.pr.main.R;
import obrato.zenda3.pr.model.Pdv;
import obrato.zenda3.pr.sync.SendCheckin;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PdvPicker extends AsyncTask<String, String, String> {
	public String responseString = null;
	private ArrayList<Pdv> pdvs;
	public String[] pdv_names;
	public int[] pdv_ids;
	public int[] pdv_checkins;

	private LinearLayout 	loadingField;
	private LinearLayout 	errorField;
	private TextView 		loadingText;
	private TextView 		errorText;
	private Activity 		activity;

	private Pdv pdv_pending;
	
	private Context context;
	private PDVDbAdapter dba;
	private FormDbAdapter dbf;
	
	public PdvPicker(Context c) {
		this.context 	= c;
		// The context must be an Activity, otherwise this cast throws; the views below must exist
		// in its current layout.
		this.activity 	= (Activity) c;

		this.loadingField = (LinearLayout) this.activity.findViewById(R.id.loadingField);
		// The loading indicator is shown as soon as the task is built, before execute is called.
		this.loadingField.setVisibility(View.VISIBLE);
		this.loadingText = (TextView) this.activity.findViewById(R.id.loadingText);
		this.errorText = (TextView) this.activity.findViewById(R.id.errorText);
		this.errorField = (LinearLayout) this.activity.findViewById(R.id.errorField);
		this.pdvs 		= new ArrayList<Pdv>();
		this.dba 		= new PDVDbAdapter(c);
		this.dbf 		= new FormDbAdapter(c);
	}
	
	@Override
	protected String doInBackground(String... params) 
	{ 
		try {
			loadPdvs();
		} catch (Exception e) {
			// The exception message is stored; a non-null responseString makes onPostExecute show
			// it as a toast instead of continuing.
			responseString = (String) e.getMessage();
		}
		// The result is not used; onPostExecute reads the outcome from this task's fields.
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.loadingText.setText("Cargando...");
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Hidden on every outcome, before the branches below.
		this.loadingField.setVisibility(View.GONE);
		
		if (responseString != null) {
			Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
		} else {
			// A point that was checked in and never checked out takes priority over the list, so
			// the user goes straight back to it.
			if (pdv_pending != null) {
				MainActivity.session.set("node_id", String.valueOf(pdv_pending.id));
				context.startActivity(new Intent(context, PDVDataActivity.class));
			} else {
			
				if (pdvs.size() == 0) {
					Toast.makeText(context, "No hay puntos de venta disponibles", Toast.LENGTH_LONG).show();
					
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("¿En qué PDV desea hacer CHECK-IN?");
					builder.setItems(pdv_names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							// node_id is stored before either branch, so the next screen, and
							// FormPicker later on, can read it.
							MainActivity.session.set("node_id", String.valueOf(pdv_ids[position]));
							
							//Si no se ha hecho checkout antes
							if (pdv_checkins[position] == 0) {
								// Reached only when no point is pending, so a 0 flag here means
								// the point has neither a check-in nor a checkout time. The user
								// id and the route_id set by RoutePicker are taken from the
								// session.
								SendCheckin mSendCheckin = new SendCheckin(
									context, 
									MainActivity.session.get("id"), 
									String.valueOf(pdv_ids[position]), 
									MainActivity.session.get("route_id"), 
									Pdv.EVENT_CHECKIN_EN_PUNTO_DE_VENTA
								);
								mSendCheckin.execute((String) null);
							} else {
								// The point already has a checkout time, so its data screen opens
								// without sending another check-in.
								context.startActivity(new Intent(context, PDVDataActivity.class));
							}
						}
					});
					builder.show();
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		// On cancel, the loading view is swapped for the error view with a retry message.
		this.loadingField.setVisibility(View.GONE);
		this.errorField.setVisibility(View.VISIBLE);
		this.errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}

	//Consulta BD para recuperar los elementos a cargar
	public void loadPdvs() throws Exception {
		try {
			dba.open();

			// The fetched list replaces the empty list set in the constructor; the three arrays
			// below are sized to match it.
			pdvs 		= dba.fetchAll();
			pdv_ids 	= new int[pdvs.size()];
			pdv_checkins= new int[pdvs.size()];
			pdv_names 	= new String[pdvs.size()];
			
			//A cargar en la vista
			for (int i = 0; i < pdvs.size(); i++) { 
				Pdv obj = pdvs.get(i);
				// A point is pending when it has a check-in time and no checkout time; if several
				// match, the last one in list order is kept.
				if (obj.checked_out_at == null && obj.checked_in_at != null) { 
					pdv_pending = obj;
				}
				pdv_ids[i] = obj.id;
				// Points already checked out get an "[X] " prefix. For example, localidad "centro"
				// and direccion "Calle 5" with no checkout give "CENTRO - Calle 5".
				pdv_names[i] = (obj.checked_out_at == null ? "" : "[X] ") + obj.localidad.toUpperCase() + " - " + obj.direccion;
				// Flag is 1 when a checkout time exists and 0 otherwise; the click handler uses it
				// to choose its branch.
				pdv_checkins[i] = (obj.checked_out_at == null ? 0 : 1);
			}
		} catch (Exception e) {
			Logger.getLogger(this.context.getPackageName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			// The adapter is closed whether the fetch succeeded or threw.
			dba.close();
		}
	}
}
