package obrato.zenda3.scj.database;

import android.content.Context;

/**
 * Empties tables through their adapters, opening and closing each one in turn.
 */
public class DbCleaner {
	/**
	 * Only the six adapters below are cleared; every other table keeps its rows.
	 */
	public static void clean(Context context) {
		//elimino los formularios
		FormDbAdapter dbForm = new FormDbAdapter(context).open();
		dbForm.deleteAll();
		dbForm.close();
		//elimino los pdvs
		PDVDbAdapter dbPDV = new PDVDbAdapter(context).open();
		dbPDV.deleteAll();
		dbPDV.close();
		//elimino los targets del pdv
        NodeTargetsDbAdapter dbPDVTarget = new NodeTargetsDbAdapter(context).open();
		dbPDVTarget.deleteAll();
		dbPDVTarget.close();
		//elimino los relevos
        RelevosDbAdapter dbRelevos = new RelevosDbAdapter(context).open();
        dbRelevos.deleteAll();
        dbRelevos.close();
		//elimino las rutas
        RoutesDbAdapter dbRoutes = new RoutesDbAdapter(context).open();
        dbRoutes.deleteAll();
        dbRoutes.close();
        //elimino las imagenes
        ImagesDbAdapter dbImg = new ImagesDbAdapter(context).open();
        dbImg.deleteAll();
        dbImg.close();
		
	}
	public static void cleanByPdvId(Context context,String pdv_id) {
		//elimino el pdv
		PDVDbAdapter dbPDV = new PDVDbAdapter(context).open();
		// A non-numeric pdv_id throws NumberFormatException here, before any row is deleted.
		dbPDV.delete(Integer.valueOf(pdv_id));
		dbPDV.close();
		//elimino los targets del pdv
        NodeTargetsDbAdapter dbPDVTarget = new NodeTargetsDbAdapter(context).open();
		// Targets and relevos receive the id string exactly as passed.
		dbPDVTarget.deleteByPdvId(pdv_id);
		dbPDVTarget.close();
		//elimino los relevos
        RelevosDbAdapter dbRelevos = new RelevosDbAdapter(context).open();
        dbRelevos.deleteByPdvId(pdv_id);
        dbRelevos.close();
	}
	
}
