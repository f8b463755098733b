/*
 * Plain data holder for a named goal of a point of sale, with an expiry string and a completed
 * flag that starts false.
 */
package obrato.zenda3.pyg.model;

public class Target {
    public int id;
    public int id_pdv;
    public String name;
    public String expire_at;
    public boolean completed = false;
}
