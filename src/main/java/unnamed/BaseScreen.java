package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screens: tracks held keys so that releasing one key falls back to the key held most
 * recently.
 */
public abstract class BaseScreen
    implements Engine
{
    public BaseScreen()
    {
        // Stores the screen size, which Hero uses to reset the clip.
        GameState.maxLevel = GameState.screenWidth;
        GameState.mode = GameState.screenHeight;
    }

    public final void paint(Graphics g)
    {
        render(g);
    }

    public abstract void render(Graphics g);

    // maps a key code to its bit in the key state mask
    private static int keyToFlag(int i)
    {
        switch(i)
        {
        case -6: // -6
            return 0x40000;

        case -7: // -7
            return 0x20000;

        case -5: // -5
            return 0x10000;

        case -1: // -1
            return 4096;

        case -2: // -2
            return 8192;

        case -3: // -3
            return 16384;

        case -4: // -4
            return 32768;

        case 48: // '0'
            return 1;

        case 49: // '1'
            return 2;

        case 50: // '2'
            return 4;

        case 51: // '3'
            return 8;

        case 52: // '4'
            return 16;

        case 53: // '5'
            return 32;

        case 54: // '6'
            return 64;

        case 55: // '7'
            return 128;

        case 56: // '8'
            return 256;

        case 57: // '9'
            return 512;

        case 42: // '*'
            return 1024;

        case 35: // '#'
            return 2048;
        }
        // Unmapped keys all share bit 0x80000.
        return 0x80000;
    }

    public void keyPressed(int i)
    {
        int j = GameState.normalizeKey(i);
        // While the dirty flag is set, a key only sets the menu index and is not tracked as held.
        if(GameState.dirty)
        {
            GameState.menuIndex = j;
            return;
        }
        Integer integer = new Integer(j);
        // A repeated press is not added twice to the held list.
        if(!pressedKeys.contains(integer))
            pressedKeys.addElement(integer);
        GameState.gameState = j;
        keyState |= keyToFlag(j);
        GameState.subState = 0;
    }

    public final void keyReleased(int i)
    {
        int j = GameState.normalizeKey(i);
        keyState &= ~keyToFlag(j);
        pressedKeys.removeElement(new Integer(j));
        if(!pressedKeys.isEmpty())
        {
            j = ((Integer)pressedKeys.lastElement()).intValue();
            GameState.gameState = j;
        } else
        {
            GameState.resetState();
        }
    }

    public void pointerPressed(int i, int j)
    {
    }

    public void pointerReleased(int i, int j)
    {
    }

    private static int keyState = 0;
    static Vector pressedKeys = new Vector();

}
