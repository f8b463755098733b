/*
 * Lists the points of sale that have a checkout time, one table row each, with the address and
 * locality and a marker button that opens a maps search for that point's stored coordinates. All
 * points are read from the database first. Any failure while loading or building the rows shows a
 * toast and closes the screen, and the table is attached only after both steps succeed.
 */
package obrato.zenda3.scj.main;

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

import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.model.Pdv;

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
        tl.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        try {
            loadPdvs();
            loadData();
            ll.addView(tl);
        } catch (Exception ex) {
        	ex.printStackTrace();
            Toast.makeText(this, "No se pudo cargar datos de puntos de venta", Toast.LENGTH_LONG).show();
            finish();
        }
	}

    /**
     * Logs and rethrows so onCreate can show the toast and finish; the adapter is closed in either
     * case.
     */
    private void loadPdvs() throws Exception {
    	try {
            dba.open();
            this.pdvs = dba.fetchAll();
            
        } catch (Exception ex) {
            Logger.getLogger(PerformanceActivity.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
        	dba.close();
        }
    }

    private void loadData() {
        for (final Pdv obj : this.pdvs) {
            // Rows are built only for checked-out points; the others are skipped.
            if (obj.checked_out_at != null) {
                TableRow tr = new TableRow(this);
                tr.setPadding(15, 0, 15, 0);
                tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageButton itemImg = new ImageButton(this);
	            itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_marker));
	            itemImg.setPadding(0, 10, 10, 0);
	            // Copied into final locals so each button's listener captures its own row's
	            // coordinates. A lat of "-34.6" and lng of "-58.4" give the query
	            // "q=-34.6,+-58.4".
	            final String lat = obj.lat;
	            final String lng = obj.lng;
	            itemImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com.ar/maps?q="+lat+",+"+lng)));
					}
				});
	            tr.addView(itemImg);

                TextView pdv = new TextView(this);
                pdv.setText(obj.direccion + " (" + obj.localidad + ")");
                pdv.setSingleLine(false);
                pdv.setTextColor(getResources().getColor(R.color.black));
                tr.addView(pdv);

                tl.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
