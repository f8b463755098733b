/*
 * Lists each image the images table marks as not uploaded as a tappable row, and uploads one image
 * at a time after the user confirms. onCreate fills two parallel lists through setImagesArray,
 * then displayData builds one row per entry, using the row index to pair the full path with its
 * file name. Each confirmation reuses a single dialog builder and starts an Upload task only when
 * a network is connected. A closing button opens TransmitActivity unless getPdvIncomplete reports
 * incomplete points of sale; with no pending images, setImagesArray goes straight there.
 */
package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.ImagesDbAdapter;
import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.model.Pdv;
import obrato.zenda3.alicorp.sync.Upload;
import obrato.zenda3.alicorp.user.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImagesActivity extends Activity
{
	/**
	 * Full stored paths, kept in the same order as images_filename so one index addresses both;
	 * Upload receives the full path, not the short name.
	 */
	private ArrayList<String> images_originals;
	private ArrayList<String> images_filename;
	private LinearLayout ll;
	private TableLayout tl;
	private AlertDialog.Builder builder;

	private PDVDbAdapter dba = new PDVDbAdapter(this);
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		if(MainActivity.session == null)
			MainActivity.session = new SessionManager(this);
		setContentView(R.layout.select_params);
		setTitle("Transmisión de imágenes");

		images_originals = new ArrayList<String>();
		images_filename = new ArrayList<String>();
		builder = new AlertDialog.Builder(this);

		ll = (LinearLayout)findViewById(R.id.layoutForm);
		
		//preparamos la tabla
		tl = new TableLayout(this);
		tl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		tl.setColumnStretchable(2, true);
		tl.setPadding(0, 0, 0, 50);

		//mensaje de aviso
		TextView txt = new TextView(this);
		txt.setText("Seleccione la imagen que desea transmitir. La transmisión de cada imagen es individual.");
		txt.setPadding(20, 20, 20, 20);
		txt.setTextColor(Color.BLACK);
		ll.addView(txt);

		//mostramos items
		try
		{

			// setImagesArray must run before displayData, which iterates the lists it fills; when
			// it finds no images it has already started TransmitActivity and called finish, and
			// the rest of this block still runs over empty lists.
			setImagesArray();
			displayData();
			ll.addView(tl);
			
			Button transmitButton = new Button(this);
			transmitButton.setText("Ir a Transmisión de PDV");
			transmitButton.setOnClickListener(new OnClickListener() 
			{				
				public void onClick(View arg0) 
				{
					//si puntos de venta estan incompletos, mandamos advertencia
					if(getPdvIncomplete() > 0)
						Toast.makeText(ImagesActivity.this, getString(R.string.msg_transmit_validate), Toast.LENGTH_LONG).show();	    			
					else //si todo esta bien, puede continuar y transmitir pdv
						startActivity(new Intent(ImagesActivity.this, TransmitActivity.class));	
				}
			});
			ll.addView(transmitButton);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(this, "Ocurrió un error al cargar imágenes", Toast.LENGTH_LONG).show();
			finish();
		}	

	}

	private void displayData() 
	{		
		int c = 0;		

		for (final String src : images_originals) 
		{						
			// Copied into a final local so each row's listener keeps its own index; with three
			// images the rows get positions 0, 1 and 2, matching their row ids.
			final int position = c;
			TableRow tr = new TableRow(this);
			tr.setId(c);
			tr.setPadding(15, 0, 15, 0);
			tr.setVerticalGravity(Gravity.CENTER_VERTICAL);
			tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			ImageButton itemImg = new ImageButton(this);
			itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.photo_camera));
			itemImg.setPadding(0, 15, 15, 0);

			tr.setOnClickListener(new OnClickListener() //mensaje de confirmacion al presionar sobre el item
			{
				public void onClick(View arg0) 
				{	
					// The builder is shared by all rows, so the message and both buttons are set
					// again on each tap to describe the row just pressed.
					builder.setMessage("¿Confirma que desea transmitir la imagen " + images_filename.get(position) +"?");
					builder.setNegativeButton(getString(R.string.msg_cancel_btn),null);
					builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() 
					{	
						public void onClick(DialogInterface arg0, int arg1) //aceptamos, iniciamos proceso
						{	
							// Connectivity is checked when the user confirms, not when the list is
							// built.
							if(isNetworkAvailable())
								new Upload(ImagesActivity.this, src, position).execute((String[]) null); //mandamos a subir, se tiene que enviar el original
							else
								Toast.makeText(ImagesActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();

						}
					});
					builder.show();

				}
			});

			tr.addView(itemImg); //agregamos imagen

			TextView pdv = new TextView(this);

			pdv.setText(images_filename.get(c));
			pdv.setSingleLine(false);
			pdv.setTextColor(getResources().getColor(R.color.black));
			pdv.setPadding(15, 0, 0, 0);
			tr.addView(pdv);

			tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			c++;
		}
	}

	private void setImagesArray() throws Exception
	{
		ImagesDbAdapter dba = new ImagesDbAdapter(this);
		Cursor cur = null;
		try 
		{
			dba.open();

			cur = dba.fetchAllNotUploaded();

			// moveToFirst returns false on an empty result, leaving both lists empty.
			if (cur.moveToFirst()) 
			{
				//obtenemos indices
				int srcColumn = cur.getColumnIndex("src");

				do
				{
					//colocamos en campos filtrados
					if(!cur.getString(srcColumn).equals("")) //si existe imagen, la agregamos a la lista
					{	
						//agregamos al array original
						images_originals.add(cur.getString(srcColumn)); 
						// Only rows with a non-empty src reach here; the displayed name is the
						// last path segment, so a path ending in folder/photo.jpg shows photo.jpg.
						images_filename.add(new File(cur.getString(srcColumn)).getName());
					}
				} while (cur.moveToNext());
			}
		} 
		catch(Exception e)
		{
			// Rethrown so the caller in onCreate shows its error toast and finishes the screen.
			throw e;
		}
		finally
		{
			cur.close();
			dba.close();   
		}
		// With nothing left to send, this screen is skipped and transmission of points of sale
		// opens directly.
		if(images_originals.size() == 0)
		{
			startActivity(new Intent(ImagesActivity.this, TransmitActivity.class));
			finish();
		}
	}

	
	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		return false;
	}
	
	/**
	 * Counts the points of sale returned by fetchAllIncompletos; on failure it logs, shows a toast
	 * and falls through to return 0, which the transmit button treats as nothing incomplete.
	 */
	private int getPdvIncomplete()
	{		
		PDVDbAdapter dba = new PDVDbAdapter(getApplicationContext());
		try 
		{
			dba.open();
			ArrayList<Pdv> objs = dba.fetchAllIncompletos();
			return objs.size();
		} 
		catch (Exception e) 
		{
			Logger.getLogger(ImagesActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(this, "No se pudo obtener la cantidad de PDVs incompletos", Toast.LENGTH_LONG).show();
		}
		finally
		{
			dba.close();
		}

		return 0;
	}
}
