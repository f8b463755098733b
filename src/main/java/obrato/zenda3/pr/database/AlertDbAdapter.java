/*
 * Reads and writes the alerts table, converting rows to Alert objects and back. open must run
 * before any other call, since it creates the helper and the writable database that every query
 * uses; close releases the helper. loadFromJson replaces the whole table with the entries of a
 * JSON "alerts" array.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Alert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_BODY = "body";
	public static final String KEY_READEDAT = "readed_at";

	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public AlertDbAdapter(Context context) {
		this.context = context;
	}

	public AlertDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Only id, subject and body are written, so a new row's readed_at stays null;
	 * SQLiteDatabase.insert returns -1 on failure.
	 */
	public long insert(Alert obj) {

		ContentValues val = new ContentValues();
		val.put(KEY_ROWID, obj.id);
		val.put(KEY_SUBJECT, obj.subject);
		val.put(KEY_BODY, obj.body);

		return database.insert(AlertDatabaseHelper.DATABASE_TABLE, null, val);
	}

	/**
	 * Writes all four columns to the row whose _id equals obj.id, and is true when at least one
	 * row changed.
	 */
	public boolean update(Alert obj) {
		ContentValues val = new ContentValues();
		val.put(KEY_ROWID, obj.id);
		val.put(KEY_SUBJECT, obj.subject);
		val.put(KEY_BODY, obj.body);
		val.put(KEY_READEDAT, obj.readed_at);

		return database.update(AlertDatabaseHelper.DATABASE_TABLE, val, KEY_ROWID
				+ "=" + obj.id, null) > 0;
	}

	/**
	 * Insert data based on JSONObject parameter. Returns retrieved rows.
	 * Deleting previous data
	 */
	public int loadFromJson(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("alerts");
		Alert obj;
		JSONObject item;

		// Existing rows are cleared first; the return value is the array length, not a count of
		// rows actually inserted.
		this.deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			item = arr.getJSONObject(i);
			obj = new Alert();
			obj.id = item.getInt("id");
			obj.subject = item.getString("subject");
			obj.body = item.getString("body");
			this.insert(obj);
		}
		return arr.length();
	}

	public boolean delete(long rowId) {

		return database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	/**
	 * Removes every row whose _id is not 0, and is true if any row was removed.
	 */
	public boolean deleteAll() {

		return database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "<> 0", null) > 0;
	}

	public ArrayList<Alert> fetchAll() {
		Cursor cur = database.query(AlertDatabaseHelper.DATABASE_TABLE,
				new String[] { "*" }, null, null, null, null, null);
		ArrayList<Alert> objs = fillObjs(cur);
		return objs;
	}

	public Cursor fetch(long rowId) throws SQLException {

		// Distinct query by id, positioned on its first row if one exists.
		Cursor mCursor = database.query(true, AlertDatabaseHelper.DATABASE_TABLE,
				new String[] { "*" }, KEY_ROWID + "=" + rowId, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Alert fetchObj(long rowId) {
		Cursor cur = this.fetch(rowId);
		Alert obj = this.fillObj(cur);

		return obj;
	}

	/**
	 * One Alert per row, in cursor order; an empty cursor gives an empty list.
	 */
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
	
	/**
	 * Each pass overwrites the same object, so it ends with the last row's values; an empty cursor
	 * returns a fresh Alert with default fields.
	 */
	public Alert fillObj(Cursor cur) {
		Alert obj = new Alert();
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
