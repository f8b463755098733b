/*
 * Links one point of sale and brand to an exhibitor, with a state, a value and update tracking.
 */
package obrato.zenda3.alicorp.model;

public class ExhibitorNode {
    
    public int id;
    public int id_pdv;
    public int id_brand;
    public String brand;
    public int state;
    public int value;
    public String exhibitor;
    public String created_at;
    public int updated_by;
    public String updated_at;
    
}
