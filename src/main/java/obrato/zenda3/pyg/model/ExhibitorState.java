/*
 * Plain data holder pairing a numeric id with a name.
 */
package obrato.zenda3.pyg.model;

public class ExhibitorState {
    public int id;
    public String name;
}
