package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;

/**
 * What the save, end-screen and classic tests share: long waits (a level takes some 30 s),
 * what an end screen shows, and a restart of the MIDlet.
 */
public abstract class ProgressHarness extends LevelHarness
{
    /** The left soft key: the system menu during a level. */
    static final int SYSTEM_MENU = -6;

    /** Waits up to the seconds for the check. */
    static void waitFor(String what, int seconds, Check check) throws InterruptedException
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.ok())
        {
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Builds a tower on the block at the cursor's cell: 5 opens the build menu, 5 builds a basic
     * one; a type above 0 then rebuilds it: 5 (its menu), 5 (Rebuild), right to the type, 5.
     */
    static void tower(int col, int row, int type) throws Exception
    {
        moveTo(col, row);
        key(KEY_5);
        key(KEY_5);
        if (type == 0)
            return;
        final Plant built = towerAt(col, row);
        waitUntil("the tower built", () -> built.action != 0);
        key(KEY_5);
        key(KEY_5);
        for (int i = 1; i < type; i++)
            key(KEY_6);
        key(KEY_5);
    }

    /** Closes a script's dialog: a key shows the whole page, the next one closes it. */
    static void closeDialog() throws Exception
    {
        waitUntil("the script's dialog", () -> GameState.soundEnabled);
        for (int i = 0; i < 6 && GameState.soundEnabled; i++)
            press(KEY_5);
        assertFalse("dialog closed", GameState.soundEnabled);
    }

    /**
     * Quits the game from the main menu as a player does (Exit, yes, the farewell page's right
     * soft key), then has MicroEmulator start the MIDlet again, as the phone does when the player
     * opens it anew. The game's classes stay loaded in this JVM, so what a new JVM would not
     * know is wiped first: the resources and save summaries that GameState.loadResources reads
     * once. The record stores stay, as on the phone.
     */
    static void restart() throws Exception
    {
        select(EXIT);
        confirm();
        confirm();
        press(SOFT_RIGHT);
        waitUntil("the game quits", () -> MainLet.instance == null && !loopRunning());
        java.lang.reflect.Field loaded = GameState.class.getDeclaredField("resourcesLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        GameState.slotValid[0] = false;
        GameState.slotNames[0] = null;
        GameState.slotInfo[0] = null;
        GameState.classicMode = false;
        final GameMain old = game;
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil("the game starts again", () -> MainLet.instance != null && GameMain.instance != old);
        game = GameMain.instance;
        canvas = MainLet.instance.canvas;
        toMenu(SOFT_RIGHT);
        // the main menu shows in the update that then loads the resources
        waitUntil("the resources", () -> GameState.slotNames[0] != null);
    }

    /** The lines that the end screen (Tutorial.messages) shows. */
    static String shown() throws Exception
    {
        java.lang.reflect.Field f = Tutorial.class.getDeclaredField("messages");
        f.setAccessible(true);
        return String.join(" ", (String[]) f.get(game.levelSelect));
    }
}
