package obrato.zenda3.alicorp.main;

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

import obrato.zenda3.alicorp.database.CustomValuesDbAdapter;
import obrato.zenda3.alicorp.database.FormDbAdapter;
import obrato.zenda3.alicorp.database.InactivesDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.database.RelevosDbAdapter;
import obrato.zenda3.alicorp.database.SupplierDbAdapter;
import obrato.zenda3.alicorp.helper.FormHelper;
import obrato.zenda3.alicorp.model.CustomValue;
import obrato.zenda3.alicorp.model.Form;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.model.Supplier;
import obrato.zenda3.alicorp.sync.SaveForm;
import obrato.zenda3.alicorp.user.FileHelper;
import obrato.zenda3.alicorp.user.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Screen that draws the fields of one form for one point of sale. The form, point and user ids
 * come from MainActivity.session. Entered values live only in the views until Save is chosen from
 * the menu.
 */
public class FormActivity extends Activity 
{
	private ArrayList<Form> forms;
	
	//visuales
	private LinearLayout ll;
	private TextView lblLocalidad, lblNombre, lblDireccion;
	private Button btnCargarMas;
	private AlertDialog.Builder builder;
	
	//variables
	private int type;	
	private int offset = 0;
	/**
	 * Never assigned in this class. The camera branch of onActivityResult reads it as the path of
	 * the picture just taken.
	 */
	public static String tmp_filename; //variable que apunta al archivo temporal generado por getTempFile
	/**
	 * View id of the image button waiting for a result. It is reset to 0 after each handled OK
	 * result, and the camera branch does nothing while it is 0 or less.
	 */
	public static int selected_tag; //ultimo input seleccionado para subir imagen
	/**
	 * Index 0 is a blank entry with value 0, and names and values share indices. Both stay null
	 * unless type is 6 or 7.
	 */
	public String[] spinner_names; //cache de spinner's
	public int[] spinner_values;	
	public static double current_value;
	public static double current_value_changed;
	private TextView lblTotalValue;
	private String selectedImagePath;
	private Pdv pdv;
	
	//ids
	private int id_formulario;
	private int id_pdv;
	private int id_usuario;
	
	/**
	 * Each adapter is opened and closed around a single load, so none stays open between calls.
	 */
	SupplierDbAdapter dbs = new SupplierDbAdapter(this);
	CustomValuesDbAdapter dbcv = new CustomValuesDbAdapter(this);
	InactivesDbAdapter dbi = new InactivesDbAdapter(this);
	FormDbAdapter dba = new FormDbAdapter(this);
	PDVDbAdapter dbp = new PDVDbAdapter(this);
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        setContentView(R.layout.select);
        
        ll = (LinearLayout)findViewById(R.id.layoutForm);
        lblLocalidad = (TextView)findViewById(R.id.lblLocalidad);
        lblNombre = (TextView)findViewById(R.id.lblNombre);
        lblDireccion = (TextView)findViewById(R.id.lblDireccion);
        
        builder = new AlertDialog.Builder(this);
        
        // Integer.valueOf throws NumberFormatException when a session key is missing or not
        // numeric.
        id_formulario = Integer.valueOf(MainActivity.session.get("form_id"));
        id_pdv = Integer.valueOf(MainActivity.session.get("node_id"));
        id_usuario = Integer.valueOf(MainActivity.session.get("id"));
        
        // The order matters. loadFormsArray needs pdv.id, and it sets type, which picks the
        // spinner cache that loadForm hands to FormHelper.
        loadPdvObject();
        loadFormsArray();
        // type comes from the first form row only. With no rows it stays 0 and no cache is loaded.
        if(type == 7) //proveedor
			loadSupplierNames();
        else if(type == 6) //ref = modulo, valor personalizado
			loadCustomValuesNames();
				
