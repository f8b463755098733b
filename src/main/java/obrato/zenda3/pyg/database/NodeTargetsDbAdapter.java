/*
 * Stores per-node targets in nodes_targets and converts rows into Target objects. open() must run
 * before any other method, since they all use the database it sets. Writes go through overloaded
 * insert and update methods that build their values with createContentValues, where a rowId above
 * 0 sets _id explicitly and 0 or less leaves it to autoincrement. Reads return either cursors the
 * caller must close, or Target lists built by fillObjs and fillObj. A null expire_at marks a row
 * as pending and a non-null one as new, which is how getByNodeIdPending, isNew and deleteNewByName
 * tell rows apart.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Target;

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

	private Context context;
	
	public NodeTargetsDbAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds a new helper on each call; calling close() before open() fails with a
	 * NullPointerException on dbHelper.
	 */
	public NodeTargetsDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Passes rowId 0, so SQLite assigns _id. value and expire_at are left out and stay null, so
	 * the row counts as pending.
	 */
	public long insert(String node_id, String name) {
		ContentValues initialValues = createContentValues(0, node_id, name);

		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	public long insert(int node_id, String name, String expire_at) {
		ContentValues initialValues = createContentValues(0, node_id, name, expire_at);

		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Inserts with the given _id when rowId is above 0; for example, loadFromJson passes id 42,
	 * which becomes _id 42. An _id that is already present makes insert return -1.
	 */
	public long insert(String node_id, String name, long rowId) {
		ContentValues initialValues = createContentValues(rowId, node_id, name);

		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	public long insert(int node_id, String name, String expire_at, long rowId) {
		ContentValues initialValues = createContentValues(rowId, node_id, name, expire_at);

		return database.insert(NodeTargetsDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Because rowId is above 0 for an existing row, _id is also written back with its own value.
	 * Returns true when a row matched.
	 */
	public boolean update(long rowId, String node_id, String name) {
		ContentValues updateValues = createContentValues(rowId, node_id, name);

		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean update(long rowId, int node_id, String name, String expire_at) {
		ContentValues updateValues = createContentValues(rowId, node_id, name, expire_at);

		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Writes all four data columns from the Target, matching on obj.id. node_id comes from id_pdv
	 * and value comes from completed.
	 */
	public boolean update(Target obj) {
		ContentValues updateValues = new ContentValues();
		
		updateValues.put(NodeTargetsDbAdapter.KEY_EXPIREAT, obj.expire_at);
		updateValues.put(NodeTargetsDbAdapter.KEY_NAME, obj.name);
		updateValues.put(NodeTargetsDbAdapter.KEY_NODEID, obj.id_pdv);
		updateValues.put(NodeTargetsDbAdapter.KEY_VALUE, obj.completed);

		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, 
				KEY_ROWID + "=" + obj.id, null) > 0;
	}
	
	/**
	 * Leaves name unchanged, since this createContentValues overload puts only node_id, value,
	 * expire_at and, when rowId is above 0, _id.
	 */
	public boolean update(long rowId, String node_id, int value, String expire_at) {
		ContentValues updateValues = createContentValues(rowId, node_id, value, expire_at);

		return database.update(NodeTargetsDatabaseHelper.DATABASE_TABLE, updateValues, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Clears the table before reading any entry, so an empty array leaves the table empty. Each
	 * entry's id becomes the row's _id, and expire_at stays null, which makes every loaded row
	 * pending. A bad entry throws after the delete and any earlier inserts.
	 */
	public void loadFromJson(JSONObject json) throws JSONException {
		JSONObject c;
		JSONArray arr = json.getJSONArray("nodes_targets");

		deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			c = arr.getJSONObject(i);
			insert(c.getString("node_id"), c.getString("name"), c.getInt("id"));
		}
	}
	
    public boolean delete(long rowId) {
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Passes node_id as a bound argument; with node_id's integer affinity, a numeric string such
     * as "7" matches the stored 7.
     */
    public boolean deleteByPdvId(String node_id) {
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_NODEID + "=?",
                new String[] { String.valueOf(node_id) }) > 0;
    }

    /**
     * Removes only rows with this name that carry an expire_at, so rows loaded from JSON, whose
     * expire_at is null, are kept.
     */
    public boolean deleteNewByName(String name) {
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_NAME + "=? AND " + KEY_EXPIREAT + " IS NOT NULL",
                new String[] { String.valueOf(name) }) > 0;
    }
    
    /**
     * Every _id written by this class is at least 1, either set explicitly above 0 or
     * autoincremented, so the <> 0 filter matches all of those rows.
     */
    public boolean deleteAll() {
        return database.delete(NodeTargetsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }
    
    public ArrayList<Target> fetchAll() {
    	ArrayList<Target> objs;
    	Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] { "*" }, 
    				null, null, null, null, null);
    	
    	objs = fillObjs(cur);
    	cur.close();

        return objs;
    }
    
    /**
     * Places the number directly into the where clause; for example, pdv_id 7 gives node_id=7.
     */
    public ArrayList<Target> fetchByPdvId(int pdv_id) {
		ArrayList<Target> objs;

		Cursor cur = database.query(NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] { "*" },
				KEY_NODEID + "=" + pdv_id, null, null, null, null);

		objs = fillObjs(cur);
		cur.close();
		
        return objs;
    }
    
    /**
     * Returns a distinct cursor over at most one row, which is not moved to its first row. The
     * caller must close it.
     */
    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] { "*" },
                KEY_ROWID + "=" + rowId, null, null, null, null, null);

        return mCursor;
    }
    
    public Target fetchObj(long rowId) {
    	
    	Cursor cur = this.fetch(rowId);
    	
    	Target obj = fillObj(cur);
    	cur.close();
        
        return obj;
    }
    
    /**
     * Starts from the first row whatever the cursor's current position is, and leaves the cursor
     * open. A value of 1 maps to completed true, and any other value maps to false.
     */
    public ArrayList<Target> fillObjs(Cursor cur) {
    	ArrayList<Target> objs = new ArrayList<Target>();
    	Target obj;
    	
		if (cur.moveToFirst()) {
			do {
				obj = new Target();				

				obj.id = cur.getInt(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_NAME));
				obj.completed = (cur.getInt(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_VALUE)) == 1) ? true : false;
				obj.expire_at = cur.getString(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_EXPIREAT));
				obj.id_pdv = cur.getInt(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_NODEID));

				objs.add(obj);
			} while (cur.moveToNext());
		}    	
        
        return objs;
    }
    
    /**
     * Overwrites the same Target on each row, so with several rows the last one wins. With no
     * rows, it returns a new Target with default fields.
     */
    public Target fillObj(Cursor cur) {
    	Target obj = new Target();
    	
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_NAME));
				obj.completed = (cur.getInt(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_VALUE)) == 1) ? true : false;
				obj.expire_at = cur.getString(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_EXPIREAT));
				obj.id_pdv = cur.getInt(cur.getColumnIndex(NodeTargetsDbAdapter.KEY_NODEID));
			} while (cur.moveToNext());
		}    	
        
        return obj;
    }
    
    /**
     * Selects _id, node_id, name and expire_at but not value. The cursor is left on its first row,
     * and the caller must close it.
     */
    public Cursor getByNodeId(String node_id) throws SQLException {
        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_NODEID, KEY_NAME, KEY_EXPIREAT }, 
        		KEY_NODEID + "=?", new String[] { String.valueOf(node_id) }, null, null, null, null);
        		
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }

    /**
     * Matches only rows whose expire_at is null, such as those made by insert(String, String) and
     * loadFromJson.
     */
    public Cursor getByNodeIdPending(int node_id) throws SQLException {
        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_NODEID, KEY_NAME, KEY_EXPIREAT }, 
        		KEY_NODEID + "=" + node_id + " AND " + KEY_EXPIREAT + " IS NULL ", null, null, null, null, null);
        		
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }    
    
    /**
     * Returns 1 when the row exists with value 1, else 0. _id is the primary key, so the count
     * never exceeds 1.
     */
    public int isComplete(long rowId) {
    	int cant = 0;
    	
        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {
        		KEY_ROWID }, 
        		KEY_ROWID + "=" + rowId + " AND " + KEY_VALUE + " = 1", null, null, null, null, null);
        
        cant = mCursor.getCount();
        mCursor.close();
        
        return cant;
    }
    
    /**
     * Counts the same way as isComplete, but tests for a non-null expire_at instead of value 1.
     */
    public int isNew(long rowId) {
    	int cant = 0;
    	
        Cursor mCursor = database.query(true, NodeTargetsDatabaseHelper.DATABASE_TABLE, new String[] {
        		KEY_ROWID }, 
        		KEY_ROWID + "=" + rowId + " AND " + KEY_EXPIREAT + " IS NOT NULL", null, null, null, null, null);
        
        cant = mCursor.getCount();
        mCursor.close();
        
        return cant;
    }

	/**
	 * Used by the insert and update methods that take no expire_at. value and expire_at are not
	 * put, so an update leaves them as they were.
	 */
	private ContentValues createContentValues(long rowId, String node_id, String name) {
		ContentValues values = new ContentValues();

        if (rowId > 0) {
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
		values.put(KEY_NAME, name);
		
		return values;
	}

	private ContentValues createContentValues(long rowId, int node_id, String name, String expire_at) {
		ContentValues values = new ContentValues();
		
        if (rowId > 0) {
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
		values.put(KEY_NAME, name);		
		values.put(KEY_EXPIREAT, expire_at);
        
		return values;
	}
	
	private ContentValues createContentValues(long rowId, int node_id, int value) {
		ContentValues values = new ContentValues();

        if (rowId > 0) {
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
		values.put(KEY_VALUE, value);
		
		return values;
	}
	
	/**
	 * Puts node_id as text; SQLite's integer affinity on node_id stores a numeric string such as
	 * "12" as the integer 12.
	 */
	private ContentValues createContentValues(long rowId, String node_id, int value, String expire_at) {
		ContentValues values = new ContentValues();

        if (rowId > 0) {
        	values.put(KEY_ROWID, rowId);
        }

        values.put(KEY_NODEID, node_id);
		values.put(KEY_VALUE, value);		
		values.put(KEY_EXPIREAT, expire_at);		
		
		return values;
	}
	
}
