/*
 * Holds the name, CREATE and DROP statements of the routes table, whose rows pair an autoincrement
 * _id with a non-null nombre; construction is DatabaseHelper's.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class RoutesDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "routes";
	public static final String DATABASE_CREATE = "CREATE TABLE routes (_id integer primary key autoincrement, nombre varchar(50) not null);";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS routes;";

	public RoutesDatabaseHelper(Context context) {
		super(context);
	}
}
