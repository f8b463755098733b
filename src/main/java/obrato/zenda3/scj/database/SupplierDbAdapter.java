/*
 * Keeps the "suppliers" table in the database opened through DatabaseHelper, mapping rows to
 * Supplier objects with an id and a name. open() must run before other calls. loadFromJson
 * replaces the whole table from a JSON payload through deleteAll and the id-preserving insert.
 * Reads either return Cursors or Supplier objects built by fillObjs and fillObj, which close
 * nothing themselves.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Supplier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierDbAdapter {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public SupplierDbAdapter(Context _context){
		this.context = _context;
	}
	
	public SupplierDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public long insert(String name){
		ContentValues initialValues = createContentValues(0,name);
		return database.insert("suppliers", null,initialValues);
	}
	
	public long insert(String name,long rowId){
		ContentValues initialValues = createContentValues(rowId,name);
		return database.insert("suppliers", null,initialValues);
	}
	
	public boolean update(long rowId,String name) {
		ContentValues updateValues = createContentValues(rowId,name);
		return database.update("suppliers", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * getJSONArray throws before deleteAll when "suppliers" is missing, leaving the table
	 * unchanged. An entry without "name" or "id" throws after the delete, so only the entries
	 * before it remain. Ids ≤ 0 get an id from SQLite. A duplicate id makes insert return -1, and
	 * that result is ignored.
	 */
	public void loadFromJson(JSONObject data) throws JSONException {
		JSONArray arr;
		arr = data.getJSONArray("suppliers");
		deleteAll();
		for(int i=0;i<arr.length();i++){
			JSONObject c = arr.getJSONObject(i);
			insert(c.getString("name"),c.getInt("id"));
		}
	}
	
	public boolean delete(long rowId) {
		return database.delete("suppliers", KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteAll() {
		return database.delete("suppliers", KEY_ROWID + "<> 0", null) > 0;
	}
	
	public ArrayList<Supplier> fetchAll() {
		Cursor cur = database.query("suppliers", new String[] { KEY_ROWID,KEY_NAME}, null,null, null, null, null);
		ArrayList<Supplier> objs = fillObjs(cur);		
		cur.close();
		return objs;
	}
	
	
	/**
	 * When no row matches, the Supplier comes back as freshly constructed, with no fields set from
	 * the table.
	 */
	public Supplier fetchObj(long rowId) {
		Cursor mCursor = fetch(rowId);
		Supplier obj = fillObj(mCursor);
		mCursor.close();
		return obj;
	}
	
	public ArrayList<Supplier> fillObjs(Cursor cur){
		ArrayList<Supplier> objs = new ArrayList<Supplier>();
		
		if(cur.moveToFirst()){
			do{
				Supplier obj = new Supplier();
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				objs.add(obj);
			}while(cur.moveToNext());
		}
		return objs;
	}
	
	/**
	 * Copies each row in turn into the same object, so the last row wins; fetch matches on _id, so
	 * that is at most one row.
	 */
	public Supplier fillObj(Cursor cur){
		Supplier obj = new Supplier();
		
		if(cur.moveToFirst()){
			do{
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
			}while(cur.moveToNext());
		}
		return obj;
	}
	
	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, "suppliers", new String[] { KEY_ROWID,KEY_NAME }, KEY_ROWID + "=" + rowId, null,null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns the _id of the first supplier with exactly this name as text, or "" when none
	 * matches; a null name is bound as the text "null".
	 */
	public String getExhibitorIdByName(String name) {
		String result = "";
		Cursor mCursor = database.query(true, "suppliers", new String[] { KEY_ROWID }, KEY_NAME + "= ?", new String[] { String.valueOf(name) },null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()){
			result = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
		}
		if (mCursor != null) mCursor.close();

		return result;
	}
	
	/**
	 * _id is added only for a positive rowId, so insert(name) with 0 lets SQLite choose the id.
	 */
	private ContentValues createContentValues(long rowId, String name) {
		ContentValues values = new ContentValues();
		if(rowId>0){
			values.put(KEY_ROWID, rowId);
		}
		values.put(KEY_NAME,name);
		return values;
	}
}
