/*
 * Holds the name of the forms_tags table and the SQL to create and drop it, built from
 * FormTagDbAdapter's column keys. The constructor only passes the context to DatabaseHelper.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class FormTagDatabaseHelper extends DatabaseHelper{
	public static final String DATABASE_TABLE = "forms_tags";

	/**
	 * The table has no primary key, so the same form and tag pair can be stored more than once.
	 * maxval, minval and ordering default to 0.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
			+ " (" + FormTagDbAdapter.KEY_IDFORM
			+ " integer not null, " + FormTagDbAdapter.KEY_IDTAG
			+ " integer not null, " + FormTagDbAdapter.KEY_MAXVAL
			+ " double default 0, " + FormTagDbAdapter.KEY_MINVAL
			+ " double default 0, " + FormTagDbAdapter.KEY_ORDERING
			+ " int(11) default 0 );";

	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "
			+ DATABASE_TABLE + ";";
	
	public FormTagDatabaseHelper(Context context) {
		super(context);
	}

}
