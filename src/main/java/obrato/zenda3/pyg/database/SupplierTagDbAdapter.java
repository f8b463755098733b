/*
 * Keeps the suppliers_tags table in step with a JSON download and reads it back. It opens the
 * shared DatabaseHelper database and writes rows through one ContentValues builder. loadFromJson
 * empties the table and then refills it from the "suppliers_tags" array, while the fetch methods
 * return cursors already moved to their first row. open must run before any other call, because
 * every method uses the database and helper fields that open sets.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierTagDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "id";
	public static final String KEY_REFERENCIAID = "referencia_id";
	public static final String KEY_NAME = "name";

	private static final String DATABASE_TABLE = "suppliers_tags";

	/**
	 * Kept only so that open can build the helper. The database and dbHelper fields stay null
	 * until open runs.
	 */
	private Context context = null;

	private SQLiteDatabase database;

	private DatabaseHelper dbHelper;

	public SupplierTagDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A writable handle is needed because the adapter inserts, updates and deletes through the
	 * same field it reads from.
	 */
	public SupplierTagDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Throws a NullPointerException if open was never called, since dbHelper is only set there.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Passes a row id of 0, so createContentValues leaves out _id and the insert supplies no value
	 * for that column. Returns the new row id, or -1 if the insert fails.
	 */
	public long insert(String id, String referencia_id, String name) {
		ContentValues initialValues = createContentValues(0, id, referencia_id, name);
		return database.insert(DATABASE_TABLE, null,
				initialValues);
	}

	public long insert(String id, String referencia_id, String name, long _id) {
		ContentValues initialValues = createContentValues(_id, id, referencia_id, name);
		return database.insert(DATABASE_TABLE, null,
				initialValues);
	}

	/**
	 * Returns true when at least one row with this _id changed. Because _id is also in the values,
	 * a positive _id is written back unchanged.
	 */
	public boolean update(long _id, String id, String referencia_id, String name) {
		ContentValues updateValues = createContentValues(_id, id, referencia_id, name);
		return database.update(DATABASE_TABLE, updateValues,
				KEY_ROWID + "=" + _id, null) > 0;
	}

	/**
	 * Each element's supplier_id goes into id and its tag_id goes into referencia_id. The table is
	 * cleared first, so a JSONException partway through leaves the old rows gone and only the
	 * elements before the bad one stored.
	 */
	public void loadFromJson(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("suppliers_tags");

		this.deleteAll();

		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);

			this.insert(c.getString("supplier_id"), c.getString("tag_id"), c.getString("name"));
		}

	}
	
	public boolean delete(long _id) {
		return database.delete(DATABASE_TABLE, KEY_ROWID + "="
				+ _id, null) > 0;
	}
	
	/**
	 * Deletes every row whose _id is not 0, and returns true only when something was removed.
	 */
	public boolean deleteAll() {
		return database.delete(DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	}

	/**
	 * Returns only the _id and name columns, with every row in table order.
	 */
	public Cursor fetchAll() {
		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME },
				null, null, null, null, null);
	}

	/**
	 * The cursor is already on its first row, so on a match the caller can read it without moving.
	 * When no row has this id, moveToFirst leaves it empty.
	 */
	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ID, KEY_REFERENCIAID, KEY_NAME }, KEY_ROWID + "=" + rowId, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getByTagId(String id_tag) {
		// The value is bound as an argument; a null id keeps matching nothing
		String selection = KEY_REFERENCIAID + (id_tag == null ? "= null" : "= ?");
		String[] selectionArgs = id_tag == null ? null : new String[] { id_tag };
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ID, KEY_REFERENCIAID, KEY_NAME }, selection, selectionArgs,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * An _id of 0 or below is left out of the values, so inserts can let the table fill it in. Any
	 * positive _id is stored as given.
	 */
	private ContentValues createContentValues(long _id, String id, String referencia_id, String name) {
		ContentValues values = new ContentValues();
		if (_id > 0)
			values.put(KEY_ROWID, _id);

		values.put(KEY_ID, id);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_NAME, name);
		return values;
	}
}
