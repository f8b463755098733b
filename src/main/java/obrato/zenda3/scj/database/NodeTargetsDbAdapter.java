/*
 * Stores targets attached to nodes in the nodes_targets table and converts rows into Target
 * objects. open() must run first because it sets the database field every other method uses, and
 * close() releases the helper. A set expire_at marks a target as new for deleteNewByName and
 * isNew, while getByNodeIdPending picks targets without one. loadFromJson replaces the table
 * through deleteAll and the rowId-taking insert, so ids from the JSON become local _id values.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Target;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeTargetsDbAdapter {

   public static final String KEY_ROWID = "_id";
   public static final String KEY_NAME = "name";
   public static final String KEY_VALUE = "value";
   public static final String KEY_NODEID = "node_id";
   public static final String KEY_EXPIREAT = "expire_at";
   
   private DatabaseHelper dbHelper;
   private SQLiteDatabase database;
   private Context context;

    public NodeTargetsDbAdapter(Context context) {
        this.context = context;
    }

    public NodeTargetsDbAdapter open() throws SQLException{
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        dbHelper.close();
    }

    /**
     * Passes rowId 0, so createContentValues leaves _id out and SQLite assigns it; value and
     * expire_at stay null.
     */
    public long insert(String node_id, String name){
		ContentValues initialValues = createContentValues(0, node_id, name);
        return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    public long insert(int node_id, String name, String expire_at) {
        ContentValues initialValues = createContentValues(0, node_id, name, expire_at);
		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

    /**
     * A positive rowId becomes the _id; reusing an existing id breaks the primary key and the call
     * returns -1, while 0 or less falls back to autoincrement.
     */
    public long insert(String node_id, String name, long rowId){
		ContentValues initialValues = createContentValues(rowId, node_id, name);
        return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    public long insert(int node_id, String name, String expire_at, long rowId) {
        ContentValues initialValues = createContentValues(rowId, node_id, name, expire_at);
		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
    
    /**
     * For a positive rowId the _id put into the values equals the matched key, so the row keeps
     * its id; true only when a row matched.
     */
    public boolean update(long rowId, String node_id, String name) {
        ContentValues updateValues = createContentValues(rowId, node_id, name);
        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * expire_at is always written, so passing null clears it and the row shows up again in
     * getByNodeIdPending.
     */
    public boolean update(long rowId, int node_id, String name, String expire_at) {
        ContentValues updateValues = createContentValues(rowId, node_id, name, expire_at);
        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, 
        		updateValues, 
        		KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Matches on obj.id and writes the boolean completed into value, which fillObjs reads back as
     * completed only when it equals 1.
     */
    public boolean update(Target obj) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_EXPIREAT, obj.expire_at);
        updateValues.put(KEY_NAME, obj.name);
        updateValues.put(KEY_NODEID, obj.id_pdv);
        updateValues.put(KEY_VALUE, obj.completed);
        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE,
        		updateValues, 
        		KEY_ROWID + "=" + obj.id, null) > 0;
    }
    
    public boolean update(long rowId, String node_id, int value, String expire_at) {
        ContentValues updateValues = createContentValues(rowId, node_id, value, expire_at);
        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * A missing nodes_targets key throws before deleteAll, leaving the table intact, but an empty
     * array still clears it. No transaction wraps the loop, so an entry lacking a key stops it
     * with the earlier rows already inserted. An entry with id 7 is stored as _id 7.
     */
    public void loadFromJson(JSONObject json) throws JSONException{
    	JSONArray arr = json.getJSONArray("nodes_targets");
    	deleteAll();
    	for(int i = 0; i < arr.length(); i++){
    		JSONObject c = arr.getJSONObject(i);
    		insert(c.getString("node_id"), c.getString("name"), c.getInt("id"));
    	}
    }
    
    public boolean delete(long rowId) {
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, 
        		KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * node_id is bound as a string argument, so every target of that node is removed.
     */
    public boolean deleteByPdvId(String node_id) {
    	return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, 
    			KEY_NODEID + "=?", new String[] {node_id}) > 0;
    }
    
    /**
     * Only targets with this name and a set expire_at go; pending rows with the same name stay.
     */
    public boolean deleteNewByName(String name){
    	return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, 
    			KEY_NAME + "=? AND " + KEY_EXPIREAT + " IS NOT NULL", new String[] {name}) > 0;
    }
    
    public boolean deleteAll() {
        // Every _id comes from autoincrement or a positive rowId, so the filter matches all rows.
        int doneDelete = database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null);
        return doneDelete > 0;
    }
    
    /**
     * Unlike fetch, this query is not distinct; the cursor is closed here once copied.
     */
    public ArrayList<Target> fetchAll(){
        Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {"*"}, null, null, null, null, null);
        ArrayList<Target> objs = fillObjs(cur);
        cur.close();
        return objs;
    }
    
    /**
     * pdv_id is compared with node_id, the column fillObjs copies into Target.id_pdv.
     */
    public ArrayList<Target> fetchByPdvId(int pdv_id) {
    	Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE,
    			new String[] {"*"},
    			KEY_NODEID + "=" + pdv_id,
    			null, null, null, null);
    	ArrayList<Target> objs = fillObjs(cur);
    	cur.close();
    	return objs;
	}
    
    /**
     * The cursor comes back unpositioned and must be closed by the caller; fetchObj does both.
     */
    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor =
                database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE,
                		new String[] {"*"},
                        KEY_ROWID + "=" + rowId,
                        null, null, null, null, null);
        return mCursor;
    }
    
    /**
     * When no row has this id, the result is a Target from the no-argument constructor with
     * nothing read from the database.
     */
    public Target fetchObj(long rowId){
    	Cursor cur = fetch(rowId);
    	Target obj = fillObj(cur);
    	cur.close();
    	return obj;
    }
    
    /**
     * Columns are looked up by name, so the cursor must contain _id, name, value, expire_at and
     * node_id, as the "*" queries do; the cursors from getByNodeId and getByNodeIdPending lack
     * value. An empty cursor gives an empty list.
     */
    public ArrayList<Target> fillObjs(Cursor cur){
        ArrayList<Target> objs = new ArrayList<Target>();

        if  (cur.moveToFirst()){

            do{
            	Target obj = new Target();
            	obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
            	obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
            	obj.completed = cur.getInt(cur.getColumnIndex(KEY_VALUE)) == 1;
            	obj.expire_at = cur.getString(cur.getColumnIndex(KEY_EXPIREAT));
            	obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
            	objs.add(obj);
            }while(cur.moveToNext());
        }

        return objs;
    }
    
    /**
     * Each row overwrites the same object, so the last row wins; with fetch matching the primary
     * key there is at most one.
     */
    public Target fillObj(Cursor cur){
    	Target obj = new Target();

        if  (cur.moveToFirst()){

            do{
            	obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
            	obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
            	obj.completed = cur.getInt(cur.getColumnIndex(KEY_VALUE)) == 1;
            	obj.expire_at = cur.getString(cur.getColumnIndex(KEY_EXPIREAT));
            	obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
            }while(cur.moveToNext());
        }

        return obj;
    }
    
    /**
     * The result omits the value column and is positioned on its first row; the caller closes it.
     */
    public Cursor getByNodeId(String node_id) throws SQLException {
        Cursor mCursor =
                database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE,
                		new String[] {KEY_ROWID, KEY_NODEID,
                        KEY_NAME, KEY_EXPIREAT}, KEY_NODEID + "=?",
                        new String[] {node_id},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Pending means expire_at is null; node_id is concatenated as an int rather than bound.
     */
    public Cursor getByNodeIdPending(int node_id) throws SQLException {
        Cursor mCursor =
                database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE,
                		new String[] {KEY_ROWID, KEY_NODEID,
                        KEY_NAME, KEY_EXPIREAT}, KEY_NODEID + "=" + node_id + " AND " + KEY_EXPIREAT + " IS NULL ",
                        null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Yields 1 when the row exists with value 1 and 0 otherwise, since _id is unique; finally
     * closes the cursor even if getCount throws.
     */
    public int isComplete(long rowId) {
    	Cursor mCursor = 
    			database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, 
    					new String[] {KEY_ROWID},
    					KEY_ROWID + "=" + rowId + " AND " + KEY_VALUE + " = 1",
    					null, null, null, null, null);
		
		try {
			return mCursor.getCount();
		} finally {
			mCursor.close();
		}
	}
    
    /**
     * Same counting as isComplete, but tests for a set expire_at, the same mark deleteNewByName
     * uses.
     */
    public int isNew(long rowId) {
    	Cursor mCursor = 
    			database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, 
    					new String[] {KEY_ROWID},
    					KEY_ROWID + "=" + rowId + " AND " + KEY_EXPIREAT + " IS NOT NULL",
    					null, null, null, null, null);
		
		try {
			return mCursor.getCount();
		} finally {
			mCursor.close();
		}
	}
    
    /**
     * Each builder puts _id only when rowId is positive, so inserts with 0 let SQLite choose the
     * id.
     */
    private ContentValues createContentValues(long rowId, String node_id, String name) {
        ContentValues values = new ContentValues();
        if(rowId > 0)
        	values.put(KEY_ROWID, rowId);
        values.put(KEY_NODEID, node_id);
        values.put(KEY_NAME, name);
        return values;
    }
    
    private ContentValues createContentValues(long rowId, int node_id, String name, String expire_at) {
        ContentValues values = new ContentValues();
        if(rowId > 0)
        	values.put(KEY_ROWID, rowId);
        values.put(KEY_NODEID, node_id);
        values.put(KEY_NAME, name);
        values.put(KEY_EXPIREAT, expire_at);
        return values;
    }
    
    private ContentValues createContentValues(long rowId, int node_id, int value) {
        ContentValues values = new ContentValues();
        if(rowId > 0)
        	values.put(KEY_ROWID, rowId);
        values.put(KEY_NODEID, node_id);
        values.put(KEY_VALUE, value);
        return values;
    }
    
    private ContentValues createContentValues(long rowId, String node_id, int value, String expire_at) {
        ContentValues values = new ContentValues();
        if(rowId > 0)
        	values.put(KEY_ROWID, rowId);
        values.put(KEY_NODEID, node_id);
        values.put(KEY_VALUE, value);
        values.put(KEY_EXPIREAT, expire_at);
        return values;
    }
}
