/*
 * Lists the targets stored for the session's "id" value, lets the user tick pending ones, delete
 * completed ones, and add a new one with an expiry date. onCreate binds the layout views, then
 * loadForm reads the targets through the adapter and appends one table row per target to the main
 * layout. The targets list is shared: on the back key, save() walks it and finds each pending
 * target's checkbox by a view id equal to the target id. Adding or deleting writes through the
 * adapter, then finishes and restarts this activity with its own intent so the table is rebuilt
 * from the database. Each database call opens the adapter and closes it in a finally block.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.app.AlertDialog;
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

import obrato.zenda3.scj.database.NodeTargetsDbAdapter;
import obrato.zenda3.scj.model.Target;
import obrato.zenda3.scj.user.SessionManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetActivity extends Activity {

	/**
	 * One adapter serves every method; each use opens it and closes it again, so no connection
	 * stays open between calls.
	 */
	private NodeTargetsDbAdapter dba = new NodeTargetsDbAdapter(this);
    /**
     * Filled by loadForm and read by save(), so save() depends on loadForm having succeeded.
     */
    private ArrayList<Target> targets;
    private LinearLayout ll;
    private Button add;
    private EditText title;
    private DatePicker expire_at;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Other code reads session keys through this shared object, so it is created here if this
        // activity is reached before one exists.
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        
        setContentView(R.layout.target);
        
        ll = (LinearLayout) findViewById(R.id.mainLL);
        add = (Button) findViewById(R.id.btn_add_new);
        title = (EditText) findViewById(R.id.lblTitle);
        expire_at = (DatePicker) findViewById(R.id.expire_at);
        try {
			loadForm();
		} catch (Exception e) {
            e.printStackTrace();
			Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
            // A load failure leaves the form empty, but the add button below is still wired.
            Toast.makeText(this, "Se produjo un error al cargar formularios", Toast.LENGTH_LONG).show();
		}

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	try {
	                // An empty title shows a hint and writes nothing.
	                if (!title.getText().toString().equals("")) {
	                    saveNew();
	                    // Finishing and restarting with the same intent reloads the list, so the
	                    // new target shows up. saveNew reports its own errors, so this restart
	                    // happens even when the insert fails.
	                    finish();
	                    startActivity(getIntent());
	                }
	                else
	                	Toast.makeText(TargetActivity.this, "Debe ingresar un objetivo", Toast.LENGTH_SHORT).show();
            	} catch (Exception e) {
                    // The error is stored in the session under "alert" and the activity closes
                    // without restarting.
                    MainActivity.session.set("alert", "Se produjo un error inesperado (" +
                    		(e.getMessage() != null ? e.getMessage() : e.toString()) + ")");
                    finish();
            	}
            }
        });
    }
    
    private void loadForm() throws Exception {
    	try {
    		dba.open();
            // Integer.valueOf throws on a missing or non-numeric session value, and that failure
            // is caught and turned into the generic load error.
            targets = dba.fetchByPdvId(Integer.valueOf(MainActivity.session.get("id")));
    	} catch (Exception e) {
			Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
    		throw new Exception("Se produjo un error al cargar objetivos");
    	} finally {
    		dba.close();
    	}
        // The heading is added only when at least one target exists, and it goes above the table.
        if (targets.size() > 0)
            drawPendingTitle();

        TableRow tr;
        TableLayout tl = new TableLayout(this);
        tl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Column 1 holds the name label, so it takes up the spare width.
        tl.setColumnStretchable(1, true);

        // Pending targets get a checkbox, and completed ones get a delete icon. Both are
        // followed by the name label.
        for (Target obj:targets) {
            tr = new TableRow(this);
            tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            // draw target
            if (!obj.completed)
                drawTarget(tr, obj);
            else
                drawNewTarget(tr, obj);
            
            // draw label
            drawTargetLabel(tr, obj);
            
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ll.addView(tl);
    }

    private void drawPendingTitle() {
        TextView lbl = new TextView(this);
        lbl.setTextColor(getResources().getColor(R.color.blue));
        lbl.setWidth(100);
        lbl.setTextSize(16);
        lbl.setPadding(5, 30, 5, 5);
        lbl.setText("Objetivos pendientes:");
        ll.addView(lbl);
    }

    private void drawTargetLabel(TableRow tr, Target obj) {
        TextView labelTV = new TextView(this);
        labelTV.setWidth(220);
        labelTV.setText(obj.name);
        labelTV.setTextColor(Color.BLACK);
        tr.addView(labelTV);
    }

    /**
     * Used for completed targets. It draws a tappable icon that asks for confirmation before
     * deleting.
     */
    private void drawNewTarget(TableRow tr, final Target obj) {
        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ImageView element = new ImageView(this);
        element.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_new));
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TargetActivity.this);
                builder.setMessage("Desea eliminar este objetivo?");
                builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							dba.open();
							dba.delete(obj.id);
						} catch (Exception e) {
							Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
				            Toast.makeText(TargetActivity.this, "Se produjo un error al eliminar objetivo", Toast.LENGTH_LONG).show();
						} finally {
							dba.close();
						}
						// The activity restarts whether or not the delete succeeded, so the list
						// always matches the database.
						finish();
                        startActivity(getIntent());
					}
                });
                builder.show();
            }
        });
        tr.addView(element);
    }

    private void drawTarget(TableRow tr, Target obj) {
        CheckBox element = new CheckBox(this);
        // The target id becomes the view id, which is how save() finds this checkbox again.
        element.setId(obj.id);
        if (obj.completed)
            element.setChecked(true);
        tr.addView(element);
    }

    /**
     * Copies each pending target's checkbox state into its completed flag and updates its row. The
     * first failed update stops the loop, so later targets stay unsaved.
     */
    private void save() throws Exception {
        for (Target obj:targets) {
            if (!obj.completed) {
                CheckBox element = (CheckBox) findViewById(obj.id);
                // A null result means no checkbox with that id was found, and that target is
                // skipped.
                if (element != null) {
                    obj.completed = element.isChecked();
                    try {
                    	dba.open();
                    	dba.update(obj);
                    } catch (Exception e) {
        				Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
                		throw new Exception("No se pudo guardar objetivo");
                    } finally {
                    	dba.close();
                    }
                }
            }
        }
    }
    
    /**
     * Inserts under the session's "node_id" value, while loading uses "id". The date string is
     * year-month-day without zero padding, and DatePicker months start at 0, so a month index of 2
     * and day 5 give "...-3-5".
     */
    private void saveNew() {
    	try {
    		dba.open();
    		dba.insert(Integer.valueOf(MainActivity.session.get("node_id")), title.getText().toString(),
                    String.valueOf(expire_at.getYear()) + "-" +
                    String.valueOf(expire_at.getMonth()+1) + "-" +
                    String.valueOf(expire_at.getDayOfMonth()));
    	} catch (Exception e) {
			Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(this, "Se produjo un error al agregar objetivo", Toast.LENGTH_LONG).show();
    	} finally {
    		dba.close();
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the checkbox state first, and the call to super still lets the normal back
        // handling run, even when saving fails.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
				save();
			} catch (Exception e) {
                e.printStackTrace();
				Toast.makeText(this, "No se pudo guardar objetivos", Toast.LENGTH_LONG).show();
			}
        }
        return super.onKeyDown(keyCode, event);
    }
}
