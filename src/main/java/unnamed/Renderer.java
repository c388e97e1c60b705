/*
 * Static drawing helpers over the MIDP Graphics: plain, shadowed and outlined text, a filled box
 * with a tiled border built from two images, and rounded boxes. It also has region draws that
 * swallow exceptions, clipped image draws, and numbers drawn from a glyph strip. The two border
 * images load once and are shared by every drawFramedBox call. Most helpers leave the colour or
 * clip changed; drawClipped restores the previous clip, while drawNumberString resets the clip to
 * a rectangle from the origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer {
    private static Image borderCorner;
    private static Image borderEdge;

    static {
        // Loaded once when the class initializes; if the corner image is missing, drawFramedBox
        // draws only the fill.
        borderCorner = Util.loadImage("/border0.png");
        borderEdge = Util.loadImage("/border1.png");
    }

    public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public static void drawShadowText(final Graphics g, final String text, final int sx, final int sy, final int anchor, final int shadowColor, final int textColor) {
        g.setColor(shadowColor);
        // The shadow is one pixel right and one down.
        g.drawString(text, sx + 1, sy + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, sx, sy, anchor);
    }

    public static void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int anchor, final int outlineColor, final int textColor) {
        // Drawing at all eight one-pixel offsets before the centred copy gives each glyph a
        // one-pixel ring, at the cost of nine drawString calls.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawFramedBox(final Graphics g, final int x, final int y, final int w, final int h) {
        // The fill goes first and the corners last, so the corners cover the ends of the edge
        // runs.
        g.setColor(0x391511);
        g.fillRect(x, y, w, h);
        if (borderCorner == null) {
            return;
        }
        final int edgeW = borderEdge.getWidth();
        final int edgeH = borderEdge.getHeight();
        final int cornerW = borderCorner.getWidth();
        final int cornerH = borderCorner.getHeight();
        // The minus binds before the shift, so runs stop short of w minus twice (cornerW - edgeW).
        // For example, with w 100, cornerW 8 and edgeW 4, tiles start at 8, 12, … 88 and stop
        // below 92, and the right corner then covers 92 to 100.
        for (int i = cornerW; i < w - (cornerW - edgeW << 1); i += edgeW) {
            g.drawImage(borderEdge, x + i, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = cornerW; i < w - (cornerW - edgeW << 1); i += edgeW) {
            // The transforms mirror or rotate the single top-edge tile so it serves for the bottom,
            // left and right sides; the BOTTOM and RIGHT anchors pin it to the far edges.
            g.drawRegion(borderEdge, 0, 0, edgeW, edgeH, Sprite.TRANS_MIRROR_ROT180, x + i, y + h, Graphics.BOTTOM | Graphics.LEFT);
        }
        // The rotated tile stands edgeW tall along the side, so stepping by edgeW lays the tiles
        // end to end.
        for (int i = cornerH; i < h - (cornerH - edgeW << 1); i += edgeW) {
            g.drawRegion(borderEdge, 0, 0, edgeW, edgeH, Sprite.TRANS_ROT270, x, y + i, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = cornerH; i < h - (cornerH - edgeW << 1); i += edgeW) {
            // Anchoring RIGHT at x + w keeps the right-side run flush with the box's far edge,
            // whatever the tile width.
            g.drawRegion(borderEdge, 0, 0, edgeW, edgeH, Sprite.TRANS_ROT90, x + w, y + i, Graphics.TOP | Graphics.RIGHT);
        }
        // Each corner is a transform of the one top-left image, placed at one of the four box
        // corners with the matching anchor.
        g.drawImage(borderCorner, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(borderCorner, 0, 0, cornerW, cornerH, Sprite.TRANS_MIRROR, x + w, y, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(borderCorner, 0, 0, cornerW, cornerH, Sprite.TRANS_MIRROR_ROT180, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(borderCorner, 0, 0, cornerW, cornerH, Sprite.TRANS_ROT180, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void fillRoundedBox(final Graphics g, final int x, final int y, final int w, final int h, final int borderColor, final int fillColor) {
        // The inner rectangle is inset 2 pixels on each side, leaving a 2-pixel ring of the border
        // colour; both use a 5-pixel arc.
        g.setColor(borderColor);
        g.fillRoundRect(x, y, w, h, 5, 5);
        g.setColor(fillColor);
        g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
    }

    public static void drawRegionSafe(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h, final int reserved) {
        // drawRegion throws IllegalArgumentException when the source region falls outside the
        // image; catching it skips that region and reports it only in debug mode.
        try {
            g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            if (GameConfig.debugMode) {
                System.out.println("M\u00f4-\u0111un c\u00f3 l\u1ed7i!");
            }
        }
    }

    public static void drawImageRegion(final Graphics g, final int moduleIndex, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h, final int transform) {
        // The same guarded draw, but with a caller-chosen transform; moduleIndex appears only in
        // the debug message.
        try {
            g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            if (GameConfig.debugMode) {
                System.out.println("M\u00f4-\u0111un[" + moduleIndex + "]Sai !");
            }
        }
    }

    public static void drawClipped(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int w, final int h) {
        // The clip is saved so it can be restored after the temporary one.
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipW = g.getClipWidth();
        final int oldClipH = g.getClipHeight();
        g.setClip(x, y, w, h);
        // Offsetting the whole image by the source position shows only the wanted part inside the
        // clip; e.g. x 50 and srcX 16 draw the image at 34, so the clip starting at 50 shows image
        // columns from 16. MIDP treats anchor 0 as TOP|LEFT.
        g.drawImage(img, x - srcX, y - srcY, 0);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static void drawNumberString(final Graphics g, final Image img, final int frameCount, final String numStr, final int startX, final int startY, final boolean leftAligned, final int restoreClipW, final int restoreClipH) {
        // The strip holds frameCount glyphs of equal width side by side; glyph n starts at
        // n * glyphWidth, where '0' is glyph 0 and ':' and ';' are glyphs 10 and 11.
        final int glyphWidth = img.getWidth() / frameCount;
        final int glyphHeight = img.getHeight();
        final char[] chars = numStr.toCharArray();
        // '/' and '+' use glyph 10 (':'), '*' and '-' use glyph 11 (';')
        if (leftAligned) {
            for (int i = 0; i < chars.length; ++i) {
                char ch = chars[i];
                if (ch == '/' || ch == '+') {
                    ch = ':';
                } else if (ch == '*' || ch == '-') {
                    ch = ';';
                }
                // Subtracting 48 ('0') maps digits to glyphs 0–9 and ':' and ';' to 10 and 11. For
                // example, "12" with glyphWidth 8 at startX 100 puts '1' in the cell at 100, drawn
                // from 100, and '2' in the cell at 108, drawn from 92.
                final int digit = ch - 48;
                g.setClip(startX + i * glyphWidth, startY, glyphWidth, glyphHeight);
                // The clip shows one cell while the strip is shifted left by digit * glyphWidth, so
                // only that glyph is seen.
                g.drawImage(img, startX + i * glyphWidth - digit * glyphWidth, startY, 0);
            }
        } else {
            // Right-aligned output ends at startX: the last character sits in the cell that begins
            // at startX - glyphWidth.
            final int endX = startX - glyphWidth;
            // idx counts down from the last index, so the first character gets the leftmost cell.
            // For "42" with glyphWidth 8 and startX 100, endX is 92, so '4' lands at 84 and '2' at
            // 92, ending at 100.
            int idx = chars.length - 1;
            for (int j = 0; j < chars.length; ++j) {
                char ch = chars[j];
                if (ch == '/' || ch == '+') {
                    ch = ':';
                } else if (ch == '*' || ch == '-') {
                    ch = ';';
                }
                final int digit = ch - 48;
                g.setClip(endX - idx * glyphWidth, startY, glyphWidth, glyphHeight);
                g.drawImage(img, endX - idx * glyphWidth - digit * glyphWidth, startY, 0);
                --idx;
            }
        }
        // Resets the clip to a rectangle from the origin rather than to whatever clip was set
        // before the call.
        g.setClip(0, 0, restoreClipW, restoreClipH);
    }
}
