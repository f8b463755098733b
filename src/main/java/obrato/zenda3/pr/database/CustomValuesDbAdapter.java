/*
 * Stores and reads form custom values in the custom_values table, with the same life cycle as the
 * other adapters: open() must run before any query, since it sets database and dbHelper. Writes
 * build their columns in createContentValues. fetchByIdForm selects the rows of one form, and
 * fillObjs turns them into CustomValue objects that hold only _id and name. loadFromJson empties
 * the table and refills it from a JSON array.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.CustomValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomValuesDbAdapter {

	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_NAME = "name";

	private Context context = null;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	public CustomValuesDbAdapter(Context context)
	  {
		  this.context = context;
	  }

	  public CustomValuesDbAdapter open() throws SQLException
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
	   * @param id
	   * @param id_formulario
	   * @param name
	   * @return Returns the Id of an inserted row, in case of success; or -1, case of failure.
	   */
	  public long insert(int id,int id_formulario, String name)
	  {
		  // custom_values declares _id not null with no default or primary key, so the row's key
		  // is the id passed in, and a repeated id is not rejected.
		  ContentValues initialValues = createContentValues(id,id_formulario,name);
		  return database.insert(CustomValuesDatabaseHelper.DATABASE_TABLE, null, initialValues);
	  }	 

	  public boolean update(long rowId, int id_formulario, String name)
	  {		 
		  ContentValues updateValues = createContentValues(rowId,id_formulario,name);
		  return database.update(CustomValuesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  public void loadFromJson(JSONObject json) throws JSONException {
			JSONArray arr = json.getJSONArray("custom_values");
			deleteAll();
			for (int i=0; i < arr.length(); i++){			
				 JSONObject c = arr.getJSONObject(i);	
				 // Each entry needs id, form_id and name. Example: {"id":7,"form_id":2,"name":"X"}
				 // becomes a row with _id 7, formulario_id 2 and name X.
				 insert(c.getInt("id" ), c.getInt("form_id" ), c.getString("name" ));
			}
	  }

	  public boolean delete(long rowId)
	  {	 
		  return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  public boolean deleteAll()
	  {	 
		  return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	  }
	  

	  public ArrayList<CustomValue> fetchByIdForm(int id_formulario)
	  {
		  // formulario_id is only the filter and is not selected, so the returned objects carry no
		  // form id; a form with no rows yields an empty list.
		  Cursor cur = database.query(CustomValuesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME }, KEY_FORMULARIOID +  "= "+id_formulario, null, null, null, null);
		  ArrayList<CustomValue> objs = fillObjs(cur);
		  cur.close();
		  return objs;
	  }

	  /**
	   * Llena un arreglo de objetos basado en el resultado de un cursor.
	   * @param cur
	   * @return
	   */
	  public ArrayList<CustomValue> fillObjs(Cursor cur) {
		  ArrayList<CustomValue> objs = new ArrayList<CustomValue>();
		  if (cur.moveToFirst())
		  {		  	  
		      do
		      {
		    	  CustomValue obj = new CustomValue();
					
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
	  public CustomValue fillObj(Cursor cur) {
		  CustomValue obj = new CustomValue();
		  // Rows are read one after another into one object, leaving the last row's values; with
		  // no rows the object is returned with its fields unset.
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

	  private ContentValues createContentValues(long id, int id_formulario, String name)
	  {
		  ContentValues values = new ContentValues();
		  if(id > 0){
			  values.put(KEY_ROWID, id);
		  }

		  // Unlike _id, formulario_id and name are always written, so update also replaces both of
		  // them.
		  values.put(KEY_FORMULARIOID, id_formulario);
		  values.put(KEY_NAME, name);
		  return values;
	  }
}
