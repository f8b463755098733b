/*
 * Reads and writes the custom_values table, whose rows tie a name to a form through formulario_id.
 * open must run first to reach the shared database file through DatabaseHelper. loadFromJson
 * clears the table with deleteAll and refills it through insert, while fetchByIdForm filters by
 * form and maps the rows to CustomValue objects through fillObjs.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.CustomValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomValuesDbAdapter {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_NAME = "name";
	
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;


	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param context
	 *            the Context within which to work
	 */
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
	 * The id must be positive. createContentValues drops ids of 0 or less, and because _id is not
	 * null and has no autoincrement, the insert then fails and returns -1.
	 */
	public long insert(int id, int formulario_id, String nombre) {
		ContentValues initialValues = createContentValues(id, formulario_id, nombre);

		return database.insert(CustomValuesDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}


	public boolean update(long rowId, int formulario_id, String name) {
		ContentValues updateValues = createContentValues(rowId, formulario_id, name);

		return database.update(CustomValuesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Reads the array under the key "custom_values". Each item needs "id", "form_id" and "name",
	 * and a missing key throws after the table has already been cleared.
	 */
	public void loadFromJson(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray(CustomValuesDatabaseHelper.DATABASE_TABLE);
		
		deleteAll();
		
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			insert(c.getInt("id"), c.getInt("form_id"), c.getString("name"));
		}
	}

	public boolean delete(long rowId) {

		return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Matches every row whose _id is not 0, and returns true only if some row was deleted.
	 */
	public boolean deleteAll() {
		return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0",null) > 0;
	}
	
	/**
	 * Only _id and name are selected, so the returned objects carry no form id.
	 */
	public ArrayList<CustomValue> fetchByIdForm(int id_formulario) {
		Cursor cur = database.query(CustomValuesDatabaseHelper.DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NAME}, KEY_FORMULARIOID+ "= " + id_formulario, null, null, null, null);
		ArrayList<CustomValue> objs = fillObjs(cur);
		cur.close();

		return objs;
   }
	
	public ArrayList<CustomValue> fillObjs(Cursor cur) {
		ArrayList<CustomValue> objs = new ArrayList<CustomValue>();
		
		if (cur.moveToFirst()) {
			
			do {
				CustomValue obj = new CustomValue();
				
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				
				objs.add(obj);
			} while (cur.moveToNext());
		}
		
		return objs;
	}
	
	/**
	 * With several rows the last one overwrites the fields; with none the defaults stay.
	 */
	public CustomValue fillObj(Cursor cur) {
		CustomValue obj = new CustomValue();
		
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
			} while (cur.moveToNext());
		}
		
		return obj;
	}
	
	private ContentValues createContentValues(long rowId, int formulario_id, String name) {
		ContentValues values = new ContentValues();

		if (rowId > 0) {
			values.put(KEY_ROWID, rowId);
		}
		
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_NAME, name);

		return values;
	}
}
