/*
 * Stores and reads per-node exhibitor rows in the exhibitor_nodes SQLite table, through a handle
 * that open() obtains from DatabaseHelper, so open() must run before any other call and close()
 * releases the helper afterwards. Writes build ContentValues through the createContentValues
 * overloads and then insert or update. loadFromJson replaces the whole table with the rows of a
 * JSON array. Reads go through query cursors that fillObjs or fillObj turn into ExhibitorNode
 * objects, and the filtered reads build their WHERE clauses by string concatenation of int or
 * String arguments.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.ExhibitorNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorNodesDbAdapter {
	 public static final String KEY_ROWID = "_id";
	    public static final String KEY_NODEID = "node_id";
	    public static final String KEY_EXHIBITORID = "exhibitor_id";
	    public static final String KEY_NAME = "name";
	    public static final String KEY_STATEID = "state_id";
	    public static final String KEY_VALUE = "value";
	    public static final String KEY_UPDATEDBY = "updated_by";
	    public static final String KEY_UPDATEDAT = "updated_at";
	    public static final String KEY_CREATEDAT = "created_at";

	    /**
	     * Kept so that open() can build the DatabaseHelper later; the constructor itself touches
	     * no database.
	     */
	    private Context context = null;
	    private SQLiteDatabase database;
	    private DatabaseHelper dbHelper;

	    public ExhibitorNodesDbAdapter(Context context)
	    {
	        this.context = context;
	    }

	    public ExhibitorNodesDbAdapter open() throws SQLException
	    {
	        dbHelper = new DatabaseHelper(context);
	        database = dbHelper.getWritableDatabase();
	        return this;
	    }

	    public void close()
	    {
	        dbHelper.close();
	    }

	    /**
	     * Passes 0 as the row id, so createContentValues leaves _id out and SQLite assigns it;
	     * returns the new row id, or -1 if the insert fails.
	     */
	    public long insert(String node_id, String exhibitor_id, String name, String state_id, String value, String updated_by, String updated_at, String created_at){
	        ContentValues initialValues = createContentValues(0L, node_id, exhibitor_id, name, state_id, value, updated_by, updated_at, created_at );
	        return database.insert("exhibitor_nodes", null, initialValues);
	    }

	    /**
	     * A row value above 0 is written as _id, for example row 7 stores the row with _id 7; 0 or
	     * a negative value lets SQLite choose.
	     */
	    public long insert(String node_id, String exhibitor_id, String name, String state_id, String value, String updated_by, String updated_at, String created_at, long row ){
	        ContentValues initialValues = createContentValues(row, node_id, exhibitor_id, name, state_id, value, updated_by, updated_at, created_at );
	        return database.insert("exhibitor_nodes", null, initialValues);
	    }
	    
	    /**
	     * Int-typed variant that writes neither updated_at nor created_at, so those columns get
	     * whatever the table defines for them.
	     */
	    public long insert(int node_id, int exhibitor_id, String name, int state_id, int value, int updated_by){
	        ContentValues initialValues = createContentValues(0L, node_id, exhibitor_id, name, state_id, value, updated_by );
	        return database.insert("exhibitor_nodes", null, initialValues);
	    }

	    /**
	     * All eight columns are overwritten, and createContentValues also puts _id back when rowId
	     * is above 0; returns true only if at least one row matched.
	     */
	    public boolean update(long rowId, String node_id, String exhibitor_id, String name, String state_id, String value, String updated_by, String updated_at, String created_at )
	    {
	        ContentValues updateValues = createContentValues(rowId, node_id, exhibitor_id, name, state_id, value, updated_by, updated_at, created_at );

	        return database.update("exhibitor_nodes", updateValues, "_id=" + rowId, null) > 0;
	    }
	    
	    /**
	     * Changes only value, state_id and updated_by on every row that matches both the node_id
	     * and the exhibitor_id, so more than one row can change at once.
	     */
	    public boolean updateValue(int value, int updated_by, int node_id, int exhibitor_id, int state_id )
	    {
	        ContentValues updateValues = createContentValues(value, state_id, updated_by );

	        return database.update("exhibitor_nodes", updateValues, "node_id="+node_id+" AND exhibitor_id="+exhibitor_id, null) > 0;
	    }

	    /**
	     * getJSONArray runs before deleteAll, so a response without the exhibitor_nodes key throws
	     * and leaves the table as it was.
	     */
	    public void loadFromJson(JSONObject response) throws JSONException
	    {
	    	JSONArray arr = response.getJSONArray("exhibitor_nodes");
	    	
	    	// The existing rows are cleared first, so after a full load the table holds exactly
	    	// the array's elements.
	    	deleteAll();
	    	

	    	for (int i = 0; i < arr.length(); i++) {
	    		JSONObject c = arr.getJSONObject(i);
	    		// Every field is read with getString and no id is passed, so each row gets a new
	    		// SQLite _id; if an element lacks a key, getString throws and the rows inserted
	    		// before it remain.
	    		insert(c.getString("node_id"),
	    			   c.getString("exhibitor_id"),
	    			   c.getString("name"),
	    			   c.getString("state_id"),
	    			   c.getString("value"),
	    			   c.getString("updated_by"),
	    			   c.getString("updated_at"),
	    			   c.getString("created_at"));
	    	}	    	
	    }
	    
	    public boolean delete(long rowId)
	    {
	        return database.delete("exhibitor_nodes", "_id=" + rowId, null) > 0;
	    }
	    
	    /**
	     * The pdv_id argument is matched against the node_id column.
	     */
	    public boolean deleteByPdvIdAndExhibitorId(int pdv_id, int exhibitor_id)
	    {
	        return database.delete("exhibitor_nodes", "node_id=" + pdv_id + " AND exhibitor_id = "+exhibitor_id, null) > 0;
	    }

	    public boolean deleteAll()
	    {
	        // Removes every row whose _id is not 0; returns false when nothing was deleted,
	        // including an already empty table.
	        return database.delete("exhibitor_nodes", "_id<> 0", null) > 0;
	    }

	    public ArrayList<ExhibitorNode> fetchAll()
	    {
	    	Cursor cur = database.query("exhibitor_nodes", new String[] { "exhibitor_nodes.* "}, null, null, null, null, null);      
	    	ArrayList<ExhibitorNode> objs = this.fillObjs(cur);
	        return objs;
	    }
	    
	    public ArrayList<ExhibitorNode> fetchByPdvId(int pdv_id)
	    {
	    	Cursor cur = database.query("exhibitor_nodes", new String[] { "exhibitor_nodes.* "}, "node_id="+pdv_id, null, null, null, null);      
	    	ArrayList<ExhibitorNode> objs = this.fillObjs(cur);
	        return objs;
	    }
	    
	    public ArrayList<ExhibitorNode> fetchActiveByPdvId(int pdv_id)
	    {
	    	// Same as fetchByPdvId, but rows with state_id 2 are left out.
	    	Cursor cur = database.query("exhibitor_nodes", new String[] { "exhibitor_nodes.* "}, "node_id="+pdv_id+" AND state_id<> 2", null, null, null, null);      
	    	ArrayList<ExhibitorNode> objs = this.fillObjs(cur);
	        return objs;
	    }

	    public Cursor fetch(long rowId) throws SQLException
	    {
	    	// The first argument makes the query DISTINCT; the cursor is returned open and
	    	// positioned on its first row, and the caller is responsible for closing it.
	    	Cursor mCursor = database.query(true, "exhibitor_nodes", new String[] { "exhibitor_nodes.* "}, "_id=" + rowId, null, null, null, null, null);

	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
		    
	        return mCursor;
	    }  
	    
	    /**
	     * The object is filled from the cursor that fetch returns; when no row has that id, the
	     * result is a fresh ExhibitorNode with default field values.
	     */
	    public ExhibitorNode fetchObj(long rowId) {
	    	Cursor cur = this.fetch(rowId);
	    	ExhibitorNode obj = this.fillObj(cur);
			return obj;
		}
	    /**
	     * Produces one object per cursor row and an empty list for an empty cursor; here id is
	     * read from the exhibitor_id column, while fillObj reads it from _id.
	     */
	    public ArrayList<ExhibitorNode> fillObjs(Cursor cur) {
	    	ArrayList<ExhibitorNode> objs = new ArrayList<ExhibitorNode>();
	    		    	
	    	if (cur.moveToFirst()) {
		    	do {
		    		ExhibitorNode obj = new ExhibitorNode();
		    		obj.id = cur.getInt(cur.getColumnIndex(KEY_EXHIBITORID));
		    		obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
		    		obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
		    		obj.state = cur.getInt(cur.getColumnIndex(KEY_STATEID));
		    		obj.value = cur.getInt(cur.getColumnIndex(KEY_VALUE));
		    		obj.updated_by = cur.getInt(cur.getColumnIndex(KEY_UPDATEDBY));
		    		obj.updated_at = cur.getString(cur.getColumnIndex(KEY_UPDATEDAT));
		    		obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
		    		objs.add(obj);
		        } while (cur.moveToNext());
	    	}
	    	
			return objs;
		}
	    
	    public ExhibitorNode fillObj(Cursor cur) {
	    	ExhibitorNode obj = new ExhibitorNode();
	    		    	
	    	// Each row overwrites the same object, so for a cursor with several rows the fields
	    	// end up holding the last row's values.
	    	if (cur.moveToFirst()) {
		    	do {
		    		obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
		    		obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
		    		obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
		    		obj.state = cur.getInt(cur.getColumnIndex(KEY_STATEID));
		    		obj.value = cur.getInt(cur.getColumnIndex(KEY_VALUE));
		    		obj.updated_by = cur.getInt(cur.getColumnIndex(KEY_UPDATEDBY));
		    		obj.updated_at = cur.getString(cur.getColumnIndex(KEY_UPDATEDAT));
		    		obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
		        } while (cur.moveToNext());
	    	}
	    	
			return obj;
		}
	    
	    /**
	     * Both arguments are spliced into the SQL text; the method returns the state_id of the
	     * first matching row, or -1 when none matches.
	     */
	    public int getStateIdByExhibitorAndNode(String exhibitorId, String nodeId)
	    {
	    	Cursor mCursor =
	                database.query(true, "exhibitor_nodes", new String[] {KEY_STATEID} , KEY_EXHIBITORID + "=" + exhibitorId + " AND " + KEY_NODEID + "=" + nodeId, null,
	                        null, null, null, null);
	    	
	    	if(mCursor != null && mCursor.moveToFirst())
	    	{
	    		return mCursor.getInt(mCursor.getColumnIndex(KEY_STATEID));
	    	}else
	    		return -1;
	    }
	    
	    private ContentValues createContentValues(long id, String node_id, String exhibitor_id, String name, String state_id, String value, String updated_by, String updated_at, String created_at)
	    {
	        ContentValues values = new ContentValues();
	        // _id is only written for positive ids, which is how the callers that pass 0 let
	        // SQLite assign the key.
	        if(id > 0) values.put(KEY_ROWID, id);
	        values.put(KEY_NODEID, node_id);
	        values.put(KEY_EXHIBITORID, exhibitor_id);
	        values.put(KEY_NAME, name);
	        values.put(KEY_STATEID, state_id);
	        values.put(KEY_VALUE, value);
	        values.put(KEY_UPDATEDBY, updated_by);
	        values.put(KEY_UPDATEDAT, updated_at);
	        values.put(KEY_CREATEDAT, created_at);
	        return values;
	    }
	    
	    private ContentValues createContentValues(long id, int node_id, int exhibitor_id, String name, int state_id, int value, int updated_by)
	    {
	        ContentValues values = new ContentValues();
	        if(id > 0) values.put(KEY_ROWID, id);
	        values.put(KEY_NODEID, node_id);
	        values.put(KEY_EXHIBITORID, exhibitor_id);
	        values.put(KEY_NAME, name);
	        values.put(KEY_STATEID, state_id);
	        values.put(KEY_VALUE, value);
	        values.put(KEY_UPDATEDBY, updated_by);
	        return values;
	    }
	    
	    /**
	     * Holds only the three columns that updateValue changes, so the other columns of the
	     * matched rows keep their values.
	     */
	    private ContentValues createContentValues(int value, int state_id, int updated_by)
	    {
	        ContentValues values = new ContentValues();
	        values.put(KEY_VALUE, value);
	        values.put(KEY_STATEID, state_id);
	        values.put(KEY_UPDATEDBY, updated_by);
	        return values;
	    }
}
