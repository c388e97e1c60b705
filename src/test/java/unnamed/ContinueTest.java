package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Save and Continue: the results of a won level save slot 0 (record store "rpg_0"); Continue on
 * the main menu reads it back, also after the game has been quit and started again, and starts
 * the saved level; without a save it says so.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest extends ProgressHarness
{
    /**
     * Runs first: after b_ has saved, slot 0 holds a save.
     */
    @Test
    public void a_withoutASaveContinueSaysSo() throws Exception
    {
        toMenu(SOFT_RIGHT);
        select(CONTINUE);
        press(FIRE);
        assertEquals("không có lưu trữ", message());
        quiet();
        // Without a save, the menu stays where it was, on Continue.
        assertEquals(game.mainMenu, game.currentState);
        assertEquals(CONTINUE, game.mainMenu.state);
        assertNull("no level loaded", level().levelName);
    }

    @Test
    public void b_aWonLevelIsSavedAndContinuesAfterARestart() throws Exception
    {
        // haitan_2, stage 5 (chapter 1, its level 2): won with a blast tower and a basic one
        GameLevel level = play(1, 2, 5);
        tower(3, 2, 5);
        tower(5, 2, 0);
        // Menu mode 6 is the splash for both a win and a loss; levelLost tells which.
        waitFor("the win splash", 60, () -> game.currentState == game.menu && mode(game.menu) == 6);
        assertFalse("won", level.levelLost);
        // Modes 0 to 3 are the win results; 4 is the loss results.
        waitFor("the results", 10, () -> game.currentState == game.menu && mode(game.menu) <= 3);
        key(FIRE);
        // the results save the next level, haitan_3, stage 6, and load it
        assertEquals("Lưu trữ đã được lưu", message());
        waitUntil("the next level", () -> "haitan_3.dat".equals(level.levelName));
        // Slot 0 becomes valid only once it has been saved.
        assertTrue(GameState.slotValid[0]);

        // back to the main menu (system menu, its last entry), quit, start again
        waitUntil("its banner", () -> game.currentState == game.menu && mode(game.menu) == 5);
        waitUntil("the level", () -> game.currentState == game.gameplayState);
        key(SYSTEM_MENU);
        key(UP);
        key(FIRE);
        // Leaving a level puts the main menu on Continue.
        assertEquals(CONTINUE, game.mainMenu.state);
        // After the restart, slot 0 can come only from the record store, not from memory.
        restart();
        assertTrue("the save read at start", GameState.slotValid[0]);
        // The slot keeps the level name without ".dat", and the stage as text.
        assertEquals("haitan_3", GameState.slotNames[0]);
        assertEquals("6", GameState.slotInfo[0]);

        Assets play = game.gameplayState;
        // Stage 0: nothing is loaded after the restart.
        assertEquals(0, play.stageNumber);
        select(CONTINUE);
        key(FIRE);
        waitUntil("the saved level's banner", () -> game.currentState == game.menu && mode(game.menu) == 5);
        assertEquals("haitan_3.dat", play.level.levelName);
        assertEquals("chapter", 1, play.chapterIndex);
        assertEquals("level", 3, play.levelIndex);
        assertEquals("stage", 6, play.stageNumber);
        assertFalse(GameState.playingClassic);
        assertFalse(GameState.playingDemo);
        savePng("target/continue-banner.png");
        waitUntil("it opens", () -> play.level.levelOpen && game.currentState == play);
        // Continue starts the level with its own money, 3500.
        assertEquals("money", 3500, GameState.money);
        waitUntil("its waves", () -> play.level.enemies.size() > 0);
        savePng("target/continue-level.png");
    }
}
