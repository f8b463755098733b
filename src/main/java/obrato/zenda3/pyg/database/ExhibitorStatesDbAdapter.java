/*
 * Maps the exhibitor_states table, an id with a name, to ExhibitorState objects through the
 * database that DatabaseHelper opens. open must run before any other call, and close afterwards.
 * The adapter opens DatabaseHelper itself and takes only the table name from
 * ExhibitorStatesDatabaseHelper. loadFromJson replaces all rows with the "exhibitor_states" array
 * and keeps the ids given there.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.ExhibitorState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorStatesDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;

	public ExhibitorStatesDbAdapter(Context cntx) {
		this.context = cntx;

	}

	/**
	 * Sets the database field that every other method reads; calling them before this throws a
	 * NullPointerException.
	 */
	public ExhibitorStatesDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(String name) {
		ContentValues initialValues = createContentValues(0, name);

		return database.insert(ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
				null, initialValues);
	}
	
	/**
	 * A rowId above 0 is stored as _id; otherwise SQLite assigns one. A duplicate _id makes the
	 * insert fail and return -1.
	 */
	public long insert(String name, long rowId) {
		ContentValues initialValues = createContentValues(rowId, name);

		return database.insert(ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
				null, initialValues);
	}

	public boolean update(long rowId, String name) {
		ContentValues updateValues = createContentValues(rowId, name);

		return database.update(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, updateValues,
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Deletes all rows, then inserts each entry with its "id", so local ids match the JSON. No
	 * transaction wraps this, so a JSONException midway leaves only the earlier entries.
	 */
	public void loadFromJson(JSONObject obj) throws JSONException{
		JSONArray arr = obj.getJSONArray("exhibitor_states");
		this.deleteAll();
		for(int i=0; i< arr.length(); i++){
			JSONObject c = arr.getJSONObject(i);
			this.insert(c.getString("name"), c.getInt("id"));
		}
	}
	
	/**
	 * Runs the given SQL as one statement through execSQL and returns no rows.
	 */
	public void queryValues(String query) {
		database.execSQL(query);
	}

	public boolean delete(long rowId) {
		return database.delete(ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Deletes the rows whose _id is not 0. Returns false when the table was already empty.
	 */
	public boolean deleteAll() {
		return database.delete(ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
				KEY_ROWID + "<> 0", null) > 0;
	}

	/**
	 * Closes the cursor after copying the rows out, so the returned list does not depend on it.
	 */
	public ArrayList<ExhibitorState> fetchAll() {
		 Cursor cur = database.query(ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
				 new String[] { KEY_ROWID, KEY_NAME }, null, null,
				 null, null, null);
		 ArrayList<ExhibitorState> objs = this.fillObjs(cur); 
		 cur.close();
		return objs;
	}

	/**
	 * The cursor is moved to the matching row. The caller must close it, as fetchObj does.
	 */
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor =

		database.query(true, ExhibitorStatesDatabaseHelper.DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_NAME }, KEY_ROWID + "=" + rowId, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public ExhibitorState fetchObj(long rowId){
		Cursor cur = this.fetch(rowId);
		ExhibitorState obj = fillObj(cur);
		cur.close();
		return obj;
	}
	
	public ArrayList<ExhibitorState> fillObjs(Cursor cur){
		ArrayList<ExhibitorState> objs = new ArrayList<ExhibitorState>();
		if (cur.moveToFirst()) {
			do {
				ExhibitorState obj = new ExhibitorState();
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				objs.add(obj);
			} while (cur.moveToNext());
		}
		return objs;
	}
	
	/**
	 * Overwrites one object for each row, so the last row wins. No row gives an ExhibitorState
	 * with default fields.
	 */
	public ExhibitorState fillObj(Cursor cur){
		ExhibitorState obj = new ExhibitorState();
		
		if (cur.moveToFirst()){
			do{
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
			}while(cur.moveToNext());
		}
		return obj;
	}

	private ContentValues createContentValues(long rowId, String name) {
		ContentValues values = new ContentValues();
		if (rowId > 0)
			values.put(KEY_ROWID, rowId);
		values.put(KEY_NAME, name);
		return values;
	}

}
