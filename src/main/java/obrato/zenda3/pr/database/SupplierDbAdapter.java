package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Supplier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the suppliers table. It opens through DatabaseHelper, and open() must be called
 * before any query.
 */
public class SupplierDbAdapter {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public static final String KEY_NAME = "name";
	public static final String KEY_ROWID = "_id";

	public SupplierDbAdapter(Context context) {
		this.context = context;
	}
	
	public SupplierDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Create a new Supplier
	 */
	public long insert(String name) {
		ContentValues initialValues = createContentValues(0, name);
		return database.insert(SupplierDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	//Create a new Supplier with the given rowId
	public long insert(String name, long rowId) {
		ContentValues initialValues = createContentValues(rowId,name);
		return database.insert(SupplierDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Update the Supplier
	 */
	public boolean update(long rowId, String name) {
		ContentValues updateValues = createContentValues( rowId, name );
		return database.update(SupplierDatabaseHelper.DATABASE_TABLE, updateValues,
				KEY_ROWID + "=" + rowId, null) > 0;
	}

	 // Load from JSON
	public void loadFromJson(JSONObject json) throws JSONException {
		// A missing "suppliers" key throws before anything is deleted. After deleteAll, a
		// malformed element throws midway and leaves only the rows inserted so far.
		JSONArray arr = json.getJSONArray("suppliers");
		this.deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			// A JSON id of 0 or below is not kept, and the database assigns one instead.
			this.insert(c.getString("name"), c.getInt("id"));
		}
	}

	/**
	 * Delete the Supplier with the given rowId
	 */
	public boolean delete(long rowId) {
		return database.delete(SupplierDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}
	
	/**
	 * Delete all the Suppliers
	 */
	public boolean deleteAll() {
		return database.delete(SupplierDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "<> 0", null) > 0;
	}

	/**
	 * Return the list of all Suppliers in the database
	 * 
	 * @return ArrayList<Supplier>
	 */
	public ArrayList<Supplier> fetchAll() {
		String[] cols = { KEY_ROWID, KEY_NAME };
		Cursor cur = database.query( SupplierDatabaseHelper.DATABASE_TABLE, cols, null, null, null, null, null);
		ArrayList<Supplier> objs = fillObjs( cur );
		cur.close();
		return objs;
	}

	/**
	 * Retrieve the Data Object
	 */
	public Supplier fetchObj(long rowId) {
		Cursor cur = this.fetch( rowId );
		// fillObj yields a Supplier with default fields when rowId has no row.
		Supplier obj = fillObj( cur );
		cur.close();
		return obj;
	}

	/**
	 * One Supplier per row; an empty cursor gives an empty list.
	 */
	public ArrayList<Supplier> fillObjs(Cursor cur ) {
		ArrayList<Supplier> objs = new ArrayList<Supplier>();
		if (cur.moveToFirst()) {
			do {
				Supplier obj = new Supplier();
				obj.id = cur.getInt(cur.getColumnIndex( KEY_ROWID )); 
				obj.name = cur.getString(cur.getColumnIndex( KEY_NAME )); 
				objs.add(obj);
			} while (cur.moveToNext());
		}
		return objs;
	}
	
	/**
	 * Returns a single Supplier. With several rows the last row's values win, and with none its
	 * fields keep their defaults.
	 */
	public Supplier fillObj(Cursor cur ) {
		Supplier obj = new Supplier();
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex( KEY_ROWID )); 
				obj.name = cur.getString(cur.getColumnIndex( KEY_NAME )); 
			} while (cur.moveToNext());
		}
		return obj;
	}

	/**
	 * Return a Cursor positioned at the Supplier that matches the given rowId
	 * 
	 * @param rowId id of Supplier to retrieve
	 * @return Cursor positioned to matching Supplier, if found
	 * @throws SQLException if Supplier could not be found/retrieved
	 */
	public Cursor fetch(long rowId) throws SQLException {
		String[] cols = { KEY_ROWID, KEY_NAME };

		Cursor mCursor = database.query(true, SupplierDatabaseHelper.DATABASE_TABLE, cols,
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Return the id of the Supplier that matches the given name
	 * 
	 * @param name name of Supplier to retrieve
	 * @return id of the matching Supplier, or an empty string if not found
	 */
	public String getExhibitorIdByName(String name) {
		String[] cols = { KEY_ROWID };
		String operator = "=";
		String val;
		Cursor mCursor = database.query(true, SupplierDatabaseHelper.DATABASE_TABLE, cols,
				KEY_NAME + operator + " ?", new String[] { String.valueOf(name) }, null, null, null, null);
		// Exact, case-sensitive match on name. Returns the first matching _id as text, or "" when
		// there is none.
		if (mCursor != null && mCursor.moveToFirst() ) {
			int idx =mCursor.getColumnIndex(KEY_ROWID);
			val =mCursor.getString(idx);
		} else {
			val = "";
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return val;
	}

	/**
	 * Create a values to insert / update structure.
	 */
	private ContentValues createContentValues(long rowId, String name) {
		ContentValues values = new ContentValues();
		// An id of 0 or below is left out so the database assigns one.
		if( rowId > 0 ) {
			values.put(KEY_ROWID, rowId);
		}
		values.put(KEY_NAME, name);
		return values;
	}
}
