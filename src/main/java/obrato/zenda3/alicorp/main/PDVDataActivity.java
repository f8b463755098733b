/*
 * Shows the point of sale whose id is stored in session "node_id" and lets the user edit its
 * address, manager, phone and cluster. onCreate loads the cluster list, then the record, and
 * finishes at once if the record could not be loaded; only then are the spinner and text fields
 * filled. From the options menu, "next" saves and opens the form picker, and checkout saves and
 * closes only when at least one survey record exists for this point of sale. On resume, the
 * category picker reopens when the session still holds a category and form id.
 */
package obrato.zenda3.alicorp.main;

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

import obrato.zenda3.alicorp.database.BrandDbAdapter;
import obrato.zenda3.alicorp.database.ClusterDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.database.RelevosDbAdapter;
import obrato.zenda3.alicorp.model.Cluster;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.picker.CategoryPicker;
import obrato.zenda3.alicorp.picker.FormPicker;
import obrato.zenda3.alicorp.user.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDVDataActivity extends Activity {
    private EditText txtName, txtPdvManager, txtPdvAddress, txtPdvPhone, txtChain, txtMerchLastVisit, txtTlLastVisit, txtOpvLastVisit;
	private Spinner spnCluster;
    /**
     * Each clusters_names[i] is shown at spinner position i, and the same index in clusters_values
     * holds that cluster's id.
     */
    private int[] clusters_values, brands_values;
	private String[] clusters_names, brands_names;
	AlertDialog.Builder builder;
	
	private Pdv pdv;
	
	/**
	 * The adapters are created once per activity and opened and closed around each individual read
	 * or write.
	 */
	PDVDbAdapter dba = new PDVDbAdapter(this);
	ClusterDbAdapter dbc = new ClusterDbAdapter(this);
	BrandDbAdapter dbb = new BrandDbAdapter(this);
	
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

		// Order matters: the cluster arrays and pdv must exist before getSpinnerClusters and
		// loadFields read them.
		setClusterArray();
		loadObject();
		// pdv stays null when loading threw, for example when "node_id" is missing and
		// Integer.valueOf(null) throws NumberFormatException.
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
			pdv = dba.fetchObj(Integer.valueOf(MainActivity.session.get("node_id")));
		} catch (Exception e) {
			Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(this, "No se pudo cargar ficha de punto de venta", Toast.LENGTH_LONG).show();
			return;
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
	
	/**
	 * Only address, manager, phone and cluster are copied back; name, chain and the last-visit
	 * fields are shown but never written. A failure is only logged and toasted, so callers carry
	 * on as if the save had succeeded.
	 */
	private void save() {
		pdv.direccion = txtPdvAddress.getText().toString();
		pdv.manager = txtPdvManager.getText().toString();
		pdv.phone = txtPdvPhone.getText().toString();
		
		// An empty spinner reports position -1, which would index outside clusters_values, so the
		// cluster is left unchanged in that case.
		int pos = spnCluster.getSelectedItemPosition();
		if (pos >= 0)
			pdv.id_cluster = clusters_values[pos];

		try {
			dba.open();
			dba.update(pdv);
		} catch(Exception e) {
			Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(getApplicationContext(), "Error al guardar punto de venta (" + e + ")", Toast.LENGTH_LONG).show();
			return;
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
        	Toast.makeText(this, "Ocurrió un error al cargar clusters", Toast.LENGTH_LONG).show();
        } finally {
            dbc.close();
        }

        // If the fetch threw, objs is still the empty list, so both arrays have length 0 and the
        // spinner is left empty.
        clusters_names = new String[objs.size()];
        clusters_values = new int[objs.size()];
        for(int i=0; i<objs.size(); i++) {
        	Cluster aux = objs.get(i);
        	clusters_names[i] =  aux.name;
        	clusters_values[i] = aux.id;
        }
    }
    
    private void getSpinnerClusters() {
    	spnCluster.setPadding(5, 0, 30, 0);

    	int selected_pos = 0;
    	
    	// Finds the spinner position of the record's cluster id; with no match it stays 0, so the
    	// first cluster is shown and is then saved on the next save().
    	for(int i=0; i<clusters_values.length; i++)
			if(pdv.id_cluster == clusters_values[i])
				selected_pos = i;
    	
	    final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, clusters_names);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spnCluster.setAdapter(adapter);
	    
	    // Position 0 is already the spinner's default, so an explicit selection is needed only for
	    // later positions.
	    if(selected_pos > 0)
	    	spnCluster.setSelection(selected_pos);
    }
    
    private boolean hasCheckouts() {
    	boolean res = true;

    	RelevosDbAdapter dbr = new RelevosDbAdapter(getApplicationContext());    	
    	try {
    		dbr.open();
    		// True when the survey table has at least one row for this point of sale id; a read
    		// error returns false, which blocks checkout.
    		res = dbr.getCountByPdvId(String.valueOf(pdv.id)) > 0;
    	} catch(Exception e) {
        	Logger.getLogger(PDVDataActivity.class.getName()).log(Level.SEVERE, null, e);
        	Toast.makeText(this, "Ocurrió un error al obtener relevamientos", Toast.LENGTH_LONG).show();
        	return false;
        } finally {
            dbr.close();
        }
    	
    	return res;
    }

    public void doCheckout() {
		builder = new AlertDialog.Builder(this);
     	
        builder.setMessage("¿Confirma que desea hacer el CHECK-OUT?");
        builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		if(hasCheckouts()) {
	        		Date now = new Date();
	        		
	        		// En caso de que sea el primer check-out, seteo la fecha
	        		if(pdv.checked_out_at == null)
	        			pdv.checked_out_at = String.valueOf(now.getTime());
	        		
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

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_pdv_data, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_btn_next:
				// Saves first so that edits to this record are stored before the form picker opens
				// for the same id.
				save();
				new FormPicker(this, pdv.id).execute(new String[] { null });
				break;
			case R.id.menu_btn_target:
				Intent target = new Intent(this, TargetActivity.class);
                startActivity(target);
				break;
			case R.id.menu_btn_checkout:
				doCheckout();
				break;
		    }
			// Every item is reported as handled, including ids not listed above.
			return true;
	}
	
	@Override
	public void onResume() {
		// Reopens the category picker on return only when both "category" and "form_id" are in the
		// session and the record has a positive id; form_id must be numeric or Integer.valueOf
		// throws.
		if(MainActivity.session.get("category") != null && MainActivity.session.get("form_id") != null && pdv.id > 0)
			new CategoryPicker(this, Integer.valueOf(MainActivity.session.get("form_id")), pdv.id).execute(new String[] { null });
		super.onResume();
	}
}
