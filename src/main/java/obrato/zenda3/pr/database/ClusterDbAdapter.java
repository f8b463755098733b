/*
 * Reads and writes the clusters table and turns its rows into Cluster objects. open() must run
 * before any other method, since only it sets database and dbHelper, and close() releases the
 * helper afterwards. Writes build their columns in createContentValues, which puts _id only when
 * it is positive. Reads pass a Cursor to fillObjs or fillObj. loadFromJson replaces the whole
 * table with the rows of a JSON array.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Cluster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterDbAdapter {

	// Database fields	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";

	private Context context = null;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	public ClusterDbAdapter(Context context)
	  {
		  this.context = context;
	  }

	  public ClusterDbAdapter open() throws SQLException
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
	   * 
	   * @param name
	   * @return Returns the Id of an inserted row, in case of success; or -1, case of failure.
	   */
	  public long insert(String name)
	  {
		  // Passing 0 makes createContentValues leave _id out, so the table's autoincrement key
		  // assigns the next id.
		  ContentValues initialValues = createContentValues(0,name);
		  return database.insert("clusters", null, initialValues);
	  }	 
	  
	  /**
	   * 
	   * @param name
	   * @param id
	   * @return Returns the Id of an inserted row, in case of success; or -1, case of failure.
	   */
	  public long insert(String name, long id)
	  {
		  // A positive id is stored as the row's _id; if that _id already exists the insert is
		  // rejected and -1 comes back.
		  ContentValues initialValues = createContentValues(id,name);
		  return database.insert("clusters", null, initialValues);
	  }	 

	  public boolean update(long rowId, String name)
	  {		 
		  ContentValues updateValues = createContentValues(rowId,name);
		  // The values also carry _id = rowId when rowId is positive, so the key is rewritten to
		  // itself; the result is true only when at least one row matched.
		  return database.update("clusters", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  public void loadFromJson(JSONObject json) throws JSONException {
			JSONArray arr = json.getJSONArray("clusters");
			// The table is emptied before any insert, so a JSONException from a later entry leaves
			// only the entries read before it. Example: {"clusters":[{"id":3,"name":"A"}]} leaves
			// one row with _id 3 and name A.
			deleteAll();
			for (int i=0; i < arr.length(); i++){			
				 JSONObject c = arr.getJSONObject(i);	
				 insert(c.getString("name" ), c.getInt("id" ) );
			}
	  }

	  public boolean delete(long rowId)
	  {	 
		  return database.delete("clusters", KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  public boolean deleteAll()
	  {	 
		  // Matches every row whose _id is not 0; returns true if at least one row was removed.
		  return database.delete("clusters", KEY_ROWID + "<> 0", null) > 0;
	  }
	  
	  public ArrayList<Cluster> fetchAll()
	  {
		  Cursor cur = database.query("clusters", new String[] { KEY_ROWID, KEY_NAME }, null, null, null, null, null);
		  ArrayList<Cluster> objs = fillObjs(cur);
		  cur.close();
		  return objs;
	  }

	  public Cursor fetch(long rowId) throws SQLException
	  {
		  Cursor mCursor = database.query(true, 
						  				  "clusters", 
						  				  new String[] {KEY_ROWID, KEY_NAME }, 
						  				  KEY_ROWID + "=" + rowId, 
						  				  null, 
						  				  null, 
						  				  null,
						  				  null, 
						  				  null);
		  if (mCursor != null) {
			  // Positions on the matching row, or past the end when none matches; fillObj moves to
			  // the first row again anyway.
			  mCursor.moveToFirst();
		  }
		  return mCursor;
	  }
	  
	  public Cluster fetchObj(long rowId) {
			Cursor cur = this.fetch(rowId);
			Cluster obj = this.fillObj(cur);
			cur.close();
			return obj;
	  }
	  
	  /**
	   * Llena un arreglo de objetos basado en el resultado de un cursor.
	   * @param cur
	   * @return
	   */
	  public ArrayList<Cluster> fillObjs(Cursor cur) {
		  ArrayList<Cluster> objs = new ArrayList<Cluster>();
		  if (cur.moveToFirst())
		  {		  	  
		      do
		      {
		    	  Cluster obj = new Cluster();
					
					obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID) );
					obj.name = cur.getString( cur.getColumnIndex( KEY_NAME) );
					
					objs.add(obj);
		      }
		      while (cur.moveToNext());
		  }
		  return objs;
	  }
	  
	  /**
	   * Llena un objeto basado en el resultado de un cursor.
	   * @param cur
	   * @return
	   */
	  public Cluster fillObj(Cursor cur) {
		  Cluster obj = new Cluster();
		  // Every row overwrites the same object, so the last row wins; with no rows the new
		  // Cluster is returned with its fields unset.
		  if (cur.moveToFirst())
		  {		  	  
		      do
		      {
					obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID) );
					obj.name = cur.getString( cur.getColumnIndex( KEY_NAME) );
			
		      }
		      while (cur.moveToNext());
		  }
		  return obj;
	  }

	  public String getIdByName(String name) {
			Cursor mCursor = database.query(true, 
						  "clusters", 
						  new String[] {KEY_ROWID}, 
						  KEY_NAME + "= ?", 
						  new String[] {name}, 
						  null, 
						  null,
						  null, 
						  null);
			// Returned unchanged when no cluster has this name; otherwise the first matching _id
			// is returned as text.
			String result = "";
			if (mCursor != null && mCursor.moveToFirst()) {
				result = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
			}
			mCursor.close();
			return result;
	  }

	  private ContentValues createContentValues(long id, String name)
	  {
		  ContentValues values = new ContentValues();
		  if(id > 0){
			  values.put(KEY_ROWID, id);
		  }
		  values.put(KEY_NAME, name);
		  return values;
	  }
}
