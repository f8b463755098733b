/*
 * One form entry with its tag, category, subcategory and bounds min and max. orden and valor start
 * at 0, texto at "", and inactive at false.
 */
package obrato.zenda3.alicorp.model;

public class Form{
    
    public int id_tag;
    public int id_formulario;
    public int tipo;
    public int orden = 0;
    public boolean inactive = false;
    public double min;
    public double max;
    public String formulario;
    public String tag;
    public String categoria;
    public String subcategoria;
    public String texto = "";
    public double valor = 0;
    
}
