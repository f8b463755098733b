/*
 * Reads and writes rows of the nodes_targets table and maps them to Target objects. open() must be
 * called first to set the writable database every method uses, and close() releases the helper.
 * Server data arrives through loadFromJson, which empties the table and reinserts each entry with
 * the server id as _id. The insert and update overloads build their values through the private
 * createContentValues variants, which leave _id out when the row id is 0 or less. A row counts as
 * complete when value is 1, as new when expire_at is set, and as pending when expire_at is null.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Target;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeTargetsDbAdapter {
	
public static final String KEY_ROWID = "_id";
    
    public static final String KEY_NODEID = "node_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    public static final String KEY_EXPIREAT = "expire_at";
	
	private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    
    private Context context = null;
    
    public NodeTargetsDbAdapter(Context context){
        this.context = context;
    }
    
    public NodeTargetsDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        dbHelper.close();
    }

    
    /**
     * Passes row id 0, so _id is left out and SQLite assigns the next one; value and expire_at
     * stay null. Returns the new row id, or -1 if the insert fails.
     */
    public long insert(String  node_id, String name ){
    	
    	ContentValues initialValues = createContentValues( 0, node_id, name );

        return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    public long insert(int  node_id, String name, String expire_at){
    	
    	ContentValues initialValues = createContentValues( 0, node_id, name, expire_at);

        return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * A positive rowId is written into _id, so inserting an id that already exists breaks the
     * primary key and insert returns -1.
     */
    public long insert(String  node_id, String name, long rowId ){
    	
    	ContentValues initialValues = createContentValues( rowId, node_id, name );

        return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    public long insert(int  node_id, String name, String expire_at, long rowId){
    	
    	ContentValues initialValues = createContentValues( rowId, node_id, name, expire_at);

        return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    
    /**
     * The values repeat rowId as _id, which matches the where clause and so leaves the key
     * unchanged; value and expire_at are not touched. Returns true when a row matched.
     */
    public boolean update(long rowId, String  node_id, String name) {
    	
        ContentValues updateValues = createContentValues( rowId, node_id, name);

        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean update(long rowId, int  node_id, String name, String expire_at) {
        ContentValues updateValues = createContentValues( rowId, node_id, name, expire_at );

        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }
	
	/**
	 * Writes all four data columns from the object, keyed by obj.id; completed is stored as 1 or
	 * 0, which matches the == 1 tests in fillObjs and isComplete.
	 */
	public boolean update(Target obj) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_EXPIREAT, obj.expire_at);
        updateValues.put(KEY_NAME, obj.name);
        updateValues.put(KEY_NODEID, obj.id_pdv);
        updateValues.put(KEY_VALUE, obj.completed);
        
        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + obj.id,	null) > 0;
    }
    
	/**
	 * Updates node_id, value and expire_at but leaves name as it is.
	 */
	public boolean update(long rowId, String  node_id, int value, String expire_at) {
    	
        ContentValues updateValues = createContentValues( rowId, node_id, value, expire_at);

        return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }
	
    
    
    /**
     * Unlike the nodes_forms loader, an empty array is accepted and simply clears the table. If a
     * JSONException stops the loop partway, the rows before the bad entry stay in the table.
     * Example: the entry {"id":7,"node_id":"3","name":"x"} becomes row _id 7 with value and
     * expire_at null.
     */
    public void loadFromJson(JSONObject obj) throws JSONException{
    	
    	JSONArray arr = obj.getJSONArray( NodeTargetsDatabaseHelper.DATABASE_TABLE);
   	
    	this.deleteAll();
    	
    	for (int i =0; i < arr.length(); ++i){
    		
    		JSONObject c = arr.getJSONObject(i);
    		
    		this.insert(c.getString(KEY_NODEID), c.getString(KEY_NAME), c.getInt("id"));
    	}
    }
    
    /**
     * Returns true only if a row with that _id existed.
     */
    public boolean delete(long rowId){
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean deleteByPdvId(String node_id){
        // node_id is bound as an argument rather than pasted into the SQL text.
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_NODEID + "=?", new String[]{String.valueOf(node_id)}) > 0;
    }
    
    /**
     * Deletes only the rows with this name that have expire_at set, which are the ones isNew
     * reports as new; rows with that name but a null expire_at stay.
     */
    public boolean deleteNewByName(String name){
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_NAME + "=? AND "+KEY_EXPIREAT+" IS NOT NULL", new String[]{String.valueOf(name)}) > 0;
    }

    
    
    /**
     * Removes every row with a nonzero _id; returns true if anything was deleted.
     */
    public boolean deleteAll(){
    	return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }
    
    
    /**
     * The cursor is closed here after mapping, so the returned list is all the caller holds.
     */
    public ArrayList<Target> fetchAll(){
    	
    	Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[]{"*"}, null, null, null, null, null);
    	
    	ArrayList<Target> objs = fillObjs(cur); 
    	cur.close();
    	
    	return objs;
    }
    
    public ArrayList<Target> fetchByPdvId(int pdv_id){
    	
    	// pdv_id is matched against the node_id column.
    	Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[]{"*"}, KEY_NODEID+"="+pdv_id, null, null, null, null);
    	
    	ArrayList<Target> objs = fillObjs(cur); 
    	cur.close();
    	
    	return objs;
    }
    
    
    /**
     * The cursor is returned unpositioned and still open; fetchObj moves and closes it.
     */
    public Cursor fetch(long rowId) throws SQLException{

        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE
                , new String[] {"*"}, KEY_ROWID + "=" + rowId, null, null, null, null, null);

        return mCursor;
    }
    
    public Target fetchObj(long rowId){
    	
    	Cursor cur = this.fetch(rowId);
    
    	Target obj = this.fillObj(cur);
    	cur.close();
    	
    	return obj;
    }
	
    /**
     * An empty cursor makes moveToFirst false and yields an empty list. The cursor must include
     * all five columns, which the "*" queries in this class provide; a value of 1 maps to
     * completed true and anything else to false.
     */
    public ArrayList<Target> fillObjs(Cursor cur){
		
		ArrayList<Target> objs = new ArrayList<Target>();
    	
    	if(cur.moveToFirst()){
	    	do{
	    		Target obj = new Target();
	    		obj.id = cur.getInt( cur.getColumnIndex(KEY_ROWID));
	    		obj.name = cur.getString( cur.getColumnIndex(KEY_NAME));
	    		obj.completed = cur.getInt( cur.getColumnIndex(KEY_VALUE)) == 1;
	    		obj.expire_at = cur.getString( cur.getColumnIndex(KEY_EXPIREAT));
	    		obj.id_pdv = cur.getInt( cur.getColumnIndex(KEY_NODEID));
	    		
	    		objs.add(obj);
	    		
	    	}while( cur.moveToNext() );
    	}
		
		return objs;
	}
    
	/**
	 * Every row overwrites the same object, so the last row's values are returned; an empty cursor
	 * returns a Target with default fields. Through fetchObj at most one row matches, since _id is
	 * the primary key.
	 */
	public Target fillObj(Cursor cur){
		
		Target obj = new Target();	
    	
    	if(cur.moveToFirst()){
	    	do{
	    		obj.id = cur.getInt( cur.getColumnIndex(KEY_ROWID));
	    		obj.name = cur.getString( cur.getColumnIndex(KEY_NAME));
	    		obj.completed = cur.getInt( cur.getColumnIndex(KEY_VALUE)) == 1;
	    		obj.expire_at = cur.getString( cur.getColumnIndex(KEY_EXPIREAT));
	    		obj.id_pdv = cur.getInt( cur.getColumnIndex(KEY_NODEID));
	    		
	    	}while( cur.moveToNext() );
    	}
		
		return obj;
	}
    
    /**
     * Returns only _id, node_id, name and expire_at, with the cursor moved to the first row; the
     * caller closes it.
     */
    public Cursor getByNodeId(String node_id) throws SQLException {

        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE,
            new String[] {  KEY_ROWID, KEY_NODEID, KEY_NAME, KEY_EXPIREAT}, 
            KEY_NODEID + "=?", new String[]{String.valueOf(node_id)},
            null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Pending means expire_at is still null; the cursor starts on the first row and must be closed
     * by the caller.
     */
    public Cursor getByNodeIdPending(int node_id) throws SQLException {

        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE,
            new String[] {  KEY_ROWID, KEY_NODEID, KEY_NAME, KEY_EXPIREAT}, 
            KEY_NODEID + "=" + node_id + " AND "+KEY_EXPIREAT+" IS NULL ", null,
            null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    
    /**
     * Counts rows with this _id and value 1; because _id is unique the result is 1 or 0.
     */
    public int isComplete(long rowId){
    	//1 - true
    	//0 - false
    	
    	Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[]{KEY_ROWID}, KEY_ROWID + "=" + rowId + " AND " + KEY_VALUE + " = 1", null, null, null, null, null);
    	
		int count = mCursor.getCount();
		mCursor.close();
		return count;
    }
    
    /**
     * Returns 1 when the row exists and its expire_at is set, otherwise 0.
     */
    public int isNew(long rowId){
    	//1 - true
    	//0 - false
    	
    	Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[]{KEY_ROWID}, KEY_ROWID + "=" + rowId + " AND " + KEY_EXPIREAT + " IS NOT NULL", null, null, null, null, null);
    	
		int count = mCursor.getCount();
		mCursor.close();
		return count;
    }
    
    
    /**
     * The guard lets inserts with row id 0 get an id from SQLite, while updates put back the same
     * _id they filter on.
     */
    private ContentValues createContentValues( long rowId, String  node_id, String name){
        ContentValues values = new ContentValues();
        
        if (rowId > 0){
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
        values.put(KEY_NAME, name);

        return values;
    }
    
    private ContentValues createContentValues(long rowId, int  node_id, String name, String expire_at){
        ContentValues values = new ContentValues();
        
        if (rowId > 0){
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
        values.put(KEY_NAME, name);
        values.put(KEY_EXPIREAT, expire_at);

        return values;
    }
    
    /**
     * Sets only node_id and value, leaving name and expire_at out.
     */
    private ContentValues createContentValues( long rowId, int  node_id, int value){
        ContentValues values = new ContentValues();
        
        if (rowId > 0){
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
        values.put(KEY_VALUE, value);

        return values;
    }
    
    
    /**
     * Used by the update that leaves name unchanged; expire_at is written even when null, which
     * clears it.
     */
    private ContentValues createContentValues( long rowId, String node_id, int value, String expire_at){
        ContentValues values = new ContentValues();
        
        if (rowId > 0){
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
        values.put(KEY_VALUE, value);
        values.put(KEY_EXPIREAT, expire_at);

        return values;
    }
}
