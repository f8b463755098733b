/*
 * Lists the points of sale that have a checkout time and lets the user send one of them. onCreate
 * loads every complete Pdv through PDVDbAdapter, and loadData turns each checked-out one into a
 * clickable row. A click opens a confirmation dialog, which starts a Transmit task only when a
 * network connection is available. All rows share one dialog builder, and the row position passed
 * to Transmit counts only the rows actually displayed. If loading fails, the activity shows a
 * toast and finishes.
 */
package obrato.zenda3.alicorp.main;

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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.sync.Transmit;
import obrato.zenda3.alicorp.user.SessionManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TransmitActivity permite transmitir datos recolectados a la plataforma
  */
public class TransmitActivity extends Activity {

    private TableLayout tl;
    private ArrayList<Pdv> pdvs;  
    private AlertDialog.Builder builder;    
    /**
     * The adapter is built at field initialisation with this activity as its context, and it is
     * opened and closed only inside loadPdvs.
     */
    private PDVDbAdapter dba = new PDVDbAdapter(this);
    private LinearLayout ll;

    @Override
    public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      // MainActivity.session is recreated here when this activity starts without one, because the
      // rest of the app reads that static.
      if(MainActivity.session == null)
        MainActivity.session = new SessionManager(this);
      this.setContentView(R.layout.select_params);
      this.setTitle("¿Qué punto de venta desea tranmisitr?");
      
      builder = new AlertDialog.Builder(this);
      ll = (LinearLayout) findViewById(R.id.layoutForm);
      
      tl = new TableLayout(this);
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      tl.setLayoutParams(layoutParams);
      tl.setColumnStretchable(2, true);
      
      TextView txt = new TextView(this);
      txt.setText("Seleccione el punto de venta que desea transmitir. Al finalizar la transmisión, el punto de venta seleccionado se eliminará automáticamente del equipo. Tome nota del código de transmisión.");
      txt.setPadding(20, 20, 20, 20);
      txt.setTextColor(Color.BLACK);
      ll.addView(txt);
      
      // loadPdvs must run before loadData, which iterates pdvs. The table is attached only if both
      // succeed; otherwise the catch shows a toast and closes the screen.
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
    
    // Cargar puntos de venta desde adaptador de base de datos
    private void loadPdvs() throws Exception{
        // Any failure is logged and rethrown so that onCreate can abort, and finally closes the
        // adapter on both paths.
        try {
            dba.open();
            pdvs = dba.fetchAllCompletos();
        } catch (Exception e) {
            Logger.getLogger(TransmitActivity.class.getName()).log(Level.SEVERE, null, e);
            throw e;
        } finally {
            dba.close();
        }
    }
    
    // Cargar listado de puntos de venta
    private void loadData() {
        int c = 0;
        
        // Rows whose checked_out_at is null are skipped and do not advance c. Example: A checked
        // out, B not, C checked out gives row 0 for A and row 1 for C.
        for(final Pdv obj : pdvs){
                            if(obj.checked_out_at != null){
                
                // Final copy of c for the anonymous listeners, since c keeps changing; it equals
                // this row's view id.
                final int position = c;
                
                // Añadir fila
                TableRow tr = new TableRow(this);
                tr.setId(c);
                tr.setPadding(15,0,15,0);
                tr.setVerticalGravity(Gravity.CENTER_VERTICAL);
                tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
                // Añadir imagen de fila
                ImageButton itemImg = new ImageButton(this);
                itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_transmit));
                itemImg.setPadding(0, 10, 10, 0);
                
                final String lat = obj.lat;
                final String lng = obj.lng;
                // The listener sits on the whole row, not on the image button, so tapping the text
                // also opens the confirmation.
                tr.setOnClickListener(new View.OnClickListener() {  
                    @Override
                    public void onClick(View v) {
                        // Confirmación para transmisión
                        builder.setMessage(getString(R.string.msg_transmit_confirm));
                        // Each click rewrites the message and buttons on the shared builder, so
                        // the dialog shown always targets the row just tapped.
                        builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);
                        builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface i, int c) {
                                // Transmit gets the Pdv id as text plus the row position. Without
                                // a connected network, only a toast is shown and nothing is sent.
                                if(isNetworkAvailable()){ // Si tiene acceso a red de datos
                                    new Transmit(TransmitActivity.this, String.valueOf(obj.id), position).execute((String[]) null);
                                }else{
                                    Toast.makeText(TransmitActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();                            
                                }
                            }
                        });
                        builder.show();
                    }
                });
                
                tr.addView(itemImg);
                
                // Añadir nombre de punto de venta
                TextView pdv = new TextView(this);
                pdv.setText(obj.direccion + " (" + obj.localidad + ")");
                pdv.setSingleLine(false);
                pdv.setTextColor(getResources().getColor(R.color.black));
                pdv.setPadding(15, 0, 0, 0);
                
                tr.addView(pdv);
                                
                tl.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
                // Incrementar contador
                c++;
            }
        } 
          
    }
    
   // Verificar estado de red de datos
    public boolean isNetworkAvailable() {
        // Runs at the moment of confirmation, just before each Transmit starts, so connectivity is
        // checked per transmission rather than once per screen.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } 
        return false;
    } 
}
