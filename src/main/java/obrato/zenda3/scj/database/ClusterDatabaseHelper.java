/*
 * Holds the table name and the CREATE and DROP statements for the clusters table. The constructor
 * passes the context on to DatabaseHelper.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class ClusterDatabaseHelper extends DatabaseHelper {
	
	public static final String DATABASE_TABLE = "clusters";
	
	public static final String DATABASE_CREATE =
			"CREATE TABLE " + DATABASE_TABLE + " (_id integer primary key autoincrement, name varchar(100) not null);";
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
	
	ClusterDatabaseHelper(Context context) {
		super(context);
	}
	
}
