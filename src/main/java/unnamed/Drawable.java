package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen effect kept in GameState.effects and drawn by GameMain at its own x, y.
 */
public abstract class Drawable {
    public int x;
    public int y;

    public Drawable(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * x and y stay the effect's own place; the two offsets come with each call.
     */
    public abstract void draw(Graphics g, int adjustX, int adjustY);
}
