/*
 * Holds the custom_values table name and its CREATE and DROP statements, which DatabaseHelper runs
 * in onCreate and onUpgrade and CustomValuesDbAdapter uses as its table name.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class CustomValuesDatabaseHelper extends DatabaseHelper {

	// Database creation sql statement
	public static final String DATABASE_TABLE = "custom_values";
	
	public static final String DATABASE_CREATE = "CREATE TABLE "
		+DATABASE_TABLE
	    + " (_id integer not null,"
	    + "formulario_id integer not null,"
	    + "name varchar(100) not null"
	    +");";
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";
	
	
	/**
	 * Constructor
	 *
	 * @param context
	 */
	CustomValuesDatabaseHelper(Context context) {
	      super(context);
	}

}
