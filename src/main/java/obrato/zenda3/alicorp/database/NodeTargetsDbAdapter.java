/*
 * Reads and writes node targets in the nodes_targets table and maps rows to Target objects. open()
 * must be called first, because it sets the database handle that every query, insert, update and
 * delete uses; close() releases it. Writes build their columns through the createContentValues
 * overloads, while reads either return a raw Cursor or pass one to fillObjs or fillObj. A row
 * counts as new when expire_at is set and as pending when it is null, and a value of 1 marks it
 * complete.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Target;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeTargetsDbAdapter {
	
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_NODEID = "node_id";
	public static final String KEY_VALUE = "value";
	public static final String KEY_EXPIREAT = "expire_at";
	
	
	public NodeTargetsDbAdapter(Context context) {
		this.context = context;
	}
	
	public NodeTargetsDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Passing 0 as rowId leaves _id out, so SQLite assigns the next autoincrement id; the
	 * overloads that take a rowId set _id explicitly when it is above 0.
	 */
	public long insert(String node_id, String name) {
		ContentValues initialValues = createContentValues(0, node_id, name);
		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	public long insert(int node_id, String name, String expire_at) {
		ContentValues initialValues = createContentValues(0, node_id, name, expire_at);
		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	public long insert(String node_id, String name, long rowId) {
		ContentValues initialValues = createContentValues(rowId, node_id, name);
		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	public long insert(int node_id, String name, String expire_at, long rowId) {
		ContentValues initialValues = createContentValues(rowId, node_id, name, expire_at);
		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	public boolean update(long rowId, String node_id, String name) {
		ContentValues updateValues = createContentValues(rowId, node_id, name);
		// The where clause matches at most one row because _id is the primary key, and the result
		// is true when that row existed. The values also carry rowId as _id, so the id itself
		// stays the same.
		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean update(long rowId, int node_id, String name, String expire_at) {
		ContentValues updateValues = createContentValues(rowId, node_id, name, expire_at);
		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Writes each mapped field of the Target back to the row whose _id equals obj.id; completed
	 * goes into value, which fillObjs reads back as true only when it equals 1.
	 */
	public boolean update(Target obj) {
		ContentValues updateValues = new ContentValues();        
        updateValues.put(KEY_EXPIREAT, obj.expire_at);        
        updateValues.put(KEY_NAME, obj.name);       
        updateValues.put(KEY_NODEID, obj.id_pdv);
        updateValues.put(KEY_VALUE, obj.completed);
		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + obj.id, null) > 0;
	}
	
	/**
	 * Sets value and expire_at for the row, but unlike the other updates it leaves name as it was.
	 */
	public boolean update(long rowId, String node_id, int value, String expire_at) {
		ContentValues updateValues = createContentValues(rowId, node_id, value, expire_at);
		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public void loadFromJson(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("nodes_targets");
		
		// The table is cleared even when the array is empty. Each entry is then inserted with its
		// JSON id as _id, and an id of 0 or below falls back to an autoincrement id. Example:
		// {"id":7,"node_id":"3","name":"x"} becomes row 7 with node_id 3, because the integer
		// column converts the text. A duplicate id makes that insert return -1, and the loop goes
		// on.
		deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			insert(c.getString("node_id"), c.getString("name"),c.getInt("id"));
		}
		
		
	}
	
	public boolean delete(long rowId) {
		return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteByPdvId(String node_id) {
		return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_NODEID + "=" + node_id, null) > 0;
	}
	
	public boolean deleteNewByName(String name) {
		// Removes the rows with exactly this name that count as new, meaning their expire_at is
		// set; the name is bound as a parameter.
		return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_NAME + "=? AND "+KEY_EXPIREAT+" IS NOT NULL", new String[] {String.valueOf(name)}) > 0;
	}
	
	public boolean deleteAll() {
		// Every row inserted through this class gets an _id above 0, either explicitly or by
		// autoincrement, so all of those rows are removed.
		return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	}
	
	public ArrayList<Target> fetchAll() {
		Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {"*"}, null, null, null, null, null);
		ArrayList<Target> objs = fillObjs(cur);
		cur.close();
		return objs;
	}
	
	public ArrayList<Target> fetchByPdvId(int pdv_id) {
		Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {"*"}, KEY_NODEID +"="+pdv_id, null, null, null, null);
		ArrayList<Target> objs = fillObjs(cur);
		cur.close();
		return objs;
	}
	
	
	/**
	 * The cursor is not moved to its first row here; fillObj does that. A caller that uses fetch
	 * directly must close the cursor.
	 */
	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {"*"}, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		return mCursor;
		
	}
	
	public Target fetchObj(long rowId) {
		Cursor cur = fetch(rowId);
		Target obj = fillObj(cur);
		cur.close();
		return obj;
	}
	
	public ArrayList<Target> fillObjs(Cursor cur) {
		ArrayList<Target> objs = new ArrayList<Target>();
	  	  // moveToFirst returns false for an empty cursor, so the loop is skipped and an empty
	  	  // list comes back.
	  	  if (cur.moveToFirst()) {
	        do {
	        	Target obj = new Target();
	  		    obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
	  		    obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
	  		    // Any value other than 1, such as 0, maps to false.
	  		    obj.completed = cur.getInt(cur.getColumnIndex(KEY_VALUE)) == 1 ? true : false;
	  		    obj.expire_at = cur.getString(cur.getColumnIndex(KEY_EXPIREAT));
	  		    obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
	  		    objs.add(obj);		  	          
	  	      } while (cur.moveToNext());
	  	    }
        return objs;
    }
	
	public Target fillObj(Cursor cur) {
		Target obj = new Target();
	  	  // With no matching row, the Target keeps its default field values. When there are
	  	  // several rows, each pass overwrites the fields and the last row's values remain;
	  	  // fetchObj queries by primary key, so it sees at most one row.
	  	  if (cur.moveToFirst()) {
	        do {
	        	obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
		  		obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
		  		obj.completed = cur.getInt(cur.getColumnIndex(KEY_VALUE)) == 1 ? true : false;
		  		obj.expire_at = cur.getString(cur.getColumnIndex(KEY_EXPIREAT));
		  		obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
	  	      } while (cur.moveToNext());
	  	    }
        return obj;
    }
	
	
	public Cursor getByNodeId(String node_id) throws SQLException {
		// Unlike fetchAll, this cursor leaves out value. It is already placed on its first row,
		// and the caller must close it.
		Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_NODEID,
				KEY_NAME,
				KEY_EXPIREAT}, 
				/*WHERE*/ KEY_NODEID + "=" + node_id, null, 
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
		
	}
	
	/**
	 * Pending means expire_at is null, the opposite of the new rows that isNew and deleteNewByName
	 * look for.
	 */
	public Cursor getByNodeIdPending(int node_id) throws SQLException {
		Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_NODEID,
				KEY_NAME,
				KEY_EXPIREAT}, 
				/*WHERE*/ KEY_NODEID + "=" + node_id + " AND "+KEY_EXPIREAT+" IS NULL ", null, 
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
		
	}
	
	/**
	 * Returns 1 when the row exists and its value is 1, and 0 otherwise; because _id is the
	 * primary key, the count is never above 1.
	 */
	public int isComplete(long rowId) {
		Cursor mCursor =
				database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {KEY_ROWID}, 
							/*WHERE*/ KEY_ROWID + "=" + rowId +" AND "+KEY_VALUE+" = 1", null, 
							null, null, null, null);
        int count = mCursor.getCount();
        mCursor.close();
        return count;
	}
	
	/**
	 * Returns 1 when the row exists and has expire_at set, and 0 otherwise, counted the same way
	 * as in isComplete.
	 */
	public int isNew(long rowId) {
		Cursor mCursor =
				database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {KEY_ROWID}, 
							/*WHERE*/ KEY_ROWID + "=" + rowId +" AND "+KEY_EXPIREAT+" IS NOT NULL", null, 
							null, null, null, null);
        int count = mCursor.getCount();
        mCursor.close();
        return count;
	}
	
	private ContentValues createContentValues(long rowId, String node_id, String name) {
		ContentValues values = new ContentValues();
		// Leaving _id out when rowId is 0 or less lets SQLite choose it. The other overloads
		// follow the same rule and differ only in which of name, value and expire_at they add.
		if(rowId>0) values.put(KEY_ROWID, rowId);
		values.put(KEY_NODEID, node_id);
		values.put(KEY_NAME, name);
		return values;
	}
	
	private ContentValues createContentValues(long rowId, int node_id, String name, String expire_at) {
		ContentValues values = new ContentValues();
		if(rowId>0) values.put(KEY_ROWID, rowId);
		values.put(KEY_NODEID, node_id);
		values.put(KEY_NAME, name);
		values.put(KEY_EXPIREAT, expire_at);
		return values;
	}
	
	private ContentValues createContentValues(long rowId, int node_id, int value) {
		ContentValues values = new ContentValues();
		if(rowId>0) values.put(KEY_ROWID, rowId);
		values.put(KEY_NODEID, node_id);
		values.put(KEY_VALUE, value);
		return values;
	}
	
	private ContentValues createContentValues(long rowId, String node_id, int value, String expire_at) {
		ContentValues values = new ContentValues();
		if(rowId>0) values.put(KEY_ROWID, rowId);
		values.put(KEY_NODEID, node_id);
		values.put(KEY_VALUE, value);
		values.put(KEY_EXPIREAT, expire_at);
		return values;
	}
	
	

}
