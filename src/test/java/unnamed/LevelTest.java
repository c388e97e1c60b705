package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A level of the campaign played with the game's keys: to a win, whose results load the next
 * level, and to a loss; the cursor, the HP bars ('*') and the blast ('#').
 */
public class LevelTest extends LevelHarness
{
    @Test
    public void aStoryLevelPlaysToAWinAndItsResultsLoadTheNextLevel() throws Exception
    {
        // chengbao_7, stage 17: the last level of chapter 2 tells its story at the start and
        // at the end (its results wait for the end script)
        GameLevel level = play(2, 7, 17);
        assertEquals("chengbao_7.dat", level.levelName);
        closeDialog();
        tower(3, 2, 5);
        tower(5, 2, 0);
        // From 3500, less 350, 550 and 350, 2250 is left, plus 80 a kill: two kills make 2410.
        waitUntil("a kill", () -> level.enemiesKilled > 0);
        // a blast tower (a basic one, 350, rebuilt for 550) and a basic one; 80 a kill
        assertEquals(3500 - 350 - 550 - 350 + 80 * level.enemiesKilled, GameState.money);
        waitUntil("the win splash", () -> game.currentState == game.menu && mode(game.menu) == 6);
        assertFalse(level.levelLost);
        // the end script tells its story; its last command shows the results (RESULTS T)
        waitUntil("the end script's dialog", () -> GameState.dialogOpen);
        // While the end script's dialog is open, the gameplay screen stays current and the results
        // stay off.
        assertSame("no results meanwhile", game.gameplayState, game.currentState);
        assertFalse(level.resultsEnabled);
        closeDialog();
        // Results after a win show menu mode 3 or below. After a loss they show mode 4.
        waitUntil("the results", () -> game.currentState == game.menu && mode(game.menu) <= 3);
        key(KEY_5);
        waitUntil("the next level", () -> "xiaozhen_1.dat".equals(level.levelName));
        // 17 + 1: the next level is the first of chapter 3.
        assertEquals(18, game.gameplayState.stageNumber);
        // The win saves slot 0 under the name of the next level.
        assertTrue("saved", GameState.slotValid[0]);
        assertEquals("xiaozhen_1", GameState.slotNames[0]);
        waitUntil("its banner", () -> game.currentState == game.menu && mode(game.menu) == 5);
    }

    /** Pixels of the base's health bar (hp2.png's fill) on the screen. */
    static int baseBarPixels()
    {
        // The whole 240x320 screen is scanned. The colour is compared without alpha, since region
        // drops it.
        int[] rgb = region(0, 0, 240, 320);
        int n = 0;
        for (int i = 0; i < rgb.length; i++)
            if (rgb[i] == 0xE0E020)
                n++;
        return n;
    }

    /** A key held for the ticks, then released. */
    static void hold(int code, int ticks) throws Exception
    {
        quiet();
        // The key is sent straight to the canvas, so it stays down across the ticks and repeats.
        canvas.keyPressed(code);
        ticks(ticks);
        canvas.keyReleased(code);
        ticks(2);
    }

    @Test
    public void aLevelPlaysToALossAndTheGameIsOver() throws Exception
    {
        // haitan_3, stage 6: a zombie that blows up comes first; nothing is built
        GameLevel level = play(1, 3, 6);
        // the cursor starts on the base; the arrows and 2/4/6/8 (up, left, right, down) move it a
        // cell a press
        assertEquals(1, cursor().cellColumn);
        // The cursor starts on the base's cell (1, 5).
        assertEquals(5, cursor().cellRow);
        key(KEY_6);
        assertEquals(2, cursor().cellColumn);
        key(KEY_2);
        assertEquals(4, cursor().cellRow);
        key(KEY_4);
        key(KEY_8);
        assertEquals(1, cursor().cellColumn);
        assertEquals(5, cursor().cellRow);
        // a held key repeats, and the cursor stays on the map (its 2x2 block inside it)
        hold(KEY_6, 20);
        // The cursor's 2x2 block stops at the edge: on a map 12 wide it stops at column 10.
        assertEquals(level.mapWidth - 2, cursor().cellColumn);
        hold(DOWN, 20);
        assertEquals(level.mapHeight - 2, cursor().cellRow);

        // '*' hides the health bars and shows them again
        assertTrue(baseBarPixels() > 0);
        key(STAR);
        assertFalse(GameState.healthBarsShown);
        assertEquals(0, baseBarPixels());
        key(STAR);
        assertTrue(GameState.healthBarsShown);
        assertTrue(baseBarPixels() > 0);

        // '#' fires the blast at the cursor (here away from the road) for 1500, one at a time;
        // short of money it is refused
        canvas.keyPressed(HASH);
        // 3500 less 1500 leaves 2000. A second press while the blast is on costs nothing.
        waitUntil("the blast", () -> level.blastActive);
        canvas.keyReleased(HASH);
        assertEquals(2000, GameState.money);
        canvas.keyPressed(HASH);
        ticks(1);
        canvas.keyReleased(HASH);
        assertTrue(level.blastActive);
        assertEquals("one blast at a time", 2000, GameState.money);
        waitUntil("the blast ends", () -> !level.blastActive);
        key(HASH);
        assertEquals(500, GameState.money);
        waitUntil("the blast ends", () -> !level.blastActive);
        // 500 is short of 1500: the blast is refused and the money stays.
        key(HASH);
        assertEquals(500, GameState.money);
        assertFalse(level.blastActive);
        assertTrue(message(), message().startsWith("thiếu tiền"));

        // the zombies reach the base and destroy it (the game run at 100 frames a second)
        GameState.setFrameRate(100);
        // The game runs at 100 frames a second only while the base falls, then goes back to 20.
        waitUntil("the base destroyed", () -> base().isDead());
        GameState.setFrameRate(20);
        waitUntil("the loss splash", () -> game.currentState == game.menu && mode(game.menu) == 6);
        assertTrue(level.levelLost);
        waitUntil("the results", () -> game.currentState == game.menu && mode(game.menu) == 4);
        key(KEY_5);
        waitUntil("game over", () -> game.currentState == game.storyScreen && game.storyScreen.state == 2);
    }

    @Test
    public void eachChapterOfTheCampaignHasItsLevels() throws Exception
    {
        // the results screen steps through 3 levels in the forest, 7 on the beach, 7 at the
        // castle and 8 in the town (MenuScreen2.advanceStage): the first and last of each load,
        // with their base and their two waves
        String[] themes = { "shulin", "haitan", "chengbao", "xiaozhen" };
        int[] levels = { 3, 7, 7, 8 };
        int stage = 0;
        for (int chapter = 0; chapter < 4; chapter++)
        {
            // n is the first level and then the last: 1 and 7 for seven levels, 1 and 3 for three.
            for (int n = 1; n <= levels[chapter]; n += levels[chapter] - 1)
            {
                // The stages count on across chapters. Chapter 1 starts after 3, so haitan_3 is
                // stage 6 and chengbao_7 is stage 17.
                enter(chapter, n, stage + n);
                GameLevel level = level();
                assertEquals(themes[chapter] + "_" + n + ".dat", level.levelName);
                assertEquals(chapter, level.mapType);
                assertEquals(n, level.stageIndex);
                assertNotNull("the base of stage " + (stage + n), base());
                assertEquals("its waves", 2, level.remaining);
            }
            stage += levels[chapter];
        }
        // 3 + 7 + 7 + 8 = 25.
        assertEquals(25, stage);
    }
}
