package unnamed;

import cat.platform.j2me.MainLet;

/**
 * What the save, end-screen and classic tests share: long waits (a level takes some 30 s),
 * what an end screen shows, and a restart of the MIDlet.
 */
public abstract class ProgressHarness extends LevelHarness
{
    /** The left soft key: the system menu during a level. */
    static final int SYSTEM_MENU = -6;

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
        // Fire on Exit opens the question, fire answers yes, and the right soft key leaves the
        // farewell page.
        confirm();
        confirm();
        press(SOFT_RIGHT);
        waitUntil("the game quits", () -> MainLet.instance == null && !loopRunning());
        // The field is private and static, so it is set by reflection with a null target.
        java.lang.reflect.Field loaded = GameState.class.getDeclaredField("resourcesLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        // Slot 0 is cleared, so the wait at the end sees it read again from the record store.
        GameState.slotValid[0] = false;
        GameState.slotNames[0] = null;
        GameState.slotInfo[0] = null;
        GameState.classicUnlocked = false;
        // The old GameMain is kept, so that the new one can be told apart.
        final GameMain old = game;
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil("the game starts again", () -> MainLet.instance != null && GameMain.instance != old);
        // Later steps drive the new MIDlet's game and canvas.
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
        return String.join(" ", (String[]) f.get(game.storyScreen));
    }
}
