/*
 * Lists each locally stored image not yet uploaded and lets the user send them one at a time.
 * setImagesArray fills two lists kept in step, full paths and bare file names, and displayData
 * turns each index into a table row whose tap asks for confirmation and, when a connected network
 * exists, starts an Upload for that path and index. A button below opens TransmitActivity only
 * when no pdv is left incomplete, and with no pending images the activity heads there directly.
 */
package obrato.zenda3.scj.main;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.scj.database.ImagesDbAdapter;
import obrato.zenda3.scj.database.PDVDbAdapter;
import obrato.zenda3.scj.model.Pdv;
import obrato.zenda3.scj.sync.Upload;
import obrato.zenda3.scj.user.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImagesActivity extends Activity {
	
	
	private PDVDbAdapter dba = new PDVDbAdapter(ImagesActivity.this);
	
	/**
	 * Same length and order as images_filename: index i holds the full path whose name sits at
	 * index i, and i is also that row's view id.
	 */
	private ArrayList<String> images_originals;
	private ArrayList<String> images_filename;
    
	private AlertDialog.Builder builder;
	private TableLayout tl;
	private LinearLayout ll;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        setContentView(R.layout.select_params);
        setTitle("Transmisión de imágenes");
        
        images_originals = new ArrayList<String>();
        images_filename = new ArrayList<String>();
        
        builder = new AlertDialog.Builder(this);
        ll = (LinearLayout) findViewById(R.id.layoutForm);
                
        // table with images
        tl = new TableLayout(this);
        tl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tl.setColumnStretchable(2, true);
        tl.setPadding(0, 0, 0, 50);
        
        TextView txt = new TextView(this);
		txt.setText("Seleccione la imagen que desea transmitir. La transmisión de cada imagen es individual.");
		txt.setPadding(20, 20, 20, 20);
		txt.setTextColor(Color.BLACK);
		ll.addView(txt);
        
        try
		{
        	// Either load failure is rethrown into the catch below, which shows a toast and closes
        	// the activity.
        	setImagesArray();
        	displayData();
			
        	ll.addView(tl);
        	
        	Button transmitButton = new Button(this);
    		transmitButton.setText("Ir a Transmisión de PDV");
    		transmitButton.setOnClickListener(new View.OnClickListener() {
    			
    			public void onClick(View v) {
    				
    				// A failed count returns 0, so an error while counting still lets the user
    				// through to TransmitActivity.
    				if(getPdvIncomplete() > 0) {
    					
    					Toast.makeText(ImagesActivity.this, getString(R.string.msg_transmit_validate), Toast.LENGTH_LONG).show();
    					
    				} else {
    					
    					Intent intent = new Intent(ImagesActivity.this, obrato.zenda3.scj.main.TransmitActivity.class);
    					ImagesActivity.this.startActivity(intent); 	
    					    					
    				}
    			}
    			
    		});
    		
    		ll.addView(transmitButton);
			
			
		} catch (Exception e) {
		
			e.printStackTrace();
			Toast.makeText(this, "Ocurrió un error al cargar imágenes", Toast.LENGTH_LONG).show();
			finish();
			
		}
        
    }
	
	private void displayData() {
		
		int c  = 0;
		
		 // Row ids and the captured position are the list index, so images_filename.get(position)
		 // names the same image as src.
		 for(final String src : images_originals){
        	
			  final int position = c;
        	  
			  TableRow tr = new TableRow(this);
	          tr.setId(c);
	          tr.setPadding(15, 0, 15, 0);
	          tr.setVerticalGravity(Gravity.CENTER_VERTICAL);
	          tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	          
	          ImageButton itemImg = new ImageButton(this);
	          itemImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.photo_camera));
	          itemImg.setPadding(0, 15, 15, 0);
	          
	          // Each tap rewrites the message and both buttons on the shared builder before
	          // showing it.
	          tr.setOnClickListener(new View.OnClickListener() {

				  public void onClick(View v) {
					    
					
						builder.setMessage("¿Confirma que desea transmitir la imagen " + images_filename.get(position) + "?");
						builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);
						builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener()  {
							
							public void onClick(DialogInterface dialog, int which) {
								
								// The network is checked at confirmation time; without a connected
								// active network only a toast is shown and no upload starts.
								if(isNetworkAvailable()) {
					        		
									new Upload(ImagesActivity.this, src, position).execute((String[])null);					        				        		
					        		
					        	} else {
					        		
					        		Toast.makeText(ImagesActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
					        		
					        	}
							}	
																
						});
						
						builder.show();
					        
					  }
					 });
	          
	          tr.addView(itemImg);
	          
	          TextView txtName = new TextView(this);
	          txtName.setText(images_filename.get(c));
	          txtName.setSingleLine(false);
	          txtName.setTextColor(getResources().getColor(R.color.black));
	          txtName.setPadding(15, 0, 0, 0);
	      
	          tr.addView(txtName); 
	          
	          tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
	         c++;
		}
	}
	
	/**
	 * Rows with an empty src are skipped; on a database error the cursor and adapter are closed in
	 * finally before the exception propagates.
	 */
	private void setImagesArray() throws Exception {
		
		ImagesDbAdapter dba = new ImagesDbAdapter(this);
		Cursor cur = null;
		
		try {
			
			dba.open();
			
			cur = dba.fetchAllNotUploaded();
			
			// moveToFirst is false for an empty result, leaving both lists empty.
			if (cur.moveToFirst()) {
				
				int col_src = cur.getColumnIndex("src");
				
				do {
					
					if(!cur.getString(col_src).equals("")) {
						
						images_originals.add(cur.getString(col_src));
						// Example: a src of dir/photo3.jpg adds dir/photo3.jpg to images_originals
						// and photo3.jpg to images_filename.
						images_filename.add(new File(cur.getString(col_src)).getName());
						
					}
					
				} while (cur.moveToNext());
			}
			
		} catch(Exception e) {
						
			throw e;
						
		} finally {
			
			cur.close();
			dba.close();			
		}
		
		// With nothing to upload the user goes straight to TransmitActivity; finish() does not end
		// onCreate, so the empty table and the button are still built first.
		if(images_originals.size() == 0){
			
			startActivity(new Intent(ImagesActivity.this, TransmitActivity.class));
			finish();			

		}
		
	}
	
	/**
	 * True only when an active network exists and reports itself connected; no network at all
	 * gives false.
	 */
	public boolean isNetworkAvailable() {
	    
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Counts incomplete pdvs with a fresh adapter on the application context; on any failure it
	 * shows a toast and returns 0.
	 */
	private int getPdvIncomplete() {
		
		int count = 0;
		PDVDbAdapter dba = new PDVDbAdapter(this.getApplicationContext());
		
		try
		{
			dba.open();
			ArrayList<Pdv> objs = dba.fetchAllIncompletos();
			
			count = objs.size();

		} catch (Exception e) {
						
			Logger.getLogger(ImagesActivity.class.getName()).log(Level.SEVERE, null, e);
			Toast.makeText(this, "No se pudo obtener la cantidad de PDVs incompletos", Toast.LENGTH_LONG).show();
		} finally {
			
			dba.close();
			
		}		
		
		return count;
	}
}
