/*
 * Maps Alert objects to rows of the alerts table and back. open must be called first, since it
 * creates the DatabaseHelper and the writable database that every other method uses, and close
 * releases the helper. loadFromJson replaces the whole table with the server's alerts array
 * through deleteAll and insert. The fetch methods read rows back through fillObjs or fillObj.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Alert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_BODY = "body";
	public static final String KEY_READEDAT = "readed_at";

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;

	public AlertDbAdapter(Context c) {
		this.context = c;
	}

	public AlertDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(Alert obj) {

		ContentValues val = new ContentValues();
		// The id comes from the object rather than from autoincrement, and readed_at is not
		// written, so a new row leaves it null.
		val.put(KEY_ROWID, obj.id);
		val.put(KEY_SUBJECT, obj.subject);
		val.put(KEY_BODY, obj.body);
		return database.insert(AlertDatabaseHelper.DATABASE_TABLE, null, val);
	}

	public boolean update(Alert obj) {

		ContentValues val = new ContentValues();
		val.put(KEY_ROWID, obj.id);
		val.put(KEY_SUBJECT, obj.subject);
		val.put(KEY_BODY, obj.body);
		val.put(KEY_READEDAT, obj.readed_at);

		// True when at least one row with this _id changed; this is the only write path here that
		// stores readed_at.
		return database.update(AlertDatabaseHelper.DATABASE_TABLE, val, KEY_ROWID + "=" + obj.id, null) > 0;
	}

	public int loadFromJson(JSONObject json) throws JSONException {

		// A missing alerts key throws here, before anything is deleted; a bad entry throws later,
		// after the table was cleared and the earlier entries were inserted.
		JSONArray arr = json.getJSONArray("alerts");

		deleteAll();

		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			Alert obj = new Alert();
			obj.id = c.getInt("id");
			obj.subject = c.getString("subject");
			obj.body = c.getString("body");

			insert(obj);
		}

		// Returns the number of JSON entries, not the number of inserts that succeeded.
		return arr.length();
	}

	public boolean delete(long rowId) {
		return database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAll() {
		// Removes every row whose _id is not 0 and reports whether any row was removed.
		return database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	}

	public ArrayList<Alert> fetchAll() {
		Cursor cur = database.query(AlertDatabaseHelper.DATABASE_TABLE, new String[] { "*" }, null, null, null, null,
				null);
		ArrayList<Alert> objs = fillObjs(cur);

		return objs;
	}

	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, AlertDatabaseHelper.DATABASE_TABLE, new String[] { "*" }, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Alert fetchObj(long rowId) {
		Cursor cur = fetch(rowId);

		Alert obj = fillObj(cur);

		return obj;
	}

	public ArrayList<Alert> fillObjs(Cursor cur) {
		ArrayList<Alert> objs = new ArrayList<Alert>();

		if (cur.moveToFirst()) {
			do {
				Alert obj = new Alert();
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.subject = cur.getString(cur.getColumnIndex(KEY_SUBJECT));
				obj.body = cur.getString(cur.getColumnIndex(KEY_BODY));
				obj.readed_at = cur.getString(cur.getColumnIndex(KEY_READEDAT));

				objs.add(obj);
			} while (cur.moveToNext());
		}

		return objs;
	}

	public Alert fillObj(Cursor cur) {
		Alert obj = new Alert();

		// Each row overwrites the same object, so the last row wins; with no row the Alert keeps
		// its default field values.
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.subject = cur.getString(cur.getColumnIndex(KEY_SUBJECT));
				obj.body = cur.getString(cur.getColumnIndex(KEY_BODY));
				obj.readed_at = cur.getString(cur.getColumnIndex(KEY_READEDAT));
			} while (cur.moveToNext());
		}

		return obj;
	}
}
