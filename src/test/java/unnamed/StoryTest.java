package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game: the story cut-scene (Tutorial state 0), then the demo level zhanshi.dat, where the
 * guide (TutorialScene) takes the player through its steps as the kills come.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends ProgressHarness
{
    /**
     * QUESTION is what confirm() gives when New game asks first.
     */
    static final int SOFT_LEFT = -6, QUESTION = 18;
    // the guide's steps that wait for the player: its dialogues and its hints
    static final int[] DIALOGUES = { 0, 4, 5, 6, 7, 13, 14, 15, 20, 21, 22, 23, 24, 26, 27, 33, 34, 35 };
    static final int[] HINTS = { 2, 9, 17, 29, 31, 37 };

    /** A private field of the screen, or a static one of the class. */
    static Object get(Object o, String name)
    {
        try
        {
            // A Class argument reads a static field. getDeclaredField finds only fields declared
            // on that exact class, not inherited ones.
            java.lang.reflect.Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        }
        catch (Exception e)
        {
            // A renamed or missing field fails the test instead of erroring.
            throw new AssertionError(e);
        }
    }

    static int number(Object o, String name)
    {
        // The field must hold an int, else this throws ClassCastException.
        return ((Integer) get(o, name)).intValue();
    }

    static Tutorial story()
    {
        return (Tutorial) game.currentState;
    }

    static boolean overlay()
    {
        return GameState.dialogOpen || GameState.narrationOpen || GameState.choiceMenuOpen;
    }

    /** With save slot 0 written, New game asks first: back keeps the menu, OK starts the story. */
    @Test
    public void a_newGameOverASaveAsksFirst() throws Exception
    {
        toMenu(SOFT_RIGHT);
        // slot 0 as the end of a level writes it (the menu shows, so no level runs meanwhile)
        game.gameplayState.level.levelName = "shulin_1.dat";
        game.gameplayState.levelIndex = 1;
        game.gameplayState.stageNumber = 1;
        // Writing slot 0 makes slotValid[0] true, which is what makes New game ask.
        SceneLoader.saveToSlot(game, 0);
        assertTrue(GameState.slotValid[0]);

        select(NEW_GAME);
        assertEquals("New game over a save asks first", QUESTION, confirm());
        press(SOFT_RIGHT);
        assertSame("no: the menu stays", game.mainMenu, game.currentState);
        assertEquals(NEW_GAME, game.mainMenu.state);

        assertEquals(QUESTION, confirm());
        press(FIRE);
        assertTrue("yes: the story starts", game.currentState instanceof Tutorial);
        assertEquals(0, story().state);
        assertEquals(0, number(story(), "textIndex"));
        assertTrue("a new game plays the demo level", GameState.playingDemo);
    }

    @Test
    public void b_newGameTellsTheStoryThenTheDemoGuidesThePlayerAsKillsComeThenStageOneFollows() throws Exception
    {
        // Run after test a, the story is already going. Run alone, it is reached from the menu.
        if (!(game.currentState instanceof Tutorial))
        {
            toMenu(SOFT_RIGHT);
            select(NEW_GAME);
            // Only a saved slot brings the question.
            if (confirm() == QUESTION)
                press(FIRE);
        }
        Tutorial story = story();
        assertEquals("the story starts at its first dialogue", 0, number(story, "textIndex"));

        // the text types out a character a frame; 5 first shows the whole page, then turns it
        waitUntil("the text types", () -> number(Tutorial.class, "charsShown") > 3);
        // The first fire shows dialogue 0 whole, the second ends it; it fits one page.
        press(FIRE);
        press(FIRE);
        assertEquals(1, number(story, "textIndex"));
        String[] lines = (String[]) get(story, "lines");
        assertTrue("dialogue 1 has more than one page", lines.length > 2);
        // A page is two lines, so it is whole once charsShown reaches their summed length.
        int page = lines[0].length() + lines[1].length();
        assertTrue("still typing", number(Tutorial.class, "charsShown") < page);
        press(FIRE);
        assertTrue("the first 5 shows the whole page", number(Tutorial.class, "charsShown") >= page);
        assertEquals(0, number(story, "lineOffset"));
        press(FIRE);
        // A page turn moves lineOffset by two lines.
        assertEquals("the next turns it", 2, number(story, "lineOffset"));
        assertEquals(1, number(story, "textIndex"));
        for (int i = 0; i < 6 && number(story, "textIndex") == 1; i++)
            press(FIRE);
        assertEquals("after its last page, the next dialogue", 2, number(story, "textIndex"));
        // the left soft key turns the page without showing it whole
        press(SOFT_LEFT);
        assertEquals(3, number(story, "textIndex"));

        // on to dialogue 8: the screen strobes for six ticks, then the other speaker goes on
        boolean strobed = false;
        // Fire is held about 240 ms, then released about 120 ms, sampling fadeTimer meanwhile. The
        // strobe lasts six ticks, so a single sample could miss it.
        for (int i = 0; i < 40 && number(story, "textIndex") < 9; i++)
        {
            canvas.keyPressed(FIRE);
            for (int t = 0; t < 12; t++, Thread.sleep(20))
                strobed |= number(story, "textIndex") == 8 && number(story, "fadeTimer") > 0;
            canvas.keyReleased(FIRE);
            for (int t = 0; t < 6; t++, Thread.sleep(20))
                strobed |= number(story, "textIndex") == 8 && number(story, "fadeTimer") > 0;
        }
        assertTrue("the strobe at dialogue 8", strobed);
        assertEquals(9, number(story, "textIndex"));
        assertEquals("scene 1 after the strobe", 1, number(story, "sceneIndex"));

        // its last dialogue done, the demo level loads; its intro script plays first
        for (int i = 0; i < 20 && game.currentState == story; i++)
            press(FIRE);
        waitUntil("the demo level", () -> game.currentState == game.gameplayState && GameMain.loadPercent == 100);
        GameLevel level = level();
        assertEquals("zhanshi.dat", level.levelName);
        assertTrue(GameState.playingDemo);
        assertEquals("the demo's money", 8000, GameState.money);

        // the guide: its dialogues and hints wait for 5, its cursor walks go by themselves;
        // chapters 1-4 start at 5, 10, 15 and 20 kills
        BitSet seen = new BitSet();
        // Indexed by step; the highest step used is 38.
        int[] killsAt = new int[40];
        int before = -1;
        long end = System.currentTimeMillis() + 180000;
        // Stage count 5 with the level current marks the guide's end. The deadline above stops an
        // endless run.
        while (!(level.stageCount == 5 && game.currentState == game.gameplayState))
        {
            assertTrue("the guide to finish; it is at " + seen, System.currentTimeMillis() < end);
            // a step counts once seen twice: the scene is shown a moment before its step is set
            int step = game.currentState instanceof TutorialScene ? number(game.currentState, "step") : -1;
            // Before is reset to -1 after each press, so every new step needs two fresh samples.
            boolean steady = step == before;
            before = step;
            if (step >= 0 && steady)
            {
                if (!seen.get(step))
                {
                    // Kills are recorded when a step is first seen steady.
                    killsAt[step] = level.enemiesKilled;
                    if (step == 38)
                        for (int i = 0; i < level.towers.size(); i++)
                            assertTrue("the hint of step 37 shields every tower", ((Plant) level.towers.elementAt(i)).shielded);
                }
                seen.set(step);
                if (waits(step))
                {
                    press(FIRE);
                    before = -1;
                    continue;
                }
            }
            else if (step < 0 && overlay())
            {
                press(FIRE);
                continue;
            }
            Thread.sleep(20);
        }
        for (int step : DIALOGUES)
            assertTrue("dialogue step " + step, seen.get(step));
        for (int step : HINTS)
            assertTrue("hint step " + step, seen.get(step));
        assertTrue("its last walk", seen.get(38));
        // Steps 4, 11, 19 and 33 open chapters 1-4.
        assertEquals("chapter 1 at 5 kills", 5, killsAt[4]);
        assertEquals("chapter 2 at 10 kills", 10, killsAt[11]);
        assertEquals("chapter 3 at 15 kills", 15, killsAt[19]);
        assertEquals("chapter 4 at 20 kills", 20, killsAt[33]);

        // what the hints built through the tower menu
        assertNotNull("step 2 builds a tower", towerAt(21, 6));
        assertEquals("step 9 turns it into a storm tower", 2, towerAt(21, 6).kind);
        assertEquals("step 17 an air tower", 1, towerAt(15, 2).kind);
        assertEquals("step 29 a slowing tower", 3, towerAt(10, 18).kind);
        assertEquals(25, level.enemiesKilled);
        assertTrue("the base stands", base().health > 0);
        assertTrue("the guide is over", !GameState.playingDemo);

        // the demo's end script and results, then the campaign goes on: stage 1 offers its lessons
        waitFor("stage 1's lesson offer", 40, () -> {
            if (game.currentState instanceof TutorialScreen)
                return true;
            try
            {
                if (overlay() || game.currentState == game.menu)
                    press(FIRE);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
            return false;
        });
        assertEquals("shulin_1.dat", level.levelName);
        assertEquals(1, game.gameplayState.stageNumber);
    }

    /**
     * A step in either list waits for 5; the cursor walks do not.
     */
    static boolean waits(int step)
    {
        for (int s : DIALOGUES)
            if (s == step)
                return true;
        for (int s : HINTS)
            if (s == step)
                return true;
        return false;
    }
}
