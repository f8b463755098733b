/*
 * A named target for one point of sale, with expire_at and completed, which starts false.
 */
package obrato.zenda3.alicorp.model;

public class Target{
    
    public int id;
    public int id_pdv;
    public String name;
    public String expire_at;
    public boolean completed = false;
        
}
