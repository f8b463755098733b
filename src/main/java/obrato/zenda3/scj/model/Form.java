/*
 * Plain record joining a form, its category and subcategory, and one tag with its type, order, min
 * and max bounds and current answer.
 */
package obrato.zenda3.scj.model;

public class Form {

    public int id_formulario;
    public String formulario;
    public String categoria;
    public String subcategoria;
    public int id_tag;
    public String tag;
    public int tipo;
    public int orden = 0;
    public double min;
    public double max;
    public boolean inactive = false;
    public String texto = "";
    public double valor = 0;
    
}
