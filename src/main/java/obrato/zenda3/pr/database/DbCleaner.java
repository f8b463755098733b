package obrato.zenda3.pr.database;

import android.content.Context;

/**
 * Static helpers that open, empty and close one adapter at a time.
 */
public class DbCleaner {
	
	/**
	 * Limpia las tablas de formularios, puntos, targets, relevos, rutas e imagenes.
	 * @param context
	 */
	public static void clean(Context context) {
		
		//elimino los formularios actuales
		FormDbAdapter dbForm = new FormDbAdapter(context).open();
		dbForm.deleteAll();
		dbForm.close();						
		
		//elimino los puntos de venta actuales
		PDVDbAdapter dbPDV = new PDVDbAdapter(context).open();
		dbPDV.deleteAll();
		dbPDV.close();			
		
		//elimino los targets de los puntos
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
		
		//por ultimo, elimino todas las imagenes
		ImagesDbAdapter dbImg = new ImagesDbAdapter(context).open();
		dbImg.deleteAll();
		dbImg.close();		
	}
	
	/**
	 * Limpia las tablas relacionadas de un punto de venta
	 * @param context
	 * @param pdv_id
	 */
	public static void cleanByPdvId(Context context, String pdv_id) {
		
		//elimino el punto		
		PDVDbAdapter dbPDV = new PDVDbAdapter(context).open();
		// pdv_id must be numeric text. Otherwise NumberFormatException is thrown before anything
		// is deleted.
		dbPDV.delete(Integer.valueOf(pdv_id));
		dbPDV.close();			
		
		//elimino los targets de los puntos
		NodeTargetsDbAdapter dbPDVTarget = new NodeTargetsDbAdapter(context).open();
		dbPDVTarget.deleteByPdvId(pdv_id);
		dbPDVTarget.close();
		
		//elimino los relevos del punto
		RelevosDbAdapter dbRelevos = new RelevosDbAdapter(context).open();
		dbRelevos.deleteByPdvId(pdv_id);
		dbRelevos.close();		

		//elimino las imagenes del punto
		ImagesDbAdapter dbImg = new ImagesDbAdapter(context).open();
		dbImg.deleteByPdvId(pdv_id);
		dbImg.close();	
	}
}
