/*
 * Defines the create and drop SQL for the nodes_forms table, which links an id_node to an id_form
 * with a completo flag that defaults to 0.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class NodeFormDatabaseHelper extends DatabaseHelper{
	public static final String DATABASE_TABLE = "nodes_forms";
	
	public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (id_node integer not null, id_form integer not null, completo int(11) default 0 );";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";
	
	public NodeFormDatabaseHelper(Context context){
		super(context);
	}
	
}
