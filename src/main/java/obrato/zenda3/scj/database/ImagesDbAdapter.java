/*
 * Tracks picture files in the images table and their upload state. open() must run first to set
 * database; new rows start with uploaded 0, setUploaded turns it to 1, and countUnUploaded and the
 * fetchAllNotUploaded queries find rows still at 0. countUnUploaded closes its own cursor, while
 * the methods that return a cursor leave it to the caller.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ImagesDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_SRC = "src";
	public static final String KEY_NAME = "name";
	public static final String KEY_CATEGORIA = "categoria";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_REFERENCIAID = "referencia_id";
	public static final String KEY_PDVID = "pdv_id";
	public static final String KEY_PDV = "pdv";
	public static final String KEY_UPLOADED = "uploaded";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;
	public ImagesDbAdapter(Context context) 
	{
		this.context = context;
	}

	public ImagesDbAdapter open() throws SQLException 
	{
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		dbHelper.close();
	}

	/**
	 * Passes rowId 0, so _id comes from the autoincrement column, and sets no uploaded value, so
	 * the default 0 applies.
	 */
	public long insert(String src,String name,String categoria,int formulario_id,int referencia_id,int pdv_id) 
	{
		ContentValues initialValues = createContentValues(0,src,name, categoria, formulario_id,referencia_id,pdv_id);
		return database.insert("images", null, initialValues);
	}

	/**
	 * Writes a row with a chosen _id and upload flag; a rowId of 0 or less still lets the database
	 * assign one. The ids are strings stored in integer columns, where SQLite turns numeric text
	 * into integers.
	 */
	public long insert(String src,String name,String categoria,String formulario_id,String referencia_id,String pdv_id,int uploaded,long rowId) 
	{
		ContentValues initialValues = createContentValues(rowId,src,name, categoria,formulario_id,referencia_id,pdv_id,uploaded);

		return database.insert("images", null, initialValues);
	}

	public boolean setUploaded(long rowId){
		ContentValues uploadedValue=new ContentValues();

		uploadedValue.put(KEY_UPLOADED, 1);
		return 0<database.update("images", uploadedValue, KEY_ROWID+"="+rowId, null);
	}

	/**
	 * Marks every row sharing this src, and returns true if any matched.
	 */
	public boolean setUploaded(String src){
		ContentValues uploadedValue=new ContentValues();

		uploadedValue.put(KEY_UPLOADED, 1);
		return 0<database.update("images", uploadedValue, KEY_SRC+"= ?", new String[] {String.valueOf(src)});
	}

	/**
	 * Counts rows waiting for upload: src present, not empty, and uploaded 0; the finally block
	 * closes the cursor even if getCount throws.
	 */
	public int countUnUploaded(){
		Cursor cursor = this.database.query("images",new String[] {KEY_ROWID,KEY_SRC}, 
				KEY_SRC + " is not null AND "+KEY_UPLOADED+" = 0 AND "+KEY_SRC+" <> ''",null,
				null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * execSQL returns no rows, so this serves statements such as UPDATE or DELETE rather than
	 * SELECT.
	 */
	public void queryValues(String query){
		database.execSQL(query);
	}

	public boolean delete(long rowId) 
	{
		return database.delete("images", KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAll() 
	{
		return database.delete("images", KEY_ROWID + "<> 0", null) > 0;
	}

	public boolean deleteByPdvId(String pdv_id){
		return database.delete("images", KEY_PDVID+"= ?", new String[] {pdv_id}) > 0;
	}
	
	public boolean deleteByPdvIdAndFormId(String pdv_id,String formulario_id) {
		return database.delete("images", KEY_PDVID + "= ?"
				+" AND "+KEY_FORMULARIOID+" = ?", 
				new String[] {pdv_id, formulario_id}) > 0;
	}

	/**
	 * The two ints are written into the SQL text while category is bound; a null category becomes
	 * the text "null" and matches only that value.
	 */
	public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id,int formulario_id,String category) {
		return database.delete("images", KEY_PDVID + "=" + pdv_id
				+" AND "+KEY_FORMULARIOID+" = "+formulario_id
				+" AND "+KEY_CATEGORIA+" = ?", 
				new String[] {String.valueOf(category)}) > 0;
	}

	/**
	 * Every row with a src, uploaded or not, with the columns a listing needs.
	 */
	public Cursor fetchAll() 
	{
		return database.query("images", new String[] {KEY_ROWID, KEY_NAME,KEY_CATEGORIA, 
				KEY_PDV,KEY_SRC,KEY_UPLOADED},
				KEY_SRC + " is not null ", null,
				null, null, null);
	}

	/**
	 * Unlike countUnUploaded, an empty src is not excluded, so this row count can exceed that
	 * method's result.
	 */
	public Cursor fetchAllNotUploaded() 
	{
		return database.query("images", new String[] {KEY_ROWID,KEY_SRC}, 
				KEY_SRC + " is not null " +" and "+KEY_UPLOADED+" = 0",null,
				null, null, null);
	}

	public Cursor fetchAllNotUploadedByNodeId(String node_id) 
	{
		return database.query("images", new String[] {KEY_ROWID,KEY_SRC}, 
				KEY_SRC + " is not null " +" and "+KEY_UPLOADED+" = 0 AND "+
				KEY_PDVID+" = ?",new String[] {node_id},
				null, null, null);
	}

	/**
	 * Both fetch overloads return _id and src for one row, moved to the first row; an unknown id
	 * gives an empty cursor.
	 */
	public Cursor fetch(long rowId) throws SQLException 
	{
		Cursor mCursor =

			database.query(true, "images", new String[] {KEY_ROWID, KEY_SRC}, 
					KEY_ROWID + "=" + rowId, null,
					null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetch(String rowId) throws SQLException 
	{
		Cursor mCursor =

			database.query(true, "images", new String[] {KEY_ROWID, KEY_SRC}, 
					KEY_ROWID + "= ?", new String[] {rowId},
					null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	private ContentValues createContentValues(long rowId,String src,String name,String categoria,int formulario_id,int referencia_id,int pdv_id) 
	{
		ContentValues values = new ContentValues();
		if(rowId>0) values.put(KEY_ROWID,rowId);
		values.put(KEY_SRC, src);
		values.put(KEY_NAME,name);
		values.put(KEY_PDVID,pdv_id);
		values.put(KEY_CATEGORIA, categoria);
		values.put(KEY_FORMULARIOID,formulario_id);
		values.put(KEY_REFERENCIAID,referencia_id);
		return values;
	}

	private ContentValues createContentValues(long rowId,String src,String name,String categoria,String formulario_id,String referencia_id,String pdv_id,int uploaded) 
	{
		ContentValues values = new ContentValues();
		if(rowId>0) values.put(KEY_ROWID,rowId);
		values.put(KEY_SRC, src);
		values.put(KEY_NAME,name);
		values.put(KEY_PDVID,pdv_id);
		values.put(KEY_CATEGORIA, categoria);
		values.put(KEY_FORMULARIOID,formulario_id);
		values.put(KEY_REFERENCIAID,referencia_id);
		values.put(KEY_UPLOADED, uploaded);
		return values;
	}
}
