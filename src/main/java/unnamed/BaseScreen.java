/*
 * Base for screens: construction copies the screen size into the shared canvas size, and paint is
 * handed to the subclass's render. Key presses and releases update a static bit mask of held keys
 * and a static list of held key codes. The most recently pressed key that is still held becomes
 * GameState.currentKey, and releasing the last held key clears the keys through GameState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
    implements Engine
{
    public BaseScreen()
    {
        GameState.canvasWidth = GameState.screenWidth;
        GameState.canvasHeight = GameState.screenHeight;
    }

    public final void paint(Graphics g)
    {
        render(g);
    }

    public abstract void render(Graphics g);

    // maps a key code to its bit in the key state mask
    private static int keyToFlag(int keyCode)
    {
        // Codes -1 to -7 map to bits from 4096 up, digits 0 to 9 map to bits 1 to 512, and star
        // and pound map to 1024 and 2048; any other code maps to 0x80000.
        switch(keyCode)
        {
        case -6:
            return 0x40000;

        case -7:
            return 0x20000;

        case -5:
            return 0x10000;

        case -1:
            return 4096;

        case -2:
            return 8192;

        case -3:
            return 16384;

        case -4:
            return 32768;

        case Canvas.KEY_NUM0:
            return 1;

        case Canvas.KEY_NUM1:
            return 2;

        case Canvas.KEY_NUM2:
            return 4;

        case Canvas.KEY_NUM3:
            return 8;

        case Canvas.KEY_NUM4:
            return 16;

        case Canvas.KEY_NUM5:
            return 32;

        case Canvas.KEY_NUM6:
            return 64;

        case Canvas.KEY_NUM7:
            return 128;

        case Canvas.KEY_NUM8:
            return 256;

        case Canvas.KEY_NUM9:
            return 512;

        case Canvas.KEY_STAR:
            return 1024;

        case Canvas.KEY_POUND:
            return 2048;
        }
        return 0x80000;
    }

    public void keyPressed(int keyCode)
    {
        int key = GameState.normalizeKey(keyCode);
        // While GameState.dirty is set, the key is only stored as menuIndex and is not recorded as
        // held.
        if(GameState.dirty)
        {
            GameState.menuIndex = key;
            return;
        }
        Integer heldKey = new Integer(key);
        // A code is kept only once in pressedKeys even on repeated presses, so one release removes
        // it.
        if(!pressedKeys.contains(heldKey))
            pressedKeys.addElement(heldKey);
        GameState.currentKey = key;
        keyState |= keyToFlag(key);
        GameState.keyHeldFrames = 0;
    }

    public final void keyReleased(int keyCode)
    {
        int key = GameState.normalizeKey(keyCode);
        keyState &= ~keyToFlag(key);
        pressedKeys.removeElement(new Integer(key));
        // Releasing one of several held keys makes the last one still held current again; for
        // example, press 4, press 6, release 6 leaves 4 current.
        if(!pressedKeys.isEmpty())
        {
            GameState.currentKey = ((Integer)pressedKeys.lastElement()).intValue();
        } else
        {
            GameState.clearKeys();
        }
    }

    public void pointerPressed(int x, int y)
    {
    }

    public void pointerReleased(int x, int y)
    {
    }

    private static int keyState = 0;
    static Vector pressedKeys = new Vector();

}
