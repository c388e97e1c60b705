package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object on the map: a tower (Plant), a map object (Monster), an enemy (Hero), a projectile
 * (Creature) or the cursor.
 */
public abstract class Layer
{
    // 1 tower, 2 map object, 3 enemy
    public int objectType;
    // the tower's, projectile's or map object's type
    public int kind;
    // cell column and row
    public int cellColumn, cellRow;
    // footprint in cells
    public int widthInCells, heightInCells;
    // position in pixels on the map
    public int pixelX, pixelY, mapX, mapY;
    public boolean visible = true;
    public boolean selected;

    /**
     * x, y is the view offset; Cursor.draw adds its pixel position to it and returns early when
     * not visible.
     */
    public abstract void draw(Graphics g, int x, int y);
}
