/*
 * A map actor that draws a main sprite at its position and, optionally, a badge and a one-shot
 * overlay above it at y - height. x acts as the horizontal centre and y as the bottom, as overlaps
 * and getBottom show. setPosition keeps tileX and tileY in step with the pixel position. When
 * verboseLog is on, the current tile and the packed path are drawn as debug shapes, and release
 * frees all three sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker extends Actor {
    public int spriteId;
    public int tileX;
    public int tileY;
    public Player sprite;
    private Player badgeSprite;
    private Player overlaySprite;
    public boolean playingOnce;
    public int nextAction;
    public int[] path;
    public int pathIndex;
    public Walker next;
    public int direction;
    public int badgeAction;
    public int overlayAction;
    public boolean overlayActive;

    public final void draw(Graphics g, final int adjustX, final int adjustY) {
        if (GameConfig.verboseLog) {
            g.setColor(-16711936);
            // Draws a green square around the current tile, 2 pixels larger on each side, behind
            // the sprite.
            g.fillRect(tileX * Display.tileSize - adjustX - 2, tileY * Display.tileSize - adjustY - 2, Display.tileSize + 4, Display.tileSize + 4);
            if (path != null) {
                g.setColor(-65536);
                // Path entries pack the tile x in the low 16 bits and the tile y in the high 16 bits
                for (int i = 0; i < path.length - 1; ++i) {
                    // Each line joins tile centres: with tileSize 16, entry (3 << 16) | 5 is tile
                    // (5, 3), centred at (88, 56) before the scroll offset.
                    g.drawLine((path[i] & '\uffff') * Display.tileSize + (Display.tileSize >> 1) - adjustX, (path[i] >>> 16) * Display.tileSize + (Display.tileSize >> 1) - adjustY,
                            (path[i + 1] & '\uffff') * Display.tileSize + (Display.tileSize >> 1) - adjustX, (path[i + 1] >>> 16) * Display.tileSize + (Display.tileSize >> 1) - adjustY);
                }
            }
        }
        if (active) {
            sprite.draw(g, x - adjustX, y - adjustY);
            if (badgeAction != 0) {
                // The badge and overlay sprites are created only when first needed and are freed
                // in release or when the overlay ends.
                if (badgeSprite == null) {
                    badgeSprite = new Player("/" + GameConfig.taskName);
                }
                // badgeAction is stored one higher than the action index so that 0 can mean no
                // badge.
                badgeSprite.playAction(badgeAction - 1, -1);
                badgeSprite.draw(g, x - adjustX, y - adjustY - height);
            }
            if (overlayActive) {
                if (overlaySprite == null) {
                    overlaySprite = new Player("/" + GameConfig.roleEmo);
                }
                // Played once and released as soon as it finishes, so the next overlay reloads the
                // sprite.
                overlaySprite.playAction(overlayAction, 1);
                overlaySprite.draw(g, x - adjustX, y - adjustY - height);
                if (overlaySprite.isFinished()) {
                    overlayActive = false;
                    overlaySprite.release();
                    overlaySprite = null;
                }
            }
        }
    }

    public final int getBottom() {
        return y;
    }

    public final void release() {
        if (badgeSprite != null) {
            badgeSprite.release();
            badgeSprite = null;
        }
        if (overlaySprite != null) {
            overlaySprite.release();
            overlaySprite = null;
        }
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    public final void setPosition(final int newX, final int newY) {
        super.setPosition(newX, newY);
        // Integer division picks the tile: x 47 with tileSize 16 gives tile column 2.
        final int tx = x / Display.tileSize;
        final int ty = y / Display.tileSize;
        if (tileX != tx || tileY != ty) {
            tileX = tx;
            tileY = ty;
        }
    }

    public final void setDirection(final int newDir) {
        direction = newDir;
        // Uses the direction value directly as the sprite's action index, looping without end.
        sprite.playAction(direction, -1);
    }

    public final boolean overlaps(final int rx, final int ry, final int rw, final int rh) {
        // Spans x ± width/2 horizontally and y - height to y vertically; touching edges count as
        // overlapping.
        return x + (width >> 1) >= rx && x - (width >> 1) <= rx + rw && y >= ry && y - height <= ry + rh;
    }
}
