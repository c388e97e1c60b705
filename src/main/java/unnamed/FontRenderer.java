/*
 * Draws strings one glyph cell at a time from bitmap sheets. drawText uses /font.png, laid out
 * like WORD_GLYPHS, and drawLevelText uses one of two lvlup sheets, laid out like STAT_GLYPHS. The
 * constructor loads the sheets and gets the cell size by dividing the image size by the table's
 * column and row counts. Each character is looked up in its table, and that cell is drawn clipped
 * at x plus the character's index times the cell width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer
{
    public FontRenderer()
    {
        if(fontImage == null)
        {
            fontImage = Util.loadImage("/font.png");
            // With one row of eight columns, a 96 by 16 image would give 12 by 16 cells.
            glyphWidth = fontImage.getWidth() / WORD_GLYPHS[0].length;
            glyphHeight = fontImage.getHeight() / WORD_GLYPHS.length;
        }
        if(lvlupImages == null)
        {
            lvlupImages = new Image[2];
            for(int i = 0; i < lvlupImages.length; i++)
                lvlupImages[i] = Util.loadImage((new StringBuffer()).append("/lvlup").append(i).append(".png").toString());

            // STAT_GLYPHS has four rows of two, so a 40 by 80 sheet would give 20 by 20 cells.
            lvlGlyphWidth = lvlupImages[0].getWidth() / STAT_GLYPHS[0].length;
            lvlGlyphHeight = lvlupImages[0].getHeight() / STAT_GLYPHS.length;
        }
    }

    public final int getGlyphWidth()
    {
        return glyphWidth;
    }

    public final int getGlyphHeight()
    {
        return glyphHeight;
    }

    /**
     * Characters missing from the table are drawn from cell (0, 0); the break exits only the inner
     * loop, and reserved is unused.
     */
    public final void drawText(Graphics g, String text, int x, int y, int reserved)
    {
        char chars[] = text.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int srcX = 0;
            int srcY = 0;
            for(int row = 0; row < WORD_GLYPHS.length; row++)
            {
                for(int column = 0; column < WORD_GLYPHS[row].length; column++)
                    if(WORD_GLYPHS[row][column] == chars[i])
                    {
                        srcX = column * glyphWidth;
                        srcY = row * glyphHeight;
                        break;
                    }

            }

            // Glyphs advance by a fixed cell width; three characters with 12-pixel cells cover x
            // to x + 36.
            Renderer.drawClipped(g, fontImage, x + i * glyphWidth, y, srcX, srcY, glyphWidth, glyphHeight);
        }

    }

    /**
     * Uses the same lookup as drawText, over STAT_GLYPHS. sheet must be 0 or 1, because only two
     * sheets are loaded, and reserved is unused.
     */
    public final void drawLevelText(Graphics g, String text, int sheet, int x, int y, int reserved)
    {
        char chars[] = text.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int srcX = 0;
            int srcY = 0;
            for(int row = 0; row < STAT_GLYPHS.length; row++)
            {
                for(int column = 0; column < STAT_GLYPHS[row].length; column++)
                    if(STAT_GLYPHS[row][column] == chars[i])
                    {
                        // The character in row 2, column 1 with 20-pixel cells is read from (20,
                        // 40).
                        srcX = column * lvlGlyphWidth;
                        srcY = row * lvlGlyphHeight;
                        break;
                    }

            }

            // sheet picks lvlup image 0 or 1; both sheets are assumed to share the cell size of the
            // first.
            Renderer.drawClipped(g, lvlupImages[sheet], x + i * lvlGlyphWidth, y, srcX, srcY, lvlGlyphWidth, lvlGlyphHeight);
        }

    }

    private Image fontImage;
    private Image lvlupImages[];
    /**
     * One row of eight characters; its shape sets the cell division in the constructor, so it must
     * match the layout of font.png.
     */
    private static char WORD_GLYPHS[][] = {
        {
            '\u58EB', '\u5175', '\u5C0F', '\u7537', '\u5B69', 'C', '\u662F', '\u5426'
        }
    };
    /**
     * Four rows of two characters, matching the grid of the lvlup sheets.
     */
    private static char STAT_GLYPHS[][] = {
        {
            '\u8010', '\u4E45'
        }, {
            '\u4F24', '\u5BB3'
        }, {
            '\u8303', '\u56F4'
        }, {
            '\u653B', '\u901F'
        }
    };
    private int glyphWidth;
    private int glyphHeight;
    private int lvlGlyphWidth;
    private int lvlGlyphHeight;
}
