/*
 * Lists the points of sale that have been checked out, one table row each, with a map button and
 * the address. All PDVs are read once in onCreate, and loadData keeps only those whose
 * checked_out_at is set. If loading fails, the error reaches onCreate, which shows a toast and
 * finishes, so the table is added to the layout only when both steps succeed.
 */
package obrato.zenda3.pr.main;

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

import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.model.Pdv;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceActivity extends Activity {
    
    private LinearLayout    ll;
    private TableLayout     tl;
    
    private ArrayList<Pdv> pdvs;
    
    private PDVDbAdapter    dba = new PDVDbAdapter(this);

    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.select_params);

        setTitle("Puntos de venta visitados");
        
        ll = (LinearLayout) findViewById(R.id.layoutForm);
        // The table is built in code and added to the layoutForm container once all rows exist.
        tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        
        try {
            loadPdvs();
            loadData();
            ll.addView(tl);
            
        } catch (Exception e) {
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
            // Rethrows after logging so that onCreate's catch shows the toast and closes the
            // activity; the finally block still closes the adapter.
            throw e;
            
        } finally {
            dba.close();
        }
    }

    private void loadData() {
        
        for (final Pdv obj : pdvs) {
            
            // Only PDVs with a checkout timestamp get a row; the rest are skipped.
            if(obj.checked_out_at != null) { 
                
                TableRow tr = new TableRow(this);        
                tr.setPadding(15,0,15,0);
                tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageButton itemImg = new ImageButton(this);
                itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_marker));
                itemImg.setPadding(0, 10, 10, 0);
                
                // Copied into final locals so that the click listener for this row keeps this
                // PDV's coordinates.
                final String lat = obj.lat;
                final String lng = obj.lng;

                itemImg.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View view) {
                        
                        // Opens a Google Maps query built from the stored lat and lng strings. For
                        // example, lat -34.6 and lng -58.4 give q=-34.6,+-58.4.
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://maps.google.com.ar/maps?q=" + lat + ",+" + lng)));
                    }
                });
                
                tr.addView(itemImg);

                TextView pdv = new TextView(this);
                // Shows the address with the locality in parentheses, wrapping onto several lines
                // when needed.
                pdv.setText(obj.direccion + " (" + obj.localidad + ")");
                pdv.setSingleLine(false);
                pdv.setTextColor(getResources().getColor(R.color.black));

                tr.addView(pdv);

                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }    
        }
    }
}
