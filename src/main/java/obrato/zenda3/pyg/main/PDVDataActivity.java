/*
 * Shows the point-of-sale record whose id is in the session under "node_id". The user can edit its
 * address, manager, phone and cluster, move on to the next form, or check out. onCreate loads the
 * cluster list first, then the record, and finishes at once if the record could not be loaded.
 * save() writes the edited fields back and runs before the next form is picked and on check-out.
 * Check-out is only allowed when at least one survey record exists for this point of sale.
 */
package obrato.zenda3.pyg.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import obrato.zenda3.pyg.database.BrandDbAdapter;
import obrato.zenda3.pyg.database.ClusterDbAdapter;
import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.database.RelevosDbAdapter;
import obrato.zenda3.pyg.model.Cluster;
import obrato.zenda3.pyg.model.Pdv;
import obrato.zenda3.pyg.picker.CategoryPicker;
import obrato.zenda3.pyg.picker.FormPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDVDataActivity extends Activity {

    /**
     * Stays null when loadObject fails; onCreate finishes in that case before any method reads it.
     */
    private Pdv pdv;
    private Spinner spnCluster;
    AlertDialog.Builder builder;
    private EditText txtName;
    private EditText txtPdvAddress;
    private EditText txtPdvManager;
    private EditText txtChain;
    private EditText txtPdvPhone;
    private EditText txtMerchLastVisit;
    private EditText txtTlLastVisit;
    private EditText txtOpvLastVisit;
    /**
     * Together with clusters_values, this forms parallel arrays: spinner position i shows
     * clusters_names[i] and stands for cluster id clusters_values[i].
     */
    private String[] clusters_names;
    private int[] clusters_values;
    private String[] brands_names;
    private int[] brands_values;

    PDVDbAdapter dba = new PDVDbAdapter(this);
    ClusterDbAdapter dbc = new ClusterDbAdapter(this);
    BrandDbAdapter dbb = new BrandDbAdapter(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.pdv_data);

        txtName = (EditText) findViewById(R.id.txtPdvName);
        txtPdvAddress = (EditText) findViewById(R.id.txtPdvAddress);
        txtPdvManager = (EditText) findViewById(R.id.txtPdvManager);
        txtChain = (EditText) findViewById(R.id.txtChain);
        txtPdvPhone = (EditText) findViewById(R.id.txtPdvPhone);
        txtMerchLastVisit = (EditText) findViewById(R.id.txtMerchLastVisit);
        txtTlLastVisit = (EditText) findViewById(R.id.txtTlLastVisit);
        txtOpvLastVisit = (EditText) findViewById(R.id.txtOpvLastVisit);
        spnCluster = (Spinner) findViewById(R.id.spnCluster);

        // Must run before loadSpinners, which builds the spinner from the arrays filled here.
        setClusterArray();
        loadObject();
        // Returning here keeps loadSpinners and loadFields from reading a null record.
        if (pdv == null) {
            finish();
            return;
        }
        loadSpinners();
        loadFields();
    }

    private void loadObject() {
        try {
            dba.open();
            // A missing or non-numeric "node_id" makes Integer.valueOf throw; the catch below logs
            // it, shows the toast and leaves pdv null.
            pdv = dba.fetchObj(Integer.valueOf(MainActivity.session.get("node_id")));
        } catch(Exception e) {
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "No se pudo cargar ficha de punto de venta", Toast.LENGTH_LONG).show();
        } finally {
            dba.close();
        }
    }

    private void loadSpinners() {
        getSpinnerClusters();
    }

    /**
     * Name, chain and last-visit fields are shown but never read back by save, so edits to them
     * are not stored.
     */
    private void loadFields() {
        txtName.setText(pdv.nombre);
        txtPdvAddress.setText(pdv.direccion);
        txtPdvManager.setText(pdv.manager);
        txtPdvPhone.setText(pdv.phone);
        txtChain.setText(pdv.cadena);
        txtMerchLastVisit.setText(pdv.merch_last_visit);
        txtTlLastVisit.setText(pdv.tl_last_visit);
        txtOpvLastVisit.setText(pdv.opv_last_visit);
    }

    private void save() {
        // Only address, manager, phone and cluster are copied from the form; the other record
        // fields keep their loaded values, including checked_out_at if doCheckout set it.
        pdv.direccion = txtPdvAddress.getText().toString();
        pdv.manager = txtPdvManager.getText().toString();
        pdv.phone = txtPdvPhone.getText().toString();
        int cluster_pos = spnCluster.getSelectedItemPosition();
        // With an empty cluster list the spinner has no selection and returns -1, so the record
        // keeps its current cluster.
        if(cluster_pos >= 0) {
            pdv.id_cluster = clusters_values[cluster_pos];
        }
        try {
            dba.open();
            dba.update(pdv);
        } catch(Exception e) {
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(getApplicationContext(), "Error al guardar punto de venta ("+e+")", Toast.LENGTH_LONG).show();
        } finally {
            dba.close();
        }
    }

    private void setClusterArray() {
        ArrayList<Cluster> objs = new ArrayList<Cluster>();
        try {
            dbc.open();
            objs = dbc.fetchAll();
        } catch(Exception e) {
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "Ocurri\u00f3 un error al cargar clusters", Toast.LENGTH_LONG).show();
        } finally {
            dbc.close();
        }
        // If the query failed, objs is still the empty list, so both arrays have length zero and
        // the spinner ends up empty.
        clusters_names = new String[objs.size()];
        clusters_values = new int[objs.size()];
        for(int i = 0; i < objs.size(); ++i) {
            Cluster aux = (Cluster) objs.get(i);
            clusters_names[i] = aux.name;
            clusters_values[i] = aux.id;
        }
    }

    private void getSpinnerClusters() {
        spnCluster.setPadding(5, 0, 30, 0);
        int selected_pos = 0;
        // Linear search for the record's cluster id; with no match selected_pos stays 0, and if an
        // id repeats, the last match wins.
        for(int i = 0; i < clusters_values.length; ++i) {
            if(pdv.id_cluster == clusters_values[i]) {
                selected_pos = i;
            }
        }
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
                android.R.layout.simple_spinner_item, clusters_names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCluster.setAdapter(adapter);
        // Position 0 needs no call because a spinner with items starts on its first item.
        if(selected_pos > 0) {
            spnCluster.setSelection(selected_pos);
        }
    }

    /**
     * Returns true only when the survey table has a count above zero for this point of sale's id;
     * a count of 0 or a database error gives false, and the finally block still closes the
     * adapter.
     */
    private boolean hasCheckouts() {
        boolean result = true;
        RelevosDbAdapter dbr = new RelevosDbAdapter(getApplicationContext());
        try {
            dbr.open();
            if(dbr.getCountByPdvId(String.valueOf(pdv.id)) <= 0) {
                result = false;
            }
        } catch(Exception e) {
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "Ocurri\u00f3 un error al obtener relevamientos", Toast.LENGTH_LONG).show();
            return false;
        } finally {
            dbr.close();
        }
        return result;
    }

    public void doCheckout() {
        builder = new AlertDialog.Builder(this);
        builder.setMessage("\u00bfConfirma que desea hacer el CHECK-OUT?");
        builder.setPositiveButton(getString(R.string.msg_ok_btn),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    if(hasCheckouts()) {
                        Date now = new Date();
                        // The check-out time is stored as milliseconds since the epoch in text
                        // form and is set only once, so confirming again keeps the first time.
                        if(pdv.checked_out_at == null) {
                            pdv.checked_out_at = String.valueOf(now.getTime());
                        }
                        // Saving persists the check-out time together with any pending field
                        // edits, and only then does the activity close.
                        save();
                        dialog.dismiss();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Debe poseer al menos un formulario relevado o el PDV justificado", Toast.LENGTH_LONG).show();
                    }
                }
            });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pdv_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; ids other than the three handled are ignored.
        switch (item.getItemId()) {
            case R.id.menu_btn_target:
                startActivity(new Intent(this, TargetActivity.class));
                break;
            case R.id.menu_btn_checkout:
                doCheckout();
                break;
            // Edits are written before FormPicker starts for this point of sale's id.
            case R.id.menu_btn_next:
                //Save changes before continue
                save();
                //Pick next form to fill
                new FormPicker(this, pdv.id).execute((String) null);
                break;
        }
        return true;
    }

    /**
     * When the session holds both "category" and "form_id", CategoryPicker is started for that
     * form on every resume, including the first one right after onCreate.
     */
    @Override
    public void onResume() {
        //If there's a form to load, load it by category
        if(MainActivity.session.get("category") != null && MainActivity.session.get("form_id") != null && pdv.id > 0) {
            new CategoryPicker(PDVDataActivity.this,
                    Integer.valueOf(MainActivity.session.get("form_id")), pdv.id).execute((String) null);
        }
        super.onResume();
    }
}
