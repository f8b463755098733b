/*
 * Lists the points of sale that have a checkout time as tappable rows and, after a confirmation
 * dialog and a connectivity check, starts a Transmit task for the chosen one. onCreate builds the
 * screen in a fixed order: first the intro text, then loadPdvs reads every completed point of sale
 * into pdvs, then loadData turns that list into table rows, and only then is the table attached.
 * Any failure while loading shows a toast and closes the activity. All rows share one dialog
 * builder.
 */
package obrato.zenda3.pyg.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.model.Pdv;
import obrato.zenda3.pyg.sync.Transmit;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransmitActivity extends Activity  {
	
	/**
	 * Created as the activity is constructed, with the activity itself as context. loadPdvs opens
	 * it and closes it around a single query, so it is not held open between calls.
	 */
	private PDVDbAdapter dba = new PDVDbAdapter(this);
    private ArrayList<Pdv> pdvs;
    
    private TableLayout tl;
    private LinearLayout ll;
    
    /**
     * Shared by every row. Each tap resets the message and both buttons before show, so the
     * positive button always carries the listener of the row tapped last.
     */
    private AlertDialog.Builder builder; 
    
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.select_params);
        setTitle("¿Qué punto de venta desea tranmisitr?");
        
        builder = new AlertDialog.Builder(this);
        
        ll = (LinearLayout)findViewById(R.id.layoutForm);
        
        tl = new TableLayout(this);
		tl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		tl.setColumnStretchable(2, true);
		
		TextView txt = new TextView(this);
		txt.setText("Seleccione el punto de venta que desea transmitir. Al finalizar la transmisión, el punto de venta seleccionado se eliminará automáticamente del equipo. Tome nota del código de transmisión.");
		txt.setPadding(20, 20, 20, 20);
		txt.setTextColor(Color.BLACK);
		
		ll.addView(txt);
		
        // If either load step throws, the table is never added and the activity finishes after the
        // toast.
        try {
			loadPdvs();
		    loadData();
		    ll.addView(tl);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TransmitActivity.this, "No se pudo cargar datos de puntos de venta", Toast.LENGTH_LONG).show();
			finish();
		}
    }
	
	
	/**
	 * Logs and then rethrows so that onCreate's handler can end the activity. The finally block
	 * closes the adapter on success and on failure alike.
	 */
	private void loadPdvs() throws Exception {
		try { 
			dba.open();
			pdvs = dba.fetchAllCompletos();
		} catch (Exception e) {
			Logger.getLogger(TransmitActivity.class.getName()).log(Level.SEVERE, null, e);
			throw e;
		} finally { dba.close(); }
	}
	
	
	/**
	 * Adds a row only for a point of sale whose checked_out_at is non-null, and advances position
	 * only for those. So position counts shown rows: with three fetched items where the second has
	 * no checkout time, the rows get ids 0 and 1, and the third item's Transmit task receives 1.
	 */
	private void loadData() {
			
			int position = 0;
			
			for (final Pdv obj : pdvs) {
				
				if (obj.checked_out_at != null) {
					
					// Final copy, so the anonymous listeners capture the row index as it was when
					// the row was built.
					final int _position = position;
					
					TableRow tr = new TableRow(this);
			    	tr.setId(position);
			    	tr.setPadding(15, 0, 15, 0);
			    	
			    	tr.setVerticalGravity(android.view.Gravity.CENTER_VERTICAL);
			    	tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    	
			    	ImageButton itemImg = new ImageButton(this);
			    	itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_transmit));
			    	itemImg.setPadding(0,10,10,0);
			    	
			    	String lat = obj.lat;
			    	String lng = obj.lng;
			    	// OnClickListener 
			    	tr.setOnClickListener(new View.OnClickListener() {
			    		
	                    public void onClick(View v) {
	                        
	                    	builder.setMessage(getString(R.string.msg_transmit_confirm));
	                    	builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);                	
	                    	builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
	
		                    	public void onClick(DialogInterface arg0, int arg1) {   
		                    		
		                    		// Checked when the user confirms, not when the row is tapped,
		                    		// so a connection lost while the dialog is open still gets the
		                    		// toast.
		                    		if (isNetworkAvailable()) {
		                    			// Passes the point of sale id as a string and the
		                    			// shown-row index, and gives execute a null argument.
		                    			new Transmit(TransmitActivity.this, String.valueOf(obj.id), _position).execute(null);
		                    		} else {
		                    			Toast.makeText(TransmitActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
		                    		}
		                    		
	                            }
	
	                        });
	                    	
	                    	builder.show();	
	                    	
	                    }

	                });
			    	
			    	tr.addView(itemImg);
			    	
			    	TextView pdv = new TextView(this);
			    	pdv.setText(obj.direccion + " (" + obj.localidad + ")");
			    	pdv.setSingleLine(false);
			    	pdv.setTextColor(getResources().getColor(R.color.black));
			    	pdv.setPadding(15, 0, 0, 0);
			    	tr.addView(pdv);
			    	
			    	// Add TableRow to the TableLayout
					tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					
					position++;
				}
			}
			
	}  
	 
	 
	/**
	 * Returns true only when an active network exists and reports itself connected. A null active
	 * network, as with no connection, gives false.
	 */
	public boolean isNetworkAvailable() {
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		 if (networkInfo != null && networkInfo.isConnected()) {
			 return true;
		 }
		 return false;
	}
}
