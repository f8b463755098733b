/*
 * Empties local data through the table adapters, opening, using and closing each one in turn.
 * clean() calls deleteAll on six adapters and calls no cluster or custom value adapter.
 * cleanByPdvId removes data for a single pdv_id through three adapters.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class DbCleaner {
	public static void clean(Context context){
		FormDbAdapter dbForm= new FormDbAdapter(context).open();
		dbForm.deleteAll();
		dbForm.close();
		
		PDVDbAdapter dbPDV= new PDVDbAdapter(context).open();
		dbPDV.deleteAll();
		dbPDV.close();
		
		NodeTargetsDbAdapter dbPDVTarget= new NodeTargetsDbAdapter(context).open();
		dbPDVTarget.deleteAll();
		dbPDVTarget.close();
		
		RelevosDbAdapter dbRelevos=new RelevosDbAdapter(context).open();
		dbRelevos.deleteAll();
		dbRelevos.close();
		
		RoutesDbAdapter dbRoutes=new RoutesDbAdapter(context).open();
		dbRoutes.deleteAll();
		dbRoutes.close();
		
		ImagesDbAdapter dbImg=new ImagesDbAdapter(context).open();
		dbImg.deleteAll();
		dbImg.close();
	}
	
	public static void cleanByPdvId(Context context, String pdv_id){
		PDVDbAdapter dbPDV= new PDVDbAdapter(context).open();
		// Integer.valueOf throws NumberFormatException on a non-numeric pdv_id before anything is
		// deleted. The other two adapters take the string unchanged.
		dbPDV.delete(Integer.valueOf(pdv_id).intValue());
		dbPDV.close();
		
		NodeTargetsDbAdapter dbPDVTarget= new NodeTargetsDbAdapter(context).open();
		dbPDVTarget.deleteByPdvId(pdv_id);
		dbPDVTarget.close();
		
		RelevosDbAdapter dbRelevos=new RelevosDbAdapter(context).open();
		dbRelevos.deleteByPdvId(pdv_id);
		dbRelevos.close();
	}
}
