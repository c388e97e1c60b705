package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object on the map: a tower (Plant), a map object (Monster), an enemy (Hero), a projectile
 * (Creature) or the cursor.
 */
public abstract class Layer
{
    // side: 1 tower, 2 map object, 3 enemy
    public int posX;
    // type
    public int posY;
    // cell column and row
    public int alignment, opacity;
    // footprint in cells
    public int zOrder, scale;
    // position and size in pixels
    public int clipX, clipY, clipWidth, clipHeight;
    public boolean visible = true;
    // selected
    public boolean paused;

    public abstract void draw(Graphics g, int x, int y);
}
