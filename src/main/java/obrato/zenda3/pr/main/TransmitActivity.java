/*
 * Lists the points of sale that have a checkout time and lets the user send one of them with
 * ProcessImages. onCreate first makes sure the shared MainActivity.session exists, then adds an
 * instruction text to the layout. It then calls loadPdvs to read the rows from PDVDbAdapter, and
 * loadData to build one table row per checked-out point. Tapping a row opens a confirm dialog. On
 * OK, the point is sent only if a network connection is active, and a toast is shown otherwise. If
 * loading fails, the activity shows a toast and finishes.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.model.Pdv;
import obrato.zenda3.pr.sync.ProcessImages;
import obrato.zenda3.pr.user.SessionManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransmitActivity  extends Activity {
	/**
	 * Built at field initialisation with this activity as context; it is only opened inside
	 * loadPdvs and is closed again in that method's finally block.
	 */
	private PDVDbAdapter dba = new PDVDbAdapter(this);
	private ArrayList<Pdv> pdvs;
	private LinearLayout ll;
	private TableLayout  tl;
	private AlertDialog.Builder builder;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Other screens, including the pickers, read and write MainActivity.session, so it is
		// created here if this activity is the first to need it.
		if(MainActivity.session == null)
			MainActivity.session = new SessionManager(this);
		setContentView(R.layout.select_params);
		setTitle("¿Qué punto de venta desea tranmisitr?");
		builder = new AlertDialog.Builder(this);
		ll = (LinearLayout) findViewById(R.id.layoutForm);
		tl = new TableLayout(this);
		tl.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT
		));
		tl.setColumnStretchable(2, true);
		TextView txt = new TextView(this);
		txt.setText("Seleccione el punto de venta que desea transmitir. Al finalizar la transmisión, el punto de venta seleccionado se eliminará automáticamente del equipo. Tome nota del código de transmisión.");
		txt.setPadding(20, 20, 20, 20);
		txt.setTextColor(Color.parseColor("#000000"));
		ll.addView(txt);
		// loadPdvs must run before loadData because loadData iterates pdvs. If either step throws,
		// the table is never added, a toast is shown and the activity finishes.
		try {
			loadPdvs();
			loadData();
			ll.addView(tl);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "No se pudo cargar datos de puntos de venta", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}
	
	//Consulta BD para recuperar los elementos a cargar
	private void loadPdvs() throws Exception {
		try {
			dba.open();
			pdvs = dba.fetchAllCompletos();
		} catch (Exception e) {
			Logger.getLogger(TransmitActivity.class.getName()).log(Level.SEVERE, null, e);
			throw e;
		} finally {
			// Runs whether the fetch succeeded or threw, so the adapter is never left open after
			// loading.
			dba.close();
		}
	}
	
	//Carga los elementos en la vista del activity con los valores respectivos
	private void loadData() {	
		// Only points with a non-null checked_out_at get a row, so a point that is still checked
		// in is left out even if the query returned it.
		for (final Pdv obj : pdvs) if (obj.checked_out_at != null) {			
			TableRow tr 		= new TableRow(this);
			tr.setPadding(15, 0, 15, 0);
			tr.setVerticalGravity(Gravity.CENTER_VERTICAL);
			tr.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT
			));
			
			// column for item image icon
			ImageButton itemImg = new ImageButton(this);
			itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_transmit));
			itemImg.setPadding(0, 10, 10, 0);
			final String lat 	= obj.lat;
			final String lng 	= obj.lng;
			
			tr.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// The same builder field is reused for every row. Each tap resets the
						// message and both buttons before show, so the dialog always acts on the
						// row tapped last.
						builder.setMessage(getString(R.string.msg_transmit_confirm));
						builder.setNegativeButton(TransmitActivity.this.getString(R.string.msg_cancel_btn), null);
						builder.setPositiveButton(TransmitActivity.this.getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {			
		                    	// Connectivity is checked when the user confirms, not when the
		                    	// list is built, so coverage lost in between is still caught here.
		                    	if (isNetworkAvailable()) {
									// Only the point's id is passed on; the upload itself and what
									// follows it happen inside ProcessImages.
									new ProcessImages(TransmitActivity.this, obj.id).execute((String) null);
		                    	} else {
		                    		Toast.makeText(TransmitActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
		                    	}
							}
	                    });
						builder.show();	
					}
				}
			);
			
			tr.addView(itemImg);
			
			TextView pdv = new TextView(this);
			pdv.setText(obj.direccion + " (" + obj.localidad + ")");
			pdv.setSingleLine(false);
			pdv.setTextColor(getResources().getColor(R.color.black));
			tr.addView(pdv);

			tl.addView(tr, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT
			));
		}
	}
	
	//Revisa si existe conexión a internet del teléfono.
	public boolean isNetworkAvailable() {
	    // Returns true only when there is an active network and it reports itself connected; with
	    // no active network getActiveNetworkInfo gives null and the result is false.
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.isConnected();
	}
}
