/*
 * Records display exhibitors for the point of sale whose id is the session's node_id. onCreate
 * loads that Pdv, then loadOptions draws a label, a state spinner and a quantity field for each
 * active exhibitor node; the field and spinner get view ids built by setCustomId. The fixed
 * spinners at the top are filled by getSpinner, getSpinnerNew and getSpinnerBrands. Add runs
 * saveNew and restarts the activity to redraw the list. Back runs save, which finds each row's
 * views again by the same ids and writes them. Spinner positions are mapped back to ids by
 * rerunning the same queries, so those queries must keep a stable order.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.scj.database.BrandDbAdapter;
import obrato.zenda3.scj.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.scj.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.scj.database.ExhibitorsDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.model.Brand;
import obrato.zenda3.scj.model.Exhibitor;
import obrato.zenda3.scj.model.ExhibitorNode;
import obrato.zenda3.scj.model.ExhibitorState;
import obrato.zenda3.scj.model.Pdv;
import obrato.zenda3.scj.user.SessionManager;

import java.util.ArrayList;

public class ExhibitorsActivity extends Activity {
	
    /**
     * Opened by onCreate around loadOptions, and reopened by getSpinner, saveNew and save.
     */
    ExhibitorNodesDbAdapter dba = new ExhibitorNodesDbAdapter(this);
    ExhibitorStatesDbAdapter dbs = new ExhibitorStatesDbAdapter(this);
    BrandDbAdapter dbb = new BrandDbAdapter(this);
    ExhibitorsDbAdapter dbe = new ExhibitorsDbAdapter(this);

    private int id_pdv;
    private Pdv pdv;
    
    String channel_id = null;
    int[] brands_ids = null;
    
    /**
     * Middle digits spliced into view ids by setCustomId; quantity fields use 888 and state
     * spinners 777, so the two views of one node never share an id.
     */
    final int EXHIBITOR_PREFIX = 999;
    final int STATE_PREFIX = 777;
    final int BRAND_PREFIX = 666;
    final int QUANTITY_PREFIX = 888;
    
    AlertDialog.Builder builder;
	
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
 
        setContentView(R.layout.exhibitors);
        
        // Integer.valueOf throws NumberFormatException if node_id is missing or not numeric,
        // before any view is filled.
        id_pdv = Integer.valueOf(MainActivity.session.get("node_id"));
		
		//phone keypad for numeric input
		EditText quantity = (EditText) findViewById(R.id.quantity);
	    quantity.setInputType(InputType.TYPE_CLASS_PHONE);
	    
	    Button add = (Button) findViewById(R.id.btn_add_new);
	    
	    PDVDbAdapter dbp = new PDVDbAdapter(this);
	    
	    try
	    {
	    	dbp.open();
	    	// If this fails, pdv stays null, and the later blocks that read pdv.id_canal or pdv.id
	    	// fail inside their own try blocks and show their toasts.
	    	pdv = dbp.fetchObj(id_pdv);
	    	
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener canal (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbp.close();
    	}
    	
    	brands_ids = getBrandsIds();
    	
    	try
    	{
    		dba.open(); 
        	loadOptions();
        }catch(Exception e){
	    	Toast.makeText(this, "Ocurrió un error al cargar exhibidores (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        }finally{
        	dba.close();
        }
    	
    	getSpinnerNew();
    	getSpinnerBrands();
    	
    	// With exists true, the layout's own spinner_states is filled with all states at position
    	// 0 and gets no custom id; saveNew reads it by R.id.spinner_states.
    	getSpinner("", "", "", true);
    	
    	add.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	try{
            		saveNew();
            		// Restarting with the same intent rebuilds the list so the new row appears; on
            		// failure the screen just closes.
            		finish();
            		startActivity(getIntent());
            	}catch(Exception e){
    	    		Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    	    		finish();
                }
    	    		
            }//onClick
            
        });       
        
    }
    
    private void loadOptions(){
    	
    	LinearLayout ll = (LinearLayout) findViewById(R.id.mainLL);
    	
    	// Only active nodes get rows, so save can find views only for these.
    	ArrayList<ExhibitorNode> exhibitors = dba.fetchActiveByPdvId(id_pdv);
        
        for(ExhibitorNode obj : exhibitors){
        	
        	//label
        	TextView lbl = new TextView(this);
    		lbl.setTextColor(getResources().getColor(R.color.blue));
    		lbl.setWidth(100);
    		lbl.setTextSize(16);
    		lbl.setPadding(5, 30, 5, 5);
    		lbl.setText(obj.exhibitor+" ("+obj.brand+")");
    		ll.addView(lbl);
    		
    		//container of states
        	TableLayout tl = new TableLayout(this);
        	// -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        	tl.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        	tl.setColumnStretchable(1, true);
        	tl.setPadding(5, 5, 5, 5);
        	
		    TableRow tr = new TableRow(this);
    		tr.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        		
	        TextView lblTxt = new TextView(this);
	        lblTxt.setText("Estado: ");
	        lblTxt.setTextColor(Color.BLACK);
	        lblTxt.setWidth(100);
	        
	        tr.addView(lblTxt);
	        
	        // Passes the node id, its pdv id and its brand id; getSpinner uses the first two to
	        // preselect the stored state and the first and third to build the spinner's id.
	        Spinner spn = getSpinner(String.valueOf(obj.id), String.valueOf(obj.id_pdv), String.valueOf(obj.id_brand), false);
    		tr.addView(spn);
    		tl.addView(tr, new TableLayout.LayoutParams(-1, -2));
    		
    		TableRow tr2 = new TableRow(this);
    		tr2.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    		
    		TextView lblTxt2 = new TextView(this);
	        lblTxt2.setText("Cantidad: ");
	        lblTxt2.setTextColor(Color.BLACK);
	        lblTxt2.setWidth(100);
	        tr2.addView(lblTxt2);
	           
	    	EditText txt = new EditText(this);
	    	txt.setInputType(InputType.TYPE_CLASS_PHONE);
    		// For example, node 12 with brand 3 gives id 128883, which save looks up again.
    		txt.setId(this.setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand));
	    	txt.setText(String.valueOf(obj.value));
	    	
	    	tr2.addView(txt);
	    	tl.addView(tr2, new TableLayout.LayoutParams(-1, -2));
    		
	    	//add all objects
	    	ll.addView(tl);
    		
        }
        
    }
    
    private Spinner getSpinner(String ex_id, String node_id, String brand_id, boolean exists){
    	
    	//states
    	String[] array_spinner = null;
    	
    	// A new spinner is built even when exists is true and is then replaced by the layout's
    	// spinner.
    	Spinner spn = new Spinner(this);
    	
    	if(exists)
        	spn = (Spinner)findViewById(R.id.spinner_states);	
    	
    	spn.setPadding(10, 0, 30, 0);

    	int selected_pos = 0;
    	
    	try
    	{
        	dbs.open(); 
        	
        	ArrayList<ExhibitorState> objs = dbs.fetchAll();
        	
        	array_spinner = new String[objs.size()];
        	
        	int i=0;
        	for(ExhibitorState obj : objs)
        	{
        		array_spinner[i] = obj.name;
        		
        		//selected position
        		dba.open();
        		// For each state, the node's stored state is compared with this state's id; the
        		// matching index is preselected, and with no match position 0 stays.
        		if(!ex_id.equals("") && !node_id.equals("")){
        			if(dba.getStateIdByExhibitorAndNode(ex_id, node_id) == obj.id){
        				selected_pos = i;
        			}
        		}
        		dba.close();
        		
	        	i++;
        	}
        	
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al cargar exhibidores (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbs.close();
    	}
    	
    	
    	ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spn.setAdapter(adapter);
    	spn.setSelection(selected_pos);
    	
    	//add number id to spinner objects - use for save onBack()
    	if(!exists){
	    	// Only reached from loadOptions, where ex_id and brand_id are numeric strings, so
	    	// these conversions succeed there.
	    	int custom_id = this.setCustomId(STATE_PREFIX, Integer.valueOf(ex_id), Integer.valueOf(brand_id));
	    	spn.setId(custom_id);
    	}
    	
    	return spn;
    }
    
    private Spinner getSpinnerNew(){
    	
    	//exhibitors
    	String[] array_spinner = null;
    	
    	Spinner spn = (Spinner)findViewById(R.id.spinner_new);
    	spn.setTag("spn");
    	
    	spn.setPadding(10, 0, 30, 0);
    	
    	try
    	{
        	dbe.open(); 
        	
        	// This order must match the arrays saveNew builds, because saveNew maps the selected
        	// position back through them.
        	ArrayList<Exhibitor> arr = dbe.fetchByChannelId(pdv.id_canal);
        	
        	array_spinner = new String[arr.size()];
        	
        	int i=0;
        	for(Exhibitor obj : arr)
        	{
        		array_spinner[i] = obj.name;
	        	i++;
        	}        
        	
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener exhibidores por canal (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbe.close();
    	}
    	
    	// The adapter is set only when the query succeeded.
    	if(array_spinner != null){
	    	ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spn.setAdapter(adapter);	
    	}

    	return spn;
    }
    
    private Spinner getSpinnerBrands(){

    	//brands
    	String[] array_spinner_brands = null;
    	
    	Spinner spn = (Spinner)findViewById(R.id.spinner_brands);

    	// This local adapter shadows the field of the same name, so the exhibitor adapter is
    	// untouched here.
    	BrandDbAdapter dbe = new BrandDbAdapter(this);
    	
    	try
    	{
        	dbe.open(); 
        	
        	ArrayList<Brand> arr = dbe.fetchAll();
        	
        	array_spinner_brands = new String[arr.size()];
        	
        	int i=0;
        	for(Brand obj : arr)
        	{
        		array_spinner_brands[i] = obj.name;
	        	i++;
        	}        
        	
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener marcas (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbe.close();
    	}
    	
    	if(array_spinner_brands != null){
	    	ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner_brands);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spn.setAdapter(adapter);	
    	}

    	return spn;
    }
    
    private void saveNew(){
    	
    	EditText quantity = (EditText) findViewById(R.id.quantity);
	    Spinner spnExhibitor = (Spinner)findViewById(R.id.spinner_new);
	    Spinner spinner = (Spinner)findViewById(R.id.spinner_brands);
    	Spinner spnState = (Spinner) findViewById(R.id.spinner_states);
    	
    	String[] array_names = null;
    	int[]    array_ids = null;
    	
    	try
    	{
        	dbe.open(); 
        	
        	// Rebuilds parallel name and id arrays with the same query getSpinnerNew uses, so the
        	// selected position indexes both.
        	ArrayList<Exhibitor> arr = dbe.fetchByChannelId(pdv.id_canal);
        	
        	array_names = new String[arr.size()];
        	array_ids = new int[arr.size()];
        	
        	int i=0;
        	for(Exhibitor obj : arr)
        	{
        		array_names[i] = obj.name;
        		array_ids[i] = obj.id;
	        	i++;
        	}        
        	
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbe.close();
    	}
    	
		// State ids come in the same order as the names getSpinner lists, so a spinner position
		// maps straight to an id.
		int[] states_ids = getStateIds();
		
		try{	
			dba.open();	
			// An empty or non-numeric quantity throws here, before the delete, so nothing is
			// changed and the catch shows a toast.
			int qty = Integer.valueOf(quantity.getText().toString().trim());
			// Deleting first leaves one row per pdv and exhibitor pair; the insert also stores the
			// session's user id.
			dba.deleteByPdvIdAndExhibitorId(pdv.id, array_ids[spnExhibitor.getSelectedItemPosition()]);
			dba.insert(pdv.id, array_ids[spnExhibitor.getSelectedItemPosition()], 
			array_names[spnExhibitor.getSelectedItemPosition()], states_ids[spnState.getSelectedItemPosition()], qty, Integer.valueOf(MainActivity.session.get("id")));
    	} catch (Exception ex) {
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dba.close();
    	}
    }
    
    private void save(){
		
    	try
    	{
			dba.open(); 
	    	// All nodes of the pdv are fetched, but only those with a drawn quantity field pass
	    	// the check below.
	    	ArrayList<ExhibitorNode> arr = dba.fetchByPdvId(pdv.id);
		    for(ExhibitorNode obj : arr)
		    {
			    if(findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand)) != null){
			    
				    EditText txt = (EditText)findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand));
				    
				    int value;
				    // An empty field is saved as 0; a non-numeric value throws and the catch stops
				    // the remaining rows.
				    if(!txt.getText().toString().equals(""))
				    	value = Integer.valueOf(txt.getText().toString());
				    else
				    	value = 0;
				    
				    Spinner spn = (Spinner)findViewById(setCustomId(STATE_PREFIX, obj.id, obj.id_brand));
				    
				    int[] states_ids = getStateIds();
					
					dba.open();
					dba.updateValue(value, Integer.valueOf(MainActivity.session.get("id")), pdv.id, obj.id, states_ids[spn.getSelectedItemPosition()]);
					dba.close();
			    }
		    }
		   
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al guardar exhibidores (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbe.close();
    	}
    }
    
    /**
     * Concatenates decimal digits as val, prefix, brand_id; for example, 12, 777 and 3 give
     * "127773", that is 127773. A result beyond int range makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int setCustomId(int prefix, int val, int brand_id){
	    String nn = String.valueOf(val);
		nn = nn.concat(String.valueOf(prefix));
		nn = nn.concat(String.valueOf(brand_id));
		return Integer.valueOf(nn);
    }
    
    /**
     * Returns null if the query fails, and callers that index the result then throw.
     */
    private int[] getStateIds(){

    	int[] ids = null;
    	
    	try
    	{
        	dbs.open(); 
        	
        	ArrayList<ExhibitorState> arr = dbs.fetchAll();
        	
        	ids = new int[arr.size()];
        	
        	int i=0;
        	for(ExhibitorState obj : arr)
        	{
        		ids[i] = obj.id;
	        	i++;
        	}        
        	
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener estados (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbs.close();
    	}
    	
    	return ids;
    }
    
    private int[] getBrandsIds(){
    	
    	try
    	{
        	dbb.open(); 
        	
        	ArrayList<Brand> arr = dbb.fetchAll();
        	
        	// Writes the field directly as well as returning it.
        	brands_ids = new int[arr.size()];
        	
        	int i=0;
        	for(Brand obj : arr)
        	{
        		brands_ids[i] = obj.id;
	        	i++;
        	}        
        	
    	}catch (Exception ex)
    	{
    		Log.e(getClass().getName() , ex.toString());
	    	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener marcas (" + ex.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbb.close();
    	}
    	
    	return brands_ids;
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        if (keyCode ==  KeyEvent.KEYCODE_BACK)
        {
    		// Saves first; super then runs the default Back handling, which closes the activity.
    		save();
        }
 
        return super.onKeyDown(keyCode, event);
    }
    
}
