/*
 * Defines the forms table name with its CREATE and DROP statements, and passes the context
 * straight to DatabaseHelper.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class FormDatabaseHelper extends DatabaseHelper{

    public FormDatabaseHelper(Context context){
        super(context);
    }

    /**
     * In this table _id is only declared not null, with no primary key and no autoincrement, so
     * the schema does not prevent duplicate ids. ordering defaults to 0.
     */
    public static final String DATABASE_TABLE = "forms";

    /** Queries a ejecutar en la creacion */
    public static final String DATABASE_CREATE=
            "CREATE TABLE " + DATABASE_TABLE + " ("
            + "_id integer not null, "
            + "tipo int(11) not null , "
            + "nombre varchar(200) not null, "
            + "ordering int(11) default 0 "
            +");";

    /** Queries a ejecutar en el drop */
    public static final String DATABASE_DROP=
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
}
