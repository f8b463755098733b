/*
 * Declares an empty class with no fields or methods.
 */
package obrato.zenda3.pyg.user;

public class ImageAdapter 
{
}
