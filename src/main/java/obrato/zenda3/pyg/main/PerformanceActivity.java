/*
 * Lists the points of sale that have been checked out, meaning their checked_out_at is set. Each
 * one is a table row with a marker button that opens a map at the stored coordinates, next to its
 * address and locality. Records are loaded and rows are built in onCreate, and if either step
 * fails, the activity shows a toast and closes.
 */
package obrato.zenda3.pyg.main;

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

import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.model.Pdv;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceActivity extends Activity {

    private LinearLayout ll;
    private TableLayout tl;
    private ArrayList<Pdv> pdvs;

    private PDVDbAdapter dba = new PDVDbAdapter(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.select_params);
        setTitle("Puntos de venta visitados");

        ll = (LinearLayout) findViewById(R.id.layoutForm);
        // The table is built in code and added to layoutForm only after every row exists, so a
        // failure while loading leaves the layout unchanged.
        tl = new TableLayout(this);
        TableLayout.LayoutParams llp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tl.setLayoutParams(llp);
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

    /**
     * Logs and rethrows, so onCreate's catch shows the toast and finishes; the finally block
     * closes the adapter on both paths.
     */
    private void loadPdvs() throws Exception {
        try {
            dba.open();
            pdvs = dba.fetchAll();
        } catch(Exception e) {
            Logger.getLogger(PerformanceActivity.class.getName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            dba.close();
        }
    }

    private void loadData() {
        for(final Pdv obj: pdvs) {
            //Show only checked out PoS
            if(obj.checked_out_at != null) {
                TableRow tr = new TableRow(this);
                tr.setPadding(15, 0, 15, 0);
                tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageButton itemImg = new ImageButton(this);
                itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_marker));
                itemImg.setPadding(0, 10, 10, 0);
                // Each row's listener keeps the coordinates of its own point of sale.
                final String lat = obj.lat;
                final String lng = obj.lng;
                // Opens a map search URL through a view intent; for example, lat -34.6 and lng
                // -58.4 give the query "q=-34.6,+-58.4".
                itemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //open Google maps at point
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://maps.google.com.ar/maps?q="+ lat + ",+"+ lng)));
                    }
                });
                tr.addView(itemImg);
                TextView pdv = new TextView(this);
                // The row text is the address followed by the locality in parentheses, for example
                // "Av. 1 123 (Centro)".
                pdv.setText(obj.direccion + " (" + obj.localidad + ")");
                pdv.setSingleLine(false);
                pdv.setTextColor(getResources().getColor(R.color.black));
                tr.addView(pdv);
                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

}
