/*
 * Defines the create and drop SQL for the nodes_targets table: an autoincrement _id, a required
 * name and node_id, and nullable value and expire_at columns.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class NodeTargetsDatabaseHelper  extends DatabaseHelper{
	public static final String DATABASE_TABLE = "nodes_targets";
	
	public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (_id integer primary key autoincrement, name varchar(250) not null,node_id integer not null,value integer null,expire_at varchar(250) null);";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";
	
	public NodeTargetsDatabaseHelper(Context context){
		super(context);
	}
		
}
