/*
 * Holds the brands table name with its create and drop SQL, built from BrandDbAdapter's column
 * keys: an autoincrement _id and a required name.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class BrandDatabaseHelper extends DatabaseHelper{
	public static final String DATABASE_TABLE = "brands";
	// Creating table
	public static final String DATABASE_CREATE = "CREATE TABLE "
		    + DATABASE_TABLE + " (" 
		    	+ BrandDbAdapter.KEY_ROWID + " integer primary key autoincrement, " 
		    	+ BrandDbAdapter.KEY_NAME + " varchar(100) not null"
		    + ");";
	// Dropping table
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";"; 

	BrandDatabaseHelper(Context context) {
		super(context);
	}
		
}
