package obrato.zenda3.pyg.database;

import android.content.Context;

/**
 * Holds the exhibitor_nodes table name and SQL. Unlike custom_values, _id autoincrements here,
 * while updated_by must always be supplied and value defaults to 0.
 */
public class ExhibitorNodesDatabaseHelper extends obrato.zenda3.pyg.database.DatabaseHelper {

	

	

	// Database creation sql statement
	public static final String DATABASE_TABLE = "exhibitor_nodes";
	public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (" +
		"_id integer primary key autoincrement, " +
		"name varchar(250) not null," +
		"node_id integer not null," +
		"exhibitor_id integer not null," +
		"state_id integer not null," +
		"value integer default 0," +
		"updated_by integer not null," +
		"updated_at varchar(250) null," +
		"created_at varchar(250) null" +
		");";

	public static final String DATABASE_DROP="DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public ExhibitorNodesDatabaseHelper(Context ctx) {
		super(ctx);
	}

}
