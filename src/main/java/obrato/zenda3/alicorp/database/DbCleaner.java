/*
 * Clears locally stored data through the table adapters: clean wipes six tables, and cleanByPdvId
 * removes one PDV's rows from three of them. Each adapter is opened, used for one delete and
 * closed before the next one opens, so only one is open at a time.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class DbCleaner {
    public static void clean(Context context){
        FormDbAdapter dbForm = new FormDbAdapter(context).open();
        dbForm.deleteAll();
        dbForm.close();

        PDVDbAdapter dbPDV = new PDVDbAdapter(context).open();
        dbPDV.deleteAll();
        dbPDV.close();

        NodeTargetsDbAdapter dbPDVTarget = new NodeTargetsDbAdapter(context).open();
        dbPDVTarget.deleteAll();
        dbPDVTarget.close();

        RelevosDbAdapter dbRelevos = new RelevosDbAdapter(context).open();
        dbRelevos.deleteAll();
        dbRelevos.close();

        RoutesDbAdapter dbRoutes = new RoutesDbAdapter(context).open();
        dbRoutes.deleteAll();
        dbRoutes.close();

        ImagesDbAdapter dbImg = new ImagesDbAdapter(context).open();
        dbImg.deleteAll();
        dbImg.close();
    }
    public static void cleanByPdvId(Context context,String pdv_id){
        PDVDbAdapter dbPDV = new PDVDbAdapter(context).open();
        // pdv_id must be decimal integer text, because Integer.valueOf throws
        // NumberFormatException otherwise; for "15" the PDV adapter receives the number 15, while
        // the other two adapters get the string itself.
        dbPDV.delete(Integer.valueOf(pdv_id));
        dbPDV.close();

        NodeTargetsDbAdapter dbPDVTarget = new NodeTargetsDbAdapter(context).open();
        dbPDVTarget.deleteByPdvId(pdv_id);
        dbPDVTarget.close();

        RelevosDbAdapter dbRelevos = new RelevosDbAdapter(context).open();
        dbRelevos.deleteByPdvId(pdv_id);
        dbRelevos.close();
    }

}
