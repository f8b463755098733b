/*
 * Holds the table name and the CREATE and DROP statements for the alerts table. The constructor
 * only passes the context on to DatabaseHelper.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class AlertDatabaseHelper extends DatabaseHelper {
	
	public static final String DATABASE_TABLE = "alerts";
	
	/**
	 * subject and body must be non-null, and readed_at may be null.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
			"subject varchar(100) not null," +
			"body text not null," +
			"readed_at varchar(100) null" +
			");";
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
	
	AlertDatabaseHelper(Context context) {
		super(context);
	}
	
}
