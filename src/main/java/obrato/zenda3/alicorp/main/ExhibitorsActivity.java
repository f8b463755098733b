/*
 * Records exhibitors at the point of sale whose id is the session's "node_id". onCreate loads that
 * Pdv and renders each active exhibitor node with a state spinner and a quantity field. It then
 * fills the add form: exhibitors for the pdv's channel, brands and states. The add button runs
 * saveNew and restarts the screen to redraw the list. The back key runs save, which writes every
 * on-screen quantity and state. Dynamic fields are found again by ids from setCustomId. Spinner
 * positions map to ids only because each list is re-fetched in the same order it was displayed.
 */
package obrato.zenda3.alicorp.main;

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

import obrato.zenda3.alicorp.database.BrandDbAdapter;
import obrato.zenda3.alicorp.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.alicorp.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.alicorp.database.ExhibitorsDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.model.Brand;
import obrato.zenda3.alicorp.model.Exhibitor;
import obrato.zenda3.alicorp.model.ExhibitorNode;
import obrato.zenda3.alicorp.model.ExhibitorState;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.user.SessionManager;

import java.util.ArrayList;

public class ExhibitorsActivity extends Activity{
	/**
	 * The four adapters are shared by the methods below; each method opens the one it needs and
	 * closes it in finally.
	 */
	ExhibitorNodesDbAdapter dba = new ExhibitorNodesDbAdapter(this);
	ExhibitorStatesDbAdapter dbs = new ExhibitorStatesDbAdapter(this);
	BrandDbAdapter dbb = new BrandDbAdapter(this);
	ExhibitorsDbAdapter dbe = new ExhibitorsDbAdapter(this);
	
	private Pdv pdv;
	private int id_pdv;
	String channel_id = null;
	int brands_ids[] = null;
	
	//Alert box
	AlertDialog.Builder builder;
	
	//Identificadores personalizados
	final int EXHIBITOR_PREFIX = 999;
	/**
	 * Sit in the middle of generated view ids, so one node's state spinner and quantity field get
	 * distinct ids; exhibitor 12, brand 3 gives 127773 and 128883.
	 */
	final int STATE_PREFIX = 777;
	final int BRAND_PREFIX = 666;
	final int QUANTITY_PREFIX = 888;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        
        setContentView(R.layout.exhibitors);
        
        // The session's node_id is used as the pdv id; a non-numeric value throws here, outside
        // any try.
        this.id_pdv = Integer.valueOf(MainActivity.session.get("node_id"));
        
        //Teclado numerico
        EditText quantity = (EditText) findViewById(R.id.quantity);
        // The phone input class gives a numeric-style keypad for the quantity.
        quantity.setInputType(InputType.TYPE_CLASS_PHONE);
        
        Button add = (Button) findViewById(R.id.btn_add_new);
        
        PDVDbAdapter dbp = new PDVDbAdapter(this);
        
