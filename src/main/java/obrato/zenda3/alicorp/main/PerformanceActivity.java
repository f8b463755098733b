/*
 * Lists the points of sale that have been checked out: it loads every stored point of sale and
 * adds a table row for each one whose checked_out_at is set. Each row pairs a map-marker button,
 * which opens a maps query for that point's coordinates, with its address and locality. If loading
 * fails, a toast is shown and the screen closes.
 */
package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.model.Pdv;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceActivity extends Activity {
	private LinearLayout ll;
	private TableLayout tl;
	private ArrayList<Pdv> pdvs;

	private PDVDbAdapter dba = new PDVDbAdapter(this);

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.select_params);
        setTitle("Puntos de venta visitados");
        
        ll = (LinearLayout) findViewById(R.id.layoutForm);

        tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        
        // The table is attached only after both steps succeed; an error from loadPdvs is rethrown
        // to here, and the screen then closes instead of showing a partial list.
        try {
        	loadPdvs();
   		 	loadData();
            ll.addView(tl);
        } catch(Exception e) {
        	e.printStackTrace();
        	Toast.makeText(this, "No se pudo cargar datos de puntos de venta", Toast.LENGTH_LONG).show();
        	finish();
        }
	}
    
	private void loadPdvs() throws Exception {
        try {
            dba.open();
            pdvs = dba.fetchAll();
        } catch (Exception e) {
        	Logger.getLogger(PerformanceActivity.class.getName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            dba.close();
        }
	}
	
	private void loadData() {
		for(final Pdv obj : pdvs) {
			// checked_out_at is filled by the checkout in PDVDataActivity, so points not yet
			// checked out are skipped.
			if(obj.checked_out_at != null) {
				TableRow tr = new TableRow(this);
				tr.setPadding(15, 0, 15, 0);
				tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
				ImageButton itemImg = new ImageButton(this);
		        itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_marker));  
		        itemImg.setPadding(0, 10, 10, 0);
		        
		        // Copied into finals per row so each listener opens its own point's coordinates,
		        // not the last one looped over.
		        final String lat = obj.lat, lng = obj.lng;
		        itemImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The stored strings are joined unchanged into the query, e.g. lat "1.5"
						// and lng "2.5" give q=1.5,+2.5; a null value appears as the text "null".
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com.ar/maps?q=" + lat + ",+" + lng)));	
					}
				});
		        tr.addView(itemImg);
				
				TextView pdv = new TextView(this);
				pdv.setText(obj.direccion + " (" + obj.localidad + ")");
				pdv.setSingleLine(false);
				pdv.setTextColor(getResources().getColor(R.color.black));
				tr.addView(pdv);
				
				tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

}
