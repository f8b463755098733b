/*
 * Shows and edits the exhibitors placed at the point of sale whose id is the session's "node_id".
 * onCreate reads that Pdv, then builds one block per active ExhibitorNode with a state spinner and
 * a quantity field, and fills the three spinners of the add form. Views created in code get ids
 * from setCustomId, and save() rebuilds the same ids to find them again. Adding (saveNew) replaces
 * any row for that exhibitor and restarts the screen, while the back key runs save() to write each
 * shown quantity and state. Spinner positions become ids by re-reading the same table in the same
 * order.
 */
package obrato.zenda3.pyg.main;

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

import obrato.zenda3.pyg.database.BrandDbAdapter;
import obrato.zenda3.pyg.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.pyg.database.ExhibitorStatesDbAdapter;
import obrato.zenda3.pyg.database.ExhibitorsDbAdapter;
import obrato.zenda3.pyg.database.PDVDbAdapter;
import obrato.zenda3.pyg.model.Brand;
import obrato.zenda3.pyg.model.Exhibitor;
import obrato.zenda3.pyg.model.ExhibitorNode;
import obrato.zenda3.pyg.model.ExhibitorState;
import obrato.zenda3.pyg.model.Pdv;

import java.util.ArrayList;

/**
 * Operaciones para CRUD de exhibidores.
 * Además de director (display) de exhibidores, para pdv.
 *
 * @see obrato.zenda3.pyg.database.ExhibitorsDbAdapter
 * @see obrato.zenda3.pyg.database.ExhibitorNodesDbAdapter
 * @see obrato.zenda3.pyg.database.BrandDbAdapter
 */
public class ExhibitorsActivity extends Activity {

  /**
   * Loaded in onCreate; its id_canal picks the exhibitors offered for adding, and its id keys the
   * rows that saveNew and save write.
   */
  private Pdv pdv;

  private int id_pdv;

  /**
   * Opened and closed around each use rather than held open for the activity's life.
   */
  ExhibitorNodesDbAdapter dba = new ExhibitorNodesDbAdapter(this);

  ExhibitorStatesDbAdapter dbs = new ExhibitorStatesDbAdapter(this);

  BrandDbAdapter dbb = new BrandDbAdapter(this);

  ExhibitorsDbAdapter dbe = new ExhibitorsDbAdapter(this);

  String channel_id = null;

  int[] brands_ids = null;

  AlertDialog.Builder builder;

  final int EXHIBITOR_PREFIX = 999;

  /**
   * STATE_PREFIX and QUANTITY_PREFIX sit in the middle of generated view ids, so the state spinner
   * and the quantity field of the same node and brand get different ids. Example: node 12, brand 3
   * gives 127773 and 128883.
   */
  final int STATE_PREFIX = 777;

  final int BRAND_PREFIX = 666;

  final int QUANTITY_PREFIX = 888;

  /**
   * Carga el PDV de la sesion, los exhibidores activos del PDV
   * y los spinners para agregar un nuevo exhibidor.
   */
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    setContentView(R.layout.exhibitors);

    // The session value must be a decimal number; otherwise Integer.valueOf throws and the screen
    // fails to start.
    Integer nodo = Integer.valueOf( MainActivity.session.get("node_id") );
    id_pdv = nodo.intValue();

    EditText input = (EditText)findViewById(R.id.quantity);
    // TYPE_CLASS_PHONE brings up a numeric-style keypad for the quantity.
    input.setInputType(InputType.TYPE_CLASS_PHONE);

    Button add = (Button)findViewById(R.id.btn_add_new);

