/*
 * Supplies the custom_values table name and its create and drop SQL; _id is a plain not-null
 * column without a primary key, so ids are kept as given and may repeat.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class CustomValuesDatabaseHelper extends DatabaseHelper {


    public static final String DATABASE_TABLE = "custom_values";
    public static final String DATABASE_CREATE =
            "CREATE TABLE "+DATABASE_TABLE+" (_id integer not null,formulario_id integer not null,name varchar(100) not null"
            + ");";

    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

    CustomValuesDatabaseHelper(Context ctx){
        super(ctx);
    }


}
