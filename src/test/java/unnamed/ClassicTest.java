package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Classic mode (the main menu's third entry): locked until the game is cleared; then classic.dat with the
 * StageTable waves and 500 money, lost when 30 zombies have got through, won when every wave has
 * passed. Its waves wait 5 s each (real time), so a game takes about half a minute.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassicTest extends ProgressHarness
{
    static final int FAST = 200;

    /** Chooses Classic on the main menu and waits for classic.dat to open. */
    static GameLevel startClassic() throws Exception
    {
        toMenu(SOFT_RIGHT);
        select(CLASSIC);
        key(FIRE);
        waitUntil("classic.dat", () -> game.currentState == game.gameplayState && level().levelOpen);
        assertEquals("classic.dat", level().levelName);
        assertTrue(GameState.cheatMode);
        assertEquals("money", 500, GameState.score);
        return level();
    }

    /** The end screen (Tutorial) in its state. */
    static void endScreen(int state) throws Exception
    {
        waitFor("the end screen", 60, () -> game.currentState == game.levelSelect);
        GameState.setFrameRate(20);
        assertEquals(state, mode(game.levelSelect));
    }

    @Test
    public void a_lockedUntilTheGameIsCleared() throws Exception
    {
        toMenu(SOFT_RIGHT);
        select(CLASSIC);
        press(FIRE);
        assertEquals("Tự động mở sau khi giải phóng mặt bằng", message());
        quiet();
        assertEquals(CLASSIC, game.introState.state);
        assertEquals(game.introState, game.currentState);
    }

    @Test
    public void b_aKillWinsClassicMode() throws Exception
    {
        // unlocked as clearing the game unlocks it (EndScreensTest)
        GameState.classicMode = true;
        GameState.saveClassic();
        GameLevel level = startClassic();
        moveTo(0, 2);
        key(KEY_5);
        key(KEY_5);
        assertEquals("a basic tower", 150, GameState.score);
        waitFor("a kill", 40, () -> GameState.score > 150);
        assertEquals("a kill pays 80", 230, GameState.score);
        savePng("/tmp/shots/C1.png");
        // one kill of the 30 (two zombies and the bosses that count two) wins
        GameState.setFrameRate(FAST);
        endScreen(1);
        assertTrue("fewer than 30 through", level.chargeLevel < 30);
        assertFalse(level.chargeFull);
        savePng("/tmp/shots/C2.png");
        press(FIRE);
        assertEquals(game.introState, game.currentState);
    }

    @Test
    public void c_thirtyThroughLoseClassicMode() throws Exception
    {
        GameLevel level = startClassic();
        GameState.setFrameRate(FAST);
        endScreen(2);
        assertEquals("all through", 30, level.chargeLevel);
        assertTrue(level.chargeFull);
        savePng("/tmp/shots/C3.png");
        press(SOFT_RIGHT);
        assertEquals(game.introState, game.currentState);
    }
}
