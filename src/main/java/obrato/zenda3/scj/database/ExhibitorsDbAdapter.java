/*
 * Keeps the exhibitors table of name, channel id and creation time in SQLite through a handle that
 * open() obtains from DatabaseHelper, so open() must come first and close() last. loadFromJson
 * replaces all rows with the response array and keeps each JSON id as _id. Reads either return a
 * raw cursor (fetchAll, fetch) for the caller to close, or map the rows to Exhibitor objects with
 * fillObjs or fillObj and close the cursor themselves. getExhibitorIdByName looks up an _id by an
 * exact name match.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Exhibitor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsDbAdapter {
	 public static final String KEY_ROWID = "_id";
	    public static final String KEY_NAME = "name";
	    public static final String KEY_CHANNELID = "channel_id";
	    public static final String KEY_CREATEDAT = "created_at";

	    private Context context = null;
	    private SQLiteDatabase database;
	    private DatabaseHelper dbHelper;

	    public ExhibitorsDbAdapter(Context context)
	    {
	        this.context = context;
	    }

	    public ExhibitorsDbAdapter open() throws SQLException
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
	     * row is the _id to store when above 0, for example 12 stores _id 12; returns the new row
	     * id, or -1 if SQLite rejects the insert.
	     */
	    public long insert(String name, int channel_id, String created_at, long row ){
	        ContentValues initialValues = createContentValues(row, name, channel_id, created_at );
	        return database.insert("exhibitors", null, initialValues);
	    }

	    /**
	     * Overwrites name, channel_id and created_at, and also _id when rowId is above 0; returns
	     * true when at least one row matched.
	     */
	    public boolean update(long rowId, String name, int channel_id, String created_at )
	    {
	        ContentValues updateValues = createContentValues(rowId, name, channel_id, created_at );

	        return database.update("exhibitors", updateValues, "_id=" + rowId, null) > 0;
	    }

	    /**
	     * A missing exhibitors key throws before deleteAll, so the old rows survive; once the loop
	     * starts, a bad element stops it with the earlier inserts kept.
	     */
	    public void loadFromJson(JSONObject response) throws JSONException
	    {
	    	JSONArray arr = response.getJSONArray("exhibitors");
	    	deleteAll();	    	

	    	for (int i = 0; i < arr.length(); i++) {
	    		JSONObject c = arr.getJSONObject(i);
	    		insert( c.getString("name"),
	    				c.getInt("channel_id"),
	    				c.getString("created_at"),
	    				c.getInt("id"));
	    	}
	    }
	    
	    public boolean delete(long rowId)
	    {
	        return database.delete("exhibitors", "_id=" + rowId, null) > 0;
	    }

	    public boolean deleteAll()
	    {
	        // Removes every row whose _id is not 0, and returns true only if at least one row was
	        // removed.
	        return database.delete("exhibitors", "_id<> 0", null) > 0;
	    }

	    /**
	     * Returns the cursor open and unpositioned, so the caller must move it and close it.
	     */
	    public Cursor fetchAll()
	    {
	    	return database.query("exhibitors", new String[] { "_id", "name", "channel_id", "created_at"}, null, null, null, null, null);
	    }
	    
	    public ArrayList<Exhibitor> fetchByChannelId(int channel_id)
	    {
	    	// Selects all columns of every exhibitor whose channel_id matches, then closes the
	    	// cursor once the list has been built.
	    	Cursor cur = database.query("exhibitors", new String[] { "*"}, "channel_id="+channel_id, null, null, null, null);
	    	ArrayList<Exhibitor> objs = this.fillObjs(cur);
	    	cur.close();
			return objs;
	    }
	    

	    public Cursor fetch(long rowId) throws SQLException
	    {
	    	// DISTINCT query for one _id; the cursor is moved to its first row and the caller must
	    	// close it.
	    	Cursor mCursor = database.query(true, "exhibitors", new String[] { "_id", "name", "channel_id", "created_at"}, "_id=" + rowId, null, null, null, null, null);

	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
		    
	        return mCursor;
	    }  
	    
	    public Exhibitor fetchObj(long rowId) {
	    	Cursor cur = this.fetch(rowId);
	    	Exhibitor obj = this.fillObj(cur);
	    	cur.close();
			return obj;
		}
	    
	    public ArrayList<Exhibitor> fillObjs(Cursor cur) {
	    	ArrayList<Exhibitor> objs = new ArrayList<Exhibitor>();
	    		    	
	    	// Returns an empty list for an empty cursor, and otherwise one Exhibitor per row read
	    	// from the four named columns.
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
	    
	    public Exhibitor fillObj(Cursor cur) {
	    	Exhibitor obj = new Exhibitor();
	    		    	
	    	// Every row rewrites the same object, so the last row's values remain; an empty cursor
	    	// returns defaults.
	    	if (cur.moveToFirst()) {
		    	do {
		    		obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
			    	obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
			    	obj.channel_id = cur.getInt(cur.getColumnIndex(KEY_CHANNELID));
			    	obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
		        } while (cur.moveToNext());
	    	}
	    	
			return obj;
		}
	    
	    public String getExhibitorIdByName(String name)
	    {
	    	// The name is passed as a bound argument to "= ?", so quotes in it need no escaping.
	    	Cursor mCursor =
	                database.query(true, "exhibitors", new String[] {KEY_ROWID} , KEY_NAME + "= ?", new String[] {name},
	                        null, null, null, null);
	    	
	    	// The _id is read as a String; when no row matches, an empty string is returned
	    	// instead.
	    	if(mCursor != null && mCursor.moveToFirst())
	    	{
	    		String id = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
	    		mCursor.close();
	    		return id;
	    	}
	    	mCursor.close();
	    	return "";
	    }
	    
	    private ContentValues createContentValues(long id, String name, int channel_id, String created_at)
	    {
	        ContentValues values = new ContentValues();
	        if(id > 0) values.put(KEY_ROWID, id);
	        values.put(KEY_NAME, name);
	        values.put(KEY_CHANNELID, channel_id);
	        values.put(KEY_CREATEDAT, created_at);
	        return values;
	    }
}
