/*
 * Shows and edits one point of sale, chosen by the session's node_id. Its fields are read from the
 * database into text fields and a cluster spinner. On save, address, manager, phone and cluster
 * are written back. Clusters are loaded first so the spinner can be built and the current cluster
 * preselected. From the options menu the user can open the target screen, check out (allowed only
 * when the relevos count for this point of sale is above zero), or save and start the form picker.
 * On resume, a category picker task starts when the session holds both a category and a form id.
 */
package obrato.zenda3.scj.main;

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

import obrato.zenda3.scj.database.BrandDbAdapter;
import obrato.zenda3.scj.database.ClusterDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.database.RelevosDbAdapter;
import obrato.zenda3.scj.model.Cluster;
import obrato.zenda3.scj.model.Pdv;
import obrato.zenda3.scj.picker.CategoryPicker;
import obrato.zenda3.scj.picker.FormPicker;
import obrato.zenda3.scj.user.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDVDataActivity extends Activity {

    /**
     * Parallel arrays filled by setClusterArray: index i of the names is a spinner label and index
     * i of the values is that cluster's id, so a spinner position maps straight to an id.
     */
    private String[] clusters_names;
    private int[] clusters_values;

    private int[] brands_values;
    private String[] brands_names;

    private Pdv pdv;
    private EditText txtName;
    private EditText txtPdvAddress;
    private EditText txtPdvManager;
    private EditText txtChain;
    private EditText txtPdvPhone;

    private Spinner spnCluster;
    AlertDialog.Builder builder;

    private EditText txtMerchLastVisit;
    private EditText txtTlLastVisit;
    private EditText txtOpvLastVisit;

    /**
     * The adapters are created once per activity; each method opens and closes them around its own
     * query.
     */
    PDVDbAdapter dba = new PDVDbAdapter(this);
    ClusterDbAdapter dbc = new ClusterDbAdapter(this);
    BrandDbAdapter dbb = new BrandDbAdapter(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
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

        // Clusters must be loaded before loadSpinners, which reads both arrays. After a failed
        // load they are empty arrays rather than null.
        setClusterArray();
        
        loadObject();
        // pdv stays null when node_id is missing or not a number, or when the fetch throws. The
        // screen then closes instead of filling fields, and since finish is called inside
        // onCreate, onResume does not run with a null pdv.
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
            // A null or non-numeric node_id throws here and is handled by the catch below like a
            // database error.
            pdv = dba.fetchObj(Integer.valueOf(MainActivity.session.get("node_id")));

        } catch (Exception ex) {
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, ex);
            Toast.makeText(PDVDataActivity.this, "No se pudo cargar ficha de punto de venta", Toast.LENGTH_LONG).show();
        } finally {
            dba.close();
        }
    }

    private void loadSpinners() {
        getSpinnerClusters();
    }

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
        // Name and chain are shown but not copied back; only these three text fields and the
        // cluster are written into pdv.
        pdv.direccion = txtPdvAddress.getText().toString();
        pdv.manager = txtPdvManager.getText().toString();
        pdv.phone = txtPdvPhone.getText().toString();
        // getSelectedItemPosition returns -1 when the spinner has no items, so with no clusters
        // the stored cluster id is kept.
        if (spnCluster.getSelectedItemPosition() >= 0) {
            pdv.id_cluster = clusters_values[spnCluster.getSelectedItemPosition()];
        }

        try {
            dba.open();
            dba.update(pdv);
            
        } catch (Exception ex) {
        	Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, ex);
        	Toast.makeText(getApplicationContext(), "Error al guardar punto de venta ("+ ex + ")", Toast.LENGTH_LONG).show();
        } finally {
        	dba.close();
        }
    }

    private void setClusterArray() {
        ArrayList<Cluster> objs = new ArrayList<Cluster>();

		try {
			dbc.open();
			objs  = dbc.fetchAll();
		} catch (Exception ex) {
			Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, ex);
            Toast.makeText(PDVDataActivity.this, "Ocurrió un error al cargar clusters", Toast.LENGTH_LONG).show();
		} finally {
			dbc.close();
		}
        
        // The arrays are sized from the list, so a failed fetch leaves both empty and the spinner
        // shows no choices.
        clusters_names = new String[objs.size()];
        clusters_values = new int[objs.size()];

        Cluster aux;
        for (int i=0; i < objs.size(); i++) {
        	aux = objs.get(i);
            clusters_names[i] = aux.name;
            clusters_values[i] = aux.id;
        }
    }

    // Fill spinner with clusters
    private void getSpinnerClusters() {
        spnCluster.setPadding(5, 0, 30, 0);

        int selected_pos = 0;
        // The loop scans every entry without breaking, so the last matching index wins; with no
        // match, position 0 remains. Values {4, 7, 9} with id_cluster 9 give selected_pos 2.
        for (int i=0; i<clusters_values.length; i++) {
        	if (pdv.id_cluster == clusters_values[i]) {
        		selected_pos = i;
        	}
        }

        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, clusters_names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCluster.setAdapter(adapter);
        
        // Position 0 is the adapter's default selection, so only a later match needs setSelection.
        if (selected_pos > 0) {
        	spnCluster.setSelection(selected_pos);
        }
    }

    private boolean hasCheckouts() {
        // True only when the count query succeeds with a count above zero; a query error shows a
        // toast and returns false.
        boolean result = true;
        
        RelevosDbAdapter dbr = new RelevosDbAdapter(getApplicationContext());
        try {
            dbr.open();
            if (dbr.getCountByPdvId(String.valueOf(pdv.id)) <= 0) {
                result = false;
            }
        } catch (Exception ex) {
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, ex);
            Toast.makeText(PDVDataActivity.this, "Ocurrió un error al obtener relevamientos", Toast.LENGTH_LONG).show();
            return false;
        } finally {
        	dbr.close();
        }
        return result;
    }

    public void doCheckout() {
        builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Confirma que desea hacer el CHECK-OUT?");
        builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (hasCheckouts()) {
                    Date now = new Date();
                    // The first checkout time is kept, so repeating the checkout leaves the
                    // earlier timestamp, stored as epoch milliseconds in a string.
                    if (pdv.checked_out_at == null) {
                        pdv.checked_out_at = String.valueOf(now.getTime());
                    }

                    // save also writes the edited fields, so on-screen changes are persisted
                    // together with the checkout time before the activity closes.
                    save();

                    dialog.dismiss();
                    finish();

                } else {
                    // Nothing is saved and the activity stays open.
                    Toast.makeText(getApplicationContext(), "Debe poseer al menos un formulario relevado o el PDV justificado", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pdv_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_btn_target:
                Intent target = new Intent(this, TargetActivity.class);
                startActivity(target);
                break;

            case R.id.menu_btn_checkout:
                doCheckout();
                break;

            case R.id.menu_btn_next:
                // Edits are saved first, then the form picker is started with this point of sale's
                // id.
                save();
                new FormPicker(PDVDataActivity.this, pdv.id).execute((String) null);
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onResume() {
        // The picker starts only when both session keys are set and the point of sale has a
        // positive id; form_id must parse as an integer.
        if (MainActivity.session.get("category") != null && MainActivity.session.get("form_id") != null && pdv.id > 0) {
            new CategoryPicker(PDVDataActivity.this, Integer.valueOf(MainActivity.session.get("form_id")), pdv.id).execute((String) null);
        }
        super.onResume();
    }
}
