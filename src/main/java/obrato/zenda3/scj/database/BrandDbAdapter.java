package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brand access over the shared database. Call open() before any other method and close()
 * afterwards.
 */
public class BrandDbAdapter 
{	
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
	private Context context;
		
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param context the Context within which to work
	 */
	public BrandDbAdapter(Context context) {
		this.context = context;
	}	
	
	/**
	 * Open the elements database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public BrandDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the database.
	 */
	public void close() {		
		dbHelper.close();
	}
	
	/**
	 * Create a new brand with the given name. If the brand is
	 * successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param name the name of the brand
	 * @return rowId or -1 if failed
	 */
	public long insert(String name) {
		// A rowId of 0 leaves _id out, so SQLite assigns it.
		ContentValues initialValues = createContentValues(0, name);

		return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Create a new brand with the given name. If the brand is
	 * successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure. ID is specified
	 * 
	 * @param name the name of the brand
	 * @param rowId the id of the brand
	 * @return rowId or -1 if failed
	 */
	public long insert(String name, long rowId) {
		// Only a positive rowId is written as the id; 0 or negative falls back to automatic
		// assignment.
		ContentValues initialValues = createContentValues(rowId, name);

		return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Update the brand with the given rowId to use the given name
	 * 
	 * @param rowId id of brand to update
	 * @param name value to set brand name to
	 * @return true if the brand was successfully updated, false otherwise
	 */
	public boolean update(long rowId, String name) {
		// The where clause uses rowId even when createContentValues leaves it out of the values.
		ContentValues updateValues = createContentValues(rowId, name);

		return database.update(BrandDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;	
	}
	
	/**
	 * Replaces every brand with the "brands" array. A missing name or id throws after the table
	 * was cleared and some rows were inserted.
	 */
	public void loadFromJson(JSONObject json) throws JSONException
	{
		JSONArray arr = json.getJSONArray("brands");
		
		deleteAll();
		
	    for(int i = 0; i < arr.length(); i++)
	    {
	        JSONObject c = arr.getJSONObject(i);
	        insert(c.getString("name"), c.getInt("id"));
	    }
	}
	
	/**
	 * Delete the brand with the given rowId
	 * 
	 * @param rowId id of brand to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean delete(long rowId) {

		return database.delete(BrandDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Delete all brands
	 * 
	 * @return true if any were deleted, false otherwise
	 */
	public boolean deleteAll() {
		return database.delete(BrandDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	}
	
	/**
	 * Return the list of all brands in the database
	 * 
	 * @return ArrayList of all brands
	 */
	public ArrayList<Brand> fetchAll() {
		 
		String[] columns = new String[] {
			KEY_ROWID, KEY_NAME
		};
		Cursor cur = database.query(BrandDatabaseHelper.DATABASE_TABLE, columns, null, null, null, null, null);
		
		ArrayList<Brand> objs = fillObjs(cur);
		cur.close();
		
		return objs;
	}
	
	/**
	 * Return a Cursor positioned at the brand that matches the given rowId
	 * 
	 * @param rowId id of brand to retrieve
	 * @return Cursor positioned to matching brand, if found
	 * @throws SQLException if brand could not be found/retrieved
	 */
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor =

                database.query(true, BrandDatabaseHelper.DATABASE_TABLE,      
                		new String[] { KEY_ROWID, KEY_NAME },     
                		KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);

                if (mCursor != null) {

                        mCursor.moveToFirst();

                }

                return mCursor;

	}
	
	/**
	 * Return a Brand object for the brand that matches the given rowId
	 * 
	 * @param rowId id of brand to retrieve
	 * @return Brand matching the rowId, if found
	 * @throws SQLException if brand could not be found/retrieved
	 */
	public Brand fetchObj(long rowId) 
	{		
		
		Cursor cur = fetch(rowId);
		
		// fillObj returns one Brand; with no match it has default fields, never null.
		Brand obj = fillObj(cur);
		cur.close();
		
		return obj;
		
	}
	
	/**
	 * Complete a ArrayList of objects
	 * 
	 * @param cur Cursor
	 * @return ArrayList<Brand> objs
	 */
	public ArrayList<Brand> fillObjs(Cursor cur)
	{
		ArrayList<Brand> objs = new ArrayList<Brand>();
		
		if (cur.moveToFirst()) 
		{	
			
			do 
			{
				Brand obj = new Brand();
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				objs.add(obj);
				
			} 
			while (cur.moveToNext());			
		}
		
		return objs;
		
	}
	
	/**
	 * Complete a object object
	 * 
	 * @param cur Cursor
	 * @return Brand obj
	 */
	public Brand fillObj(Cursor cur)
	{
		Brand obj = new Brand();
		
		// With several rows the last one wins.
		if (cur.moveToFirst()) 
		{	
			
			do 
			{
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
				
			} 
			while (cur.moveToNext());			
		}
		
		return obj;
		
	}
	
	/**
	 * Exact-name lookup with a bound parameter. Returns the first match's id as text, or "" when
	 * none match. A null name becomes "null" and matches only a brand with that literal name.
	 */
	public String getIdByName(String name)
	{
		Cursor mCursor =

                database.query(true, BrandDatabaseHelper.DATABASE_TABLE,      
                		new String[] { KEY_ROWID },     
                		KEY_NAME + "= ?", new String[] { String.valueOf(name) },
                        null, null, null, null);

                if (mCursor != null && mCursor.moveToFirst()) 
                {
                	name = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
                    mCursor.close();
                    return name;
                }
                else
                {
                	mCursor.close();
                	return "";
                }
	}
	
	private ContentValues createContentValues(long rowId, String name) {
		
		ContentValues values = new ContentValues();
		
		// Ids of 0 or below are omitted so SQLite assigns one.
		if (rowId > 0) values.put(KEY_ROWID, rowId);
		values.put(KEY_NAME, name);               

		return values;
	}
	
}
