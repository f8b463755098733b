package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Alert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert access over the shared database. Call open() before any other method and close()
 * afterwards.
 */
public class AlertDbAdapter 
{	
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_BODY = "body";
	public static final String KEY_READEDAT = "readed_at";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
	private Context context;
		
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param context the Context within which to work
	 */
	public AlertDbAdapter(Context context) {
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
	public AlertDbAdapter open() throws SQLException {
		// Opens the base DatabaseHelper; only the table name comes from AlertDatabaseHelper.
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the elements database.
	 */
	public void close() {		
		dbHelper.close();
	}
	
	/**
	 * Insert the given alert. This function returns the rowId corresponding
	 * to the newly created row, or -1 if an error occurred.
	 * 
	 * @param obj the alert to insert
	 * @return rowId or -1 if failed
	 */
	public long insert(Alert obj) 
	{
		// The caller's id is always written, so a duplicate id makes insert return -1. readed_at
		// is not written and stays null.
		ContentValues val = new ContentValues();

		// KEY_ROWID is autoincrement
		val.put(KEY_ROWID, obj.id);
		val.put(KEY_SUBJECT, obj.subject);
		val.put(KEY_BODY, obj.body);

		return database.insert(AlertDatabaseHelper.DATABASE_TABLE, null, val);		

	}	
	
	/**
	 * Update the element given
	 * 
	 * @param obj the alert to update, matched by its id
	 * @return true if the alert was successfully updated, false otherwise
	 */
	public boolean update(Alert obj) 
	{
		
		ContentValues val = new ContentValues();
		
		val.put(KEY_ROWID, obj.id);
		val.put(KEY_SUBJECT, obj.subject);
		val.put(KEY_BODY, obj.body);
		val.put(KEY_READEDAT, obj.readed_at);

		// The row is matched by id; the id column is rewritten with the same value.
		return database.update(AlertDatabaseHelper.DATABASE_TABLE, val, KEY_ROWID + "=" + obj.id, null) > 0;		
		
	}
	
	/**
	 * Replaces every alert with the "alerts" array. Items need id, subject and body; a missing one
	 * throws after earlier rows were deleted and some new ones inserted. Returns the array length,
	 * not the number of successful inserts.
	 */
	public int loadFromJson(JSONObject json) throws JSONException
	{		
		JSONArray arr = json.getJSONArray("alerts");
		
		// Clears the table before any item is parsed.
		deleteAll();
		
	    for(int i = 0; i < arr.length(); i++)
	    {
	        JSONObject c = arr.getJSONObject(i);
	        Alert obj = new Alert();
	        obj.id = c.getInt("id");
	        obj.subject = c.getString("subject");
	        obj.body = c.getString("body");
	        insert(obj);
	    }
		
		return arr.length();
	}
	
	/**
	 * Delete the alert with the given rowId
	 * 
	 * @param rowId id of alert to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean delete(long rowId) {

		return database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Delete all alerts
	 * 
	 * @return true if any were deleted, false otherwise
	 */
	public boolean deleteAll() {
		// Matches every row with a nonzero id.
		return database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	}
	
	/**
	 * Return the list of all alerts
	 * 
	 * @return ArrayList of all alerts
	 */
	public ArrayList<Alert> fetchAll() {
		// All columns are selected because fillObjs reads all four by name.
		String[] columns = new String[] {
				"*"
			};
		Cursor cur = database.query(AlertDatabaseHelper.DATABASE_TABLE, columns, null, null, null, null, null);	
		ArrayList<Alert> objs = fillObjs(cur);
		return objs;
	}
	
	/**
	 * Return a Cursor positioned at the defined element
	 * 
	 * @param rowId id of alert to retrieve
	 * @return Cursor positioned to matching alert, if found
	 * @throws SQLException if element could not be found/retrieved
	 */
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor =

                database.query(true, AlertDatabaseHelper.DATABASE_TABLE,      
                		new String[] { "*" },     
                		KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);

                if (mCursor != null) {

                        // With no match the cursor is empty and moveToFirst just returns false.
                        mCursor.moveToFirst();

                }

                return mCursor;

	}
	
	/**
	 * Return a Alert object positioned at the defined element
	 * 
	 * @param rowId id of alert to retrieve
	 * @return Obj positioned to matching alert, if found
	 * @throws SQLException if element could not be found/retrieved
	 */
	public Alert fetchObj(long rowId) 
	{		
		// With no match this returns a new Alert with default fields, never null.
		
		Cursor cur = fetch(rowId);
		
		Alert obj = fillObj(cur);
		
		return obj;
		
	}
	
	/**
	 * Complete a ArrayList of objects
	 * 
	 * @param cur Cursor
	 * @return ArrayList<Alert> objs
	 */
	public ArrayList<Alert> fillObjs(Cursor cur)
	{
		ArrayList<Alert> objs = new ArrayList<Alert>();
		
		// An empty cursor yields an empty list.
		if (cur.moveToFirst()) 
		{	
			
			do 
			{
				Alert obj = new Alert();
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.subject = cur.getString(cur.getColumnIndex(KEY_SUBJECT));
				obj.body = cur.getString(cur.getColumnIndex(KEY_BODY));
				obj.readed_at = cur.getString(cur.getColumnIndex(KEY_READEDAT));				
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
	 * @return Alert obj
	 */
	public Alert fillObj(Cursor cur)
	{
		Alert obj = new Alert();
		
		// Walks every row, so with several rows the last one wins.
		if (cur.moveToFirst()) 
		{	
			
			do 
			{
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.subject = cur.getString(cur.getColumnIndex(KEY_SUBJECT));
				obj.body = cur.getString(cur.getColumnIndex(KEY_BODY));
				obj.readed_at = cur.getString(cur.getColumnIndex(KEY_READEDAT));				
				
			} 
			while (cur.moveToNext());			
		}
		
		return obj;
		
	}
	
}
