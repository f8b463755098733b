/*
 * Holds the table name and the create and drop SQL for per-node targets: an autoincrement _id, a
 * required name and node_id, a nullable integer value and a nullable expire_at text.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class NodeTargetsDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "nodes_targets";
	
	public static final String DATABASE_CREATE = "CREATE TABLE nodes_targets (" +
														"_id integer primary key autoincrement, " +
														"name varchar(250) not null," +
														"node_id integer not null," +
														"value integer null," +
														"expire_at varchar(250) null" +
											");";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS nodes_targets;";
	
	public NodeTargetsDatabaseHelper(Context context) {
		super(context);
	}
	
}
