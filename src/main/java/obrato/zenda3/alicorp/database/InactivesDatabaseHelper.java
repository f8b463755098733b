/*
 * Defines tags_inactives, node_id and tag_id pairs that FormDbAdapter counts to flag a tag
 * inactive at a node.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class InactivesDatabaseHelper extends DatabaseHelper{
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS tags_inactives;";
	public static final String DATABASE_TABLE = "tags_inactives";
	public InactivesDatabaseHelper(Context context) {
		super(context);
	}
	
	/**
	 * No key or uniqueness constraint, so a pair can repeat; readers treat any count above 0 as
	 * inactive.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE tags_inactives ("
			+ "node_id integer not null,"
			+ "tag_id integer not null"
			+ ");";

}
