package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from glyph sheets; each sheet has one cell per table entry, laid out in the same rows
 * and columns as the table.
 */
public final class FontRenderer
{
    public FontRenderer()
    {
        if(fontImage == null)
        {
            fontImage = Util.loadImage("/font.png");
            // Cell size comes from the sheet size, for example a 64-pixel-wide sheet with 8
            // columns gives 8-pixel glyphs.
            glyphWidth = fontImage.getWidth() / WORD_GLYPHS[0].length;
            glyphHeight = fontImage.getHeight() / WORD_GLYPHS.length;
        }
        if(lvlupImages == null)
        {
            lvlupImages = new Image[2];
            for(int i = 0; i < lvlupImages.length; i++)
                lvlupImages[i] = Util.loadImage((new StringBuffer()).append("/lvlup").append(i).append(".png").toString());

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
     * loop, and k is unused.
     */
    public final void drawText(Graphics g, String s, int i, int j, int k)
    {
        char ac[] = s.toCharArray();
        for(int l = 0; l < ac.length; l++)
        {
            int i1 = 0;
            int j1 = 0;
            for(int k1 = 0; k1 < WORD_GLYPHS.length; k1++)
            {
                for(int l1 = 0; l1 < WORD_GLYPHS[k1].length; l1++)
                    if(WORD_GLYPHS[k1][l1] == ac[l])
                    {
                        i1 = l1 * glyphWidth;
                        j1 = k1 * glyphHeight;
                        break;
                    }

            }

            Renderer.drawClipped(g, fontImage, i + l * glyphWidth, j, i1, j1, glyphWidth, glyphHeight);
        }

    }

    public final void drawLevelText(Graphics g, String s, int i, int j, int k, int l)
    {
        char ac[] = s.toCharArray();
        for(int i1 = 0; i1 < ac.length; i1++)
        {
            int j1 = 0;
            int k1 = 0;
            for(int l1 = 0; l1 < STAT_GLYPHS.length; l1++)
            {
                for(int i2 = 0; i2 < STAT_GLYPHS[l1].length; i2++)
                    if(STAT_GLYPHS[l1][i2] == ac[i1])
                    {
                        j1 = i2 * lvlGlyphWidth;
                        k1 = l1 * lvlGlyphHeight;
                        break;
                    }

            }

            // i picks lvlup image 0 or 1; both sheets are assumed to share the cell size of the
            // first.
            Renderer.drawClipped(g, lvlupImages[i], j + i1 * lvlGlyphWidth, k, j1, k1, lvlGlyphWidth, lvlGlyphHeight);
        }

    }

    private Image fontImage;
    private Image lvlupImages[];
    private static char WORD_GLYPHS[][] = {
        {
            '\u58EB', '\u5175', '\u5C0F', '\u7537', '\u5B69', 'C', '\u662F', '\u5426'
        }
    };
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
