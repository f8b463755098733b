/*
 * Plain data holder linking an item to a brand and a point of sale, with its state, value, editor
 * id and timestamps.
 */
package obrato.zenda3.pyg.model;

public class ExhibitorNode {
    public int id;
    public int id_brand;
    public int id_pdv;

    public String exhibitor;
    public String brand;

    public int state;
    public int value;

    public int updated_by;

    public String created_at;
    public String updated_at;
}
