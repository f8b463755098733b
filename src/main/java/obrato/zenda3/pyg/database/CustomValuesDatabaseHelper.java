package obrato.zenda3.pyg.database;

import android.content.Context;

/**
 * Holds the custom_values table name and SQL, which DatabaseHelper runs on create and upgrade.
 * Here _id is not a primary key, so duplicate ids are accepted.
 */
public class CustomValuesDatabaseHelper extends obrato.zenda3.pyg.database.DatabaseHelper {

	

	

	// Database creation sql statement
	public static final String DATABASE_TABLE = "custom_values";
	public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (" +
		"_id integer not null," +
		"formulario_id integer not null," +
		"name varchar(100) not null" +
		");";

	public static final String DATABASE_DROP="DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	CustomValuesDatabaseHelper(Context ctx) {
		super(ctx);
	}

}
