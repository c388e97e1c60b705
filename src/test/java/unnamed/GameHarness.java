package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator (headless, 240x320, record stores in memory) once per JVM and
 * drives it as a player does: keys and touches on its canvas, while its own game loop runs.
 */
public abstract class GameHarness
{
    protected static GameMain game;
    protected static GameCanvas canvas;

    protected static synchronized void startGame() throws Exception
    {
        // Only once per JVM; later test classes share the running MIDlet.
        if (game != null)
            return;
        // The system class loader lets the tests and the MIDlet use the same classes, so they
        // share statics such as GameMain.instance.
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
            "cat.platform.j2me.MainLet" });
        // Both are set as the MIDlet starts; until then game and canvas would be null.
        waitUntil("MIDlet started", new Check() { public boolean ok() { return MainLet.instance != null && GameMain.instance != null; } });
        game = GameMain.instance;
        canvas = MainLet.instance.canvas;
    }

    protected interface Check
    {
        boolean ok();
    }

    protected static void waitUntil(String what, Check check) throws InterruptedException
    {
        // 20 seconds by default.
        waitFor(what, 20, check);
    }

    /** Waits up to the seconds for the check. */
    protected static void waitFor(String what, int seconds, Check check) throws InterruptedException
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.ok())
        {
            // Fails the test on a timeout instead of hanging.
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            // Polls every 20 ms while the game's own loop runs.
            Thread.sleep(20);
        }
    }

    protected static void ticks(int n) throws InterruptedException
    {
        // n game ticks, plus a 20 ms margin.
        Thread.sleep(n * GameConfig.tickPeriod + 20);
    }

    /** A key pressed for a few ticks, then released. */
    protected static void press(int key) throws InterruptedException
    {
        canvas.keyPressed(key);
        // Held for three ticks, so the game loop sees the key down.
        ticks(3);
        canvas.keyReleased(key);
        // Two more ticks, so the release is seen before any next key.
        ticks(2);
    }

    protected static void touch(int x, int y) throws InterruptedException
    {
        canvas.pointerPressed(x, y);
        ticks(2);
        canvas.pointerReleased(x, y);
        ticks(2);
    }

    /** Draws the current screen off-screen, as the canvas does. */
    protected static Image frame()
    {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        // Painted through GameMain as the canvas paints, so the image shows the current state.
        game.paint(g);
        return image;
    }

    /** Writes the current screen to a PNG file, to look at it. */
    protected static void savePng(String file) throws java.io.IOException
    {
        Image image = frame();
        int[] rgb = new int[240 * 320];
        // A scan length of 240 puts one array row per screen row.
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, 240, 320, rgb, 0, 240);
        javax.imageio.ImageIO.write(out, "png", new java.io.File(file));
    }
}
