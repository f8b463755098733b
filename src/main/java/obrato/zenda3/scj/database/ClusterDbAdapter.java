/*
 * Gives read and write access to the clusters table that DatabaseHelper creates, and maps its _id
 * and name columns to Cluster objects. open must run first, because it builds the helper and the
 * writable database that every other method uses; close releases that helper. loadFromJson
 * replaces the table's contents through deleteAll and insert, and rows are read back out through
 * fillObjs and fillObj.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Cluster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterDbAdapter {

	public static final String KEY_NAME = "name";
	public static final String KEY_ROWID = "_id";
	
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;


	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param context
	 *            the Context within which to work
	 */
	public ClusterDbAdapter(Context context) {
		this.context = context;
	}


	public ClusterDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}


	public void close() {
		dbHelper.close();
	}


	/**
	 * An id of 0 makes createContentValues leave _id out, so SQLite's autoincrement chooses it.
	 * Returns the new row id, or -1 on failure.
	 */
	public long insert(String name) {
		ContentValues initialValues = createContentValues(0, name);

		return database.insert("clusters", null, initialValues);
	}
	
	/**
	 * A positive id is stored as given, so id 7 becomes row _id 7.
	 */
	public long insert(String name, long id) {
		ContentValues initialValues = createContentValues(id, name);

		return database.insert("clusters", null, initialValues);
	}


	public boolean update(long rowId, String name) {
		ContentValues updateValues = createContentValues(rowId, name);

		return database.update("clusters", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * The table is emptied first, so a JSON item missing "name" or "id" throws and leaves only the
	 * items read before it.
	 */
	public void loadFromJson(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("clusters");
		
		deleteAll();
		
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			insert(c.getString("name"), c.getInt("id"));
		}
	}


	public boolean delete(long rowId) {

		return database.delete("clusters", KEY_ROWID + "=" + rowId, null) > 0;
	}


	/**
	 * Matches every row whose _id is not 0, and returns false when nothing was deleted.
	 */
	public boolean deleteAll() {
		return database.delete("clusters", KEY_ROWID + "<> 0",null) > 0;
	}


   public ArrayList<Cluster> fetchAll() {
		Cursor cur = database.query("clusters", new String[] {KEY_ROWID, KEY_NAME}, null, null, null, null, null);
		ArrayList<Cluster> objs = fillObjs(cur);
		cur.close();

		return objs;
   }


	/**
	 * Leaves the cursor on its first row. The caller must close it, as fetchObj does.
	 */
	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor =
			database.query(true, "clusters", new String[] { KEY_ROWID, KEY_NAME }, KEY_ROWID + "=" + rowId, null,
						   null, null, null, null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cluster fetchObj(long rowId) {
		Cursor cur = fetch(rowId);

		Cluster obj = fillObj(cur);
		cur.close();

		return obj;
	}
	
	public ArrayList<Cluster> fillObjs(Cursor cur) {
		ArrayList<Cluster> objs = new ArrayList<Cluster>();
		
		if (cur.moveToFirst()) {
			do {
				Cluster obj = new Cluster();
				
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				
				objs.add(obj);
			} while (cur.moveToNext());
		}
		
		return objs;
	}
	
	/**
	 * Each row overwrites the same object, so the last row wins; with no rows the object keeps its
	 * defaults.
	 */
	public Cluster fillObj(Cursor cur) {
		Cluster obj = new Cluster();
		
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
			} while (cur.moveToNext());
		}
		
		return obj;
	}
	
	/**
	 * Returns the first matching _id as text, or an empty string when no cluster has that name.
	 */
	public String getIdByName(String name) {
		Cursor mCursor =
			database.query(true, "clusters", new String[] { KEY_ROWID }, "name= ?", new String[] { String.valueOf(name) },
						   null, null, null, null);
		
		if (mCursor != null && mCursor.moveToFirst()) {
			String id = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
			mCursor.close();
			return id;
		}
		
		mCursor.close();
		return "";
		
	}


	/**
	 * update also sends its rowId through here, so a positive id is written back with the same
	 * value, while ids of 0 or below are left for the database to assign.
	 */
	private ContentValues createContentValues(long rowId, String name) {
		ContentValues values = new ContentValues();

		if (rowId > 0) {
			values.put(KEY_ROWID, rowId);
		}
		
		values.put(KEY_NAME, name);

		return values;
	}

}
