/*
 * Defines the suppliers_tags schema: its own autoincrement _id plus a required id, referencia_id
 * and name, held as constants on a DatabaseHelper subclass.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class SupplierTagDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "suppliers_tags";
	public static final String DATABASE_CREATE = "CREATE TABLE suppliers_tags (_id integer primary key autoincrement, id integer not null,referencia_id integer not null,name varchar(100) not null);";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS suppliers_tags;";
	
	public SupplierTagDatabaseHelper(Context _context) {
		super(_context);
	}
}
