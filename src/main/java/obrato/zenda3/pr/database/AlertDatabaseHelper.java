/*
 * Holds the table name and the create and drop SQL for the alerts table, built from
 * AlertDbAdapter's column keys; readed_at is the only nullable column.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class AlertDatabaseHelper extends DatabaseHelper {

	public static final String DATABASE_TABLE = "alerts";

	/**
	 * Package-private; only passes the context on to DatabaseHelper.
	 */
	AlertDatabaseHelper(Context context) {
		super(context);
		
	}
	// Creating table
	public static final String DATABASE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE + " (" 
				+ AlertDbAdapter.KEY_ROWID + " integer primary key autoincrement, " 
				+ AlertDbAdapter.KEY_SUBJECT + " varchar(100) not null," 
				+ AlertDbAdapter.KEY_BODY + " text not null," 
				+ AlertDbAdapter.KEY_READEDAT + " varchar(100) null" 
		+ ");";

	// Dropping table
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

}
