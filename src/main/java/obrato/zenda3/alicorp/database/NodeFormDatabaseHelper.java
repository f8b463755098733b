/*
 * Holds the SQL text that creates and drops the nodes_forms table, which pairs a node id with a
 * form id and a completion flag; the column names come from NodeFormDbAdapter.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class NodeFormDatabaseHelper extends DatabaseHelper{
	
	//table
	public static final String DATABASE_TABLE = "nodes_forms";
	
	public static final String DATABASE_CREATE = "CREATE TABLE "+ DATABASE_TABLE + " (" + 
			NodeFormDbAdapter.KEY_IDNODE + " integer not null, " + 
			NodeFormDbAdapter.KEY_IDFORM + " integer not null, " + 
			NodeFormDbAdapter.KEY_COMPLETO + " int(11) default 0 );";
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE+";";
	
	public NodeFormDatabaseHelper(Context context){
		super(context);
	}

}
