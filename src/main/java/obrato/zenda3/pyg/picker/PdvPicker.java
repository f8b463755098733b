/*
 * Loads the stored points of sale from the local database on a background thread and lets the user
 * pick one to check in at. Data flows from loadPdvs into three parallel arrays and an optional
 * pending PDV, which onPostExecute then reads on the UI thread. A PDV that is checked in but not
 * checked out bypasses the dialog and opens its data screen directly. Otherwise an unvisited PDV
 * starts a SendCheckin, and a visited one opens PDVDataActivity.
 */
package obrato.zenda3.pyg.picker;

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

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.database.FormDbAdapter;
import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.main.MainActivity;
import obrato.zenda3.pyg.main.PDVDataActivity;
import obrato.zenda3.pyg.model.Pdv;
import obrato.zenda3.pyg.sync.SendCheckin;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PdvPicker extends AsyncTask<String, String, String> {

    /**
     * Parallel arrays indexed like pdvs, so the dialog position chosen by the user maps straight
     * to pdv_ids and pdv_checkins at the same index.
     */
    public int[] pdv_checkins, pdv_ids;
    public String[] pdv_names;
    /**
     * Set only when loading fails; a non-null value makes onPostExecute show it as a toast instead
     * of any navigation.
     */
    public String responseString = null;
    private Context context;
    private Activity activity;
    private ArrayList<Pdv> pdvs;
    private LinearLayout loadingField;
    private TextView loadingText;
    private TextView errorText;
    private LinearLayout errorField;
    private PDVDbAdapter dba;
    private FormDbAdapter dbf;
    /**
     * Holds the last PDV in list order that has a check-in time but no check-out time; when
     * several match, the later one wins.
     */
    private Pdv pdv_pending;

    /**
     * Must be built on the UI thread from an Activity context, because the context is cast to
     * Activity and the loading panel is made visible here, before execute is called.
     */
    public PdvPicker(Context c) {
        this.context = c;
        activity = (Activity) context;
        loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
        loadingField.setVisibility(View.VISIBLE);
        loadingText = (TextView) activity.findViewById(R.id.loadingText);
        errorText = (TextView) activity.findViewById(R.id.errorText);
        errorField = (LinearLayout) activity.findViewById(R.id.errorField);
        pdvs = new ArrayList<Pdv>();
        dba = new PDVDbAdapter(c);
        dbf = new FormDbAdapter(c);
    }

    /**
     * Any exception from loadPdvs is turned into responseString, so the task itself always
     * completes normally and onPostExecute decides what to show.
     */
    protected String doInBackground(String... uri) {
        try {
            loadPdvs();
        } catch (Exception e) {
            responseString = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingText.setText("Cargando...");
    }

    @Override
    protected void onPostExecute(String result) {
        loadingField.setVisibility(View.GONE);
        // Branch order matters: an error wins over a pending PDV, and a pending PDV wins over
        // showing the picker dialog.
        if (responseString != null) {
            Toast.makeText(context, (responseString), Toast.LENGTH_LONG).show();
        } else if(pdv_pending!=null){
			 // Stores the pending PDV as the current node so PDVDataActivity works on it without a
			 // new check-in.
			 MainActivity.session.set("node_id",String.valueOf(pdv_pending.id));
			 context.startActivity(new Intent(context,PDVDataActivity.class));
        }
        else {
            if(pdvs.size() == 0){
                Toast.makeText(context, ("No hay puntos de venta disponibles"), Toast.LENGTH_LONG).show();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("¿En qué PDV desea hacer CHECK-IN?");
                builder.setItems(pdv_names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int position) {
                        MainActivity.session.set("node_id", String.valueOf(pdv_ids[position]));
                        // A value of 0 means the PDV has no check-out time yet, so a check-in
                        // event is recorded first; SendCheckin then opens PDVDataActivity itself
                        // when it succeeds.
                        if (pdv_checkins[position] == 0) {
                            SendCheckin mSendCheckin = new SendCheckin(context, MainActivity.session.get("id"), String.valueOf(pdv_ids[position]), MainActivity.session.get("route_id"), Pdv.EVENT_CHECKIN_EN_PUNTO_DE_VENTA);
                            mSendCheckin.execute((String) null);
                        } else {
                            context.startActivity(new Intent(context, PDVDataActivity.class));
                        }
                    }
                });
                builder.show();
            }
        }
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onCancelled() {
        loadingField.setVisibility(View.GONE);
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }
    public void loadPdvs() throws Exception {
        try {
            dba.open();
            pdvs = dba.fetchAll();
            pdv_ids = new int[pdvs.size()];
            pdv_checkins = new int[pdvs.size()];
            pdv_names = new String[pdvs.size()];
            for(int i=0; i <pdvs.size(); i++) {
                Pdv obj = pdvs.get(i);
                // Checked in but not yet checked out means a visit is still open at this PDV.
                if(obj.checked_out_at==null && obj.checked_in_at!=null){
                    pdv_pending = obj;
                }
                pdv_ids[i] = obj.id;
                // Example: localidad "centro" and direccion "Av 1" give "CENTRO - Av 1", or "[X]
                // CENTRO - Av 1" when the PDV already has a check-out time.
                pdv_names[i] = (obj.checked_out_at ==null?"":"[X] ")+obj.localidad.toUpperCase()+" - "+ obj.direccion;
                pdv_checkins[i] = (int) (obj.checked_out_at ==null?0:1);
            }
        } catch (Exception e) {
            // Logs the failure and rethrows it so doInBackground can store its message for the
            // toast.
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            throw e;
        } finally{
            // Runs on both success and failure, so the adapter is closed even when fetchAll
            // throws.
            dba.close();
        }

    }

}
