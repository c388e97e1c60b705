package unnamed;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The in-game system menu (MenuScreen): the left soft key opens it during a level, over the level;
 * its entries are back to the game, the sound setting and back to the main menu.
 */
public class SystemMenuTest extends GameHarness
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        startGame();
        waitUntil("sound prompt", new Check() { public boolean ok() { return game.currentState == game.splashScreen; } });
        // sound off: the right soft key at the prompt, as soon as it takes keys
        while (game.currentState == game.splashScreen)
            press(-7);
        waitUntil("main menu", new Check() { public boolean ok() { return game.currentState == game.mainMenu; } });
    }

    /** Starts level haitan_2 as Continue does (MainMenu entry 3) when no level is being played. */
    @Before
    public void inLevel() throws Exception
    {
        // Methods run in any order. A level is loaded only when none plays, e.g. after the main
        // menu entry test has left the level.
        if (game.currentState != game.gameplayState)
        {
            game.gameplayState.resetProgress();
            // Chapter 1, level 2 at stage 5: haitan_2.
            game.gameplayState.chapterIndex = 1;
            game.gameplayState.levelIndex = 2;
            game.gameplayState.stageNumber = 5;
            game.gameplayState.loadLevel();
        }
        waitUntil("level playing", new Check() { public boolean ok() {
            // Keys reach the level only once it is open and no script holds it.
            return game.currentState == game.gameplayState && game.gameplayState.level.levelOpen && GameState.scriptsIdle; } });
    }

    private static void openMenu() throws Exception
    {
        press(-6);
        assertSame("left soft key during play opens the system menu", game.systemMenu, game.currentState);
    }

    @Test
    public void leftSoftKeyOpensMenuOverLevelAndBothWaysBackResumeIt() throws Exception
    {
        final GameLevel level = game.gameplayState.level;
        // A walking enemy must exist, so a level that failed to stand still would show up as moved
        // positions.
        waitUntil("an enemy walking", new Check() { public boolean ok() {
            for (int i = 0; i < level.enemies.size(); i++)
                if (((Hero) level.enemies.elementAt(i)).state == 0)
                    return true;
            return false; } });
        openMenu();
        savePng("target/system-menu.png");
        Cursor cursor = GameState.cursor;
        int col = cursor.cellColumn, row = cursor.cellRow, score = GameState.money;
        // The same Hero objects are kept, to check they are still in the level after resuming.
        Vector enemies = new Vector();
        int[] enemyXY = new int[level.enemies.size()];
        for (int i = 0; i < enemyXY.length; i++)
        {
            Hero hero = (Hero) level.enemies.elementAt(i);
            enemies.addElement(hero);
            // x and y packed into one int, e.g. (12, 345) gives 12345; y stays under 1000 on
            // screen.
            enemyXY[i] = hero.getScreenX() * 1000 + hero.getScreenY();
        }
        // the arrows move through the menu, not the level's cursor; the level stands still
        press(-2);
        press(-2);
        press(-1);
        press(-1);
        // Ten ticks in which an unpaused level would move its enemies.
        ticks(10);
        for (int i = 0; i < enemyXY.length; i++)
        {
            Hero hero = (Hero) enemies.elementAt(i);
            assertEquals("enemy " + i + " stood still", enemyXY[i], hero.getScreenX() * 1000 + hero.getScreenY());
        }
        // the left soft key takes the selected entry, the first: back to the game
        press(-6);
        assertSame(game.gameplayState, game.currentState);
        assertSame("same level, not reloaded", level, game.gameplayState.level);
        assertEquals(100, GameMain.loadPercent);
        assertTrue(level.levelOpen);
        assertSame(cursor, GameState.cursor);
        assertEquals(col, cursor.cellColumn);
        assertEquals(row, cursor.cellRow);
        assertEquals(score, GameState.money);
        for (int i = 0; i < enemies.size(); i++)
            assertTrue("enemy " + i + " still there", level.enemies.contains(enemies.elementAt(i)));
        // the level takes keys again
        press(row > 0 ? -1 : -2);
        assertTrue("the cursor moves in the resumed level", cursor.cellRow != row);

        // the right soft key goes straight back
        openMenu();
        press(-7);
        assertSame(game.gameplayState, game.currentState);
    }

    @Test
    public void soundEntrySwitchesTheLevelsMusicOnAndOff() throws Exception
    {
        assertFalse(GameState.musicEnabled);
        openMenu();
        // Down to the second entry, the sound setting.
        press(-2);
        press(-5);
        assertTrue("fire on the sound entry turns the sound on", GameState.musicEnabled);
        assertNotNull(game.music);
        // BgmPlayer's private name field, read by reflection.
        java.lang.reflect.Field name = BgmPlayer.class.getDeclaredField("name");
        name.setAccessible(true);
        // chapter 1 plays track 5 (GameMain.playMusic), not the main menu's track 0
        assertEquals("the level's track", "5", name.get(game.music));
        press(-4);
        assertFalse("right on the sound entry turns it off", GameState.musicEnabled);
        assertNull(game.music);
        press(-7);
        assertSame(game.gameplayState, game.currentState);
    }

    @Test
    public void touchSelectsAnEntryThenTakesIt() throws Exception
    {
        // the menu's dialog frame (UI0 frame 9): box 0 holds the three entries, box 2 is the right
        // soft key; boxes are relative to the screen centre
        ClipInfo[] boxes = new Player("/UI0.bin").getFrame(9).getBoxes();
        // Boxes are relative to the screen centre (120, 160). E.g. a box at x -50, width 100 gives
        // x 120.
        int rowX = 120 + boxes[0].x + boxes[0].width / 2;
        // Box 0's vertical middle falls on the middle of its three entries, the sound entry.
        int soundRowY = 160 + boxes[0].y + boxes[0].height / 2;
        int softX = 120 + boxes[2].x + boxes[2].width / 2, softY = 160 + boxes[2].y + boxes[2].height / 2;
        openMenu();
        touch(rowX, soundRowY);
        assertFalse("the first tap only selects the entry", GameState.musicEnabled);
        touch(rowX, soundRowY);
        assertTrue("a second tap takes it", GameState.musicEnabled);
        touch(rowX, soundRowY);
        assertFalse(GameState.musicEnabled);
        touch(softX, softY);
        assertSame("the right soft key box goes back to the game", game.gameplayState, game.currentState);
    }

    @Test
    public void mainMenuEntryEndsTheLevel() throws Exception
    {
        openMenu();
        // up from the first entry wraps to the last
        press(-1);
        press(-5);
        assertSame(game.mainMenu, game.currentState);
        // Main menu state 3 with a save, else 2.
        assertEquals("the main menu opens on Continue with a save, else on New game",
            GameState.slotValid[0] ? 3 : 2, game.mainMenu.state);
        GameLevel level = game.gameplayState.level;
        // Leaving to the main menu empties the level's enemies, objects and towers.
        assertEquals(0, level.enemies.size());
        assertEquals(0, level.mapObjects.size());
        assertEquals(0, level.towers.size());
        savePng("target/system-menu-quit.png");
        // the main menu takes keys: right steps its carousel
        int entry = game.mainMenu.state;
        press(-4);
        assertEquals(entry + 1, game.mainMenu.state);
    }
}
