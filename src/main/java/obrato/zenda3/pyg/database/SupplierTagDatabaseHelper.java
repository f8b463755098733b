/*
 * Holds the name, CREATE and DROP statements of the suppliers_tags table, whose rows carry an
 * autoincrement _id plus non-null id, referencia_id and name columns; construction is
 * DatabaseHelper's.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class SupplierTagDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "suppliers_tags";
	public static final String DATABASE_CREATE = "CREATE TABLE suppliers_tags (_id integer primary key autoincrement, id integer not null,referencia_id integer not null,name varchar(100) not null);";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS suppliers_tags;";

	public SupplierTagDatabaseHelper(Context context) {
		super(context);
	}
}
