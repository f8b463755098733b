/*
 * Holds the forms table name and its create and drop SQL. _id is required but is not a primary
 * key, so inserts must supply it, and ordering defaults to 0.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class FormDatabaseHelper extends DatabaseHelper{

	public static final String DATABASE_TABLE = "forms";
	public static final String DATABASE_CREATE = "CREATE TABLE forms (_id integer not null, tipo int(11) not null , nombre varchar(200) not null, ordering int(11) default 0 );";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS forms;";
	
	public FormDatabaseHelper(Context context) {
		super(context);
	}

}
