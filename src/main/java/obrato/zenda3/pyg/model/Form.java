/*
 * Plain data holder for one form question under a category and tag. It has an order, an inactive
 * flag, entered text and value defaulting to empty and zero, and min/max bounds.
 */
package obrato.zenda3.pyg.model;

public class Form {
	
	public int id_formulario;	
	public int id_tag;
	public int tipo;
	
	public String categoria;
	public String tag;
	public String subcategoria;
	public String formulario;
	
	public int orden = 0;
	
	public boolean inactive = false;
	
	public String texto = "";
	public double valor = 0;	
	public double min;
	public double max;
}
