package unnamed;

/**
 * A point, as SpriteEntry.getPosition returns it.
 */
public final class Frame2 {
    public int x;
    public int y;

    /**
     * Fields are public and can be changed after the point is made.
     */
    public Frame2(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
