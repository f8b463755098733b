package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Adapter for the routes table. It opens through DatabaseHelper, and open() must be called before
 * any query.
 */
public class RoutesDbAdapter {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public static final String KEY_NOMBRE = "nombre";
	public static final String KEY_ROWID = "_id";

	public RoutesDbAdapter(Context context) {
		this.context = context;
	}
	
	public RoutesDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Create a new Route
	 */
	public long insert(String nombre) {
		// rowId 0 lets the database assign _id.
		ContentValues initialValues = createContentValues(0, nombre);
		return database.insert(RoutesDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	//Create a new Route with the given rowId
	public long insert(String nombre, long rowId) {
		// A rowId above 0 is kept as _id instead of being assigned.
		ContentValues initialValues = createContentValues(rowId,nombre);
		return database.insert(RoutesDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Update the Route
	 */
	public boolean update(long rowId, String nombre) {
		// _id is rewritten with its own value, so the row keeps its id.
		ContentValues updateValues = createContentValues( rowId, nombre );
		return database.update(RoutesDatabaseHelper.DATABASE_TABLE, updateValues,
				KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Insert statement of the routes table
	 */
	public static String insertStatement() {
		// Builds only the head of the statement, for example "INSERT INTO routes (_id,nombre) ". A
		// VALUES or SELECT part must be appended before it can run.
		String query = "INSERT INTO " + RoutesDatabaseHelper.DATABASE_TABLE + " (" + KEY_ROWID
				 + "," + KEY_NOMBRE + ") ";
		return query;
	}


	public void queryValues( String query ) {
		database.execSQL(query);
	}

	/**
	 * Delete the Route with the given rowId
	 */
	public boolean delete(long rowId) {
		return database.delete(RoutesDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}
	
	/**
	 * Delete all the Routes
	 */
	public boolean deleteAll() {
		// The non-null where clause makes delete report how many rows it removed.
		return database.delete(RoutesDatabaseHelper.DATABASE_TABLE, KEY_ROWID
				+ "<> 0", null) > 0;
	}

	/**
	 * Return a Cursor over the list of all Routes in the database
	 * 
	 * @return Cursor over all Routes
	 */
	public Cursor fetchAll() {
		// Sorted by nombre; the caller must close the cursor.
		return database.query(RoutesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NOMBRE }, null, null, null, null, KEY_NOMBRE);
	}

	/**
	 * Return a Cursor positioned at the Route that matches the given rowId
	 * 
	 * @param rowId id of Route to retrieve
	 * @return Cursor positioned to matching Route, if found
	 * @throws SQLException if Route could not be found/retrieved
	 */
	public Cursor fetch(long rowId) throws SQLException {
		String[] cols = { KEY_ROWID, KEY_NOMBRE };
		Cursor mCursor = database.query(true, RoutesDatabaseHelper.DATABASE_TABLE, cols,
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}


	/**
	 * Return the id of the first Route
	 * 
	 * @return Route ID, or null if there is none
	 * @throws SQLException if Route could not be found/retrieved
	 */
	public String getRouteId() throws SQLException {

		String[] cols = { KEY_ROWID };
		String val;
		Cursor mCursor = 
				database.query(true, RoutesDatabaseHelper.DATABASE_TABLE, cols, 
				null,
				null, null, null, null, "1");
		// LIMIT 1 with no ORDER BY, so the row returned is whichever comes first. An empty table
		// gives null.
		if (mCursor.moveToFirst()) {
			int idx =mCursor.getColumnIndex(KEY_ROWID);
			val = String.valueOf(mCursor.getString(idx));
		} else {
			val = null;
		}
		return val;
	}

	/**
	 * Create a values to insert / update structure.
	 * 
	 * @param rowId
	 *            id of the Route, only set if greater than 0
	 * @param nombre
	 *            name of the Route
	 */
	private ContentValues createContentValues(long rowId, String nombre) {
		ContentValues values = new ContentValues();
		if( rowId > 0 ) {
			values.put(KEY_ROWID, rowId);
		}
		values.put(KEY_NOMBRE, nombre);
		return values;
	}
}
