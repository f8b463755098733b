/*
 * Plain data holder for an alert message; readed_at starts out null.
 */
package obrato.zenda3.scj.model;

public class Alert {
	public int id;
	public String subject;
	public String body;
	public String readed_at = null;
}
