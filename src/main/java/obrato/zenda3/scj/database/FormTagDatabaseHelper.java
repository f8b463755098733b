/*
 * Defines the SQL that creates and drops forms_tags, a keyless link of forms to tags whose maxval,
 * minval and ordering default to 0; the constructor only passes the context on.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class FormTagDatabaseHelper extends DatabaseHelper {


	public static final String DATABASE_TABLE = "forms_tags";
	public static final String DATABASE_CREATE = "CREATE TABLE forms_tags " +
			"(id_form integer not null, id_tag integer not null, maxval double default 0, minval double default 0, ordering int(11) default 0 );";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS forms_tags;";

	public FormTagDatabaseHelper(Context context) {
		super(context);
	}

}
