/*
 * Holds the SQL that creates and drops the nodes_forms table; the constructor only forwards the
 * context.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class NodeFormDatabaseHelper extends DatabaseHelper {
	
    public static final String DATABASE_TABLE = "nodes_forms";

    /**
     * The table has no primary key, so the same node–form pair can be stored twice, and completo
     * starts at 0.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE nodes_forms (" +
                    "id_node integer not null, id_form integer not null, completo int(11) default 0" +
            " );";
    
    public static final String DATABASE_DROP =
    		"DROP TABLE IF EXISTS nodes_forms;";
    
    public NodeFormDatabaseHelper(Context ctx) {
        super(ctx);
    }

}
