package unnamed;

import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * What the level and tower-menu tests share: entering a level of the campaign, waiting for its
 * banner, moving the map cursor with keys and reading the level.
 * <p>
 * A level is entered with the calls that Continue makes on the main menu (MainMenu, state 3) once
 * it has read the save: classic and demo play off, progress reset (Assets.resetProgress, which
 * SceneLoader.loadGame runs), chapter, level and stage as the save holds them, then the level
 * loader (Assets.loadLevel). They run on the game's thread, inside an update, as the menu's do.
 */
public abstract class LevelHarness extends MenuHarness
{
    static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, STAR = 42, HASH = 35;

    /** Runs the code on the game's thread, in place of one update of the current screen. */
    static void onGameThread(final Runnable code) throws Exception
    {
        // The shown screen is kept so it can be put back before the code runs.
        final Screen current = game.currentState;
        // An array, because the anonymous class can capture only a final local. It is set after
        // the code returns, so code that throws never sets it and the wait fails.
        final boolean[] done = { false };
        game.currentState = new Screen() {
            // The screen is restored before the code runs, so a screen that the code switches to
            // stays current afterwards.
            public void update() { game.currentState = current; code.run(); done[0] = true; }
            // Rendering goes to the kept screen, so the frames stay those of the screen that was
            // shown.
            public void render(Graphics g) { current.render(g); }
            public void loadImages() { }
            public void releaseImages() { }
            public void onClick(int x, int y) { }
            public void onRelease() { }
            public void readFrom(DataInputStream in) { }
            public void writeTo(InputEvent event) { }
        };
        waitUntil("the game's thread", () -> done[0]);
    }

    /** Loads the level of the stage as Continue does; ends once it is loaded (its banner next). */
    static void enter(final int chapter, final int level, final int stage) throws Exception
    {
        // A level needs a running game with its unit table read. Reaching the menu, with the
        // prompt answered by the right soft key, gives both.
        if (game == null || UnitTable.types == null)
            toMenu(SOFT_RIGHT);
        // Back to 20 frames a second, in case an earlier test sped the game up.
        GameState.setFrameRate(20);
        onGameThread(() -> {
            GameState.playingClassic = false;
            GameState.playingDemo = false;
            Assets play = game.gameplayState;
            // In Continue's order: the reset first, then chapter, level and stage, then the
            // loader.
            play.resetProgress();
            play.chapterIndex = chapter;
            play.levelIndex = level;
            play.stageNumber = stage;
            play.loadLevel();
        });
    }

    /** Enters the level and waits through its banner (MenuScreen2 mode 5) until it opens. */
    static GameLevel play(int chapter, int level, int stage) throws Exception
    {
        enter(chapter, level, stage);
        // The banner is awaited first, so the next wait sees the level that opens after it.
        waitUntil("the level's banner", () -> game.currentState == game.menu && mode(game.menu) == 5);
        waitUntil("the level opens", () -> level().levelOpen && game.currentState == game.gameplayState);
        return level();
    }

    static GameLevel level()
    {
        return game.gameplayState.level;
    }

    static Cursor cursor()
    {
        return GameState.cursor;
    }

    /** The base: map object 1. */
    static Monster base()
    {
        // The first map object of kind 1 is returned.
        for (int i = 0; i < level().mapObjects.size(); i++)
        {
            Monster m = (Monster) level().mapObjects.elementAt(i);
            if (m.kind == 1)
                return m;
        }
        return null;
    }

    /** The tower standing on the cell, or null. */
    static Plant towerAt(int col, int row)
    {
        for (int i = 0; i < level().towers.size(); i++)
        {
            Plant p = (Plant) level().towers.elementAt(i);
            if (p.cellColumn == col && p.cellRow == row)
                return p;
        }
        return null;
    }

    /** Moves the map cursor to the cell with the arrow keys, one press a cell. */
    static void moveTo(int col, int row) throws Exception
    {
        // One press a cell, the column first and then the row, at most 40 presses. A cell the
        // cursor cannot reach ends the loop, and the asserts report it.
        for (int i = 0; i < 40 && (cursor().cellColumn != col || cursor().cellRow != row); i++)
            key(cursor().cellColumn < col ? RIGHT : cursor().cellColumn > col ? LEFT : cursor().cellRow < row ? DOWN : UP);
        org.junit.Assert.assertEquals("cursor column", col, cursor().cellColumn);
        org.junit.Assert.assertEquals("cursor row", row, cursor().cellRow);
    }

    /** A private int of the screen (its state or mode). */
    static int mode(Object screen)
    {
        try
        {
            // MenuScreen2 keeps its value in "mode" and every other screen in "state". A field
            // that is not there fails as an AssertionError.
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(screen instanceof MenuScreen2 ? "mode" : "state");
            f.setAccessible(true);
            return f.getInt(screen);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The text of the banner the game shows now, or of the last one queued, or "". */
    static String message()
    {
        // The last queued banner is read before the one on screen, since it comes latest.
        GameScreen banner = GameState.messages.size() > 0 ? (GameScreen) GameState.messages.lastElement()
            : GameState.messageShown ? GameState.gameScreen : null;
        if (banner == null)
            return "";
        try
        {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField("lines");
            f.setAccessible(true);
            return String.join(" ", (String[]) f.get(banner));
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until no banner is shown or queued: a banner holds the screens, and a key pressed
     * meanwhile is lost.
     */
    static void quiet() throws Exception
    {
        // Both must hold, since a banner can be queued while none is shown.
        waitUntil("the banners to pass", () -> !GameState.messageShown && GameState.messages.size() == 0);
    }

    /** A key pressed once the banners have passed. */
    static void key(int code) throws Exception
    {
        // The wait comes first, since a key pressed during a banner is lost.
        quiet();
        press(code);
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
        // The tower is looked up once. Its menu opens for Rebuild only once it is built (action no
        // longer 0).
        final Plant built = towerAt(col, row);
        waitUntil("the tower built", () -> built.action != 0);
        key(KEY_5);
        key(KEY_5);
        // The right presses number type - 1: type 1 needs none, type 5 needs four.
        for (int i = 1; i < type; i++)
            key(KEY_6);
        key(KEY_5);
    }

    /** Closes a script's dialog: a key shows the whole page, the next one closes it. */
    static void closeDialog() throws Exception
    {
        waitUntil("the script's dialog", () -> GameState.dialogOpen);
        // Up to six presses, beyond the two that one page takes.
        for (int i = 0; i < 6 && GameState.dialogOpen; i++)
            press(KEY_5);
        assertFalse("dialog closed", GameState.dialogOpen);
    }
}