        try {
        	dbp.open();
        	
        	// pdv supplies the channel id for the exhibitor lists and the id used by saveNew and
        	// save.
        	pdv  = dbp.fetchObj(id_pdv);

        } catch (Exception e) {
        	Log.e(getClass().getName(), e.toString());
        	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener canal (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        } finally {
        	dbp.close();
        }
        
        //Obtener el id de las marcas de exhibidores
        brands_ids = getBrandsIds();
        
        //Cargar los ya existentes
       	try {
       		dba.open();
      		// loadOptions fetches through dba, so the adapter must be open before the call.
      		loadOptions();
       	} catch(Exception e) {
       		Toast.makeText(this, "Ocurrió un error al cargar exhibidores (" + e.toString() + ")", Toast.LENGTH_LONG).show();
       	} finally {
       		dba.close();
       	}
        
        //Cargar lista desplegable
        getSpinnerNew();
        // Must run after pdv is loaded, since getSpinnerNew queries by pdv.id_canal.
        getSpinnerBrands();
        // With exists true, the layout's spinner_states is filled and keeps its layout id, because
        // saveNew looks it up by that id.
        getSpinner("", "", "", true);
       
        //Boton guardar
        add.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		//Agregar nuevo existente
        		try { 
	        		saveNew();
	        		
	        		//Recargar el activity para volver a colocar exhibidores ya agregados
	        		finish();
	        		// saveNew reports its own database errors with toasts, so the restart also
	        		// runs after a failed insert; the restart makes loadOptions redraw the list.
	        		startActivity(getIntent());     
        		} catch (Exception e) {
        			Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        			finish();
        		}
        	}
        });
    }
    
    /**
     * For each active node of this pdv it adds a label "exhibitor (brand)" and a table with a
     * state row and a quantity row. The ids given to the inputs are the ones save later searches
     * for.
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
       		lbl.setText(obj.exhibitor + " (" + obj.brand + ")");
       		
       		ll.addView(lbl);
       			
       		TableLayout tl = new TableLayout(this);
       		
       		tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            tl.setColumnStretchable(1, true);
            tl.setPadding(5,5,5,5);
            
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            TextView lblTxt = new TextView(this);            
            lblTxt.setText("Estado: ");
            lblTxt.setTextColor(Color.BLACK);
            lblTxt.setWidth(100);
            tr.addView(lblTxt);
            // Passes the node's id_pdv as node_id, so the spinner preselects the state stored for
            // this exhibitor at this pdv.
            tr.addView(getSpinner(String.valueOf(obj.id), String.valueOf(obj.id_pdv), String.valueOf(obj.id_brand), false));
            tl.addView(tr, new TableLayout.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            
            //Cantidad
            TableRow tr2 = new TableRow(this);
            tr2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            TextView lblTxt2 = new TextView(this);            
            lblTxt2.setText("Cantidad: ");
            lblTxt2.setTextColor(Color.BLACK);
            lblTxt2.setWidth(100);
            tr2.addView(lblTxt2);
       
            EditText txt = new EditText(this);
            txt.setInputType(InputType.TYPE_CLASS_PHONE);
            // Same triple as in save, e.g. node 12, brand 3 gives id 128883, so save can find this
            // field.
            txt.setId(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand));
            // Prefilled with the stored value, so an untouched field is written back unchanged on
            // back.
            txt.setText(String.valueOf(obj.value));
            tr2.addView(txt);
        
            tl.addView(tr2, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
       			
            ll.addView(tl);
      	}
    }
    
    /**
     * Builds a state spinner whose entries follow dbs.fetchAll order, the same order getStateIds
     * uses. When ex_id and node_id are non-empty, the entry matching the stored state is selected;
     * otherwise position 0 is selected. With exists false, a new spinner is created and given a
     * STATE_PREFIX id.
     */
    private Spinner getSpinner(String ex_id, String node_id, String brand_id, boolean exists) {
    	String array_spinner[] = null;
    	
    	Spinner spn = new Spinner(this);
    	
    	//Si ya existe
    	if(exists) {
    		spn = (Spinner)findViewById(R.id.spinner_states);
    	}

    	spn.setPadding(10,0,30,0);
    	
        //Lleanr combo de estados
        int selected_pos = 0;
        
    	try {
    		dbs.open();  
    		ArrayList<ExhibitorState> objs = dbs.fetchAll();
    		       		
    		array_spinner = new String[objs.size()];
    		
    		int i = 0;
    		
    		for (ExhibitorState obj: objs) {
    			array_spinner[i] = obj.name;
    			
    			dba.open();
    			
    			//Si se quiere saber si ya existe dicho exhibidor, selecciona por defecto el estado existente
    			if(!ex_id.equals("") && !node_id.equals("")) {
    				// The stored state is queried once per state entry, with dba opened and closed
    				// around each query.
    				if(dba.getStateIdByExhibitorAndNode(ex_id, node_id) == obj.id) {
    					selected_pos = i;
    				}
    			}
    			
    			dba.close();
    			
    			i++;
    		}
        } catch (Exception e) {
        	Log.e(getClass().getName(), e.toString());
        	Toast.makeText(getApplicationContext(), "Ocurrió un error al cargar exhibidores (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        } finally {
        	dbs.close();
        }
    	
    	ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	spn.setAdapter(adapter);
    	spn.setSelection(selected_pos);

    	//Guardar identificador segun exhibidor, tipo y marca
    	if(!exists) {
    		// Only reached with exists false, where loadOptions passes numeric strings, so
    		// Integer.valueOf gets valid digits.
    		int custom_id = setCustomId(STATE_PREFIX, Integer.valueOf(ex_id), Integer.valueOf(brand_id));
    		
    		spn.setId(custom_id);
    	}
    	
    	return spn;
    }
    
    //Lista de exhibidores segun canal
    private Spinner getSpinnerNew() {
    	String array_spinner[] = null;
    	
    	// Names follow fetchByChannelId order; saveNew re-runs the same query so the selected
    	// position maps to the same exhibitor id.
    	Spinner spn = (Spinner)findViewById(R.id.spinner_new);
    	spn.setTag("spn");
    	spn.setPadding(10,0,30,0);
    	
    	//Llenar combo
    	try {
    		dbe.open();  
    		ArrayList<Exhibitor> arr = dbe.fetchByChannelId(pdv.id_canal);
    		       		
    		array_spinner = new String[arr.size()];
    		
    		int i = 0;
    		
    		for (Exhibitor obj: arr) {
    			array_spinner[i] = obj.name;
    			i++;
    		}
        } catch (Exception e) {
        	Log.e(getClass().getName(), e.toString());
        	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener exhibidores por canal (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        } finally {
        	dbe.close();
        }
    	
    	// The adapter is only set when the query produced an array; after a failure the spinner
    	// stays empty.
    	if(array_spinner != null) {
	    	ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
	    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spn.setAdapter(adapter);
    	}
    	
    	return spn;
    }
    
  private Spinner getSpinnerBrands() {
    	String array_spinner_brands[] = null;
    	
    	Spinner spn = (Spinner)findViewById(R.id.spinner_brands);
    	
    	// This local adapter shadows the field of the same name and is closed in the finally
    	// below.
    	BrandDbAdapter dbe = new BrandDbAdapter(this);
    	
    	//Llenar combo
    	try {
    		dbe.open();  
    		ArrayList<Brand> arr = dbe.fetchAll();
    		       		
    		array_spinner_brands = new String[arr.size()];
    		
    		int i = 0;
    		
    		for (Brand obj: arr) {
    			array_spinner_brands[i] = obj.name;
    			i++;
    		}
        } catch (Exception e) {
        	Log.e(getClass().getName(), e.toString());
        	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener marcas (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        } finally {
        	dbe.close();
        }
    	
    	if(array_spinner_brands != null) {
	    	ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner_brands);
	    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spn.setAdapter(adapter);
    	}
    	
    	return spn;
    }
    
    /**
     * Reads the add form and rebuilds parallel name and id arrays with the same channel query used
     * for the spinner, so position i maps to array_ids[i]. The state id is found by indexing
     * getStateIds with the state spinner's position.
     */
    private void saveNew() {
    	EditText quantity = (EditText)findViewById(R.id.quantity);   	
    	Spinner spnExhibitor = (Spinner)findViewById(R.id.spinner_new);   	
    	Spinner spinner = (Spinner)findViewById(R.id.spinner_brands);
    	Spinner spnState = (Spinner)findViewById(R.id.spinner_states);
    	
    	String[] array_names = null;
    	int[] array_ids = null;
    	
    	 //Obtener nombres, ids de lista segun canal para guardar     	
    	try {
    		dbe.open();
    		
    		ArrayList<Exhibitor> arr = dbe.fetchByChannelId(pdv.id_canal);
    	
    		array_names = new String[arr.size()];
    		array_ids = new int[arr.size()];
    		
    		int i = 0;
    		
    		for (Exhibitor obj: arr) {
    			array_names[i] = obj.name;
    			array_ids[i] = obj.id;
    			i++;
    		}
        } catch (Exception e) {
        	Log.e(getClass().getName(), e.toString());
        	Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        } finally {
        	dbe.close();
        }    
        
    	//Obtener ids de estado
    	int[] states_ids = getStateIds();

        //Guardar nuevo exhibidor
        try {
 
       		dba.open();
       	
       		// An empty or non-numeric quantity makes Integer.valueOf throw here, before the
       		// delete below runs.
       		int qty = Integer.valueOf(quantity.getText().toString().trim());
       		
       		//Eliminar el exhibidor si ya existe
       		dba.deleteByPdvIdAndExhibitorId(pdv.id,  array_ids[spnExhibitor.getSelectedItemPosition()]);
       		
       		// E.g. exhibitor position 2 and state position 1 insert array_ids[2], array_names[2]
       		// and states_ids[1], with qty and the session's user id.
       		dba.insert(pdv.id, array_ids[spnExhibitor.getSelectedItemPosition()], array_names[spnExhibitor.getSelectedItemPosition()], states_ids[spnState.getSelectedItemPosition()], qty, Integer.valueOf(MainActivity.session.get("id")));
      
        } catch (Exception e) {
        	Log.e(getClass().getName(), e.toString());
        	Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + e.toString() + ")", Toast.LENGTH_LONG).show();
        } finally {
        	dba.close();
        }
    }
    
    /**
     * Runs on back. It goes over every node of the pdv, including inactive ones, and updates only
     * those with a quantity field on screen. It uses the typed quantity and the state id at the
     * spinner's position.
     */
    private void save() {
    	try {    		
    		dba.open();
    		ArrayList<ExhibitorNode> arr = dba.fetchByPdvId(pdv.id);
    		
    		for (ExhibitorNode obj: arr) {    			
    			//Solo los que tienen campos en pantalla
       			if(findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand)) != null) {
       				
       				EditText txt = (EditText)findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand));
           			
       				int value;
       				
       				// An empty field is saved as 0; a non-numeric entry throws into the catch
       				// below, and the remaining nodes are not updated.
       				if(!txt.getText().toString().equals("")) {
       					value = Integer.valueOf(txt.getText().toString());
       				} else {
       					value = 0;
       				}
       				
       				Spinner spn = (Spinner)findViewById(setCustomId(STATE_PREFIX, obj.id, obj.id_brand));
       				
       				//Obtener ids de estado
       		    	int[] states_ids = getStateIds();
       		    	
       				dba.open();
       				dba.updateValue(value, Integer.valueOf(MainActivity.session.get("id")), pdv.id, obj.id, states_ids[spn.getSelectedItemPosition()]);
       				dba.close();
       			}
    		}
    	} catch(Exception e) {
    		Log.e(getClass().getName(), e.toString());
    		Toast.makeText(getApplicationContext(), "Ocurrió un error al guardar exhibidores (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    	} finally {
    		dbe.close();
        }
    }
   
    
   /**
    * Joins the decimal digits of exhibitor id, prefix and brand id, e.g. 12, 777, 3 gives
    * "127773", which is parsed back to an int. If the joined digits exceed 2147483647, e.g.
    * exhibitor 12345 with brand 678, Integer.valueOf throws NumberFormatException.
    */
   private int setCustomId(int type, int id_exhibitor, int id_brand) {
    	String nn = String.valueOf(id_exhibitor) + String.valueOf(type) + String.valueOf(id_brand);
		return Integer.valueOf(nn);
    }
    
    /**
     * Returns state ids in fetchAll order, aligned by index with the spinner entries; returns null
     * when the fetch fails.
     */
    private int[] getStateIds() {
      	int[] states_ids = null;
    	
    	try {
     		dbs.open();
     		
     		ArrayList<ExhibitorState> arr = dbs.fetchAll();
     		
     		states_ids = new int[arr.size()];
     		
     		int f = 0;
     		
     		for(ExhibitorState obj: arr) {                		
         		states_ids[f] = obj.id;	      		  
     			f++;
     		}
     		
         } catch (Exception e) {
         	Log.e(getClass().getName(), e.toString());
         	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener estados (" + e.toString() + ")", Toast.LENGTH_LONG).show();
         } finally {
         	dbs.close();
         }
    	
    	return states_ids;
    }
    
    /**
     * Assigns the brands_ids field directly and also returns it, so onCreate's assignment stores
     * the same array.
     */
    private int[] getBrandsIds() {
      	
    	try {
     		dbb.open();
     		
     		ArrayList<Brand> arr = dbb.fetchAll();
     		
     		brands_ids = new int[arr.size()];
     		
     		int f = 0;
     		
     		for(Brand obj: arr) {                		
         		brands_ids[f] = obj.id;	      		  
     			f++;
     		}
     		
         } catch (Exception e) {
         	Log.e(getClass().getName(), e.toString());
         	Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener marcas (" + e.toString() + ")", Toast.LENGTH_LONG).show();
         } finally {
         	dbb.close();
         }
    	
    	return brands_ids;
    }
   
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       //Guardar cuando vuelvan
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Runs before the superclass handles the key, so edits are written before the screen
           // goes away.
           save();
       }
       
       return super.onKeyDown(keyCode, event);
   }
}
