/*
 * Holds the SQL text that creates and drops the nodes_targets table: an autoincrement _id, a
 * required name and node id, and an optional value and expire_at, with expire_at kept as text. The
 * column names come from NodeTargetsDbAdapter.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class NodeTargetsDatabaseHelper extends DatabaseHelper {
	
	//table
	public static final String DATABASE_TABLE = "nodes_targets";
	
	public static final String DATABASE_CREATE = "CREATE TABLE "+ DATABASE_TABLE + " (" +
			NodeTargetsDbAdapter.KEY_ROWID + " integer primary key autoincrement, " +
			NodeTargetsDbAdapter.KEY_NAME + " varchar(250) not null,"+
			NodeTargetsDbAdapter.KEY_NODEID + " integer not null,"+
			NodeTargetsDbAdapter.KEY_VALUE + " integer null,"+
			NodeTargetsDbAdapter.KEY_EXPIREAT + " varchar(250) null);";
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE+";";
	
	public NodeTargetsDatabaseHelper(Context context){
		super(context);
	}
	
}
