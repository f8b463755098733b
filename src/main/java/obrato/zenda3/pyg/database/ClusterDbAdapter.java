/*
 * Wraps the clusters table of the shared SQLite database. open() builds a DatabaseHelper and keeps
 * its writable database, which every other method uses, so open() must come first and close()
 * last. Rows go in through insert and update, both shaped by createContentValues. They come out as
 * Cluster objects through fetchAll, fetchObj and the fillObjs/fillObj cursor mappers. loadFromJson
 * replaces the whole table with the "clusters" array and keeps each item's own id.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Cluster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterDbAdapter {

	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";

	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public ClusterDbAdapter(Context context) {
		this.context = context;
	}

	public ClusterDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		// Until open() runs this field is null, and every query or write in this class would throw
		// a NullPointerException.
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * insert a cluster
	 */
	public long insert(String name) {
		// Passing 0 makes createContentValues leave _id out, so autoincrement picks it; the result
		// is the new row id, or -1 if the insert fails.
		ContentValues initialValues = createContentValues(0, name);

		return database.insert("clusters", null,
				initialValues);
	}
	
	public long insert(String name,long id) {
		// An id above 0 is stored as given, which lets loadFromJson keep the JSON ids.
		ContentValues initialValues = createContentValues(id, name);

		return database.insert("clusters", null,
				initialValues);
	}

	/**
	 * update a cluster
	 */
	public boolean update(long id, String name) {
		ContentValues updateValues = createContentValues(id, name);

		// True means at least one row matched the _id and was changed.
		return database.update("clusters",
				updateValues, KEY_ROWID + "=" + id, null) > 0;
	}
	
	
	public void loadFromJson(JSONObject json) throws JSONException{
		// Fetching the array first means a missing key throws before anything is deleted; a bad
		// item later stops the loop with the earlier items already inserted.
		JSONArray arr= json.getJSONArray("clusters");
		deleteAll();
		for(int i=0;i<arr.length();i++){
			JSONObject c= arr.getJSONObject(i);
			insert(c.getString("name"), c.getInt("id"));
		}
	}
	
	/**
	 * delete a cluster
	 */
	public boolean delete(long id) {

		return database.delete("clusters", KEY_ROWID
				+ "=" + id, null) > 0;
	}

	public boolean deleteAll() {

		// Removes every row whose _id is not 0. Ids written through this class are always above 0,
		// so all of them go. Returns false on an already empty table.
		return database.delete("clusters", KEY_ROWID
				+ "<> 0", null) > 0;
	}
	
	
	public ArrayList<Cluster> fetchAll() {
		Cursor cur = database.query("clusters",
				new String[] { KEY_ROWID, KEY_NAME },  null, null,null,
				null, null);
		ArrayList<Cluster> objs = fillObjs(cur);
		cur.close();
		
		return objs;
	}

	/**
	 * Return a Cursor positioned at the defined cluster
	 */
	public Cursor fetch(long id) throws SQLException {

		// The returned cursor sits on its first row, if any, and the caller must close it, as
		// fetchObj does.
		Cursor mCursor = database
				.query(true, "clusters",
						new String[] { KEY_ROWID, KEY_NAME }, KEY_ROWID + "="
								+ id, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}
	
	public Cluster fetchObj(long id) {
		Cursor cur= this.fetch(id);
		Cluster obj = this.fillObj(cur);
		cur.close();
		return obj;
	}
	
	     public ArrayList<Cluster> fillObjs(Cursor cur){
	         
		 	ArrayList<Cluster> objs=new ArrayList<Cluster>();
	         if (cur.moveToFirst()){
	                 do{
	                         Cluster obj=new Cluster();
	                         obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
	                         obj.name=cur.getString(cur.getColumnIndex(KEY_NAME));
	                         objs.add(obj);
	                 } while (cur.moveToNext());
	         }
	         
	         return objs;

	     
	     }
	     public Cluster fillObj(Cursor cur){
		     Cluster obj=new Cluster();
	         // Keeps the last row's values. An empty cursor returns a Cluster holding whatever its
	         // constructor set.
	         if (cur.moveToFirst()){
	                 do{   
	                         obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
	                         obj.name=cur.getString(cur.getColumnIndex(KEY_NAME));
	                 } while (cur.moveToNext());
	         }
	         return obj;
	     }
	     
	/**
	 * Return the id of the cluster with the given name, or an empty string
	 */
	public String getIdByName(String name) {

		// String.valueOf turns a null name into the text "null", which is then matched. When
		// several rows share a name, only the first row's id comes back.
		Cursor mCursor = database.query(true,
				"clusters",
				new String[] {KEY_ROWID}, KEY_NAME+"= ?", new String[] {String.valueOf(name)}, null, null, null, null);
		
		if (mCursor != null) {
			if(mCursor.moveToFirst()){
			String id = mCursor.getString(mCursor
					.getColumnIndex(ClusterDbAdapter.KEY_ROWID));
			mCursor.close();
			return id;
			}else{
				mCursor.close();
				return "";
			}
		}else{
			return "";
		}
	}
	
	
	private ContentValues createContentValues(long id, String name) {
		ContentValues values = new ContentValues();
		// For 0 or a negative id, _id is left out: inserts then autoincrement, and updates keep
		// the existing _id.
		if(id>0)
			values.put(KEY_ROWID, id);
		values.put(KEY_NAME, name);
		return values;
	}
}
