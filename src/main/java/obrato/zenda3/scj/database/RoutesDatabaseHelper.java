/*
 * Defines the routes table schema, an autoincrement _id and a required nombre, as constants on a
 * DatabaseHelper subclass that only forwards the context.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class RoutesDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "routes";
	public static final String DATABASE_CREATE = "CREATE TABLE routes (_id integer primary key autoincrement, nombre varchar(50) not null);";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS routes;";
	
	public RoutesDatabaseHelper(Context _context) {
		super(_context);
	}
}
