/*
 * Holds the table name and the create and drop SQL for the link table that pairs a node id with a
 * form id, each link with a completo integer that defaults to 0.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class NodeFormDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "nodes_forms";
	
	public static final String DATABASE_CREATE = "CREATE TABLE nodes_forms (" +
														"id_node integer not null, " +
														"id_form integer not null, " +
														"completo int(11) default 0 " +
											");";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS nodes_forms;";
	
	public NodeFormDatabaseHelper(Context context) {
		super(context);
	}
	
}
