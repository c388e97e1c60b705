/*
 * A plain holder for one clip rectangle's kind, position and size.
 */
package unnamed;

/**
 * anim clip information
 **/
public final class ClipInfo {
    public int kind;
    public int x;
    public int y;
    public int width;
    public int height;
}
