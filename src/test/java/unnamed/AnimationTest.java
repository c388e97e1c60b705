package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * What every screen draws through: the animation player (Player) and its parts (DrawElement),
 * and the shadowed text of the level's tips (Renderer).
 */
public class AnimationTest extends GameHarness
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Only the first call starts the MIDlet; later test classes reuse the running game.
        startGame();
    }

    @Test
    public void anActionPlayedOnceEndsAfterAnEndlessOne()
    {
        Player faces = new Player("/F00");           // seven actions of one 200 ms frame
        for (int i = 0; i < 10; i++)
            faces.playAction(0, -1);
        boolean finished = false;
        for (int i = 0; i < 10 && !finished; i++)
        {
            // Asked again on each pass until the one-loop action reports it has finished, with at
            // most ten tries.
            faces.playAction(1, 1);
            finished = faces.isFinished();
        }
        assertTrue("the second action ends after its one loop", finished);
        // Frame 1 of /GJ00 is 20 px wide.
        assertEquals("the bounds are the asked frame's", 20, new Player("/GJ00").getBounds(1).width);
        faces.release();
    }

    /** A pixel of the image, without its alpha. */
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; the mask drops the alpha so the pixel compares as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aLineMovesWithItsOrigin() throws Exception
    {
        // a line part: type 1, red, and its end 10 px right of where it starts
        DrawElement line = new DrawElement();
        line.load(0, new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 0, (byte) 0xFF, 0, 0, 0, 10, 0, 0 })), null);
        Image image = Image.createImage(100, 100);
        // With the origin at (50,50), the line runs along row 50 from x 50 to 60, so (55,50) must
        // be red.
        line.draw(image.getGraphics(), 50, 50, (byte) 0);
        assertEquals(0xFF0000, pixel(image, 55, 50));
    }

    @Test
    public void shadowedTextStandsWhereItIsAsked()
    {
        Image image = Image.createImage(100, 200);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 200);
        // BOTTOM | HCENTER anchors the text's bottom centre at (50,150).
        Renderer.drawShadowText(g, "MMMM", 50, 150, Graphics.BOTTOM | Graphics.HCENTER, 0x0000FF, 0xFF0000);
        boolean below = false, above = false;
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 100; x++)
                if (pixel(image, x, y) == 0xFF0000)
                {
                    // Red must show above the anchor, within the 50 px over it.
                    below |= y > 100 && y < 150;
                    // Red at y 100 or higher would mean the text was drawn too high, as a top
                    // anchor would place it.
                    above |= y <= 100;
                }
        assertTrue("the text ends at y 150", below && !above);
    }
}
