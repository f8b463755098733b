/*
 * Lists the points of sale stored on the device that have a checkout time and lets the user send
 * one of them. onCreate builds the layout, then loadPdvs reads every complete record from the
 * database and loadData turns each checked-out one into a clickable table row. Any failure in
 * those two steps shows a toast and closes the screen. Tapping a row asks for confirmation, checks
 * connectivity, then starts a Transmit task with the record's id and its row position.
 */
package obrato.zenda3.scj.main;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.model.Pdv;
import obrato.zenda3.scj.sync.Transmit;
import obrato.zenda3.scj.user.SessionManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransmitActivity extends Activity {
	
	private LinearLayout ll;	
	private TableLayout tl;
	private AlertDialog.Builder builder;
	private ArrayList<Pdv> pdvs;
	/**
	 * Built at field initialization with the activity as context, and opened and closed only
	 * inside loadPdvs.
	 */
	private PDVDbAdapter dba = new PDVDbAdapter(this);

	@Override
	public void onCreate(Bundle icicle) 
	{
	    super.onCreate(icicle);
	    // The shared session is static on MainActivity and can be null when this screen is the
	    // first one created in the process, so it is rebuilt before anything reads it.
	    if(MainActivity.session == null)
	      MainActivity.session = new SessionManager(this);
	    
	    setContentView(R.layout.select_params);
	    setTitle("¿Qué punto de venta desea tranmisitr?");
	    		
		
		builder = new AlertDialog.Builder(this);
	    ll = (LinearLayout) findViewById(R.id.layoutForm);
	    tl = new TableLayout(this);
		tl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		tl.setColumnStretchable(2, true);
	    
		TextView txt = new TextView(this);
		txt.setText("Seleccione el punto de venta que desea transmitir. Al finalizar la transmisión, el punto de venta seleccionado se eliminará automáticamente del equipo. Tome nota del código de transmisión.");
		txt.setPadding(20, 20, 20, 20);
		txt.setTextColor(Color.BLACK);
		ll.addView(txt);
		
		try {
			// Order matters: loadData walks the list that loadPdvs fills, and the table is
			// attached only after both have succeeded.
			loadPdvs();
			loadData();
			ll.addView(tl);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TransmitActivity.this, "No se pudo cargar datos de puntos de venta", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}
	
	private void loadPdvs() throws Exception {
		try
		{
			dba.open();
			pdvs = dba.fetchAllCompletos();
		} catch (Exception ex) {
			Logger.getLogger(TransmitActivity.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
		} finally
		{
			// The adapter is closed whether or not the fetch succeeded, and the exception is
			// rethrown so that onCreate can report it and finish.
			dba.close();
		}
	}
	
	private void loadData(){
		// c counts only the rows actually shown, so it is the visual row index, not the index into
		// pdvs. With records [checked out, not checked out, checked out], the two rows get
		// positions 0 and 1.
		int c = 0;
		for (final Pdv obj : pdvs) {
			if (obj.checked_out_at != null){
				final int position = c;
				TableRow tr = new TableRow(this);
				tr.setId(c);
				tr.setPadding(15, 0, 15, 0);
				tr.setVerticalGravity(Gravity.CENTER_VERTICAL);
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));			
				ImageButton itemImg = new ImageButton(this);
				itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_transmit));
				itemImg.setPadding(0, 10, 10, 0);
				final String lat = obj.lat;
				final String lng = obj.lng;
				
				tr.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						// One builder is shared by every row, so the message and both buttons are
						// set again on each tap before showing.
						builder.setMessage(getString(R.string.msg_transmit_confirm));
						builder.setNegativeButton(getString(R.string.msg_cancel_btn),null);
						builder.setPositiveButton(getString(R.string.msg_ok_btn),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							// Connectivity is checked when the user confirms, not when the row is
							// built.
							if (isNetworkAvailable()) {
								new Transmit(TransmitActivity.this, String.valueOf(obj.id), position).execute(null);
							}else{
								Toast.makeText(TransmitActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
							}
						}});
						
						builder.show();
					}
				});
				tr.addView(itemImg);
				
				TextView pdv = new TextView(this);
				pdv.setText(obj.direccion + " ("+obj.localidad+")");
				pdv.setSingleLine(false);			
				pdv.setTextColor(getResources().getColor(R.color.black));
				pdv.setPadding(15, 0, 0, 0);
				
				tr.addView(pdv);
				
				tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				
				c++;
			}
		}
	}
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no network is active, and that counts as
	    // unavailable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
