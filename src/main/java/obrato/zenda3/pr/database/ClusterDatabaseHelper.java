/*
 * Holds the clusters table name and its create and drop SQL: an autoincrement _id and a required
 * name, with the column names written as literals.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class ClusterDatabaseHelper extends DatabaseHelper {

	public static final String DATABASE_TABLE = "clusters";

	ClusterDatabaseHelper(Context context) {
		super(context);
		
	}
	// Creating table
	public static final String DATABASE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE + " (" 
				+ "_id" + " integer primary key autoincrement, " 
				+ "name" + " varchar(100) not null" 
		+ ");";

	// Dropping table
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

}
