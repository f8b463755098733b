package obrato.zenda3.pr.database;

import android.content.Context;

public class ExhibitorStatesDatabaseHelper extends DatabaseHelper{

    public ExhibitorStatesDatabaseHelper(Context context){
        super(context);
    }

    /**
     * States have an autoincrement _id and a name that may not be null.
     */
    public static final String DATABASE_TABLE = "exhibitor_states";

    /** Queries a ejecutar en la creacion */
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE + " (_id integer primary key autoincrement, name varchar(100) not null);";

    /** Queries a ejecutar en el drop */
    public static final String DATABASE_DROP =
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
}
