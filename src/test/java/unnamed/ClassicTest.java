package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Classic mode (the main menu's third entry): locked until the game is cleared; then classic.dat
 * with the StageTable waves and 500 money, lost when 30 zombies have got through, won when every
 * wave has passed. Each wave waits 5 s (real time), so a game takes about half a minute; towers
 * shoot by real time too, so the game runs fast only once the outcome is settled.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassicTest extends ProgressHarness
{
    /**
     * Frames per second once the outcome is settled; endScreen sets 20 again.
     */
    static final int FAST = 200;

    /** Unlocks Classic, chooses it on the main menu and waits for classic.dat to open. */
    static GameLevel startClassic() throws Exception
    {
        toMenu(SOFT_RIGHT);
        // unlocked as clearing the game unlocks it (EndScreensTest)
        GameState.classicUnlocked = true;
        GameState.saveClassic();
        select(CLASSIC);
        key(FIRE);
        // Waits for both the gameplay screen to be current and the level to be open.
        waitUntil("classic.dat", () -> game.currentState == game.gameplayState && level().levelOpen);
        assertEquals("classic.dat", level().levelName);
        assertTrue(GameState.playingClassic);
        assertEquals("money", 500, GameState.money);
        return level();
    }

    /** The end screen (Tutorial) in its state. */
    static void endScreen(int state) throws Exception
    {
        waitFor("the end screen", 60, () -> game.currentState == game.storyScreen);
        // Back to 20 frames per second, so the keys that follow are seen at normal speed.
        GameState.setFrameRate(20);
        // State 1 is game cleared, 2 is game over.
        assertEquals(state, mode(game.storyScreen));
    }

    /**
     * Runs first, because the names sort a_, b_, c_: the later tests unlock and save Classic,
     * which would hide the lock.
     */
    @Test
    public void a_lockedUntilTheGameIsCleared() throws Exception
    {
        toMenu(SOFT_RIGHT);
        select(CLASSIC);
        press(FIRE);
        assertEquals("Tự động mở sau khi giải phóng mặt bằng", message());
        quiet();
        // The refusal leaves the menu on Classic.
        assertEquals(CLASSIC, game.mainMenu.state);
        assertEquals(game.mainMenu, game.currentState);
    }

    @Test
    public void b_aKillWinsClassicMode() throws Exception
    {
        GameLevel level = startClassic();
        // A basic tower (type 0) at cell (0,2) costs 350 of the 500.
        tower(0, 2, 0);
        assertEquals("a basic tower", 150, GameState.money);
        waitFor("a kill", 40, () -> GameState.money > 150);
        // 150 + 80 = 230.
        assertEquals("a kill pays 80", 230, GameState.money);
        savePng("target/classic-kill.png");
        // one kill of the 30 (zombies, fast ones and bosses that count two) wins
        GameState.setFrameRate(FAST);
        endScreen(1);
        assertTrue("fewer than 30 through", level.escapedCount < 30);
        assertFalse(level.levelLost);
        savePng("target/classic-cleared.png");
        // Confirm leaves game cleared for the main menu.
        press(FIRE);
        assertEquals(game.mainMenu, game.currentState);
    }

    @Test
    public void c_thirtyThroughLoseClassicMode() throws Exception
    {
        GameLevel level = startClassic();
        GameState.setFrameRate(FAST);
        // each one through counts once, also while its wave still comes: two zombies and eight
        // fast ones are through when the third row starts
        waitFor("the third row", 30, () -> level.nextRowIndex == 3 || game.currentState != game.gameplayState);
        // Counted before the third row starts.
        assertEquals("through", 10, level.escapedCount);
        endScreen(2);
        // Game over comes at exactly 30.
        assertEquals("all through", 30, level.escapedCount);
        assertTrue(level.levelLost);
        savePng("target/classic-over.png");
        // From game over, back also returns to the main menu.
        press(SOFT_RIGHT);
        assertEquals(game.mainMenu, game.currentState);
    }
}
