/*
 * Defines the tags_inactives table, which stores pairs of node and tag ids with no primary key,
 * along with its create and drop SQL. The constructor only hands the context to DatabaseHelper.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class InactivesDatabaseHelper extends DatabaseHelper{
	public static final String DATABASE_TABLE = "tags_inactives";

	public static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " ("
			+ InactivesDbAdapter.KEY_NODEID + " integer not null,"
			+ InactivesDbAdapter.KEY_TAGID + " integer not null);";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE
			+ ";";
	
	public InactivesDatabaseHelper(Context context) {
		super(context);
	}

}
