/*
 * Defines the single SQLite file, TmtDatabase.db at version 2, that every adapter opens through
 * this helper or its subclasses. Android calls onCreate the first time the file is opened, which
 * creates every table. It calls onUpgrade when the stored version is lower than 2, which drops
 * each table and then runs onCreate again. The custom_values and exhibitor_nodes statements come
 * from the helper subclasses, so their schema sits beside their adapters while creation and
 * removal stay in one place here.
 */
package obrato.zenda3.scj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database Helper class : extends SQLiteOpenHelper, implements onCreate() and onUpgrade()
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
	/**
	 * Database Name
	 */
    private static final String DATABASE_NAME = "TmtDatabase.db";
    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 2;
   
    
    /**
     * Constructor
     * @param context
     */
    public DatabaseHelper(Context context) {
        // Every subclass passes through here with the same name and version, so all of them open
        // the same file and share its schema.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Create new database
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Tables declared with integer primary key autoincrement get their _id from SQLite when an
        // insert leaves it out. The others (custom_values, forms, forms_tags, tags_inactives,
        // nodes_forms and tags) take whatever ids callers give, with no uniqueness constraint.
        database.execSQL("CREATE TABLE alerts (_id integer primary key autoincrement, subject varchar(100) not null,body text not null,readed_at varchar(100) null);");
        database.execSQL("CREATE TABLE brands (_id integer primary key autoincrement, name varchar(100) not null);");
        database.execSQL("CREATE TABLE clusters (_id integer primary key autoincrement, name varchar(100) not null);");
        database.execSQL(CustomValuesDatabaseHelper.DATABASE_CREATE);
        database.execSQL(ExhibitorNodesDatabaseHelper.DATABASE_CREATE);
        database.execSQL("CREATE TABLE exhibitors (_id integer primary key autoincrement, name varchar(100) not null,channel_id integer not null,created_at varchar(250) not null);");
        database.execSQL("CREATE TABLE exhibitor_states (_id integer primary key autoincrement, name varchar(100) not null);");
        database.execSQL("CREATE TABLE forms (_id integer not null, tipo int(11) not null , nombre varchar(200) not null, ordering int(11) default 0 );");
        database.execSQL("CREATE TABLE forms_tags (id_form integer not null, id_tag integer not null, maxval double default 0, minval double default 0, ordering int(11) default 0 );");
        database.execSQL("CREATE TABLE images (_id integer primary key autoincrement, pdv_id integer not null, pdv varchar(100) null,categoria varchar(100) null,formulario_id integer not null, referencia_id integer not null, src varchar(255) not null,name varchar(255) null,uploaded integer default 0 );");
        database.execSQL("CREATE TABLE tags_inactives (node_id integer not null,tag_id integer not null);");
        database.execSQL("CREATE TABLE nodes_forms (id_node integer not null, id_form integer not null, completo int(11) default 0 );");
        database.execSQL("CREATE TABLE nodes_targets (_id integer primary key autoincrement, name varchar(250) not null,node_id integer not null,value integer null,expire_at varchar(250) null);");
        // latitud and longitud may be null, but direccion, localidad and the route, channel, chain
        // and cluster ids are required, so an insert missing any of them fails.
        database.execSQL("CREATE TABLE nodes (_id integer primary key autoincrement, nombre varchar(300) null, direccion varchar(150) not null, localidad varchar(150) not null, id_ruta int(11) not null, latitud float null, longitud float null, id_canal int(11) not null, id_cadena int(11) not null, cadena varchar(100) null, id_cluster int(11) not null, manager varchar(100) null, comercial_name varchar(100) null, phone varchar(100) null, mail varchar(100) null, modified int(11) default 0, supplier_id int(11) null, checked_in_at varchar(250) null,checked_out_at varchar(250) null,sellers int(11) default 0, merch_last_visit varchar(250) null, tl_last_visit varchar(250) null, opv_last_visit varchar(250) null );");
        // checkouts rows start with active set to 1 unless the insert gives another value.
        database.execSQL("CREATE TABLE checkouts (_id integer primary key autoincrement, usuario_id int(11) not null, pdv_id int(11) not null, route_id int(11) null, categoria varchar(100) null,formulario_id int(11) not null, referencia_id int(11) not null, valor double null, texto varchar(500) null,filepath varchar(500) null,active int(11) default 1,lat varchar(100) null,lng varchar(100) null,created_at varchar(250) null);");
        database.execSQL("CREATE TABLE routes (_id integer primary key autoincrement, nombre varchar(50) not null);");
        database.execSQL("CREATE TABLE suppliers (_id integer primary key autoincrement, name varchar(100) not null);");
		database.execSQL("CREATE TABLE suppliers_tags (_id integer primary key autoincrement, id integer not null,referencia_id integer not null,name varchar(100) not null);");
		database.execSQL("CREATE TABLE tags (_id integer not null, nombre varchar(100) not null, subcategory varchar(100) not null, category varchar(100) not null );");
    }
    
    /**
     * Database upgrade method
     */    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Logged as a warning because the steps below discard every stored row, not only the
        // tables whose schema changed.
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        
        // IF EXISTS lets each drop run even when a table was never created, so an older file that
        // lacks some tables still upgrades without error.
        database.execSQL("DROP TABLE IF EXISTS alerts;");
    	database.execSQL("DROP TABLE IF EXISTS brands;");
    	database.execSQL("DROP TABLE IF EXISTS clusters;");
    	database.execSQL(CustomValuesDatabaseHelper.DATABASE_DROP);
    	database.execSQL(ExhibitorNodesDatabaseHelper.DATABASE_DROP);
    	database.execSQL("DROP TABLE IF EXISTS exhibitors;");
        database.execSQL("DROP TABLE IF EXISTS exhibitor_states;");
        database.execSQL("DROP TABLE IF EXISTS forms;");
        database.execSQL("DROP TABLE IF EXISTS forms_tags;");
        database.execSQL("DROP TABLE IF EXISTS images;");
        database.execSQL("DROP TABLE IF EXISTS tags_inactives;");
        database.execSQL("DROP TABLE IF EXISTS nodes_forms;");
        database.execSQL("DROP TABLE IF EXISTS nodes_targets;");
		database.execSQL("DROP TABLE IF EXISTS nodes;");
		database.execSQL("DROP TABLE IF EXISTS checkouts;");
        database.execSQL("DROP TABLE IF EXISTS routes;");
		database.execSQL("DROP TABLE IF EXISTS suppliers;");
		database.execSQL("DROP TABLE IF EXISTS suppliers_tags;");
		database.execSQL("DROP TABLE IF EXISTS tags;");
    	
    	// Recreating right after the drops leaves the file with the current schema and empty
    	// tables.
    	onCreate(database);
    }
    
}
