package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * The story scripts (AudioManager): the intro of a new game with its dialog, narration and choice
 * menu, and a level's start trigger, each holding the level (GameState.busy) while it runs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest extends GameHarness
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        startGame();
        waitUntil("sound prompt", new Check() { public boolean ok() { return game.currentState == game.controller; } });
        for (int i = 0; i < 200 && game.currentState == game.controller; i++)
            press(-7);
        waitUntil("main menu", new Check() { public boolean ok() { return game.currentState == game.introState; } });
    }

    static Check dialogSays(final String text)
    {
        return new Check() { public boolean ok() { return GameState.soundEnabled && GameState.bundleNames[0].startsWith(text); } };
    }

    static void closeDialog() throws InterruptedException
    {
        for (int i = 0; i < 10 && GameState.soundEnabled; i++)
            press(-5);
        assertFalse("the dialog closes on 5/fire", GameState.soundEnabled);
    }

    /** While a script runs the level waits: the demo's guide (TutorialScene) does not start. */
    static void assertHeld()
    {
        assertFalse("busy is cleared while the script runs", GameState.busy);
        assertFalse("the guide waits for the script", game.currentState instanceof TutorialScene);
    }

    @Test
    public void aFlagIsReadFromItsOwnArgument()
    {
        Script script = new Script();
        script.intArgs = new int[][] { { 0, 1 } };
        assertTrue(script.isFlagSet(1));
    }

    @Test
    public void introShowsItsOverlaysThenHandsOverTheLevel() throws Exception
    {
        press(-5);                                  // New game: the story cut-scene, then the demo level
        for (int i = 0; i < 300 && game.currentState instanceof Tutorial; i++)
            press(-5);
        waitUntil("the intro's dialog", dialogSays("Lũ Zombie đang kéo"));
        assertHeld();
        // "RZombieD": the codes are not shown; "Zombie" (from char 3) is red, the rest white
        assertArrayEquals(new int[] { 0, 3, 9 }, GameState.bundleOffsets);
        assertArrayEquals(new int[] { 0xFFFFFF, 0xFF0000, 0xFFFFFF }, GameState.bundleSizes);
        assertTrue("the text types out", GameMain.charsShown < GameState.bundleNames[0].length());
        press(-5);                                  // shows the whole page
        press(-5);                                  // turns to the second page
        assertTrue("three lines take two pages", GameState.soundEnabled && GameState.bundleNames[0].startsWith("Lũ"));
        closeDialog();

        waitUntil("the narration", new Check() { public boolean ok() { return GameState.paused2; } });
        assertHeld();
        assertTrue(GameState.bundleNames[0].startsWith("Từ phía rừng") && "Tiếp".equals(GameState.currentLang));
        press(-5);                                  // the whole text
        assertTrue("the first key shows the whole narration", GameState.paused2);
        press(-5);
        assertFalse("the second one closes it", GameState.paused2);

        waitUntil("the soldier", dialogSays("Hãy xây tháp"));
        closeDialog();
        waitUntil("the choice menu", new Check() { public boolean ok() { return GameState.vibrateEnabled; } });
        assertHeld();
        assertArrayEquals(new String[] { "Sẵn sàng!", "Chờ đã" }, GameState.langNames);
        press(-2);
        assertEquals("down picks the second option", 1, SceneLoader.getCached("choice").getValue());
        press(-5);
        assertFalse(GameState.vibrateEnabled);
        waitUntil("the answer to the second option", dialogSays("Không kịp nữa"));
        assertHeld();
        assertEquals(3, GameState.bundleNames.length);
        press(-5);                                  // shows the whole page
        press(-5);
        assertTrue("after the choice menu three lines still take two pages", GameState.soundEnabled);
        closeDialog();

        waitUntil("the level's guide starts", new Check() { public boolean ok() { return game.currentState instanceof TutorialScene; } });
        assertTrue(GameState.busy);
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
        GameState.fullScreen = false;
        play.chapterIndex = 0;
        play.levelIndex = 3;
        play.mode = 3;
        play.saveGame();
        canvas.showNotify();
        final GameLevel level = play.level;
        assertEquals(2, level.audioChannels.size());    // start and end triggers

        waitUntil("the level opens and its start script runs", new Check() { public boolean ok() { return level.levelOpen && !GameState.busy; } });
        assertTrue("the script shakes the screen (SaveData)", GameMain.shakeFrames > 0);
        int column = GameState.currentScreen.alignment;
        press(-4);
        assertEquals("no input while the script waits", column, GameState.currentScreen.alignment);
        assertEquals("no wave while the script waits", 0, level.waveIndex);
        waitUntil("its dialog", dialogSays("Zombie lại đến"));
        closeDialog();

        waitUntil("the level goes on", new Check() { public boolean ok() { return GameState.busy; } });
        waitUntil("the first wave", new Check() { public boolean ok() { return level.waveIndex > 0; } });
        press(-4);
        assertEquals("input goes to the level again", column + 1, GameState.currentScreen.alignment);
        assertEquals("the fired trigger is gone", 1, level.audioChannels.size());
        ticks(20);
        assertTrue("it does not fire again", GameState.busy && !GameState.soundEnabled);
    }
}
