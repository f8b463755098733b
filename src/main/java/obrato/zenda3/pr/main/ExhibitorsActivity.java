/*
 * Edits the exhibitor records of the point of sale whose id is stored in the session as node_id.
 * onCreate loads that point of sale to get its channel, builds one block per active exhibitor node
 * with a state spinner and a quantity field, and fills the three spinners of the add form. Each
 * generated field gets a view id from setCustomId, built from a prefix, the node id and the brand
 * id; save recomputes the same ids to find those views. The back key writes all edited values
 * through save, and the add button inserts one record and restarts the activity to rebuild the
 * list.
 */
package obrato.zenda3.pr.main;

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

import obrato.zenda3.pr.database.BrandDbAdapter;
import obrato.zenda3.pr.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.pr.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.pr.database.ExhibitorsDbAdapter;
import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.model.Brand;
import obrato.zenda3.pr.model.Exhibitor;
import obrato.zenda3.pr.model.ExhibitorNode;
import obrato.zenda3.pr.model.ExhibitorState;
import obrato.zenda3.pr.model.Pdv;
import obrato.zenda3.pr.user.SessionManager;

import java.util.ArrayList;

public class ExhibitorsActivity extends Activity {

	  /**
	   * Adapter for the exhibitor-node rows that are listed, inserted and updated; it is opened
	   * and closed around each use, so no method may assume it is already open.
	   */
	  ExhibitorNodesDbAdapter dba = new ExhibitorNodesDbAdapter(this);
	  /**
	   * Source of the state list; the state spinners and getStateIds both read it through
	   * fetchAll, so position i in a state spinner maps to states_ids[i] only while fetchAll keeps
	   * the same order.
	   */
	  ExhibitorStatesDbAdapter dbs = new ExhibitorStatesDbAdapter(this);
	  BrandDbAdapter dbb = new BrandDbAdapter(this);
	  ExhibitorsDbAdapter dbe = new ExhibitorsDbAdapter(this);
	  AlertDialog.Builder builder;
	  /**
	   * Loaded in onCreate; it stays null if that load fails, and later uses of pdv.id or
	   * pdv.id_canal then throw inside their try blocks.
	   */
	  private Pdv pdv;
	  
	  String channel_id = null;
	  /**
	   * Brand ids in fetchAll order, filled by getBrandsIds, so brand spinner position i maps to
	   * brands_ids[i].
	   */
	  int[] brands_ids = null;
	  
	  private int id_pdv;
	  final int EXHIBITOR_PREFIX = 999;
	  final int STATE_PREFIX = 777;
	  final int BRAND_PREFIX = 666;
	  /**
	   * Placed between the node id and the brand id in generated view ids: QUANTITY_PREFIX marks
	   * quantity fields and STATE_PREFIX marks state spinners.
	   */
	  final int QUANTITY_PREFIX = 888;
	  
	  public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    if(MainActivity.session == null)
	      MainActivity.session = new SessionManager(this);
	    setContentView(R.layout.exhibitors);
	    
	    // Integer.valueOf throws if the session value is missing or not numeric, and this call
	    // sits outside any try block.
	    this.id_pdv = Integer.valueOf(MainActivity.session.get("node_id"));
	    
	    EditText quantity = (EditText) findViewById(R.id.quantity);
	    // The phone input type brings up a numeric keypad but still accepts characters such as +
	    // or #, which saveNew's parse then rejects.
	    quantity.setInputType(InputType.TYPE_CLASS_PHONE);
	    Button add = (Button) findViewById(R.id.btn_add_new);
	    
	    //Obtener canal
	    PDVDbAdapter dbp = new PDVDbAdapter(this);
	    try{
	    	dbp.open();
	    	pdv = dbp.fetchObj(this.id_pdv);
	    }catch(Exception e){
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al obtener canal ("+e.toString()+")", Toast.LENGTH_LONG).show();
	    }finally{
	    	dbp.close();
	    }
	    // Loaded before the spinners are built, so saveNew can map brand positions to ids.
	    brands_ids = getBrandsIds();
	    
	    try {
	      dba.open();
	      // The node list is fetched before loadOptions loops, so the getSpinner calls that close
	      // dba inside the loop do not affect it.
	      loadOptions();
	      
	    }
	    catch (Exception e) {
	    	Toast.makeText(this, "Ocurri\u00f3 un error al cargar exhibidores ("+e.toString()+")", Toast.LENGTH_LONG).show();
	    }
	    finally {
	      dba.close();
	    }
	    
