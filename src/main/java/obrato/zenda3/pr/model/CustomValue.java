/*
 * Plain data holder pairing a numeric id with a name.
 */
package obrato.zenda3.pr.model;

public class CustomValue {
	public int id;
	public String name;
}
