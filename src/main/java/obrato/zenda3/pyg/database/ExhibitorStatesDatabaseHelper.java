/*
 * Holds the exhibitor_states table name and its create and drop SQL as constants; the constructor
 * only hands the context to DatabaseHelper.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class ExhibitorStatesDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "exhibitor_states";
	public static final String DATABASE_CREATE = "CREATE TABLE exhibitor_states (_id integer primary key autoincrement, name varchar(100) not null);";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS exhibitor_states;";

	public ExhibitorStatesDatabaseHelper(Context context) {
		super(context);
	}

}
