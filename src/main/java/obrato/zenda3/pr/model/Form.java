/*
 * Plain data holder for one tag of a form within a category and subcategory, with min and max
 * bounds; orden, valor and texto default to 0 or empty, and inactive defaults to false.
 */
package obrato.zenda3.pr.model;

public class Form {
	public int id_formulario;
	public String formulario;
	public String categoria;
	public String subcategoria;
	public int tipo;
	public int id_tag;
	public String tag;
	public double min;
	public double max;
	public int orden = 0;
	public boolean inactive = false;
	public String texto = "";
	public double valor = 0;
}
