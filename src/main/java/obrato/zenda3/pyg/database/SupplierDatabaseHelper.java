/*
 * Holds the name, CREATE and DROP statements of the suppliers table, whose rows pair an
 * autoincrement _id with a non-null name; construction is DatabaseHelper's.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class SupplierDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "suppliers";
	public static final String DATABASE_CREATE = "CREATE TABLE suppliers (_id integer primary key autoincrement, name varchar(100) not null);";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS suppliers;";

	public SupplierDatabaseHelper(Context context) {
		super(context);
	}
}
