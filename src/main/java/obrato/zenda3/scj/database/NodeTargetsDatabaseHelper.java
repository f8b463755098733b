/*
 * Holds the SQL that creates and drops the nodes_targets table, where each row is a named target
 * of one node with an optional integer value and optional expire_at text; the constructor only
 * forwards the context.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class NodeTargetsDatabaseHelper extends DatabaseHelper {
	
    public static final String DATABASE_TABLE = "nodes_targets";

    public static final String DATABASE_CREATE =
            "CREATE TABLE nodes_targets (" +
                    "_id integer primary key autoincrement, " +
                    "name varchar(250) not null," +
                    "node_id integer not null," +
                    "value integer null," +
                    "expire_at varchar(250) null" +
            ");";
    
    public static final String DATABASE_DROP =
    		"DROP TABLE IF EXISTS nodes_targets;";
    
    public NodeTargetsDatabaseHelper(Context ctx) {
        super(ctx);
    }

}
