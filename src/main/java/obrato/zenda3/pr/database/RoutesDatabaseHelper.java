/*
 * Holds the SQL text that creates and drops the routes table; RoutesDbAdapter takes DATABASE_TABLE
 * from here as its table name.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class RoutesDatabaseHelper extends DatabaseHelper {

	/** Metadata */
	public static final String DATABASE_TABLE = "routes"; // Database
															// table
	public static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + 
			" (_id integer primary key autoincrement, nombre varchar(50) not null);";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

	/**
	 * Only forwards the context to DatabaseHelper.
	 */
	public RoutesDatabaseHelper(Context context) {
		super( context );
	}
}
