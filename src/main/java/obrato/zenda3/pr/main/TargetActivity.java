/*
 * Shows the current session's targets as a table and lets the user add, complete or delete them.
 * onCreate builds the screen through loadForm, which reads targets from NodeTargetsDbAdapter and
 * draws one row per target. A pending target gets a checkbox whose view id is the target id, and a
 * completed one gets an image that offers deletion. save later finds those checkboxes by id when
 * the back key is pressed and writes their state back. Adding or deleting rebuilds the screen by
 * finishing and restarting this activity, so it redraws from the database.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

import obrato.zenda3.pr.database.NodeTargetsDbAdapter;
import obrato.zenda3.pr.model.Target;
import obrato.zenda3.pr.user.SessionManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetActivity extends Activity {
	/**
	 * Shared by every load, insert, update and delete; each use opens it and closes it in a
	 * finally block, so no connection stays open between actions.
	 */
	private NodeTargetsDbAdapter dba = new NodeTargetsDbAdapter(this);
	/**
	 * Set only by loadForm; save walks this same list, so it must keep the order and ids used when
	 * the rows were drawn.
	 */
	private ArrayList<Target> targets;
	private DatePicker expire_at;
	private EditText title;
	private Button add;
	private LinearLayout ll;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Every database call here reads keys from this session, so it must exist before loadForm
		// runs.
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
			Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE,
					null, e);
			Toast.makeText(this, "Se produjo un error al cargar formularios",
					Toast.LENGTH_LONG).show();
		}

		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				try {
					if (!title.getText().toString().equals("")) {
						saveNew();
						finish();
						// Restarting with the same intent redraws the table so the newly inserted
						// target appears as a row.
						startActivity(getIntent());
					} else
						Toast.makeText(TargetActivity.this,
								"Debe ingresar un objetivo", Toast.LENGTH_SHORT)
								.show();
				} catch (Exception e) {
					// Stores the message in the session instead of showing it here, because the
					// activity finishes right after.
					MainActivity.session
							.set("alert",
									"Se produjo un error inesperado ("
											+ ((e.getMessage() != null) ? e
													.getMessage() : e
													.toString()) + ")");
					finish();
				}

			}
		});
	}

	private void loadForm() throws Exception {
		try {
			dba.open();
			// Targets are fetched by the session's "id" key, while saveNew inserts under
			// "node_id".
			targets = dba.fetchByPdvId(Integer.valueOf(MainActivity.session
					.get("id")));
		} catch (Exception e) {
			Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE,
					null, e);
			throw new Exception("Se produjo un error al cargar objetivos");
		} finally {
			dba.close();
		}

		// The heading appears only when at least one target exists.
		if (targets.size() > 0)
			drawPendingTitle();

		TableLayout tl = new TableLayout(this);
		tl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// Column 0 holds the checkbox or image and column 1 the name label, so the label takes the
		// extra width.
		tl.setColumnStretchable(1, true);

		for (Target obj : targets) {
			// ROW SETUP
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			// Pending targets get an editable checkbox, and completed targets get the delete image
			// instead.
			if (!obj.completed)
				drawTarget(tr, obj);
			else
				drawNewTarget(tr, obj);

			drawTargetLabel(tr, obj);

			// ADDING ROW TO TABLELAYOUT
			tl.addView(
					tr,
					new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT));
		}

		// ADDING TABLELAYOUT TO MAIN LAYOUT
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
		// LABEL SETUP
		TextView labelTV = new TextView(this);
		labelTV.setWidth(220);
		labelTV.setText(obj.name);
		labelTV.setTextColor(Color.BLACK);

		// DRAWING
		tr.addView(labelTV);
	}

	private void drawNewTarget(TableRow tr, final Target obj) {
		tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// IMAGE SETUP
		ImageView element = new ImageView(this);
		element.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_new));
		// Tapping the image asks for confirmation; only the positive button deletes.
		element.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TargetActivity.this);
				builder.setMessage("Desea eliminar este objetivo?");
				builder.setPositiveButton(getString(R.string.msg_ok_btn),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								try {
									dba.open();
									dba.delete(obj.id);
								} catch (Exception e) {
									Logger.getLogger(
											TargetActivity.class.getName())
											.log(Level.SEVERE, null, e);
									Toast.makeText(TargetActivity.this,
											"Se produjo un error al eliminar objetivo",
											Toast.LENGTH_LONG).show();
								} finally {
									dba.close();
								}

								// Runs whether or not the delete failed, so the table is redrawn
								// from the database either way.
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
		// CHECKBOX SETUP
		CheckBox element = new CheckBox(this);
		// The target id doubles as the view id so save can find this checkbox again with
		// findViewById.
		element.setId(obj.id);

		if (obj.completed)
			element.setChecked(true);

		tr.addView(element);
	}

	private void save() throws Exception {
		// TARGET LOOP
		for (Target obj : targets) {
			// Completed targets were drawn without a checkbox, so only pending ones are looked up
			// and updated.
			if (!obj.completed) {
				CheckBox element = (CheckBox) findViewById(obj.id);

				// Targets drawn with an image instead of a checkbox make this lookup
				// return null; those targets are skipped.
				if (element != null) {
					obj.completed = element.isChecked();

					// UPDATE DATA
					try {
						dba.open();
						dba.update(obj);
					} catch (Exception e) {
						Logger.getLogger(TargetActivity.class.getName()).log(
								Level.SEVERE, null, e);
						// The first failed update stops the loop, so later targets in the list are
						// not saved.
						throw new Exception("No se pudo guardar objetivo");
					} finally {
						dba.close();
					}
				}
			}
		}
	}

	// SAVING TARGET HANDLER
	private void saveNew() {
		try {
			dba.open();
			dba.insert(
					Integer.valueOf(MainActivity.session.get("node_id")),
					title.getText().toString(),
					String.valueOf(expire_at.getYear()) + "-"
							+ String.valueOf(expire_at.getMonth() + 1) + "-"
							+ String.valueOf(expire_at.getDayOfMonth()));
		} catch (Exception e) {
			Logger.getLogger(TargetActivity.class.getName()).log(Level.SEVERE,
					null, e);
			Toast.makeText(this, "Se produjo un error al agregar objetivo",
					Toast.LENGTH_LONG).show();
		} finally {
			dba.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Saving happens before super.onKeyDown, which then handles the back key, so checkbox
		// changes are written first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				save();
			} catch (Exception e) {
				e.printStackTrace();
				// Save errors only show a toast; the back key is still passed on below.
				Toast.makeText(this, "No se pudo guardar objetivos",
						Toast.LENGTH_LONG).show();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
