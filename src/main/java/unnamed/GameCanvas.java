package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cat.platform.j2me.MainLet;

/**
 * Full-screen canvas and game loop: about every GameConfig.tickPeriod ms it updates the engine
 * and repaints, until the MIDlet quits. Keys, touches and show/hide go to the engine.
 */
public class GameCanvas extends Canvas implements Runnable, GameDisplay
{
    private Engine engine;

    public GameCanvas()
    {
        setFullScreenMode(true);
    }

    public void setEngine(Engine engine)
    {
        this.engine = engine;
    }

    public void run()
    {
        // the game starts once the canvas is on screen, when the MIDlet has started
        while (!isShown())
            pause();
        while (MainLet.instance != null)
        {
            long start = System.currentTimeMillis();
            engine.update();
            // the update that quit the game is the last: the phone no longer paints the canvas
            // then, and serviceRepaints would wait for ever
            if (MainLet.instance == null)
                break;
            repaint();
            // Waits until paint has finished, so the next update never runs while a frame is
            // drawn.
            serviceRepaints();
            // What is left of the tick: a 30 ms frame with tickPeriod 50 sleeps 20 ms; an overrun
            // still sleeps 1 ms.
            long rest = GameConfig.tickPeriod - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void pause()
    {
        try
        {
            Thread.sleep(GameConfig.tickPeriod);
        }
        catch (InterruptedException e)
        {
        }
    }

    protected void paint(Graphics g)
    {
        engine.paint(g);
    }

    protected void keyPressed(int keyCode)
    {
        engine.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        engine.keyReleased(keyCode);
    }

    protected void pointerPressed(int x, int y)
    {
        engine.pointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y)
    {
        engine.pointerReleased(x, y);
    }

    protected void showNotify()
    {
        engine.onShow();
    }

    protected void hideNotify()
    {
        engine.onHide();
    }
}
