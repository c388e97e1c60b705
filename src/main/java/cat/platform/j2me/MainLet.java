/*
 * Sets up the game when the MIDlet is constructed. One GameCanvas serves as both the engine's view
 * and the display platform, runs on its own thread and is made current. The static instance lets
 * quitApp and getDisplay reach the running MIDlet.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Engine;
import unnamed.GameCanvas;
import unnamed.GameDisplay;
import unnamed.GameMain;

public final class MainLet extends MIDlet
{
    public static MainLet instance;

	public Engine engine;
	public GameDisplay platform;
    public Display display;
    public GameCanvas canvas;

	public MainLet()
	{
		try
		{
            instance = this;
            canvas = new GameCanvas();
            platform = canvas;
            
			engine = new GameMain();
            canvas.setEngine(engine);
            engine.setView(canvas);

            // Started only after engine and canvas reference each other, so the canvas thread
            // begins with both links set.
            new Thread(canvas).start();
            
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
		}
		catch( Exception e)
		{
			// startup failures are ignored
		}
	}

	protected final void destroyApp( boolean unconditional)
	{
	}

	protected final void pauseApp()
	{
	}

	protected final void startApp()
	{
	}

    public static void quitApp()
    {
        instance.notifyDestroyed();
        instance = null;
    }
    
    public static Display getDisplay()
    {
        return instance.display;
    }
}
