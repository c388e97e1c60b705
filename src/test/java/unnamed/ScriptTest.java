package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * The story scripts (AudioManager): the intro of a new game with its dialog, narration and choice
 * menu, and a level's start trigger, each holding the level (GameState.scriptsIdle) while it runs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest extends GameHarness
{
    /**
     * Methods run in name order on one game, which this takes to the main menu once, so the intro
     * test starts from New game.
     */
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        startGame();
        waitUntil("sound prompt", new Check() { public boolean ok() { return game.currentState == game.splashScreen; } });
        // Keeps pressing the right soft key until the prompt takes it. The bound of 200 ends the
        // loop if it never does, and the wait below then fails.
        for (int i = 0; i < 200 && game.currentState == game.splashScreen; i++)
            press(-7);
        waitUntil("main menu", new Check() { public boolean ok() { return game.currentState == game.mainMenu; } });
    }

    static Check dialogSays(final String text)
    {
        // Only the first line's start is compared, so text must be a prefix of the page's first
        // line.
        return new Check() { public boolean ok() { return GameState.dialogOpen && GameState.textLines[0].startsWith(text); } };
    }

    static void closeDialog() throws InterruptedException
    {
        // Each press may only show the whole page or turn one, so up to ten are allowed before the
        // assertion.
        for (int i = 0; i < 10 && GameState.dialogOpen; i++)
            press(-5);
        assertFalse("the dialog closes on 5/fire", GameState.dialogOpen);
    }

    /** While a script runs the level waits: the demo's guide (TutorialScene) does not start. */
    static void assertHeld()
    {
        assertFalse("busy is cleared while the script runs", GameState.scriptsIdle);
        assertFalse("the guide waits for the script", game.currentState instanceof TutorialScene);
    }

    @Test
    public void aFlagIsReadFromItsOwnArgument()
    {
        // Needs no running game: the flag is read from the script's intArgs alone.
        Script script = new Script();
        script.intArgs = new int[][] { { 0, 1 } };
        assertTrue(script.isFlagSet(1));
    }

    @Test
    public void introShowsItsOverlaysThenHandsOverTheLevel() throws Exception
    {
        press(-5);                                  // New game: the story cut-scene, then the demo level
        // Fire skips through the cut-scene. The bound of 300 keeps a stuck story from hanging the
        // test.
        for (int i = 0; i < 300 && game.currentState instanceof Tutorial; i++)
            press(-5);
        waitUntil("the intro's dialog", dialogSays("Lũ Zombie đang kéo"));
        assertHeld();
        // "RZombieD": the codes are not shown; "Zombie" (from char 3) is red, the rest white
        assertArrayEquals(new int[] { 0, 3, 9 }, GameState.colorOffsets);
        // Each offset starts a run in the colour at the same index: chars 0-2 white, 3-8 red, 9
        // onwards white.
        assertArrayEquals(new int[] { 0xFFFFFF, 0xFF0000, 0xFFFFFF }, GameState.textColors);
        assertTrue("the text types out", GameMain.charsShown < GameState.textLines[0].length());
        press(-5);                                  // shows the whole page
        press(-5);                                  // turns to the second page
        assertTrue("three lines take two pages", GameState.dialogOpen && GameState.textLines[0].startsWith("Lũ"));
        closeDialog();

        waitUntil("the narration", new Check() { public boolean ok() { return GameState.narrationOpen; } });
        assertHeld();
        assertTrue(GameState.textLines[0].startsWith("Từ phía rừng") && "Tiếp".equals(GameState.narrationLeftLabel));
        press(-5);                                  // the whole text
        assertTrue("the first key shows the whole narration", GameState.narrationOpen);
        press(-5);
        assertFalse("the second one closes it", GameState.narrationOpen);

        waitUntil("the soldier", dialogSays("Hãy xây tháp"));
        closeDialog();
        waitUntil("the choice menu", new Check() { public boolean ok() { return GameState.choiceMenuOpen; } });
        assertHeld();
        assertArrayEquals(new String[] { "Sẵn sàng!", "Chờ đã" }, GameState.choiceOptions);
        // Down moves the choice menu from option 0 to option 1.
        press(-2);
        assertEquals("down picks the second option", 1, SceneLoader.getCached("choice").getValue());
        press(-5);
        assertFalse(GameState.choiceMenuOpen);
        waitUntil("the answer to the second option", dialogSays("Không kịp nữa"));
        assertHeld();
        assertEquals(3, GameState.textLines.length);
        press(-5);                                  // shows the whole page
        press(-5);
        assertTrue("after the choice menu three lines still take two pages", GameState.dialogOpen);
        closeDialog();

        // The guide starts only once the last overlay is closed and the script ends.
        waitUntil("the level's guide starts", new Check() { public boolean ok() { return game.currentState instanceof TutorialScene; } });
        assertTrue(GameState.scriptsIdle);
    }

    @Test
    public void levelTriggerFiresItsScriptOnceAndHoldsTheLevelMeanwhile() throws Exception
    {
        // What Continue does with a save at stage 3 (shulin_3, whose start trigger is "lvstart"),
        // while the game is hidden (as on a call) so that its loop leaves the level alone.
        canvas.hideNotify();
        ticks(3);
        final Assets play = game.gameplayState;
        play.resetProgress();
        // Continue plays the campaign, not the demo level.
        GameState.playingDemo = false;
        play.chapterIndex = 0;
        play.levelIndex = 3;
        play.stageNumber = 3;
        play.loadLevel();
        canvas.showNotify();
        final GameLevel level = play.level;
        // The level starts with both its triggers; the start one goes once fired, leaving 1.
        assertEquals(2, level.scriptTriggers.size());    // start and end triggers

        waitUntil("the level opens and its start script runs", new Check() { public boolean ok() { return level.levelOpen && !GameState.scriptsIdle; } });
        assertTrue("the script shakes the screen (SaveData)", GameMain.shakeFrames > 0);
        // The column is recorded so that a right press can be shown to be ignored now and taken
        // later.
        int column = GameState.cursor.cellColumn;
        press(-4);
        assertEquals("no input while the script waits", column, GameState.cursor.cellColumn);
        assertEquals("no wave while the script waits", 0, level.wavesLeft);
        waitUntil("its dialog", dialogSays("Zombie lại đến"));
        closeDialog();

        waitUntil("the level goes on", new Check() { public boolean ok() { return GameState.scriptsIdle; } });
        waitUntil("the first wave", new Check() { public boolean ok() { return level.wavesLeft > 0; } });
        press(-4);
        // Once the script is idle, right moves the cursor exactly one column.
        assertEquals("input goes to the level again", column + 1, GameState.cursor.cellColumn);
        assertEquals("the fired trigger is gone", 1, level.scriptTriggers.size());
        // Twenty ticks give a fired trigger the chance to fire again.
        ticks(20);
        assertTrue("it does not fire again", GameState.scriptsIdle && !GameState.dialogOpen);
    }
}
