package unnamed;

/**
 * A rectangle: the bounds of an animation frame, or a piece of GameMain's falling-tiles
 * transition with its velocity dx, dy.
 */
public final class Tile {
    public int x;
    public int y;
    public int width;
    public int height;
    public int dx;
    public int dy;

    /**
     * All fields start at zero; the caller fills them.
     */
    public Tile() {
    }

    /**
     * dx and dy stay zero, since a frame's bounds need no velocity.
     */
    public Tile(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
