/*
 * Replaces and queries the tags_inactives pairs: open() must run first, loadFromJson clears the
 * table and inserts each pair from the JSON array, and isInactive tests a single pair.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InactivesDbAdapter {
	public static final String KEY_NODEID = "node_id";
	public static final String KEY_TAGID = "tag_id";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;
	
	
	public InactivesDbAdapter(Context context) {
		this.context = context;
	}

	public InactivesDbAdapter open() throws SQLException 
	{
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		dbHelper.close();
	}

	public long insert(int node_id,int tag_id) 
	{
		ContentValues initialValues = createContentValues(node_id,tag_id);

		return database.insert("tags_inactives", null, initialValues);
	}
	/**
	 * Unlike the forms loaders, an empty array is not rejected: the table is cleared and stays
	 * empty, so no tag counts as inactive anywhere. A JSONException partway through leaves only
	 * the pairs inserted before it.
	 */
	public void loadFromJson(JSONObject json) throws JSONException{
		JSONArray arr=json.getJSONArray("tags_inactives");
		deleteAll();
		for (int i=0; i<arr.length();i++){
			JSONObject c=arr.getJSONObject(i);
			insert(c.getInt("node_id"),c.getInt("tag_id"));
		}
	}

	/**
	 * Removes pairs whose node_id is not 0.
	 */
	public boolean deleteAll() {
		return database.delete("tags_inactives", KEY_NODEID + "<> 0", null) > 0;
	}
	
	public Cursor fetchAll() 
	{
		Cursor cur=database.query("tags_inactives", new String[] { KEY_NODEID, KEY_TAGID}, 
				null, null,
				null, null, null);
		return cur;
	}
	
	/**
	 * True when at least one row matches the pair; both ints go straight into the SQL text, and
	 * the cursor is closed before returning.
	 */
	public boolean isInactive(int node_id,int tag_id) throws SQLException{
		Cursor mCursor =

			database.query(true, "tags_inactives", new String[] { KEY_NODEID, KEY_TAGID}, 
					KEY_NODEID + "=" + node_id+" AND "+KEY_TAGID+"="+tag_id, null,
					null, null, null, null);
		boolean inactive = mCursor.getCount()>0;
		mCursor.close();
		return inactive;
	}
	
	
	private ContentValues createContentValues(int node_id,int tag_id) 
	{
		ContentValues values = new ContentValues();
		values.put(KEY_NODEID, node_id);
		values.put(KEY_TAGID, tag_id);
		return values;
	}
}
