/*
 * Plain record pairing a supplier id with its name.
 */
package obrato.zenda3.alicorp.model;

public class Supplier{
    
    public int id;
    public String name;

}
