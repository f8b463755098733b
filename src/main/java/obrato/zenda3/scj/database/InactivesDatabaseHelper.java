/*
 * Defines tags_inactives, a keyless list of node and tag id pairs, so the same pair can be stored
 * more than once.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class InactivesDatabaseHelper extends DatabaseHelper {
	
	public static final String DATABASE_TABLE = "tags_inactives";
	public static final String DATABASE_CREATE = "CREATE TABLE tags_inactives " +
			"(node_id integer not null,tag_id integer not null);";
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS tags_inactives;";
	
	public InactivesDatabaseHelper(Context context) {
		super(context);
	}
}
