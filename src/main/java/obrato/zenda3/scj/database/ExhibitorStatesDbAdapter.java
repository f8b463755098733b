/*
 * Reads and writes the exhibitor_states table of id and name through a handle that open() obtains
 * from DatabaseHelper, so open() comes first and close() last. loadFromJson clears the table and
 * reloads it keeping the JSON ids as _id. The read methods turn cursors into ExhibitorState
 * objects through fillObjs or fillObj and close the cursors they open themselves.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.ExhibitorState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorStatesDbAdapter {
	 public static final String KEY_ROWID = "_id";
	    public static final String KEY_NAME = "name";

	    private Context context = null;
	    private SQLiteDatabase database;
	    private DatabaseHelper dbHelper;

	    public ExhibitorStatesDbAdapter(Context context)
	    {
	        this.context = context;
	    }

	    public ExhibitorStatesDbAdapter open() throws SQLException
	    {
	        dbHelper = new DatabaseHelper(context);
	        database = dbHelper.getWritableDatabase();
	        return this;
	    }

	    public void close()
	    {
	        dbHelper.close();
	    }

	    public long insert(String name)
	    {
	        ContentValues initialValues = createContentValues(0L, name);
	        return database.insert("exhibitor_states", null, initialValues);
	    }

	    /**
	     * An id above 0 becomes the row's _id, for example insert("x", 3) stores _id 3; 0 or less
	     * leaves the choice to SQLite.
	     */
	    public long insert(String name, long id){
	        ContentValues initialValues = createContentValues(id, name);
	        return database.insert("exhibitor_states", null, initialValues);
	    }

	    public boolean update(long rowId, String name)
	    {
	        ContentValues updateValues = createContentValues(rowId, name);

	        return database.update("exhibitor_states", updateValues, "_id=" + rowId, null) > 0;
	    }
	    
	    /**
	     * The JSON id is passed as the row id, so each state keeps its id from the response; an
	     * element with id 0 gets an id assigned by SQLite instead.
	     */
	    public void loadFromJson(JSONObject response) throws JSONException
	    {
	    	JSONArray arr = response.getJSONArray("exhibitor_states");
	    	
	    	this.deleteAll();
	    	

	    	for (int i = 0; i < arr.length(); i++) {
	    		JSONObject c = arr.getJSONObject(i);
	    		this.insert(c.getString("name"), c.getInt("id"));
	    	}	    	
	    }
	    
	    /**
	     * Runs the given SQL text with execSQL, which returns no result, so it suits statements
	     * that produce no rows.
	     */
	    public void queryValues(String query){
	    	
	    	database.execSQL(query);
	    }

	    public boolean delete(long rowId)
	    {
	        return database.delete("exhibitor_states", "_id=" + rowId, null) > 0;
	    }

	    public boolean deleteAll()
	    {
	        // Removes every row whose _id is not 0, and returns true only if at least one row was
	        // removed.
	        return database.delete("exhibitor_states", "_id<> 0", null) > 0;
	    }

	    public ArrayList<ExhibitorState> fetchAll()
	    {
	    	Cursor cur = database.query("exhibitor_states", new String[] { "_id", "name"}, null, null, null, null, null);      
	    	ArrayList<ExhibitorState> objs = this.fillObjs(cur);
	    	cur.close();
	        return objs;
	    }

	    public Cursor fetch(long rowId) throws SQLException
	    {
	    	// DISTINCT query for one id; the cursor is moved to its first row and handed to the
	    	// caller, who must close it.
	    	Cursor mCursor = database.query(true, "exhibitor_states", new String[] { "_id", "name"}, "_id=" + rowId, null, null, null, null, null);

	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
		    
	        return mCursor;
	    }  
	    
	    /**
	     * Closes the cursor after copying; a missing id yields an ExhibitorState with default
	     * fields.
	     */
	    public ExhibitorState fetchObj(long rowId) {
	    	Cursor cur = this.fetch(rowId);
	    	ExhibitorState obj = this.fillObj(cur);
	    	cur.close();
			return obj;
		}
	    public ArrayList<ExhibitorState> fillObjs(Cursor cur) {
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
	    
	    public ExhibitorState fillObj(Cursor cur) {
	    	ExhibitorState obj = new ExhibitorState();
	    		    	
	    	// Each row overwrites the same object, so with several rows the last one wins, and an
	    	// empty cursor leaves the defaults.
	    	if (cur.moveToFirst()) {
		    	do {
		    		obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
		    		obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
		        } while (cur.moveToNext());
	    	}
	    	
			return obj;
		}

	    private ContentValues createContentValues(long id, String name)
	    {
	        ContentValues values = new ContentValues();
	        if(id > 0) values.put(KEY_ROWID, id);
	        values.put(KEY_NAME, name);
	        return values;
	    }
}
