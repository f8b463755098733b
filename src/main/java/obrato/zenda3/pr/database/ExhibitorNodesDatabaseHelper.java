/*
 * Holds the exhibitor_nodes table name and its CREATE and DROP statements for DatabaseHelper's
 * onCreate and onUpgrade; its constructor opens the same file and version as DatabaseHelper.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class ExhibitorNodesDatabaseHelper extends DatabaseHelper {

	// Database creation sql statement
	public static final String DATABASE_TABLE = "exhibitor_nodes";	
	
	/**
	 * value defaults to 0 and _id comes from autoincrement; the other not-null columns have no
	 * defaults, so every insert must supply them.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE "
		+DATABASE_TABLE+" (_id integer primary key autoincrement, "
	    + "name varchar(250) not null,"	    
	    + "node_id integer not null,"
	    + "exhibitor_id integer not null,"
	    + "brand_id integer not null,"
	    + "state_id integer not null,"
	    + "value integer default 0,"
	    + "updated_by integer not null,"
	    + "updated_at varchar(250) null,"
	    + "created_at varchar(250) null"
	    +");";
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " +DATABASE_TABLE+";";

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public ExhibitorNodesDatabaseHelper(Context context) {
	      super(context);
	}

}
