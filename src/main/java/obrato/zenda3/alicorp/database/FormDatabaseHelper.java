/*
 * Holds the SQL that creates and drops the forms table; its _id is a plain not-null column rather
 * than a primary key, so SQLite neither assigns nor enforces unique ids, and ordering defaults to
 * 0.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class FormDatabaseHelper extends DatabaseHelper {
    public static final String DATABASE_TABLE = "forms";
    public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (_id integer not null, tipo int(11) not null , nombre varchar(200) not null, ordering int(11) default 0 );";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";
	
	public FormDatabaseHelper(Context context) {
		super(context);
	}

}
