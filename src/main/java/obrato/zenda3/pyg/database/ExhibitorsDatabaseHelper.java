/*
 * Holds the exhibitors table name and its create and drop SQL, with name, channel_id and
 * created_at all required; the constructor only delegates to DatabaseHelper.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class ExhibitorsDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "exhibitors";
	public static final String DATABASE_CREATE = "CREATE TABLE exhibitors (_id integer primary key autoincrement, name varchar(100) not null,channel_id integer not null,created_at varchar(250) not null);";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS exhibitors;";

	public ExhibitorsDatabaseHelper(Context context) {
		super(context);
	}

}
