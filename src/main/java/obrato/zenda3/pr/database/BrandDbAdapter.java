/*
 * Reads and writes the brands table, mapping rows to Brand objects. open must come before any
 * other call, as it sets the database that the methods share; close releases the helper. Rows can
 * be inserted with a generated or a given id, replaced wholesale from a JSON "brands" array, and
 * looked up by id or by name.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";

	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public BrandDbAdapter(Context context) {
		this.context = context;
	}

	public BrandDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Passing 0 as the row id makes createContentValues omit _id, so SQLite assigns the next
	 * autoincrement value.
	 */
	public long insert(String name) {

		ContentValues initialValues = createContentValues(0 ,name);
		return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null,
				initialValues);
	}
	
	/**
	 * Keeps a given positive id, e.g. insert("X", 7) stores _id 7; zero or a negative id falls
	 * back to a generated one.
	 */
	public long insert(String name, long rowId) {

		ContentValues initialValues = createContentValues(rowId, name);
		return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	/**
	 * The where clause always uses rowId, but _id is only rewritten when rowId is positive.
	 */
	public boolean update(long rowId, String name) {
		ContentValues updateValues = createContentValues(rowId ,name);
		return database.update(BrandDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Replaces the content of the brands table with the data of the JsonObject
	 */
	public void loadFromJson(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("brands");
		JSONObject item;
		// Clearing first makes the table mirror the array, with each row keeping the id sent in
		// the JSON.
		this.deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			item = arr.getJSONObject(i);
			this.insert(item.getString("name"), item.getInt("id"));
		}
	}

	public boolean delete(long rowId) {

		return database.delete(BrandDatabaseHelper.DATABASE_TABLE,
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Deletes every row whose _id is not 0, and is true if any row was removed.
	 */
	public boolean deleteAll(){
		return database.delete(BrandDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0" , null) > 0;
	}

	/**
	 * The cursor is closed here after conversion, so callers only get the list.
	 */
	public ArrayList<Brand> fetchAll() {
		Cursor cur = database.query(BrandDatabaseHelper.DATABASE_TABLE, new String[] {BrandDbAdapter.KEY_ROWID, BrandDbAdapter.KEY_NAME}, null,
				null, null, null, null);
		ArrayList<Brand> objs = fillObjs(cur);
		cur.close();
		return objs;
	}

	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor = database.query(true,
				BrandDatabaseHelper.DATABASE_TABLE, new String[] {BrandDbAdapter.KEY_ROWID, BrandDbAdapter.KEY_NAME},
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public Brand fetchObj(long rowId) {
		Cursor cur = this.fetch(rowId); 
		// Returns the last matching row, or a default Brand when there is none.
		Brand obj = this.fillObj(cur); 
		cur.close();

		return obj;
	}
	
	public ArrayList<Brand> fillObjs(Cursor cur) {
		ArrayList<Brand> objs = new ArrayList<Brand>();
		if (cur.moveToFirst()) {
			do {
				Brand obj = new Brand();
				obj.id = cur.getInt(cur.getColumnIndex(BrandDbAdapter.KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(BrandDbAdapter.KEY_NAME));
				
				objs.add(obj);
			} while (cur.moveToNext());
		}
		return objs;
	}
	
	public Brand fillObj(Cursor cur) {
		Brand obj = new Brand();
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex(BrandDbAdapter.KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(BrandDbAdapter.KEY_NAME));
			} while (cur.moveToNext());
		}
		return obj;
	}
	
	public String getIdByName(String name){
		// The name is bound as a parameter; the first match's _id is returned as text, or an empty
		// string when no row matches.
		Cursor mCursor = database.query(true,
				BrandDatabaseHelper.DATABASE_TABLE, new String[] {BrandDbAdapter.KEY_ROWID},
				BrandDbAdapter.KEY_NAME + "= ?", new String[] {String.valueOf(name)}, null, null, null, null);
		
		if(mCursor != null && mCursor.moveToFirst())
		{
			String id = mCursor.getString(mCursor.getColumnIndex(BrandDbAdapter.KEY_ROWID));
			mCursor.close();
			return id;
		}
		mCursor.close();
		return "";
	}
	
	/**
	 * A rowId at or below 0 leaves _id out, e.g. createContentValues(0, n) holds only the name.
	 */
	private ContentValues createContentValues(long rowId, String name) {
		ContentValues values = new ContentValues();
		if(rowId > 0)
			values.put(KEY_ROWID, rowId);
		values.put(KEY_NAME, name);
		return values;
	}	
}
