/*
 * Holds the SQL text that creates and drops the suppliers table; SupplierDbAdapter reads
 * DATABASE_TABLE from here for every statement it runs.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class SupplierDatabaseHelper extends DatabaseHelper {

	/** Metadata */
	public static final String DATABASE_TABLE = "suppliers"; // Database
															// table
	public static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (_id integer primary key autoincrement, name varchar(100) not null);";
	/**
	 * IF EXISTS keeps the drop from failing when the table is absent.
	 */
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

	public SupplierDatabaseHelper(Context context) {
		super( context );
	}
}
