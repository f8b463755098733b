/*
 * Shows the targets stored for the current point of sale, lets the user tick pending ones as done,
 * delete completed ones and add a new one with a title and expiry date. onCreate builds the screen
 * through loadForm, which reads targets through the database adapter using the session value "id".
 * Pending targets get a checkbox whose view id is the target id, and completed ones get a
 * clickable icon. save finds those checkboxes again by id when the back key is pressed, so it
 * relies on loadForm having filled targets and drawn the rows. Adding or deleting writes through
 * the adapter and then restarts the activity with its own intent to redraw the list.
 */
package obrato.zenda3.pyg.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pyg.database.NodeTargetsDbAdapter;
import obrato.zenda3.pyg.model.Target;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetActivity extends Activity 
{
    /**
     * Each method that uses the adapter opens it and closes it in a finally block, so no
     * connection stays open between calls.
     */
    private NodeTargetsDbAdapter  dba       = new NodeTargetsDbAdapter( this );
    /**
     * Filled once by loadForm and read again by save on the back key.
     */
    private ArrayList<Target> targets;
    
    private LinearLayout ll;
    private Button add;
    private EditText title;
    private DatePicker expire_at;
    
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        setContentView(R.layout.target);
        
        ll = (LinearLayout)findViewById(R.id.mainLL);
        add = (Button)findViewById(R.id.btn_add_new);
        title = (EditText)findViewById(R.id.lblTitle);
        expire_at = (DatePicker)findViewById(R.id.expire_at);
        
        try 
        {
            loadForm();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "Se produjo un error al cargar formularios", Toast.LENGTH_LONG).show();
        }
        
        add.setOnClickListener(new OnClickListener() {

          public void onClick(View v) 
          {
              try 
              {
                // Only a title that is exactly empty is rejected here.
                if(!title.getText().toString().equals( "" ))
                {
                  // saveNew handles its own errors, so the screen is restarted even when the
                  // insert failed.
                  saveNew();
                  finish();
                  // Restarting with the same intent runs onCreate again, so loadForm rereads the
                  // targets, including the new one.
                  startActivity(getIntent());
                }
                else
                {
                  Toast.makeText(TargetActivity.this, "Debe ingresar un objetivo", Toast.LENGTH_SHORT).show();
                }
              }
              catch(Exception e)
              {
                  // Records the error text in the shared session under the key "alert" before
                  // closing this screen.
                  MainActivity.session.set("alert", "Se produjo un error inesperado (" + (e.getMessage() != null ? e.getMessage() : e.toString()) + ")");
                TargetActivity.this.finish();
              }  
          }
      });
    }
    
    private void loadForm() throws Exception
    {
        try 
        {
            dba.open();
            // Integer.valueOf throws if the session "id" value is missing or not a number. The
            // catch below turns that into the generic load error.
            targets      = dba.fetchByPdvId( Integer.valueOf(MainActivity.session.get("id")));
        }
        catch(Exception e) 
        {
            Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
            throw new Exception("Se produjo un error al cargar objetivos");
        }
        finally 
        {
            // Runs on both success and failure, after the fetch result has been stored.
            dba.close();
        }
        
        // The "pending" header is added only when at least one target exists.
        if( targets.size() > 0 )
            drawPendingTitle();
        
        TableLayout tl = new TableLayout( this );
        tl.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
        // Column 0 holds the checkbox or icon and column 1 the name, so only the name column grows
        // to fill the width.
        tl.setColumnStretchable( 1, true );
        
        for( final Target obj : targets )
        {
            TableRow tr = new TableRow( this );
            tr.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
            
            // A pending target gets a checkbox that save reads back; a completed target gets the
            // icon that offers deletion.
            if( !obj.completed )
                drawTarget(tr, obj);
            else
                drawNewTarget(tr, obj);
            
            drawTargetLabel(tr, obj);
            
            tl.addView( tr, new TableLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
        }
        ll.addView( tl );
    }
    
    private void drawPendingTitle()
    {
      TextView lbl  = new TextView( this );
      lbl.setTextColor( getResources().getColor(R.color.blue) );
      lbl.setWidth( 100 );
      lbl.setTextSize( 16 );
      lbl.setPadding(5, 30, 5, 5);
      lbl.setText("Objetivos pendientes:");
      ll.addView(lbl);
    }
    
    private void drawTargetLabel(TableRow tr, Target obj)
    {
        TextView labelTV = new TextView(this);
        labelTV.setWidth( 220 );
        labelTV.setText(obj.name);
        labelTV.setTextColor( android.graphics.Color.BLACK );
        tr.addView(labelTV);
    }
    
    private void drawNewTarget(TableRow tr, final Target obj)
    {
        tr.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
        
        ImageView element = new ImageView(this);
        element.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_new));
        
        element.setOnClickListener(new OnClickListener() {
          public void onClick(View arg0) 
          {
              AlertDialog.Builder builder = new AlertDialog.Builder( TargetActivity.this );
                builder.setMessage("Desea eliminar este objetivo?");
                builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface arg0, int arg1) 
                  {
                    try 
                    {
                        dba.open();
                        // Deletes by target id, then the activity restarts whether or not the
                        // delete succeeded.
                        dba.delete( obj.id );
                    } 
                    catch(Exception e) 
                    {
                        Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
                        Toast.makeText(TargetActivity.this, "Se produjo un error al eliminar objetivo", Toast.LENGTH_LONG).show();
                    }
                    finally 
                    {
                        dba.close();
                    }
                    finish();
                    startActivity( getIntent() );
                  }
                });

                builder.show();
          }
        });

        tr.addView( element );
    }
    
    private void drawTarget(TableRow tr, Target obj)
    {
        CheckBox element = new CheckBox(this);
        // Giving the checkbox the target's id is what lets save look it up with
        // findViewById(obj.id).
        element.setId( obj.id );        
        if( obj.completed )
            element.setChecked( true );
        tr.addView( element );
    }
    
    private void save() throws Exception
    {
        for( Target obj: targets )
        {
            if( !obj.completed )
            {
                // Null when no view with this id was drawn, and such targets are skipped.
                CheckBox element = (CheckBox)findViewById( obj.id );
                
                if( element != null )
                {
                    // Every pending target with a checkbox is written back, even if its box was
                    // not changed.
                    obj.completed = element.isChecked();
                    
                    try 
                    {
                        dba.open();
                        dba.update( obj );
                    } 
                    catch(Exception e) 
                    {
                        Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
                        // The first failed update stops the loop, and targets already updated stay
                        // saved.
                        throw new Exception( "No se pudo guardar objetivo" );
                    }
                    finally 
                    {
                        dba.close();
                    }
                }
            }
        }
    }
    
    private void saveNew( )
    {
        try 
        {
            dba.open();
            // Stores the new target under the session "node_id". The date is built as
            // year-month-day, with 1 added because DatePicker months start at 0 (month index 2
            // becomes 3). Parts are not zero-padded, so day 5 is written as "5".
            dba.insert( Integer.valueOf(MainActivity.session.get("node_id")), title.getText().toString(), (expire_at.getYear() + "-" + (expire_at.getMonth() + 1) + "-" + expire_at.getDayOfMonth()) );
        } 
        catch(Exception e) 
        {
            Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(TargetActivity.this, "Se produjo un error al agregar objetivo", Toast.LENGTH_LONG).show();
        }
        finally 
        {
            dba.close();
        }        
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves the checkbox states before the back key is handed to the parent class. A failed
        // save shows a message but does not stop the back action.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            try
            {
                save();
            }
            catch( Exception e )
            {
                e.printStackTrace();
                Toast.makeText(this, "No se pudo guardar objetivos", Toast.LENGTH_LONG).show();    
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
