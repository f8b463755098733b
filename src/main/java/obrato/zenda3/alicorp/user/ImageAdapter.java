/*
 * Declares an empty class with no fields or methods.
 */
package obrato.zenda3.alicorp.user;

public class ImageAdapter {
}
