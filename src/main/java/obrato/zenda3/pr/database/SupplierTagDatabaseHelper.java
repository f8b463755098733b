/*
 * Holds the SQL text that creates and drops the suppliers_tags table.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

/**
 * Besides the autoincrement _id, each row stores its own integer id, a referencia_id and a name,
 * all three declared not null.
 */
public class SupplierTagDatabaseHelper extends DatabaseHelper {

	/** Metadata */
	public static final String DATABASE_TABLE = "suppliers_tags"; // Database
															// table
	public static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
														  "id integer not null," +
														  "referencia_id integer not null," +
														  "name varchar(100) not null);";
	/**
	 * IF EXISTS keeps the drop from failing when the table is absent.
	 */
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

	public SupplierTagDatabaseHelper(Context context) {
		super( context );
	}
}
