/*
 * Edit screen for the point of sale whose id the session holds under node_id. onCreate fills the
 * cluster name and id arrays first, then loads the PDV, and only when that succeeds does it bind
 * the spinner and text fields; if the PDV cannot be loaded, the activity finishes. save copies the
 * editable fields and the selected cluster back into the PDV and updates its row. Both the
 * checkout action and the next-step menu item call save. The options menu opens related screens,
 * runs the checkout, or opens the form picker, and onResume may reopen a category picker from
 * session values.
 */
package obrato.zenda3.pr.main;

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

import obrato.zenda3.pr.database.BrandDbAdapter;
import obrato.zenda3.pr.database.ClusterDbAdapter;
import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.database.RelevosDbAdapter;
import obrato.zenda3.pr.model.Cluster;
import obrato.zenda3.pr.model.Pdv;
import obrato.zenda3.pr.picker.CategoryPicker;
import obrato.zenda3.pr.picker.FormPicker;
import obrato.zenda3.pr.user.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDVDataActivity extends Activity {

    /**
     * The three adapters are built with the activity before onCreate and are opened and closed
     * around each use.
     */
    PDVDbAdapter dba = new PDVDbAdapter(this);
    ClusterDbAdapter dbc = new ClusterDbAdapter(this);
    BrandDbAdapter dbb = new BrandDbAdapter(this);
    
    private EditText    txtName,
                        txtPdvAddress, 
                        txtPdvManager, 
                        txtPdvPhone, 
                        txtChain,
                        txtMerchLastVisit,
                        txtTlLastVisit,
                        txtOpvLastVisit;
    private Spinner     spnCluster;
    /**
     * Parallel arrays: clusters_names[i] is shown in the spinner and clusters_values[i] is the
     * matching cluster id.
     */
    private String[]    clusters_names,
                        brands_names;
    private int[]       clusters_values,
                        brands_values;
    private Pdv         pdv;
    
    AlertDialog.Builder builder;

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
        
        // Must run before loadSpinners, which reads clusters_values and clusters_names.
        setClusterArray();
        
        loadObject();
        // loadObject leaves pdv null when the node_id lookup or the query fails, and every later
        // step dereferences pdv, so the activity finishes early.
        if (pdv == null) {
            finish();
            return;
        }
        loadSpinners();
        loadFields();
    }
    
    private void loadObject(){
        
        try {
            dba.open();
            // Integer.valueOf throws on a missing or non-numeric node_id; the catch below turns
            // that into a toast and a null pdv.
            pdv = dba.fetchObj(Integer.valueOf(MainActivity.session.get("node_id")));
        } catch (Exception e) {
            
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "No se pudo cargar ficha de punto de venta", Toast.LENGTH_LONG).show();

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
    
    private void save(){
        
        // Only address, manager, phone and cluster are written back; the name, chain and
        // last-visit fields are shown but not copied into the PDV.
        pdv.direccion = txtPdvAddress.getText().toString();
        pdv.manager = txtPdvManager.getText().toString();
        pdv.phone = txtPdvPhone.getText().toString();
        int cluster_pos = spnCluster.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, for example with an empty
        // cluster list, and the PDV then keeps its current cluster id.
        if (cluster_pos >= 0)
            pdv.id_cluster = clusters_values[cluster_pos];
        
        try {

            dba.open();
            dba.update(pdv);
        } catch (Exception e) {
            
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(getApplicationContext(), "Error al guardar punto de venta (" + e + ")", Toast.LENGTH_LONG).show();     

        } finally {    
            dba.close();
        }
    }
    
    private void setClusterArray(){
        
        ArrayList<Cluster> objs = new ArrayList<Cluster>();
        
        try {
            dbc.open();
            objs = dbc.fetchAll();
        
        } catch (Exception e) {
            
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "Ocurrió un error al cargar clusters", Toast.LENGTH_LONG).show();
        } finally {
            dbc.close();
        }
        
        // If loading failed, objs is still the empty list, so both arrays have length 0 and the
        // spinner has no items.
        clusters_names = new String[objs.size()];
        clusters_values = new int[objs.size()];
        
        for(int i=0; i< objs.size(); i++) {
            Cluster aux = objs.get(i);
            clusters_names[i] = aux.name;
            clusters_values[i] = aux.id;
        }
    } 
    
    
    private void getSpinnerClusters() {        
        
        int selected_pos = 0;
        
        spnCluster.setPadding(5, 0, 30, 0);
        
        // Finds the index whose id matches the PDV's cluster. For example, with id_cluster 7 and
        // values {3, 7, 9}, selected_pos becomes 1. If no value matches, selected_pos stays 0.
        for(int i=0; i<clusters_values.length; i++) {
        
            if(pdv.id_cluster == clusters_values[i])
                selected_pos = i;
        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, clusters_names);		
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
        spnCluster.setAdapter(adapter);
        
        // Position 0 is already the adapter's initial selection, so only a nonzero index needs
        // setSelection.
        if(selected_pos > 0)
            spnCluster.setSelection(selected_pos);
    }
    
    private boolean hasCheckouts() {        
        
        RelevosDbAdapter dbr = new RelevosDbAdapter(getApplicationContext());
        try {
            dbr.open();
            // True when at least one relevos record exists for this PDV id, which is passed as a
            // string. An error logs, shows a toast and falls through to false.
            return dbr.getCountByPdvId(String.valueOf(pdv.id)) > 0; 
            
        } catch (Exception e) { 
            
            Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "Ocurrió un error al obtener relevamientos", Toast.LENGTH_LONG).show();
        } finally {
            dbr.close();
        }
        
        return false;
        
    }
    
    public void doCheckout(){

        builder = new AlertDialog.Builder(this);
        
        builder.setMessage("¿Confirma que desea hacer el CHECK-OUT?");

        builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // Checkout goes ahead only if hasCheckouts finds a record. Otherwise the dialog
                // stays open and a toast explains the requirement.
                if(hasCheckouts()) {

                    Date now = new Date();
                    
                    //solo si es la primera vez que hace checkout, graba el timestamp
                    if(pdv.checked_out_at == null)
                        pdv.checked_out_at = String.valueOf(now.getTime());
                    
                    // Persists the checkout timestamp together with the edited fields, then closes
                    // the screen.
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

        switch (item.getItemId()) {

            case R.id.menu_btn_exhibitors:

                startActivity(new Intent(PDVDataActivity.this, ExhibitorsActivity.class));
                break;

            case R.id.menu_btn_target:

                startActivity(new Intent(PDVDataActivity.this, TargetActivity.class));
                break;

            case R.id.menu_btn_checkout:

                doCheckout();
                break;

            case R.id.menu_btn_next:
                // Saves the edits before the form picker starts for this PDV's id.
                save();
                new FormPicker(this, pdv.id).execute(new String[]{null});
                break;
        }

        return true;
    }
    
    @Override
    public void onResume() {

        
        // Reopens the category picker only when the session holds both category and form_id and
        // the PDV has a positive id.
        if(MainActivity.session.get("category") != null && MainActivity.session.get("form_id") != null && pdv.id > 0)
            new CategoryPicker(this, Integer.valueOf(MainActivity.session.get("form_id")), pdv.id).execute(new String[]{null});
        
        super.onResume();
    }


}
