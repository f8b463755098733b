/*
 * Shows the session node's targets, lets the user tick pending ones, add new ones and delete
 * completed ones. onCreate builds the view and calls loadForm, which reads targets through
 * NodeTargetsDbAdapter and adds one table row per target. Adding a target or confirming a deletion
 * writes to the database and then restarts the activity, so the list is rebuilt from stored data.
 * Checkbox states are only written back when the back key is pressed, through save(). Each
 * database access opens the adapter and closes it in a finally block.
 */
package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

import obrato.zenda3.alicorp.database.NodeTargetsDbAdapter;
import obrato.zenda3.alicorp.model.Target;
import obrato.zenda3.alicorp.user.SessionManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetActivity extends Activity {
    private LinearLayout ll;
    private NodeTargetsDbAdapter dba = new NodeTargetsDbAdapter(this);
    private ArrayList<Target> targets;
    private Button add;
    private EditText title;
    private DatePicker expire_at;
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The session must exist before loadForm and saveNew read "node_id" from it.
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        setContentView(R.layout.target);
        ll = (LinearLayout)findViewById(R.id.mainLL);
        add = (Button)findViewById(R.id.btn_add_new);
        title = (EditText)findViewById(R.id.lblTitle);
        expire_at = (DatePicker)findViewById(R.id.expire_at);
        
        // If loading fails, a toast is shown and only the add form stays usable. The add button
        // listener is still installed below.
        try {
        	loadForm();
        }catch(Exception e){
        	e.printStackTrace();
        	Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
        	Toast.makeText(this, "Se produjo un error al cargar formularios", Toast.LENGTH_LONG).show();
        }
        
        add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Only an exactly empty title is rejected, so a title of spaces is accepted.
					// After saving, finishing and restarting with the same intent rebuilds the
					// list, which then includes the new target.
					if(!title.getText().toString().equals("")){
						saveNew();
						finish();
						startActivity(getIntent());
					}else
						Toast.makeText(TargetActivity.this, "Debe ingresar un objetivo", Toast.LENGTH_SHORT).show();
				}catch (Exception e) {
					// saveNew catches its own database errors and shows a toast, so this catch
					// only sees other failures. The message is stored in the session under "alert"
					// before the activity closes.
					MainActivity.session.set("alert","Se produjo un error inesperado ("+(e.getMessage()!=null?e.getMessage():e.toString())+")");
					finish();
				}	
			}
		});

    }
    /**
     * Loads the targets for the session's "node_id" and builds one table row per target. A non-numeric
     * or missing id fails in the try block and is rethrown with a generic message.
     */
    private void loadForm() throws Exception {
    	try {
    		dba.open();
    		targets = dba.fetchByPdvId(Integer.valueOf(MainActivity.session.get("node_id")));
    	}catch(Exception ex){
    		Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, ex);
    		throw new Exception("Se produjo un error al cargar objetivos");
    	}finally {
    		dba.close();
    	}
    	// The header appears only when at least one target was loaded. An empty list adds just an
    	// empty table.
    	if(targets.size()>0)
    		drawPendingTitle();
    	
    	TableLayout tl = new TableLayout(this);
    	tl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	// Column 0 holds the checkbox or icon, and column 1 holds the label, which stretches over
    	// the remaining width.
    	tl.setColumnStretchable(1, true);
        for(final Target obj : targets) {
        	TableRow tr = new TableRow(this);
        	tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        	// Pending targets get a checkbox; completed ones get an icon that offers deletion.
        	if(!obj.completed)
        		drawTarget(tr, obj);
        	else
        		drawNewTarget(tr, obj);
            drawTargetLabel(tr, obj);
        	tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ll.addView(tl);
    }
    private void drawPendingTitle(){
    	TextView lbl = new TextView(this);
    	lbl.setTextColor(getResources().getColor(R.color.blue));
    	lbl.setWidth(100);
    	lbl.setTextSize(16);
    	lbl.setPadding(5, 30, 5, 5);
    	lbl.setText("Objetivos pendientes:");
    	ll.addView(lbl);
    }
    private void drawTargetLabel(TableRow tr, final Target obj){
    	
        TextView labelTV = new TextView(this);
        labelTV.setWidth(220);
        labelTV.setText(obj.name);
        labelTV.setTextColor(Color.BLACK);
        tr.addView(labelTV);
		
    }
    private void drawNewTarget(TableRow tr, final Target obj){
    	tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	ImageView element = new ImageView(this);
    	element.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_new));
    	element.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Builder builder = new Builder(TargetActivity.this);
				builder.setMessage("Desea eliminar este objetivo?");
				builder.setPositiveButton(getString(R.string.msg_ok_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Pressing the positive button deletes the target and then reloads
								// the activity. The reload also happens when the delete failed, so
								// the row simply reappears.
								try {
									dba.open();
									dba.delete(obj.id);
								}catch(Exception e) {
									Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
									Toast.makeText(TargetActivity.this, "Se produjo un error al eliminar objetivo", Toast.LENGTH_LONG).show();
								}finally {
									dba.close();
								}
								finish();
								startActivity(getIntent());
								
							}
						});
				builder.show();

				
			}
		});
    	tr.addView(element);
    }
    private void drawTarget(TableRow tr, final Target obj){
    	CheckBox element = new CheckBox(this);
    	// The target id becomes the view id, which is how save() finds this checkbox again with
    	// findViewById.
    	element.setId(obj.id);
    	if(obj.completed)
    		element.setChecked(true);
    	tr.addView(element);
    }
    /**
     * Copies each pending target's checkbox state into its completed flag and updates that row,
     * opening and closing the adapter once per target. Targets that were already completed are
     * skipped, since they have no checkbox.
     */
    private void save() throws Exception {
    	for(final Target obj : targets) {
    		if(!obj.completed){
    			CheckBox element = (CheckBox)findViewById(obj.id);
    			if(element != null){
	    			obj.completed = element.isChecked();
	    			try {
	    				dba.open();
	    				dba.update(obj);
	    			}catch(Exception ex){
	    				Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, ex);
	    				// The first failed update stops the loop. Targets updated before it stay
	    				// saved, and the failing target's in-memory flag has already been changed.
	    				throw new Exception("No se pudo guardar objetivo");
	    			}finally {
	    				dba.close();
	    			}
	    			
    			}
    		}
    	}
    }
    private void saveNew() {
        try {
        	dba.open();
        	// DatePicker months are zero-based, so one is added. No part is zero-padded: month
        	// index 2 and day 5 give "-3-5" after the year.
        	dba.insert(Integer.valueOf(MainActivity.session.get("node_id")), 
        			title.getText().toString(), 
        			String.valueOf(expire_at.getYear())+"-"+String.valueOf(expire_at.getMonth() + 1)+"-"+String.valueOf(expire_at.getDayOfMonth()));
        }catch(Exception ex){
        	Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, ex);
        	Toast.makeText(TargetActivity.this, "Se produjo un error al agregar objetivo", Toast.LENGTH_LONG).show();
        }finally {
        	dba.close();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key saves the checkbox states before the default handling runs. A save failure
    	// shows a toast but still falls through to super, so the activity closes either way.
    	switch(keyCode){
    		case KeyEvent.KEYCODE_BACK:
    			try {
    				save();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "No se pudo guardar objetivos", Toast.LENGTH_LONG).show();
				}
    			break;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
