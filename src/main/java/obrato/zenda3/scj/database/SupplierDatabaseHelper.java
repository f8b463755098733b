/*
 * Defines the suppliers table schema, an autoincrement _id and a required name of up to 100
 * characters, as constants on a DatabaseHelper subclass.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class SupplierDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "suppliers";
	public static final String DATABASE_CREATE = "CREATE TABLE suppliers (_id integer primary key autoincrement, name varchar(100) not null);";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS suppliers;";
	
	public SupplierDatabaseHelper(Context _context) {
		super(_context);
	}
}