    PDVDbAdapter dbp = new PDVDbAdapter(this);
    // If this read fails the error is only reported and start-up continues.
    try {
      dbp.open();
      pdv = dbp.fetchObj(id_pdv);
    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener canal (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dbp.close();
    }

    brands_ids = getBrandsIds();

    try {
      // loadOptions reads through dba without opening it, so it is opened here and closed in
      // finally.
      dba.open();
      loadOptions();
    } catch(Exception e) {
      Toast.makeText(this, "Ocurrió un error al cargar exhibidores (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dba.close();
    }

    // Fills the add form; getSpinner with empty ids and true fills the layout's spinner_states
    // instead of creating a new spinner, and leaves the first state selected.
    getSpinnerNew();
    getSpinnerBrands();
    getSpinner("", "", "", true);

    add.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // saveNew reports its own database errors and returns normally. The screen is then
        // restarted through its own intent so the list is rebuilt from the database.
        try {
          saveNew();
          finish();
          startActivity(getIntent());
        } catch(Exception e) {
          Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + e.toString() + ")", Toast.LENGTH_LONG).show();
          finish();
        }

      }
    });

  }

  /**
   * Agrega, por cada exhibidor activo del PDV, su estado y su cantidad.
   */
  private void loadOptions() {

    // Expects dba to be open already (see onCreate).
    LinearLayout ll = ( LinearLayout )findViewById(R.id.mainLL);

    ArrayList<ExhibitorNode> exhibitors = dba.fetchActiveByPdvId(id_pdv);

    for (ExhibitorNode obj : exhibitors) {
      TextView lbl = new TextView(this);
      lbl.setTextColor(getResources().getColor(R.color.blue));
      lbl.setWidth(100);
      lbl.setTextSize(16);
      lbl.setPadding(5,30,5,5);
      // Heading in the form "exhibitor (brand)".
      lbl.setText(obj.exhibitor + " (" + obj.brand + ")");
      ll.addView(lbl);

      TableLayout tl = new TableLayout(this);
      tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
      // Column 1 stretches so the spinner or field fills the row beside its fixed-width label.
      tl.setColumnStretchable(1, true);
      tl.setPadding(5,5,5,5);

      // STATE
      TableRow tr = new TableRow(this);
      tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      TextView lblTxt = new TextView(this);
      lblTxt.setText("Estado: ");
      lblTxt.setTextColor(Color.BLACK);
      lblTxt.setWidth(100);
      tr.addView(lblTxt);
      // A new spinner per node, preselected to the node's stored state and given a STATE_PREFIX id
      // built from the node id and brand id.
      tr.addView( getSpinner( String.valueOf(obj.id), String.valueOf(obj.id_pdv), String.valueOf(obj.id_brand), false ) );
      tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

      // QUANTITY
      TableRow tr2 = new TableRow(this);
      tr2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      TextView lblTxt2 = new TextView(this);
      lblTxt2.setText("Cantidad: ");
      lblTxt2.setTextColor(Color.BLACK);
      lblTxt2.setWidth(100);
      tr2.addView(lblTxt2);

      EditText txt = new EditText(this);
      txt.setInputType(InputType.TYPE_CLASS_PHONE);
      // The same formula in save() locates this field when writing back.
      txt.setId( setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand) );
      txt.setText( String.valueOf( obj.value ) );
      tr2.addView( txt );

      tl.addView(tr2, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

      ll.addView(tl);
    }
  }

  /**
   * Obtiene estados de exhibidores (exhibitor_states).
   * @return Spinner para drop-down con valores de estados.
   */
  private Spinner getSpinner(String ex_id, String node_id, String brand_id, boolean exists) {
    ArrayList<ExhibitorState> objs;
    String[] array_spinner = null;
    // When exists is true this new Spinner is replaced by the layout's spinner_states.
    Spinner spn = new Spinner(this);
    int selected_pos = 0;

    if(exists) {
      spn = (Spinner)findViewById(R.id.spinner_states);
    }
    spn.setPadding(10, 0, 30, 0);
    try {
      dbs.open();
      objs = dbs.fetchAll();
      // Names are stored in the order of dbs.fetchAll; getStateIds reads the same order, so
      // position i maps to state id i.
      array_spinner = new String[objs.size()];
      int i = 0;
      for(ExhibitorState obj : objs){
        array_spinner[i] = obj.name;
        dba.open();
        // Only spinners for an existing node get a preselection. The add form passes empty
        // strings, so its selected_pos stays 0, the first state.
        if( !ex_id.equals("") && !node_id.equals("") )
          if(dba.getStateIdByExhibitorAndNode(ex_id, node_id) == obj.id) {
            selected_pos = i;
          }
        dba.close();
        i++;
      }
    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al cargar exhibidores (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dbs.close();
    }

    ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, array_spinner);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    
    // Apply the adapter to the spinner
    spn.setAdapter(adapter);

    // Position 0 is used when no stored state matches.
    spn.setSelection(selected_pos);

    if(!exists) {
      // Only spinners created here get a generated id; the layout spinner keeps its resource id.
      int custom_id = setCustomId(STATE_PREFIX, Integer.valueOf(ex_id), Integer.valueOf(brand_id) );
      spn.setId(custom_id);
    }

    return spn;
  }

  /**
   * Obtiene listado de exhibidores de acuerdo al canal del PDV.
   * @return Spinner para drop-down con valores de exhibidores.
   */
  private Spinner getSpinnerNew() {
    ArrayList<Exhibitor> arr;
    String[] array_spinner = null;
    Spinner spn = (Spinner)findViewById(R.id.spinner_new);
    spn.setTag("spn");
    spn.setPadding(10, 0, 30, 0);

    try {
      dbe.open();
      // Names come in the order of fetchByChannelId. saveNew re-reads the same query to map the
      // selected position back to the exhibitor id.
      arr = dbe.fetchByChannelId(pdv.id_canal);

      array_spinner = new String[arr.size()];
      int i = 0;
      for(Exhibitor obj : arr){
        array_spinner[i] = obj.name;
        i++;
      }

    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener exhibidores por canal (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dbe.close();
    }

    // The adapter is set only when the read succeeded; otherwise the spinner is left without
    // entries.
    if(array_spinner!= null) {
      ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, array_spinner);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spn.setAdapter(adapter);
    }
    return spn;
  }

  /**
   * Obtiene marcas (brands).
   * @return Spinner para drop-down con valores de marcas.
   */
  private Spinner getSpinnerBrands() {
    ArrayList<Brand> arr;
    String[] array_spinner_brands = null;
    Spinner spn = (Spinner)findViewById(R.id.spinner_brands);
    // Local adapter that shadows the ExhibitorsDbAdapter field of the same name within this method
    // only.
    BrandDbAdapter dbe = new BrandDbAdapter(this);

    try {
      dbe.open();
      arr = dbe.fetchAll();

      array_spinner_brands = new String[arr.size()];
      int i = 0;
      for(Brand obj : arr){
        array_spinner_brands[i] = obj.name;
        i++;
      }

    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener marcas (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dbe.close();
    }

    if(array_spinner_brands!= null) {
      ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, array_spinner_brands);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spn.setAdapter(adapter);
    }
    return spn;
  }



  /**
   * Agrega exhibidor al PDV.
   */
  private void saveNew() {
    ArrayList<Exhibitor> arr;

    int[] array_ids = null;
    String[] array_names = null;

    EditText quantity = (EditText)findViewById(R.id.quantity);
    Spinner spnExhibitor = (Spinner) findViewById(R.id.spinner_new);
    Spinner spinner = (Spinner) findViewById(R.id.spinner_brands);
    Spinner spnState = (Spinner) findViewById(R.id.spinner_states);

    try {
      dbe.open();
      // Builds parallel name and id arrays in the same order as the spinner_new entries, so the
      // selected position indexes both.
      arr = dbe.fetchByChannelId(pdv.id_canal);

      array_names = new String[arr.size()];
      array_ids = new int[arr.size()];

      int i = 0;
      for(Exhibitor obj : arr){
        array_names[i] = obj.name;
        array_ids[i] = obj.id;
        i++;
      }
    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dbe.close();
    }

    // Index matches the spinner_states position because both come from dbs.fetchAll.
    int[] states_ids = getStateIds();

    try {

      dba.open();
      // The quantity is the trimmed text parsed as an int; an empty or non-numeric value throws
      // and is reported below, before any row is removed.
      int qty = Integer.valueOf( quantity.getText().toString().trim() ).intValue();
      // Deleting before inserting leaves a single row for this exhibitor at this point of sale,
      // holding the latest state and quantity. The last insert argument is the session's "id".
      dba.deleteByPdvIdAndExhibitorId(pdv.id, array_ids[spnExhibitor.getSelectedItemPosition()]);
      dba.insert(pdv.id, array_ids[spnExhibitor.getSelectedItemPosition()], array_names[spnExhibitor.getSelectedItemPosition()], states_ids[spnState.getSelectedItemPosition()], qty, Integer.valueOf( MainActivity.session.get("id") ).intValue());

    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al agregar exhibidor (" + e.toString() + ")", Toast.LENGTH_LONG).show();
      // After the error is reported, finally still closes dba.
      return;
    } finally {
      dba.close();
    }

    return;
  }

  /**
   * Guarda cantidad y estado de cada exhibidor mostrado del PDV.
   */
  private void save() {
    try {

      dba.open();
      // Reads every node row of the point of sale; only rows whose quantity field is on screen are
      // written.
      ArrayList<ExhibitorNode> arr = dba.fetchByPdvId(pdv.id);

      for(ExhibitorNode obj : arr){

        if( findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand)) != null ) {
          EditText txt = (EditText)findViewById(setCustomId(QUANTITY_PREFIX, obj.id, obj.id_brand));
          int value;

          // An empty field is stored as 0. Other non-numeric text throws, which stops the loop and
          // leaves the remaining nodes unwritten.
          if(!txt.getText().toString().equals("")) {
            value = Integer.valueOf( txt.getText().toString() );
          }
          else {
            value = 0;
          }

          Spinner spn = ( Spinner )findViewById( setCustomId(STATE_PREFIX, obj.id, obj.id_brand) );
          // The spinner position is turned into a state id through the same fetchAll order used to
          // fill it.
          int[] states_ids = getStateIds();
          // dba is opened and closed around each update.
          dba.open();
          dba.updateValue(value, Integer.valueOf( MainActivity.session.get("id") ), pdv.id, obj.id, states_ids[spn.getSelectedItemPosition()]);
          dba.close();
        }
      }
    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al guardar exhibidores (" + e.toString() + ")", Toast.LENGTH_LONG).show();
      return;
    } finally {
      dbe.close();
    }
    return;
  }

  /**
   * Compone un id de vista concatenando valor, prefijo y marca.
   */
  private int setCustomId(int prefix, int val, int brand_id) {
    // Joins the decimal digits of val, prefix and brand_id. Example: val 12, prefix 888, brand 3
    // gives "128883", then 128883. A result longer than an int can hold makes Integer.valueOf
    // throw NumberFormatException.
    String nn = String.valueOf( val ) + String.valueOf( prefix ) + String.valueOf( brand_id );
    return Integer.valueOf( nn );
  }


  /**
   * Obtiene listado de id de estados para manejo por script a traves de id en vez de posicion.
   * @return Array de ids de estados para usar en consultas SQL.
   */
  private int[] getStateIds() {
    ArrayList<ExhibitorState> arr;
    int[] states_ids = null;

    // Returns null if the read fails, after reporting the error.
    try {
      dbs.open();
      arr = dbs.fetchAll();

      states_ids = new int[arr.size()];

      int f = 0;
      for(ExhibitorState obj : arr){
        states_ids[f] = obj.id;
        f++;
      }

    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener estados (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dbs.close();
    }

    return states_ids;
  }

  /**
   * Fills the brands_ids field and also returns it; on failure the field keeps its previous value.
   */
  private int[] getBrandsIds() {

    ArrayList<Brand> arr;

    try {
      dbb.open();
      arr = dbb.fetchAll();

      brands_ids = new int[arr.size()];

      int f = 0;
      for(Brand obj : arr){
        brands_ids[f] = obj.id;
        f++;
      }

    } catch(Exception e) {
      Log.e(this.getClass().getName(), e.toString());
      Toast.makeText(getApplicationContext(), "Ocurrió un error al obtener marcas (" + e.toString() + ")", Toast.LENGTH_LONG).show();
    } finally {
      dbb.close();
    }
    return brands_ids;
  }

  /**
   * Al pulsar atras guarda los valores antes de salir.
   * @param keyCode Codigo de tecla.
   * @param event Propiedades de evento.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Writes the shown values first; the default back handling that follows then closes the
      // screen.
      save();
    }

    return super.onKeyDown(keyCode, event);
  }

}
