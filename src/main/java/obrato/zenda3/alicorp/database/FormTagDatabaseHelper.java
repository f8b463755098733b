/*
 * Holds the DDL for forms_tags, which links form ids to tag ids with max, min and ordering values;
 * all database handling comes from DatabaseHelper.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class FormTagDatabaseHelper extends DatabaseHelper{
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS forms_tags;";
	public static final String DATABASE_TABLE = "forms_tags";
	public FormTagDatabaseHelper(Context context) {
		super(context);
	}
	
	/**
	 * No primary key or unique constraint, so the same form and tag pair can be stored twice.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE forms_tags ("
			+ "id_form integer not null, "
			+ "id_tag integer not null, "
			+ "maxval double default 0, "
			+ "minval double default 0, "
			+ "ordering int(11) default 0 "
			+ ");";

}
