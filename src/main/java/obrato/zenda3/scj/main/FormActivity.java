/*
 * Shows one fillable form for a single pdv. onCreate reads the form, pdv and user ids from the
 * shared session, loads the pdv and its form rows, builds spinner choices when the first row's
 * tipo calls for them, and hands each row to FormHelper to draw. Image results come back through
 * onActivityResult, which writes the file path onto the button whose id is in selected_tag and
 * replaces that tag's stored record. The menu saves through SaveForm, clears inputs, or leaves
 * after a confirmation, and the back key takes the same path. One AlertDialog.Builder serves every
 * dialog.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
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

import obrato.zenda3.scj.database.CustomValuesDbAdapter;
import obrato.zenda3.scj.database.FormDbAdapter;
import obrato.zenda3.scj.database.InactivesDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.database.RelevosDbAdapter;
import obrato.zenda3.scj.database.SupplierDbAdapter;
import obrato.zenda3.scj.helper.FormHelper;
import obrato.zenda3.scj.model.CustomValue;
import obrato.zenda3.scj.model.Form;
import obrato.zenda3.scj.model.Pdv;
import obrato.zenda3.scj.model.Supplier;
import obrato.zenda3.scj.sync.SaveForm;
import obrato.zenda3.scj.user.FileHelper;
import obrato.zenda3.scj.user.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormActivity extends Activity {
	
	/**
	 * Spinner labels and ids in matching slots; slot 0 is always an empty label with id 0, so list
	 * entries start at slot 1. Both stay null unless the first form row has tipo 6 or 7.
	 */
	public String [] spinner_names;
	public int [] spinner_values;
	
	private TextView lblLocalidad;
	private TextView lblNombre;
	private TextView lblDireccion;
	private TextView lblTotalValue;
	private Button btnCargarMas;
	private LinearLayout ll;
	
	private int id_formulario;
	private int id_usuario;
	/**
	 * Loaded before the form rows because the row query needs pdv.id; it stays null when the
	 * lookup throws.
	 */
	private Pdv pdv;
	/**
	 * Taken from the first form row only; it stays 0 when there are no rows, so no spinner arrays
	 * are built.
	 */
	private int type;
	
	/**
	 * Form rows in query order; each row's id_tag is also the view id that clearFields looks up to
	 * reset its input.
	 */
	private ArrayList<Form> forms;
	private int id_pdv;
	private int offset = 0;
	
	private String selectedImagePath;
	private AlertDialog.Builder builder;
	
	/**
	 * Read as the picked image path when request code 2 returns OK.
	 */
	public static String tmp_filename;
	/**
	 * View id of the button awaiting an image result; request code 2 is ignored while it is 0 or
	 * below, and every OK result resets it to 0.
	 */
	public static int selected_tag;
	
	public static double current_value = 0;
	public static double current_value_changed = 0;
	
	// database
	SupplierDbAdapter dbs = new SupplierDbAdapter(this);
	/**
	 * Each adapter used here is opened and closed inside the one method that uses it, so none
	 * stays open between calls.
	 */
	CustomValuesDbAdapter dbcv = new CustomValuesDbAdapter(this);
	InactivesDbAdapter dbi = new InactivesDbAdapter(this);
	FormDbAdapter dba = new FormDbAdapter(this);
	PDVDbAdapter dbp = new PDVDbAdapter(this);
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		if(MainActivity.session == null)
			MainActivity.session = new SessionManager(this);
		setContentView(R.layout.select);
		
		ll = (LinearLayout) findViewById(R.id.layoutForm);
		lblLocalidad = (TextView) findViewById(R.id.lblLocalidad);
		lblNombre = (TextView) findViewById(R.id.lblNombre);
		lblDireccion = (TextView) findViewById(R.id.lblDireccion);
		builder = new AlertDialog.Builder(this);
								
		// Integer.valueOf throws NumberFormatException if a session value is missing or not
		// numeric, and nothing here catches it.
		id_formulario = Integer.valueOf(MainActivity.session.get("form_id"));
		id_pdv = Integer.valueOf(MainActivity.session.get("node_id"));
		id_usuario = Integer.valueOf(MainActivity.session.get("id"));

		// Order matters: the row query uses pdv.id, the spinner choice uses the type set by
		// loadFormsArray, and loadForm passes the spinner arrays to each row. A failing loader
		// calls finish(), which does not end onCreate, so the later steps still run.
		loadPdvObject();
		loadFormsArray();
		
		// spinner options: suppliers for type 7, custom values for type 6
		if(type == 7) {
			loadSupplierNames();
		} else if(type == 6) {
			loadCustomValuesNames();
		}
		
		loadPdvData();
		loadForm();
	}
	
	private void loadPdvObject() {
		
		try
		{
			// open database
			dbp.open();
			
			// get pdv information
			pdv = dbp.fetchObj(id_pdv);
		}
		catch (Exception e1) {
			
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e1);		
			Toast.makeText(this, "No se pudo cargar datos de punto de venta", Toast.LENGTH_LONG).show();
			finish();
			
		} finally {
			dbp.close();
		}	
		
	}
	
	private void loadFormsArray() {
		
		try
		{
			// open database
			dba.open();
			
			// Rows are filtered by form, pdv and the session's category; if pdv is null the pdv.id
			// access throws and lands in the catch below.
			forms = dba.fetchByFormularioIdAndPdvIdAndCategory(id_formulario, pdv.id, MainActivity.session.get("category"));
			// Only the first row's tipo is read; the loop exits at once.
			for(Form obj : forms) {
				type = obj.tipo;
				break;
			}
			
		} catch (Exception e1) {
			
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e1);		
			Toast.makeText(this, "No se pudo cargar planilla (" + e1.toString() + ")", Toast.LENGTH_LONG).show();
			finish();
			
		} finally {
			
			dba.close();
			
		}
	}
	
	private void loadPdvData() {
		
		// Leaves the labels unchanged when the pdv could not be loaded.
		if (pdv == null) {
			return;
		}
		
		lblLocalidad.setText(pdv.localidad);
		lblNombre.setText(pdv.nombre);
		lblDireccion.setText(pdv.direccion);
				
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only an OK result is handled; a cancelled pick leaves selected_tag and selectedImagePath
		// as they were.
		if (resultCode == RESULT_OK) {
			
			// Request 1 copies the content behind the returned URI into a temporary file named
			// with the user id, then stores that file's path.
			if (requestCode == 1) {
				
				 File file = null;
				
		        // A null Intent returns early, which also skips the selected_tag reset at the end.
		        if (data == null) {
		        	
		        	Log.e("PICK IMAGE", "Data is null");
		        	return;
		        	
		        }

			    try
			    { 
			       InputStream in = getContentResolver().openInputStream(data.getData());		    	   
		           file = FileHelper.getTempFile(FormActivity.this, MainActivity.session.get("id"));
		           FileHelper.copyFile(in, file.getAbsolutePath());
			    }
			    catch (FileNotFoundException e)
			    { 
			        e.printStackTrace(); 
			    }
			    catch (Exception e) 
			    {
			    	e.printStackTrace(); 
			    }
		    	
		        // When opening the stream or creating the temp file fails, file is still null and
		        // the method returns before touching the button or database, again without the
		        // reset below.
		        if (file == null) {
		        	return;
		        }
		        
		        Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_LONG).show();            
	    		RelevosDbAdapter dbr = null;
	    		
	    		try
	    		{
	    			// update database
	                Button element = (Button) findViewById(selected_tag);
	                element.setText(file.getAbsolutePath());
	                
	    			dbr = new RelevosDbAdapter(this);
		    		dbr.open();
		    		// The delete by pdv, form and tag runs before the insert so a repeated pick
		    		// replaces the entry for that tag instead of adding another.
		    		dbr.deleteByPdvIdAndFormIdAndTagId(id_pdv, id_formulario, selected_tag);
		    		
		    		// Here the full path is passed for both file fields, while request 2 passes
		    		// the bare file name first.
		    		if(!element.getText().toString().equals("")) 
						dbr.insert(Integer.valueOf(MainActivity.session.get("id")).intValue(), id_pdv, MainActivity.session.get("category"), id_formulario, selected_tag, 0, file.getAbsolutePath(), file.getAbsolutePath(), Integer.valueOf(MainActivity.session.get("route_id")).intValue(), MainActivity.session.get("lat"), MainActivity.session.get("lng"), true);
		    				
	    		} catch(Exception e) {
	    			
	    			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    			Log.e("ERROR FILE GALLERY", e.toString());
	    			
	    		} finally {
	    			
	    			if (dbr != null)
	    				dbr.close();
	    			
	    		}
		        
			} else if (requestCode == 2) {
				
				// Request 2 takes its path from tmp_filename instead of the Intent, so data may be
				// null here.
				if (selected_tag > 0) {
					
					selectedImagePath = tmp_filename;
			        
			        // update database
	                Button element = (Button) findViewById(selected_tag);
	                element.setText(selectedImagePath);
	                
	                RelevosDbAdapter dbr = new RelevosDbAdapter(this);
		    		dbr.open();
		    		
		    		dbr.deleteByPdvIdAndFormIdAndTagId(id_pdv, id_formulario, selected_tag);
		    		
		    		File main = new File(element.getText().toString());
		    		
		    		// Example: a path of dir/img1.jpg gives fileName img1.jpg, stored alongside
		    		// the full path.
		    		String fileName = main.getName();
		    		
		    		if(!element.getText().toString().equals("")) {		    			
						dbr.insert(Integer.valueOf(MainActivity.session.get("id")).intValue(), id_pdv, MainActivity.session.get("category"), id_formulario, selected_tag, 0, fileName, element.getText().toString(), Integer.valueOf(MainActivity.session.get("route_id")).intValue(), MainActivity.session.get("lat"), MainActivity.session.get("lng"), true);
		    		}
	    				
		    		dbr.close();
		    		
			        Toast.makeText(this, selectedImagePath, Toast.LENGTH_LONG).show();
		    		
				}
					
			}
			
	       // Reset after every OK result whatever the request code, so the next result needs a
	       // newly set tag.
	       selected_tag = 0;
	       selectedImagePath = null;
		}
	}
 
	/**
	 * Resolves a content URI to the file path held in the media DATA column of the first row, or
	 * null when the query returns no cursor.
	 */
	public String getPath(Uri uri) {
		
	    String path = null;
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    
	    if(cursor != null){
	        
	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        path = cursor.getString(column_index);
	    
	    }
	    
	    return path;
	}
	
	private void loadForm() {
		
		if (forms == null) {
			return;
		}
			
		int c = 0;
		
		for (Form obj : forms) {
			
			// The total header is drawn only when the very first row has tipo 5; a tipo 5 row
			// later in the list gets none.
			if(obj.tipo == 5 && c == 0) {
				
				FormHelper.drawTotalHeader(this, lblTotalValue, ll, forms);
				
			}
			
			// Each row receives the full row list and the spinner arrays, which are null unless
			// type was 6 or 7.
			FormHelper.drawFormRow(this, ll, obj, builder, forms, lblTotalValue, id_usuario, spinner_names, spinner_values);

			c++;
		}

	}
	
	private void loadSupplierNames() {
		
		// suppliers
		ArrayList<Supplier> objs = new ArrayList<Supplier>(); 
		
		try {
			
			dbs.open();
			objs = dbs.fetchAll();
			
		} catch (Exception e) {
			
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e);		
			Toast.makeText(this, "Ocurrió un error al cargar proveedores", Toast.LENGTH_LONG).show();
			finish();
			
		} finally {
			
			dbs.close();
			
		}
		
		// Example: three suppliers give arrays of length 4, with the supplier at list index 0 in
		// slot 1. If the fetch throws, objs stays the empty list and the arrays hold only the
		// blank slot.
		spinner_names = new String[objs.size() + 1];
		spinner_values = new int[objs.size() + 1];
		
		spinner_names[0] = "";
		spinner_values[0] = 0;
		
		for(int i = 0; i < objs.size(); i++) {
			
			Supplier aux = (Supplier) objs.get(i);
			spinner_names[i + 1] = aux.name;
			spinner_values[i + 1] = aux.id;
		}
	}
	
