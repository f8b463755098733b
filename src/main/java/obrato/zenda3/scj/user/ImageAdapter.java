/*
 * Declares an empty class with no fields or methods.
 */
package obrato.zenda3.scj.user;

public class ImageAdapter {

}
