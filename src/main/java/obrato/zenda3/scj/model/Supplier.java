/*
 * Plain id and name pair for a supplier.
 */
package obrato.zenda3.scj.model;

public class Supplier {
	public int id;
	public String name;
}
