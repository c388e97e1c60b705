package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The end screens (Tutorial states 1 and 2): game over after a lost level, game cleared after
 * the last stage, which unlocks Classic mode for good (record store "classic"); confirm or back
 * returns to the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndScreensTest extends ProgressHarness
{
    /**
     * Runs first: b_ unlocks Classic for good, and this test checks that it is still locked.
     */
    @Test
    public void a_aLostLevelShowsGameOver() throws Exception
    {
        // haitan_2, stage 5, nothing built; the zombies destroy the base (200 frames a second)
        GameLevel level = play(1, 2, 5);
        // Fast, so the zombies break the base within the 60 s wait; set back to 20 before the
        // results take keys.
        GameState.setFrameRate(200);
        waitFor("the loss splash", 60, () -> game.currentState == game.menu && mode(game.menu) == 6);
        GameState.setFrameRate(20);
        // Mode 4 is the loss results.
        waitUntil("the loss results", () -> game.currentState == game.menu && mode(game.menu) == 4);
        key(FIRE);
        waitUntil("game over", () -> game.currentState == game.storyScreen);
        // State 2 is game over.
        assertEquals(2, mode(game.storyScreen));
        assertEquals("trò chơi không thành công", shown());
        savePng("target/game-over.png");
        // back returns to the main menu, on New game: a lost level saves nothing
        press(SOFT_RIGHT);
        assertEquals(game.mainMenu, game.currentState);
        assertEquals(NEW_GAME, game.mainMenu.state);
        // Slot 0 stays invalid because nothing was saved.
        assertFalse(GameState.slotValid[0]);
        assertFalse(GameState.classicUnlocked);
        // Leaving the level clears its towers and enemies.
        assertTrue("the level is emptied", level.mapObjects.isEmpty() && level.enemies.isEmpty());
    }

    @Test
    public void b_clearingTheLastStageUnlocksClassicMode() throws Exception
    {
        // xiaozhen_8, stage 25: its story, then a flier and the boss
        GameLevel level = play(3, 8, 25);
        // The story dialog closes first, so the keys reach the level.
        closeDialog();
        // two blast towers (type 5) and one for fliers (type 1)
        tower(3, 2, 5);
        tower(5, 2, 5);
        tower(0, 2, 1);
        waitFor("the win splash", 60, () -> game.currentState == game.menu && mode(game.menu) == 6);
        assertFalse("won", level.levelLost);
        // The win brings one more dialog before the results.
        closeDialog();
        waitUntil("the results", () -> game.currentState == game.menu && mode(game.menu) <= 3);
        key(FIRE);
        waitUntil("game cleared", () -> game.currentState == game.storyScreen);
        assertEquals(1, mode(game.storyScreen));
        // Stage 25 is the last one, so its results lead to game cleared.
        assertEquals(25, game.gameplayState.stageNumber);
        savePng("target/game-cleared.png");
        assertTrue(shown(), shown().startsWith("Xin chúc mừng! Trò chơi") && shown().endsWith("phương thức cổ điển được bật !"));
        // Unlocked only once the player confirms the screen, not when it opens.
        assertFalse("unlocked once confirmed", GameState.classicUnlocked);
        press(FIRE);
        assertEquals(game.mainMenu, game.currentState);
        assertTrue(GameState.classicUnlocked);
        RecordStore rs = RecordStore.openRecordStore("classic", false);
        // Record 1 holds one boolean, true once Classic is unlocked.
        assertTrue("saved", new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean());
        rs.closeRecordStore();
        // for good: after a restart Classic plays classic.dat
        restart();
        assertTrue(GameState.classicUnlocked);
        select(CLASSIC);
        key(FIRE);
        waitUntil("classic mode", () -> "classic.dat".equals(level().levelName));
        assertTrue(GameState.playingClassic);
    }
}
