/*
 * Wraps the custom_values table, whose schema is defined in CustomValuesDatabaseHelper; each row
 * ties a name to a form through formulario_id. open() must run before any other call, since it
 * builds the DatabaseHelper and keeps the writable database used throughout. loadFromJson replaces
 * the table from the "custom_values" array. fetchByIdForm reads one form's values back as
 * CustomValue objects via fillObjs, and createContentValues shapes every write.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.CustomValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomValuesDbAdapter {

	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FORMULARIOID = "formulario_id";
	
	public static final String KEY_NAME = "name";
	
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public CustomValuesDbAdapter(Context context) {
		this.context = context;
	}

	public CustomValuesDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * insert a custom_values
	 */
	public long insert(int id, int id_formulario, String name) {
		// _id is declared not null with no autoincrement, so id must be above 0. Otherwise
		// createContentValues omits it, the insert fails and -1 is returned. Repeated ids are not
		// rejected, since _id is no key.
		ContentValues initialValues = createContentValues(id, id_formulario,
				name);

		return database.insert(CustomValuesDatabaseHelper.DATABASE_TABLE, null,
				initialValues);
	}

	/**
	 * update a custom_values
	 */
	public boolean update(long id, int id_formulario, String name) {
		ContentValues updateValues = createContentValues(id, id_formulario,
				name);

		return database.update(CustomValuesDatabaseHelper.DATABASE_TABLE,
				updateValues, KEY_ROWID + "=" + id, null) > 0;
	}
	
	public void loadFromJson(JSONObject json) throws JSONException{
		// A missing key throws before deleteAll, leaving the table as it was.
		JSONArray arr= json.getJSONArray("custom_values");
		deleteAll();
		for(int i=0;i<arr.length();i++){
			JSONObject c= arr.getJSONObject(i);
			// The JSON calls the form field "form_id"; it is stored as formulario_id. A bad item
			// stops the loop with earlier items already inserted.
			insert(c.getInt("id"), c.getInt("form_id"), c.getString("name"));
		}
	}
	
	
	public boolean delete(long id) {

		return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "=" + id, null) > 0;
	}

	public boolean deleteAll() {

		return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "<> 0", null) > 0;
	}

	/**
	 * Return the custom values of the given form
	 */
	public ArrayList<CustomValue> fetchByIdForm(int id_formulario) {

		// Only _id and name are read, so the returned objects carry no form id.
		Cursor cur = database.query(CustomValuesDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_NAME}, KEY_FORMULARIOID
						+ "= " + id_formulario, null, null, null, null);
		ArrayList<CustomValue> objs;
		try {
			objs=this.fillObjs(cur);
		} finally {
			// The finally block closes the cursor even when mapping throws.
			cur.close();
		}

		return objs;

	}

	public ArrayList<CustomValue> fillObjs(Cursor cur){
		 ArrayList<CustomValue> objs=new ArrayList<CustomValue>();
         if (cur.moveToFirst()){
                 do{
                         CustomValue obj=new CustomValue();
                         obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
                         obj.name=cur.getString(cur.getColumnIndex(KEY_NAME));
                         objs.add(obj);
                 } while (cur.moveToNext());
         }

         return objs;
	}
	
	
	public CustomValue fillObj(Cursor cur){
		CustomValue obj=new CustomValue();
         // Keeps the last row's values. An empty cursor returns a CustomValue with its constructor
         // defaults.
         if (cur.moveToFirst()){
                 do{   
                         obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
                         obj.name=cur.getString(cur.getColumnIndex(KEY_NAME));
                         
                 } while (cur.moveToNext());
         }
         return obj;
	 }
     
	
	
	private ContentValues createContentValues(long id, int formulario_id,
			String name) {
		ContentValues values = new ContentValues();
		if (id>0)
			values.put(KEY_ROWID, id);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_NAME, name);

		return values;
	}
}
