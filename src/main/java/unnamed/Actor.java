package unnamed;

/**
 * An object placed on the old map (Display): a walker, an animated sprite or a decoration, with
 * a box at x, y of width by height.
 */
public abstract class Actor {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean active;

    public void setPosition(final int newX, final int newY) {
        x = newX;
        y = newY;
    }

    // The edge the map sorts by; here the box hangs down from y.
    public int getBottom() {
        return y + height;
    }

    // Frees what the actor holds; the map calls it when the actor is removed.
    public abstract void release();

    /**
     * The other box is given as left, top, width and height; a box of zero size still overlaps
     * when its point lies on or inside the actor's box.
     */
    public boolean overlaps(final int rx, final int ry, final int rw, final int rh) {
        // Edges that touch count as overlapping.
        return x + width >= rx && x <= rx + rw && y + height >= ry && y <= ry + rh;
    }
}
