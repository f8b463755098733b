/*
 * Holds the create and drop statements and the name of a tags table with an integer _id and three
 * non-null text columns, and builds on DatabaseHelper using the given context.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class TagDatabaseHelper extends DatabaseHelper{
	public static final String DATABASE_CREATE =
            "CREATE TABLE tags (_id integer not null, "+
            		"nombre varchar(100) not null, "+
            		"subcategory varchar(100) not null, "+
            		"category varchar(100) not null );";
	public static final String DATABASE_TABLE = "tags";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS tags;";
	
	public TagDatabaseHelper(Context context) {
		super(context);
	}	
}
