/*
 * Shows one point of sale and its survey form rows, loaded from local databases, draws the rows
 * and records picked or captured images against a row. onCreate reads the form, node and user ids
 * from the shared session, loads the Pdv, then the Form list for the session category, and uses
 * the first row's tipo to decide whether spinner choices come from suppliers (7) or custom values
 * (6). It then fills the labels and draws each row through FormHelper. Image results arrive in
 * onActivityResult and replace the stored record for the button named by the static selected_tag.
 * Menu actions save through SaveForm, or clear or close after a confirmation dialog; the back key
 * also asks before closing.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pr.database.CustomValuesDbAdapter;
import obrato.zenda3.pr.database.FormDbAdapter;
import obrato.zenda3.pr.database.InactivesDbAdapter;
import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.database.RelevosDbAdapter;
import obrato.zenda3.pr.database.SupplierDbAdapter;
import obrato.zenda3.pr.helper.FormHelper;
import obrato.zenda3.pr.model.CustomValue;
import obrato.zenda3.pr.model.Form;
import obrato.zenda3.pr.model.Pdv;
import obrato.zenda3.pr.model.Supplier;
import obrato.zenda3.pr.sync.SaveForm;
import obrato.zenda3.pr.user.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormActivity extends Activity {

    /**
     * Read as the photo path when a camera result (request 2) arrives; this class never assigns
     * it.
     */
    public static String tmp_filename;
    
    public static double current_value;
    public static double current_value_changed;
    
    private Button btnCargarMas;
    
    private LinearLayout ll;
    private ArrayList<Form> forms;
    private int offset = 0;
    
    private int id_formulario;
    private int id_pdv;
    private int id_usuario;
    
    //datos de PDV
    private Pdv pdv;
    private TextView 	lblLocalidad;
	private TextView	lblNombre;
	private TextView	lblDireccion;	
    
	/**
	 * The button id must be above 0 for a result to be stored, and it is reset to 0 after every
	 * RESULT_OK, so each selection serves one result.
	 */
	public static int selected_tag = 0; //id del componente seleccionado para cargar el path
    private String selectedImagePath; //path de una imagen seleccionada
    
    private AlertDialog.Builder builder;
    
    private TextView lblTotalValue;
    
    /**
     * Index 0 is always a blank entry with value 0, and suppliers or custom values follow from
     * index 1. Both arrays stay null unless type is 6 or 7, and are passed that way to FormHelper
     * and SaveForm.
     */
    public String[] spinner_names;
    public int[] spinner_values;
    
   	/**
   	 * tipo of the first loaded form row; stays 0 when no rows load.
   	 */
   	private int type;
    
    /**
     * Each adapter is opened and closed around a single query in the loaders below.
     */
    SupplierDbAdapter dbs = new SupplierDbAdapter(this);
    CustomValuesDbAdapter dbcv = new CustomValuesDbAdapter(this);
    InactivesDbAdapter dbi = new InactivesDbAdapter(this);
    FormDbAdapter dba = new FormDbAdapter(this);
    PDVDbAdapter dbp = new PDVDbAdapter(this);
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The ids below are read from the shared session, so it is rebuilt here when MainActivity
        // has not created it.
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        
    	setContentView(R.layout.select);
    	
    	//planilla
    	ll = (LinearLayout)findViewById(R.id.layoutForm);   

    	//datos de PDV
    	lblLocalidad = (TextView)findViewById(R.id.lblLocalidad);
    	lblNombre = (TextView)findViewById(R.id.lblNombre);
    	lblDireccion = (TextView)findViewById(R.id.lblDireccion);
    	
    	builder = new AlertDialog.Builder(this);
    	
    	//datos de sesion
    	id_formulario = Integer.valueOf(MainActivity.session.get("form_id"));
    	id_pdv = Integer.valueOf(MainActivity.session.get("node_id"));
    	id_usuario = Integer.valueOf(MainActivity.session.get("id"));
    	
    	//carga de datos desde la BD
    	loadPdvObject();
    	loadFormsArray();
    	
    	//dibujo de componentes si son compos de seleccion
    	if(type == 7)
    		loadSupplierNames();
    	else if(type == 6)
    		loadCustomValuesNames();
    	
    	loadPdvData();
    	loadForm();
    	
    }
    
    /**
     * finish() does not return from onCreate, so after a failure the later steps still run with
     * pdv null; loadPdvData then returns early.
     */
    private void loadPdvObject(){
    	try{
    		dbp.open();
    		pdv = dbp.fetchObj(id_pdv);
    	} catch (Exception ex) {
            Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
    		Toast.makeText(this, "No se pudo cargar datos de punto de venta", Toast.LENGTH_LONG).show();
    		finish();
    	} finally {
    		dbp.close();
    	}
    }
    
    private void loadFormsArray(){
    	try{
    		dba.open();
    		// Uses pdv.id rather than id_pdv; when pdv is null this throws, and the catch below
    		// shows the error and finishes.
    		forms = dba.fetchByFormularioIdAndPdvIdAndCategory(id_formulario, pdv.id, MainActivity.session.get("category"));
    		// Only the first row is read before the break, so the whole form is treated as having
    		// that row's tipo.
    		for (Form obj : forms){
    			type = obj.tipo;
    			break;
    		}
    	} catch (Exception ex) {
            Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
    		Toast.makeText(this, "No se pudo cargar planilla ("+ex.toString()+")", Toast.LENGTH_LONG).show();
    		finish();
    	} finally {
    		dba.close();
    	}
    }
    
    /**
     * Muestra datos de PDV
     */
    private void loadPdvData(){
    	if (pdv == null)
    		return;
    	lblLocalidad.setText(pdv.localidad);
    	lblNombre.setText(pdv.nombre);
    	lblDireccion.setText(pdv.direccion);
    }
    
    @Override
    public void onActivityResult(
			int requestCode, int resultCode, Intent data)  {
		if (resultCode == RESULT_OK)  { 
			if (requestCode  == 1)  {
				// Request 1 is a gallery pick resolved through MediaStore; request 2 below is a
				// camera capture whose path comes from tmp_filename.
				Uri selectedImageUri = data.getData();
				String path = getPath(selectedImageUri);
				selectedImagePath = path != null ? path.trim() : null;
				if(selectedImagePath != null && selected_tag > 0){
					Toast.makeText(this, selectedImagePath, Toast.LENGTH_LONG).show();
					Button element = (Button)findViewById(selected_tag);
					element.setText(selectedImagePath);
					
					RelevosDbAdapter dbr = new RelevosDbAdapter(this);
					dbr.open();
					// Deleting first replaces any earlier image record for this point of sale,
					// form and tag instead of adding a second one.
					dbr.deleteByPdvIdAndFormIdAndTagId(id_pdv, id_formulario, selected_tag);
					
					// For example, with session id "12" and path "/sdcard/DCIM/a.jpg" the stored
					// name is "12_a.jpg".
					String fileName = new File(element.getText().toString()).getName();
					fileName = MainActivity.session.get("id") + "_" + fileName;
					
					// When the button text is empty, nothing is inserted, so the tag is left with
					// no record after the delete.
					if(!element.getText().toString().equals("")){
						// Stores value 0.0 with the file name, full path, route id and the
						// session's lat and lng.
						dbr.insert(Integer.valueOf(MainActivity.session.get("id")),
								id_pdv,
								MainActivity.session.get("category"),
								id_formulario,
								selected_tag,
								0.0,
								fileName,
								element.getText().toString(),
								Integer.valueOf(MainActivity.session.get("route_id")),
								MainActivity.session.get("lat"),
								MainActivity.session.get("lng"),
								true
						);
					}
					dbr.close();
					
				} else {
					System.out.println("selectedImagePath is null");
				}
			} else if(requestCode  == 2) {
				//foto
				if(selected_tag > 0){
					
					// If tmp_filename is null, the button text becomes empty and the insert below
					// is skipped.
					selectedImagePath = tmp_filename;
					Toast.makeText(this, selectedImagePath, Toast.LENGTH_LONG).show();
					Button element = (Button)findViewById(selected_tag);
					element.setText(selectedImagePath);
					RelevosDbAdapter dbr = new RelevosDbAdapter(this);
					dbr.open();
					dbr.deleteByPdvIdAndFormIdAndTagId(id_pdv, id_formulario, selected_tag);
					String fileName = new File(element.getText().toString()).getName();
					fileName = MainActivity.session.get("id") + "_" + fileName;
					
					if(!element.getText().toString().equals("")){
						dbr.insert(Integer.valueOf(MainActivity.session.get("id")),
								id_pdv,
								MainActivity.session.get("category"),
								id_formulario,
								selected_tag,
								0.0,
								fileName,
								element.getText().toString(),
								Integer.valueOf(MainActivity.session.get("route_id")),
								MainActivity.session.get("lat"),
								MainActivity.session.get("lng"),
								true
						);
					}
					dbr.close();
				}
			}
			// Only reached on RESULT_OK; after a cancelled pick, selected_tag keeps its value.
			selected_tag = 0;
			selectedImagePath = null;
		}

	}
    
    /**
     * Queries the DATA column of the content Uri and returns the first row's value, or null when
     * the query yields no cursor.
     */
    public String getPath(Uri uri) {
  	    String[] projection = { MediaStore.Images.Media.DATA };
  	    Cursor cursor = managedQuery(uri, projection, null, null, null);
  	    if(cursor!=null)
  	    {
  	        int column_index = cursor
  	        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
  	        cursor.moveToFirst();
  	        return cursor.getString(column_index);
  	    }
  	    else return null;
   }
       
    /**
     * Dibuja la planilla de relevo
     */
    private void loadForm(){
    	// forms is null when loadFormsArray failed before the query returned.
    	if (forms == null)
    		return;
    	int c = 0;
    	for (Form obj : forms){
    		// c is 0 only on the first pass, so the total header is drawn once and only when the
    		// first row has tipo 5.
    		if((obj.tipo == 5) && (c==0))
    				FormHelper.drawTotalHeader(this, lblTotalValue, ll, forms);
    		//Dibujar campos
    		FormHelper.drawFormRow(this, ll, obj, builder, forms, lblTotalValue, id_usuario, spinner_names, spinner_values);
    		c++;
    	}
    }
    
    /**
     * Example: suppliers (4, "A") and (9, "B") give names ["", "A", "B"] and values [0, 4, 9].
     */
    private void loadSupplierNames(){
		//spinner con proveedores
		ArrayList<Supplier> objs = new ArrayList<Supplier>();
		
	    try{
	    	//check si tiene proveedores cargados
	    	dbs.open();
	    	objs = dbs.fetchAll();
	    	
	    } catch (Exception ex) {
            Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
	    	Toast.makeText(this, "Ocurrió un error al cargar proveedores", Toast.LENGTH_LONG).show();
	    	finish();
	    } finally {
	    	dbs.close();
	    }
		// If the fetch threw, objs is still the empty list, so both arrays hold just the blank
		// entry.
		spinner_names = new String[objs.size()+1];
		spinner_values = new int[objs.size()+1];
		spinner_names[0] = "";
		spinner_values[0] = 0;
		for (int i = 0; i < objs.size(); i++)
		{
			Supplier aux = objs.get(i);
			spinner_names[i+1] = aux.name;
			spinner_values[i+1] = aux.id;
		}
    }
    
    /**
     * Same layout as the supplier arrays, filled from the custom values stored for this form id.
     */
    private void loadCustomValuesNames(){
		//spinner con valores personalizados del formulario
		ArrayList<CustomValue> objs = new ArrayList<CustomValue>();
		
	    try{
	    	//valores personalizados cargados para el formulario
	    	dbcv.open();
	    	objs = dbcv.fetchByIdForm(id_formulario);
	    	
	    } catch (Exception ex) {
            Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
	    	Toast.makeText(this, "Ocurrió un error al cargar proveedores", Toast.LENGTH_LONG).show();
	    	finish();
	    } finally {
	    	dbcv.close();
	    }
		spinner_names = new String[objs.size()+1];
		spinner_values = new int[objs.size()+1];
		spinner_names[0] = "";
		spinner_values[0] = 0;
		for (int i = 0; i < objs.size(); i++)
		{
			CustomValue aux = objs.get(i);
			spinner_names[i+1] = aux.name;
			spinner_values[i+1] = aux.id;
		}
    }
    
    private void clearFields(){
    	builder.setMessage("Está a punto de borrar todos los datos ingresados. Desea continuar?");
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()  {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	//obtencion de objetos
		    	EditText txt;
		    	Button btn;
		    	Spinner spn;
		    	for (Form obj : forms){
		    		switch(obj.tipo){
			    		case 1:
			    		case 2:
			    		case 5:
			    			txt = (EditText) findViewById(obj.id_tag);
			    			txt.setText("");
			    			break;
			    		case 3:
			    		case 8:
		    				CheckBox chk = (CheckBox) findViewById(obj.id_tag);
		    				chk.setChecked(false);
			    			break;
			    		case 4:
			    		case 9:
			    			btn = (Button) findViewById(obj.id_tag);
			    			btn.setText("");
			    			break;
			    		case 6:
			    		case 7:
			    			spn = (Spinner) findViewById(obj.id_tag);
			    			spn.setSelection(0);
			    			break;
		    		}
		    	}
			}
		});
		builder.setNegativeButton("Cancelar", null);
		builder.show();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_btn_prev:
            close();
            break;
        case R.id.menu_btn_save:
        	// Saving runs in SaveForm with the route id taken from the loaded Pdv and the current
        	// spinner values.
        	new SaveForm(this, forms, id_formulario, id_pdv, pdv.id_ruta, MainActivity.session.get("category"), id_usuario, spinner_values).execute((String) null);
        	break;
        case R.id.menu_btn_clear:
        	clearFields();
        	break;
        }
        return true;
    }
    
    @Override
    public boolean onKeyDown(
			int keyCode, KeyEvent event)  {        
		boolean flag;
		// Back is routed to the confirmation dialog instead of finishing at once.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{            
			close(); 
            flag = true;
		}         
		else        
		{            
			flag = super.onKeyDown(keyCode, event);
		}        
		return flag;    
	}
    
    private void close(){
    	// builder is shared with clearFields, so the title and neutral button are reset before the
    	// dialog is reused.
    	builder.setTitle(null);
		builder.setMessage("Se perderán todos los datos ingresados. ¿Desea continuar?");
		builder.setNeutralButton(null, null);
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		builder.setNegativeButton("Cancelar", null);
		builder.show();	
	}
}
