/*
 * Holds the CREATE and DROP statements for the forms table as constants; _id is neither a primary
 * key nor autoincrement, so every insert must supply it, and ordering defaults to 0 when it is
 * left out.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class FormDatabaseHelper extends DatabaseHelper {

	public static final String DATABASE_TABLE = "forms";
	
    public static final String DATABASE_CREATE =
        "CREATE TABLE " + DATABASE_TABLE + " (" +
        "_id integer not null, " +
        "tipo int(11) not null , "+
        "nombre varchar(200) not null, "+
        "ordering int(11) default 0 " +
        ");";

    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

    public FormDatabaseHelper(Context context)
    {
        super(context);
    }
}
