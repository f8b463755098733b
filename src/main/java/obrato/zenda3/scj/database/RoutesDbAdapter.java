/*
 * Reads and writes named routes in the "routes" table of the database opened through
 * DatabaseHelper. open() must run before other calls and close() after them. Inserts and updates
 * build their values through createContentValues, which sets _id only for a positive id, so SQLite
 * assigns one otherwise. Reads return Cursors that the caller must close, except getRouteId, which
 * returns one row id as text.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RoutesDbAdapter {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NOMBRE = "nombre";

	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public RoutesDbAdapter(Context _context){
		this.context = _context;
	}
	
	public RoutesDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public long insert(String nombre){
		ContentValues initialValues = createContentValues(0,nombre);
		return database.insert("routes", null,initialValues);
	}
	
	/**
	 * Passing a row_id ≤ 0 behaves like insert(nombre); a positive one stores the route under that
	 * exact id.
	 */
	public long insert(String nombre, long row_id){
		ContentValues initialValues = createContentValues(row_id,nombre);
		return database.insert("routes", null,initialValues);
	}

	/**
	 * The values also carry _id = rowId when it is positive, which matches the WHERE clause, so
	 * the id does not change.
	 */
	public boolean update(long rowId,String nombre) {
		ContentValues updateValues = createContentValues(rowId,nombre);
		return database.update("routes", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Returns only the prefix "INSERT INTO routes (_id,nombre) " with a trailing space; a VALUES
	 * or SELECT part must be appended before it is valid SQL, for example for queryValues.
	 */
	public static String insertStatement(){
		return "INSERT INTO "+"routes"+" ("+KEY_ROWID+"," + KEY_NOMBRE+") ";
	}
	
	public void queryValues(String query) {
		database.execSQL(query);
	}
	
	public boolean delete(long rowId) {
		return database.delete("routes", KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteAll() {
		return database.delete("routes", KEY_ROWID + "<> 0", null) > 0;
	}
	
	/**
	 * Rows come back sorted by nombre.
	 */
	public Cursor fetchAll() {
		return database.query("routes", new String[] { KEY_ROWID,KEY_NOMBRE	}, null,null, null, null, KEY_NOMBRE);
	}
	
	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, "routes", new String[] { KEY_ROWID,KEY_NOMBRE}, KEY_ROWID + "=" + rowId, null,null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * LIMIT "1" with no ORDER BY returns the _id of whichever row SQLite yields first, as text, or
	 * null when the table is empty.
	 */
	public String getRouteId() throws SQLException {
		String result=null;
		Cursor mCursor = database.query(true, "routes", new String[] {KEY_ROWID}, null, null,null, null, null, "1");
		if(mCursor.moveToFirst()){
			int val = mCursor.getColumnIndex(KEY_ROWID);
			result = String.valueOf(mCursor.getString(val));
		}
		return result;
	}
	
	private ContentValues createContentValues(long rowId, String nombre) {
		ContentValues values = new ContentValues();
		if(rowId>0){
			values.put(KEY_ROWID, rowId);
		}
		values.put(KEY_NOMBRE, nombre);
		return values;
	}
}