		loadPdvData();
		loadForm();			
    }

    /**
     * On failure this logs, shows a toast and requests finish(). The adapter is closed in every
     * case.
     */
    private void loadPdvObject() 
    {
		try 
		{			
			dbp.open();
			pdv = dbp.fetchObj(id_pdv);
		} 
		catch (Exception e) 
		{
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(this, "No se pudo cargar datos de punto de venta", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		finally
		{
			dbp.close();
		}
	}

	private void loadFormsArray() 
	{
		try 
		{			
			dba.open();
			// Filtered by the loaded point's id and the session category.
			forms = dba.fetchByFormularioIdAndPdvIdAndCategory(id_formulario, pdv.id, MainActivity.session.get("category")); //cargamos lista de campos
			
			for (Form item : forms) //tomamos el tipo de formulario primero, para identificar configuraciones, si existen
			{
				// Only the first row is read, then the loop breaks.
				type = item.tipo;
				break;
			}
		} 
		catch (Exception e) 
		{
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(this, "No se pudo cargar planilla ("+e.toString()+")", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		finally
		{
			dba.close();
		}
	}

	private void loadPdvData() 
	{
		if (pdv == null)
			return;
		lblLocalidad.setText(pdv.localidad);
		lblNombre.setText(pdv.nombre);
		lblDireccion.setText(pdv.direccion);
	}

	/**
	 * Only RESULT_OK is handled: request 1 is a gallery pick and request 2 is the camera. Each
	 * branch shows the path on the pressed button and replaces the stored image row for this
	 * point, form and tag.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode == RESULT_OK) //caso exitoso (imagen)
		{					    	
	    	 if (requestCode == 1)   //galeria   	
	    	 {	 
	    		 if(data == null) 
	    		 {
	    	            Log.e("PICK IMAGE", "Data is null");
	    	            // This early return skips the reset of selected_tag and selectedImagePath
	    	            // at the end.
	    	            return;
	    	     }
	    		File new_file = null;
	    		try
	    		{
	    			//obtenemos nuevo nombre de imagen y copiamos contenido generado por el usuario a la nueva ruta
	    			InputStream in = getContentResolver().openInputStream(data.getData());
	    			new_file = FileHelper.getTempFile(this, MainActivity.session.get("id"));
	    			FileHelper.copyFile(in, new_file.getAbsolutePath());
	    		} 
	    		catch (FileNotFoundException e) 
	    		{
	    			e.printStackTrace();
	    		} 
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
				}
	    		if (new_file == null)
	    			return;
	    		Toast.makeText(this, new_file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				RelevosDbAdapter dbr = null;
				try 
				{
					Button object = (Button)findViewById(selected_tag);
					object.setText(new_file.getAbsolutePath()); //colocamos imagen tomada en boton para mostrarla como confirmación
					dbr = new RelevosDbAdapter(this);
					dbr.open();
					// Deleting before inserting makes a repeated pick replace the earlier row
					// instead of adding a second one.
					dbr.deleteByPdvIdAndFormIdAndTagId(id_pdv, id_formulario, selected_tag);
					// The text was just set to the file path, so this only skips when that path is
					// empty.
					if(!object.getText().toString().equals("")) //si se debe cargar imagen, lo hacemos
						dbr.insert(Integer.valueOf(MainActivity.session.get("id")), 
								id_pdv, 
								MainActivity.session.get("category"), 
								id_formulario, 
								selected_tag, 
								0, 
								new_file.getAbsolutePath(), 
								new_file.getAbsolutePath(), 
								Integer.valueOf(MainActivity.session.get("route_id")), 
								MainActivity.session.get("lat"), 
								MainActivity.session.get("lng"), 
								true);
				} 
				catch (Exception e) 
				{
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					Log.e("ERROR FILE GALLERY", e.toString());
				}
				finally
				{
					if(dbr != null)
						dbr.close();
				}
	    	 }
	    	 else if (requestCode == 2) //camara
	    	 {
	    		if(selected_tag > 0) //si se selecciono alguna opcion de imagenes
	    		{
	    			//obtenemos la ruta, y colocamos esta en el texto de boton
	    			selectedImagePath = tmp_filename;
	    			Button object = (Button)findViewById(selected_tag);
					object.setText(selectedImagePath);			
					
					RelevosDbAdapter dbr = new RelevosDbAdapter(this); //accedemos a tabla intermedia encargada de almacenar imagenes
					dbr.open(); //abrimos tabla
					dbr.deleteByPdvIdAndFormIdAndTagId(id_pdv, id_formulario, selected_tag); //borramos registro para esta imagen (si existe)
					
					// Here the row gets the bare file name plus the full path. The gallery branch
					// stores the full path in both.
					File file = new File(object.getText().toString()); //convertimos en objeto archivo para obtener atributos del archivo
					String filename= file.getName();
					if(!object.getText().toString().equals("")) //si se tiene que cargar imagen
					{						
						dbr.insert(Integer.valueOf(MainActivity.session.get("id")), 
								id_pdv, 
								MainActivity.session.get("category"), 
								id_formulario, 
								selected_tag, 
								0, 
								filename, 
								object.getText().toString(), 
								Integer.valueOf(MainActivity.session.get("route_id")), 
								MainActivity.session.get("lat"), 
								MainActivity.session.get("lng"), 
								true);
					}
					dbr.close();
					Toast.makeText(this, selectedImagePath, Toast.LENGTH_LONG).show();
				}
	    	}
    		// Runs for every OK result, including unknown request codes, so a later result cannot
    		// reach a stale button.
    		selected_tag = 0;
			selectedImagePath = null;
	     }
	}
	   
	/**
	 * Returns the path held in the media DATA column for uri, or null when the query gives no
	 * cursor.
	 */
	public String getPath(Uri uri) //obtenemos la ruta destino del archivo
	{
	    String res = null;
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, proj, null, null, null);
	    if(cursor!=null)
	    {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        res = cursor.getString(column_index);
	    }
	    return res;
    }
	
	private void loadForm() 
	{
		if (forms == null)
			return;
		int c = 0;		
		for (Form obj : forms) 
		{						
			// The total header is drawn only when the first row is of type 5.
			if(obj.tipo == 5 && c == 0)
				FormHelper.drawTotalHeader(this, lblTotalValue, ll, forms);
			FormHelper.drawFormRow(this, ll, obj, builder, forms, lblTotalValue, id_usuario, spinner_names, spinner_values); //le mandamos el contexto, la lista actual y los elementos para los spinners
			c++;
		}	
	}
	
	
	
	/**
	 * The arrays are one slot longer than the list: 3 suppliers give length 4, with slot 0 as the
	 * blank choice. If the query fails, only the blank slot exists.
	 */
	private void loadSupplierNames() //carga todos los proveedores
	{
		ArrayList<Supplier> objs = new ArrayList<Supplier>();
		try 
		{
			dbs.open();
			objs = dbs.fetchAll();
		} 
		catch (Exception e) 
		{
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(this, "Ocurrió un error al cargar proveedores", Toast.LENGTH_LONG).show();
			finish();
        }
		finally
		{
			dbs.close();
		}
		
		spinner_names = new String[objs.size()+1];
		spinner_values = new int[objs.size()+1];
		
		//primera posicion = seleccionar opción
		spinner_names[0] = "";
		spinner_values[0] = 0;
		
		//llenamos los arrays con nombre del proveedor y valor para spinner
		for(int i = 0; i < objs.size(); i++)
		{
			Supplier aux = objs.get(i);
			spinner_names[i+1] = aux.name;
			spinner_values[i+1] = aux.id;					
		}
	}
	
	/**
	 * Same layout as loadSupplierNames, filled with the custom values of this form.
	 */
	private void loadCustomValuesNames() //cargar valores personalizados (modulo) para el formulario
	{
		ArrayList<CustomValue> objs = new ArrayList<CustomValue>();
		try 
		{
			dbcv.open();
			objs = dbcv.fetchByIdForm(id_formulario);
		} 
		catch (Exception e) 
		{
			Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(this, "Ocurrió un error al cargar proveedores", Toast.LENGTH_LONG).show();
			finish();
        }
		finally
		{
			dbcv.close();
		}
		spinner_names = new String[objs.size()+1];
		spinner_values = new int[objs.size()+1];
		
		//primera posicion = seleccionar opción
		spinner_names[0] = "";
		spinner_values[0] = 0;
		
		//llenamos los arrays con nombre del valor personalizado y valor para spinner
		for(int i = 0; i < objs.size(); i++)
		{
			CustomValue aux = objs.get(i);
			spinner_names[i+1] = aux.name;
			spinner_values[i+1] = aux.id;					
		}
	}
	
	/**
	 * builder is shared with close(). Each call rewrites the message and buttons before showing
	 * the dialog.
	 */
	private void clearFields() //borrar campos (limpiar formulario)
	{		
		builder.setMessage("Está a punto de borrar todos los datos ingresados. Desea continuar?");
		
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface arg0, int arg1) //aceptamos, eliminamos todos los valores
			{
				 for (Form obj : forms) 
		         {
					 // The tipo decides which widget class id_tag is cast to. A view of another
					 // class throws ClassCastException, and unlisted types are left untouched.
					 switch (obj.tipo) 
					 {
						case 1: //texto
						case 5: //imposible
						case 2: //numerico
							EditText element1 = (EditText)findViewById(obj.id_tag);
							element1.setText("");
							break;					
						case 3: //check
						case 8: //multiselection
							CheckBox element2 = (CheckBox)findViewById(obj.id_tag);
							element2.setChecked(false);
							break;
						case 4: //imagen
						case 9: //solo_galeria
				        	Button element3 = (Button)findViewById(obj.id_tag);
			        		// This only empties the path shown on the button; the image row stored
			        		// by onActivityResult is kept.
			        		element3.setText("");
			        		break;
						case 6: //ref = modulo
						case 7: //proveedor
							Spinner element4 = (Spinner)findViewById(obj.id_tag);
							element4.setSelection(0);
							break;

					 }
		         } 
			}
		});
		builder.setNegativeButton("Cancelar", null); //cancelamos y salimos del mensaje
		builder.show(); //mostramos
	}
	

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) //colocamos las opciones al menu
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_form, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) //listener para opciones del menu
	{
		switch (item.getItemId()) //listener para botones del menu
		{
		case R.id.menu_btn_prev:
			close();
			break;
		case R.id.menu_btn_save:			
			 // spinner_values is null here unless type is 6 or 7. The route id comes from pdv, not
			 // from the session.
			 new SaveForm(this, forms, id_formulario, id_pdv, pdv.id_ruta, 
					 	MainActivity.session.get("category"), id_usuario, spinner_values).execute(new String[]{ null });
			break;
		case R.id.menu_btn_clear:
			clearFields();
			break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed, so leaving always goes through the confirm dialog in close().
		if (keyCode == KeyEvent.KEYCODE_BACK) //si se presiona botón atrás
		{
			close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }	
	
	private void close() //salir, previa confirmacion; se pierden los datos ingresados
	{
		// The title and neutral button are cleared because the builder is reused by clearFields.
		builder.setTitle(null); //no mostrar titulo
		builder.setMessage("Se perderán todos los datos ingresados. ¿Desea continuar?");
		builder.setNeutralButton(null, null);
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() //listener para aceptar mensaje
		{			
			public void onClick(DialogInterface arg0, int arg1) 
			{
				finish(); //closes the current activity
			}
		});
		builder.setNegativeButton("Cancelar", null); //cancelamos y salimos del mensaje
		builder.show(); //mostramos el mensaje
	}
	
}
