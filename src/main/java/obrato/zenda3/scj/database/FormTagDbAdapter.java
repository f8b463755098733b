/*
 * Fills forms_tags from the "forms_tags" JSON array: open() must run first to set the database
 * field, then loadFromJson clears the table and sends each element through insert and
 * createContentValues.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTagDbAdapter {
	public static final String KEY_IDFORM = "id_form";
	public static final String KEY_IDTAG = "id_tag";
	public static final String KEY_MAXVAL = "maxval";
	public static final String KEY_MINVAL = "minval";
	public static final String KEY_ORDERING = "ordering";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;
	
	public FormTagDbAdapter(Context context) 
	{
		this.context = context;
	}

	public FormTagDbAdapter open() throws SQLException 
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
	 * maxval and minval arrive as strings; the columns are declared double, so SQLite's REAL
	 * affinity stores numeric text such as "12.5" as a number. Returns the row ID or -1.
	 */
	public long insert(int id_form,int id_tag,String maxval,String minval,int ordering) 
	{
		ContentValues initialValues = createContentValues(id_form,id_tag,maxval,minval,ordering);

		return database.insert("forms_tags", null, initialValues);
	}
	
	public void loadFromJson(JSONObject json) throws JSONException, Exception{
		JSONArray arr=json.getJSONArray("forms_tags");
		// Checked before deleteAll, so an empty array throws and the existing links stay.
		if(arr.length()==0){
			throw new Exception("No hay datos disponibles");
		}
		this.deleteAll();
		for (int i=0; i<arr.length();i++){
			JSONObject c=arr.getJSONObject(i);
			this.insert(c.getInt("form_id"),c.getInt("tag_id"),
					c.getString("maxval"),c.getString("minval"),c.getInt("ordering"));
		}
	}

	/**
	 * Removes rows whose id_tag is not 0; a link with id_tag 0 survives.
	 */
	public boolean deleteAll() {
		return database.delete("forms_tags", KEY_IDTAG + "<> 0", null) > 0;
	}

	private ContentValues createContentValues(int id_form,int id_tag,String maxval,String minval,int ordering) 
	{
		ContentValues values = new ContentValues();
		values.put(KEY_IDTAG, id_tag);
		values.put(KEY_IDFORM,id_form);
		values.put(KEY_MAXVAL, maxval);
		values.put(KEY_MINVAL, minval);
		values.put(KEY_ORDERING, ordering);
		return values;
	}
}