/**
 * Same slot layout as loadSupplierNames, filled with the custom values fetched for this form id.
 */
private void loadCustomValuesNames() {
		
	// custom values
	ArrayList<CustomValue> objs = new ArrayList<CustomValue>(); 
		
		try {
			
			dbcv.open();
			objs = dbcv.fetchByIdForm(id_formulario);
			
		} catch (Exception e) {
			
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e);		
			Toast.makeText(this, "Ocurrió un error al cargar proveedores", Toast.LENGTH_LONG).show();
			finish();
			
		} finally {
			
			dbcv.close();
			
		}
		
		spinner_names = new String[objs.size() + 1];
		spinner_values = new int[objs.size() + 1];
		
		spinner_names[0] = "";
		spinner_values[0] = 0;
		
		for(int i = 0; i < objs.size(); i++) {
			
			CustomValue aux = (CustomValue) objs.get(i);
			spinner_names[i + 1] = aux.name;
			spinner_values[i + 1] = aux.id;
		}
	}
	
	/**
	 * Asks for confirmation, then resets each row's input by its tipo; tipo values outside the
	 * listed cases are left alone. The shared builder keeps any title an earlier dialog set.
	 */
	private void clearFields() {
		
		builder.setMessage("Está a punto de borrar todos los datos ingresados. Desea continuar?");
		
		builder.setPositiveButton("Aceptar",
 			new DialogInterface.OnClickListener()
				{
				  public void onClick(DialogInterface arg0, int index) {
					
					  for (Form obj : forms) {
						  
						  switch(obj.tipo) {
						  
						  	// text fields
						  	case 1:
						  		EditText txt = (EditText) findViewById(obj.id_tag);
						        txt.setText("");
						  		break;
						  		
						  	case 2:
						  		EditText txt2 = (EditText) findViewById(obj.id_tag);
						        txt2.setText("");
						        break;
						      
						  	case 5:
						  		EditText txt3 = (EditText) findViewById(obj.id_tag);
						        txt3.setText("");
						        break;
						        
						    // checkboxes
						    case 3:
						    	case 8:
						    	CheckBox chk = (CheckBox) findViewById(obj.id_tag);
						    	chk.setChecked(false);
						        break;  
	
						    // photo buttons
						    case 4:
						    	case 9:
						      Button btn = (Button) findViewById(obj.id_tag);
						      btn.setText("");
						      break;  
						      
						    // spinners
						    case 6:
						    case 7:
						    	Spinner spn = (Spinner) findViewById(obj.id_tag);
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
		
	        case R.id.menu_btn_save:
	            
	        	// Starts SaveForm with the rows, the form, pdv and user ids, the route taken from
	        	// pdv, the session category and the spinner ids.
	        	new SaveForm(this, forms, id_formulario, id_pdv, pdv.id_ruta, MainActivity.session.get("category"), id_usuario, spinner_values).execute((String) null);	        		            
	            break;
	            
	        case R.id.menu_btn_prev:
	        	
	        	close();
	        	break;
	        
	        // clear fields
	        case R.id.menu_btn_clear:
	        
	        	clearFields();
	        	break;
	        	
		}
		
		// Every item, including unknown ids, is reported as handled.
		return true;
		
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
		boolean handled = false;

	    // Back is intercepted so leaving always goes through the confirmation in close().
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		    	
	    	close();
	    	handled = true;
	    
	    } else {
	    	handled = super.onKeyDown(keyCode, event);
	    }		
	    
	    return handled;
	 }
	
	/**
	 * Clears the title and neutral button other dialogs may have left on the shared builder, and
	 * finishes only when the positive button is tapped.
	 */
	private void close() {
		
		builder.setTitle(null);
		builder.setMessage("Se perderán todos los datos ingresados. ¿Desea continuar?");
		builder.setNeutralButton(null, null);
		builder.setPositiveButton("Aceptar",
		 			new DialogInterface.OnClickListener()
						{
						  public void onClick(DialogInterface arg0, int index) {
							  
							  finish();
							  
						  }
						});

		builder.setNegativeButton("Cancelar", null);
		builder.show();
	}
	
	
}
