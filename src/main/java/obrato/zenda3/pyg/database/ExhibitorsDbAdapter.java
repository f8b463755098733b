/*
 * Maps rows of the exhibitors table, which hold a name, channel_id and created_at under an _id, to
 * Exhibitor objects. open sets the database field that every other method needs, and close
 * releases the helper. Rows come in through insert or through loadFromJson, which replaces the
 * whole table with the "exhibitors" array and keeps its ids. Reads go through fillObjs or fillObj;
 * only fetchAll hands back a raw cursor.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Exhibitor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CHANNELID = "channel_id";
	public static final String KEY_CREATEDAT = "created_at";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;

	public ExhibitorsDbAdapter(Context cntx) {
		this.context = cntx;

	}

	public ExhibitorsDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * A rowId above 0 becomes the _id; for example 8 stores the row as _id 8, while 0 lets SQLite
	 * choose. Returns -1 if the insert fails, for example on a duplicate _id.
	 */
	public long insert(String name,int channel_id,String created_at, long rowId) {
		ContentValues initialValues = createContentValues(rowId, name,channel_id,created_at);

		return database.insert(ExhibitorsDatabaseHelper.DATABASE_TABLE,
				null, initialValues);
	}
	
	/**
	 * Rewrites every column, _id included, of the row matching rowId. Returns false when no row
	 * has that id.
	 */
	public boolean update(long rowId, String name, int channel_id,String created_at) {
		ContentValues updateValues = createContentValues(rowId, name,channel_id,created_at);

		return database.update(ExhibitorsDatabaseHelper.DATABASE_TABLE, updateValues,
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * A missing "exhibitors" key throws before deleteAll, leaving the table intact. Each entry
	 * needs name, channel_id, created_at and id; a missing field stops the loop with the earlier
	 * entries already written.
	 */
	public void loadFromJson(JSONObject obj) throws JSONException{
		JSONArray arr = obj.getJSONArray("exhibitors");
		this.deleteAll();
		for(int i=0; i< arr.length(); i++){
			JSONObject c = arr.getJSONObject(i);
			this.insert(c.getString("name"), c.getInt("channel_id"),c.getString("created_at"), c.getInt("id"));
		}
	}
	
	public boolean delete(long rowId) {
		return database.delete(ExhibitorsDatabaseHelper.DATABASE_TABLE,
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Matches every row whose _id is not 0. Returns false when none were removed.
	 */
	public boolean deleteAll() {
		return database.delete(ExhibitorsDatabaseHelper.DATABASE_TABLE,
				KEY_ROWID + "<> 0", null) > 0;
	}

	/**
	 * Returns the cursor itself, so the caller must close it.
	 */
	public Cursor fetchAll() {
		return database.query(ExhibitorsDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_NAME, KEY_CHANNELID,KEY_CREATEDAT }, null, null,
				null, null, null);
	}
	
	/**
	 * Closes the cursor once the list is built. A channel with no exhibitors gives an empty list.
	 */
	public ArrayList<Exhibitor> fetchByChannelId(int channel_id){
		Cursor cur = database.query(ExhibitorsDatabaseHelper.DATABASE_TABLE,
				new String[] { "*" }, KEY_CHANNELID+"="+channel_id, null,
				null, null, null);
		ArrayList<Exhibitor> objs = this.fillObjs(cur); 
		cur.close();
		return objs;
	}
	
	/**
	 * Closes the cursor from fetch after fillObj has copied the row out.
	 */
	public Exhibitor fetchObj(long rowId){
		Cursor cur = this.fetch(rowId);
		Exhibitor obj = fillObj(cur);
		cur.close();
		return obj;
	}
	
	public ArrayList<Exhibitor> fillObjs(Cursor cur){
		ArrayList<Exhibitor> objs = new ArrayList<Exhibitor>();
		if (cur.moveToFirst()) {
			do {
				Exhibitor obj = new Exhibitor();
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				obj.channel_id = cur.getInt(cur.getColumnIndex(KEY_CHANNELID));
				obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
				objs.add(obj);
			} while (cur.moveToNext());
		}
		return objs;
	}
	
	/**
	 * When several rows are given, the last row read wins. An empty cursor yields an Exhibitor
	 * with default fields.
	 */
	public Exhibitor fillObj(Cursor cur){
		Exhibitor obj = new Exhibitor();
		
		if (cur.moveToFirst()){
			do{
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				obj.channel_id = cur.getInt(cur.getColumnIndex(KEY_CHANNELID));
				obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
			}while(cur.moveToNext());
		}
		return obj;
	}
	
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor =

		database.query(true, ExhibitorsDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_NAME, KEY_CHANNELID,KEY_CREATEDAT},
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * The name is passed as a bound argument rather than placed in the SQL text. Returns the _id
	 * of the first row with that name as text, for example "12", or an empty string when no row
	 * matches.
	 */
	public String getExhibitorIdByName(String name){
		Cursor cur =

		database.query(true, ExhibitorsDatabaseHelper.DATABASE_TABLE,
				new String[] {KEY_ROWID},
				"name= ?", new String[] { name }, null, null, null, null);
		if (cur != null) {
			if(cur.moveToFirst()){
				String id = cur.getString(cur.getColumnIndex(KEY_ROWID));
				cur.close();
				return id;
			}
		}
		
		cur.close();
		return "";
	}

	/**
	 * _id is added only for a rowId above 0, so a 0 lets SQLite assign the id on insert.
	 */
	private ContentValues createContentValues(long rowId, String name, int channel_id,String created_at) {
		ContentValues values = new ContentValues();
		if (rowId > 0)
			values.put(KEY_ROWID, rowId);
		values.put(KEY_NAME, name);
		values.put(KEY_CHANNELID, channel_id);
		values.put(KEY_CREATEDAT, created_at);
		return values;
	}

}