	 	// getSpinnerNew needs pdv.id_canal from above; the last call, with exists true, fills the
	 	// form's own spinner_states without giving it a new id.
	 	getSpinnerNew();
	 	getSpinnerBrands();
	 	getSpinner("", "", "", true);
		
	    add.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	try {
					// After the insert, finish and startActivity(getIntent()) relaunch this screen
					// so the list shows the new record.
					saveNew();
					finish();
					startActivity(getIntent());
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al agregar exhibidor ("+e.toString()+")", Toast.LENGTH_LONG).show();
					finish();
				}
	      }
	    });
	  }

	  /**
	   * For each active node of this point of sale, adds an "exhibitor (brand)" title, a state
	   * spinner preselected to the stored state and a quantity field holding the stored value.
	   */
	  private void loadOptions() {
	    LinearLayout ll = (LinearLayout)findViewById(R.id.mainLL);
	    ArrayList<ExhibitorNode> exhibitors = dba.fetchActiveByPdvId(id_pdv);
	    
	    for (ExhibitorNode obj: exhibitors) {
	    
	    	TextView lbl = new TextView(this);
			lbl.setTextColor(getResources().getColor(R.color.blue));
			lbl.setWidth(100);
			lbl.setTextSize(16);
			lbl.setPadding(5, 30, 5, 5);
			lbl.setText(obj.exhibitor+" ("+obj.brand+")");
			ll.addView(lbl);
	      	
	      	TableLayout tl = new TableLayout(this);
	  	    tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	        // Column 1 holds the input views, so it takes the width left over after the 100-pixel
	        // labels.
	        tl.setColumnStretchable(1, true);
	        tl.setPadding(5, 5, 5, 5);
	        
	        TableRow tr = new TableRow(this);
	        tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        // label
	        TextView lblTxt = new TextView(this);
	        lblTxt.setText("Estado: ");
	        lblTxt.setTextColor(Color.BLACK);
	        lblTxt.setWidth(100);
	        tr.addView(lblTxt);
	        // input
	        Spinner spn = getSpinner(String.valueOf(obj.id), String.valueOf(obj.id_pdv), String.valueOf(obj.id_brand), false);
	        tr.addView(spn);
	        //adding whole row
	        tl.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        // add txt to select quantity
	        TableRow tr2 = new TableRow(this);
	        tr2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        // label
	        TextView lblTxt2 = new TextView(this);
	        lblTxt2.setText("Cantidad: ");
	        lblTxt2.setTextColor(Color.BLACK);
	        lblTxt2.setWidth(100);
	        tr2.addView(lblTxt2);
	        // input
	        EditText txt = new EditText(this);
	        txt.setInputType(InputType.TYPE_CLASS_PHONE);
	        // For node id 12 and brand 3 this gives "12"+"888"+"3" = 128883, the same id save
	        // looks up later.
	        txt.setId(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand));
	        txt.setText(String.valueOf(obj.value));
	        tr2.addView(txt);
	        //adding whole row
	        tl.addView(tr2, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	      	ll.addView(tl);
		}
	  }
	  
	  /**
	   * Returns a spinner that lists every state by name. With exists true it fills the layout's
	   * spinner_states and keeps that view's id; otherwise it builds a new spinner, preselects the
	   * state stored for the given ids and assigns it a STATE_PREFIX id.
	   */
	  private Spinner getSpinner(String ex_id, String node_id, String brand_id, boolean exists){
	      String array_spinner[]=null;
	      Spinner spn = new Spinner(this);
	      if(exists) spn = (Spinner)findViewById(R.id.spinner_states);
	      spn.setPadding(10,0,30,0);
	      
	      // Stays 0, the first state, when no stored state matches and for the add form.
	      int selected_pos = 0;
	      try
	      {
	    	dbs.open();
	    	ArrayList<ExhibitorState> objs = dbs.fetchAll();
	        
	      	array_spinner=new String[objs.size()];
	      	int i=0;
	      	for(ExhibitorState obj : objs){
	      		array_spinner[i] = obj.name;

	    		// dba is opened and closed once per state inside the loop, separately from dbs,
	    		// which stays open until finally.
	    		dba.open();
	      		// The empty-string checks skip the lookup for the add form, whose ids are passed
	      		// as "".
	      		if(!ex_id.equals("") && !node_id.equals("") && dba.getStateIdByExhibitorAndNode(ex_id, node_id, brand_id)==obj.id) selected_pos=i;
	      		dba.close();
	      		i++;
	      	}
	      }catch (Exception e) {
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al cargar exhibidores ("+e.toString()+")", Toast.LENGTH_LONG).show();
	      }finally {
	        dbs.close();
	      }

	      ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,android.R.layout.simple_spinner_item, array_spinner);  
	      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	      spn.setAdapter(adapter);  
	      spn.setSelection(selected_pos);
	      
	      if(!exists){
	    	// Parses back the strings built from obj.id and obj.id_brand, giving the id save
	    	// computes; for example, node 12 with brand 3 gives 127773.
	    	int custom_id = setCustomId(STATE_PREFIX, Integer.valueOf(ex_id), Integer.valueOf(brand_id));
	        spn.setId(custom_id);
	      }
	      
	      return spn;
	  }
	  
	  /**
	   * Fills the add form's exhibitor spinner with the names of the exhibitors for this point of
	   * sale's channel; the adapter is left unset when loading fails.
	   */
	  private Spinner getSpinnerNew(){
	      String array_spinner[]=null;
	      Spinner spn = (Spinner)findViewById(R.id.spinner_new);
	      spn.setTag("spn");
	      spn.setPadding(10,0,30,0);
	      
	      try
	      {
	    	dbe.open();
	        ArrayList<Exhibitor> arr = dbe.fetchByChannelId(pdv.id_canal);
	        array_spinner=new String[arr.size()];
	        
	        int i=0;
	        for (Exhibitor obj: arr) array_spinner[i++]=obj.name;
	      }catch (Exception e) {
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al obtener exhibidores por canal ("+e.toString()+")", Toast.LENGTH_LONG).show();
	      }finally {
	        dbe.close();
	      }

	      if(array_spinner!=null){
	    	  ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,android.R.layout.simple_spinner_item, array_spinner);  
		      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		      spn.setAdapter(adapter);
	      }

	      return spn;
	  }
	  
	  /**
	   * Fills the brand spinner from fetchAll in the same order getBrandsIds used, so positions
	   * line up with brands_ids. A local BrandDbAdapter here hides the dbe field.
	   */
	  private Spinner getSpinnerBrands(){
	      String array_spinner_brands[]=null;
	      Spinner spn = (Spinner)findViewById(R.id.spinner_brands);
	      BrandDbAdapter dbe = new BrandDbAdapter(this);
	      
	      try
	      {
	    	dbe.open();
	        ArrayList<Brand> arr = dbe.fetchAll();
	        
	        array_spinner_brands=new String[arr.size()];
	        
	        int i=0;
	        for (Brand obj: arr) array_spinner_brands[i++]=obj.name;
	      }catch (Exception e) {
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al obtener marcas ("+e.toString()+")", Toast.LENGTH_LONG).show();
	      }finally {
	        dbe.close();
	      }
	      
	      if(array_spinner_brands!=null){
		      ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,android.R.layout.simple_spinner_item, array_spinner_brands);  
		      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		      spn.setAdapter(adapter);
	      }

	      return spn;
	  }
	  
	  /**
	   * Reads the add form and writes one node record. The exhibitor list is fetched again by
	   * channel, so spinner positions map to ids and names in the same order. Any existing record
	   * for this point of sale, exhibitor and brand is then deleted, and a new one is inserted
	   * with the chosen state, the quantity and the session user id.
	   */
	  private void saveNew(){
		  EditText quantity = (EditText) findViewById(R.id.quantity);
		  Spinner spnExhibitor = (Spinner)findViewById(R.id.spinner_new);
		  Spinner spnBrand = (Spinner)findViewById(R.id.spinner_brands);
		  Spinner spnState = (Spinner)findViewById(R.id.spinner_states);
		  
		  //obtener elementos
		  String array_names[]=null;
		  int array_ids[]=null;
		  try
	      {
	    	dbe.open();
	        ArrayList<Exhibitor> arr = dbe.fetchByChannelId(pdv.id_canal);
	        array_names=new String[arr.size()];
	        array_ids=new int[arr.size()];
	        
	        int i=0;
	        for (Exhibitor obj: arr){
	        	array_names[i]=obj.name;
	        	array_ids[i]=obj.id;
	        	i++;
	        }
	        
	      }catch (Exception e) {
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al agregar exhibidor ("+e.toString()+")", Toast.LENGTH_LONG).show();
	      }finally {
	        dbe.close();
	      }
		  
		  //obtener estados
		  int[] states_ids=getStateIds();
		  
		  try {
			dba.open();
			// Parsed before the delete, so an empty or non-numeric quantity throws
			// NumberFormatException and leaves the existing record untouched.
			int qty = Integer.valueOf(quantity.getText().toString().trim());
			//eliminar si existe
			dba.deleteByPdvIdAndExhibitorIdAndBrandId(pdv.id, array_ids[spnExhibitor.getSelectedItemPosition()], brands_ids[spnBrand.getSelectedItemPosition()]);
			//insertar nuevo
			dba.insert(pdv.id, array_ids[spnExhibitor.getSelectedItemPosition()], brands_ids[spnBrand.getSelectedItemPosition()], array_names[spnExhibitor.getSelectedItemPosition()], states_ids[spnState.getSelectedItemPosition()], qty, Integer.valueOf(MainActivity.session.get("id")));
		  } catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al agregar exhibidor ("+e.toString()+")", Toast.LENGTH_LONG).show();
		  } finally{
			dba.close();  
		  }
	  }
	  
	  /**
	   * Runs on the back key: for each node of this point of sale that has a quantity field on
	   * screen, writes the typed quantity and the selected state through updateValue.
	   */
	  private void save(){
		  try
	      {
	        dba.open();
	        ArrayList<ExhibitorNode> arr = dba.fetchByPdvId(pdv.id);
	        
	        for (ExhibitorNode obj: arr)
	        {
	        	// Nodes with no generated quantity view on screen are skipped.
	        	if(findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand))!= null){
		        	EditText txt = (EditText)findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand));
		        	
		        	int value=0;
		        	// An empty field saves 0; any other text must parse as an int.
		        	if(!txt.getText().toString().equals("")) value=Integer.valueOf(txt.getText().toString());
		        	
		        	Spinner spn = (Spinner)findViewById(setCustomId(STATE_PREFIX, obj.id, obj.id_brand));
		        	// Re-read for each node, so that state spinner position i maps to
		        	// states_ids[i].
		        	int[] states_ids=getStateIds();
		        	
		        	// dba is reopened before each update and closed after it.
		        	dba.open();
		        	dba.updateValue(value, Integer.valueOf(MainActivity.session.get("id")), pdv.id, obj.id, obj.id_brand, states_ids[spn.getSelectedItemPosition()]);
		        	dba.close();
	        	}
	        }
	      }catch (Exception e) {
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al guardar exhibidores ("+e.toString()+")", Toast.LENGTH_LONG).show();
	      }finally {
	        dbe.close();
	      }
	  }
	  
	  /**
	   * Builds a view id by joining the decimal digits of val, prefix and brand_id; for example,
	   * val 5, prefix 777 and brand 20 give 577720. Integer.valueOf throws NumberFormatException
	   * when the digits exceed the int range: val 5000 with brand 100 gives 5000777100.
	   */
	  private int setCustomId(int prefix, int val, int brand_id){
		// id + prefijo + brand_id concatenados
	    String nn = String.valueOf(val) + String.valueOf(prefix) + String.valueOf(brand_id);
	    return Integer.valueOf(nn);
	  }

	 /**
	  * Returns the state ids in fetchAll order, or null if loading failed.
	  */
	 private int[] getStateIds(){
		  int[] states_ids=null;
		  try
	      {
	    	dbs.open();
	        ArrayList<ExhibitorState> arr = dbs.fetchAll();
	        
	        states_ids=new int[arr.size()];
	        
	        int f=0;
	        for (ExhibitorState obj: arr){
	        	states_ids[f]=obj.id;
	        	f++;
	        }
	        
	      }catch (Exception e) {
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al obtener estados ("+e.toString()+")", Toast.LENGTH_LONG).show();
	      }finally {
	        dbs.close();
	      }
		  
		  return states_ids;
	  }
	  
	  /**
	   * Fills the brands_ids field and also returns it; on failure the field keeps its earlier
	   * value, which is null on the first call.
	   */
	  private int[] getBrandsIds(){
		  try
	      {
	    	dbb.open();
	        ArrayList<Brand> arr = dbb.fetchAll();
	        
	        brands_ids=new int[arr.size()];
	        
	        int f=0;
	        for (Brand obj: arr){
	        	brands_ids[f]=obj.id;
	        	f++;
	        }
	        
	      }catch (Exception e) {
	    	Log.e(getClass().getName(), e.toString());
	        Toast.makeText(getApplicationContext(), "Ocurri\u00f3 un error al obtener marcas ("+e.toString()+")", Toast.LENGTH_LONG).show();
	      }finally {
	        dbb.close();
	      }
		  
		  return brands_ids;
	  }
	
	  /**
	   * Saves all edits on the back key, then passes the key on to the default handling.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	save();
	    }
	    
	    return super.onKeyDown(keyCode, event);
	  }
}
