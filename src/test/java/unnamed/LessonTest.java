package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The optional lessons of the tutorial stages 1, 2 and 11 (TutorialScreen): the level's script
 * offers them after its banner, the player may skip them (OK) or take them (KO), and each lesson
 * then drives the cursor and the tower menu by itself, ending with the start message and money.
 */
public class LessonTest extends ProgressHarness
{
    /**
     * OK and KO are values of TutorialScreen's choice field; every lesson ends with 1000 money.
     */
    static final int OK = 0, KO = 1, START_MONEY = 1000;
    static final String START = "B\u1eaft \u0111\u1ea7u c\u1ee7a tr\u00f2 ch\u01a1i";
    // the lesson's steps that wait for 5: its messages
    static final int[] MESSAGES = { 1, 3, 4, 6, 7, 9, 11, 12, 14, 16, 17, 20, 21, 24, 25, 27 };

    static int number(Object o, String name)
    {
        try
        {
            // getDeclaredField finds only fields declared on the object's own class, not on its
            // superclasses.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        }
        catch (Exception e)
        {
            // A missing or unreadable field fails the test.
            throw new AssertionError(e);
        }
    }

    static int step()
    {
        // TutorialScreen's current step, read by reflection.
        return number(game.tutorialScreen, "step");
    }

    /** The lines of the offer's prompt (steps 111-114), once they are set. */
    static String[] prompt()
    {
        try
        {
            java.lang.reflect.Field f = TutorialScreen.class.getDeclaredField("lines");
            f.setAccessible(true);
            return (String[]) f.get(game.tutorialScreen);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Enters the stage as Continue does and waits until its offer shows; returns its prompt. */
    static String offered(int chapter, int lvl, int stage) throws Exception
    {
        enter(chapter, lvl, stage);
        // prompt() is null until the offer has set its lines.
        waitUntil("the offer", () -> game.currentState instanceof TutorialScreen && prompt() != null);
        // The waves are held while the offer shows, so no enemy has come yet.
        assertTrue("the waves wait", level().wavesHeld && level().enemies.size() == 0);
        return answerPrompt();
    }

    /** Reads the prompt (5 shows it whole, 5 again closes it), then waits for OK / KO. */
    static String answerPrompt() throws Exception
    {
        // The offer's step, 111 to 114; the loop ends when the step moves on.
        int prompt = step();
        String text = String.join(" ", prompt());
        // a page types out; 5 shows it whole, 5 again turns it
        int presses = 0;
        // At most six presses, so a page that never turns fails the test instead of looping.
        for (; presses < 6 && step() == prompt; presses++)
            press(FIRE);
        // Fewer than two would mean a single press turned the page without first showing it whole.
        assertTrue("5 shows the page whole before it turns", presses >= 2);
        // Step 120 is the question of skipping the lesson.
        assertEquals("then the question: skip the lesson?", 120, step());
        assertEquals("KO is chosen first", KO, number(game.tutorialScreen, "choice"));
        // No key is sent until the question's delay has run out.
        waitUntil("the question takes keys", () -> number(game.tutorialScreen, "delay") == 0);
        return text;
    }

    /**
     * Takes the lesson (KO) and follows it, 5 on each of its messages, until play resumes;
     * returns the tower menu's states on the way, e.g. "5 6 4".
     */
    static String takeLesson(Vector<String> cells) throws Exception
    {
        // FIRE with KO chosen takes the lesson.
        press(FIRE);
        assertTrue("KO: the lesson runs", level().lessonRunning);
        StringBuilder menus = new StringBuilder();
        int last = -1, before = -1;
        // The whole lesson must end within 60 s.
        long end = System.currentTimeMillis() + 60000;
        // Ends only when gameplay is current and the lesson flag is off; either one alone is not
        // enough.
        while (game.currentState != game.gameplayState || level().lessonRunning)
        {
            assertTrue("the lesson to end", System.currentTimeMillis() < end);
            // a menu state counts once seen twice: the menu is shown a moment before it is set
            int now = game.currentState == game.towerMenu ? mode(game.towerMenu) : -1;
            // E.g. seeing 5, 5, 6, 6, 4, 4 gives "5 6 4". A state seen only once in passing does
            // not count, nor does the same state again.
            if (now >= 0 && now == before && now != last)
                menus.append(' ').append(last = now);
            before = now;
            // Each cell the cursor visits, once, in the order visited.
            String cell = cursor().cellColumn + "," + cursor().cellRow;
            if (!cells.contains(cell))
                cells.addElement(cell);
            // Only message steps get a key; the other steps run by themselves.
            if (game.currentState == game.tutorialScreen && waits(step()))
                press(FIRE);
            else
                Thread.sleep(20);
        }
        return menus.toString().trim();
    }

    static boolean waits(int step)
    {
        for (int s : MESSAGES)
            if (s == step)
                return true;
        return false;
    }

    /** After a lesson: the start message, the lesson's money, and the waves begin. */
    static void playStarts() throws Exception
    {
        assertEquals(START, message());
        assertEquals(START_MONEY, GameState.money);
        // lessonsOffered is off, so no lesson will be offered again.
        assertFalse("no more lessons offered", level().lessonsOffered);
        // The waves were held during the lesson and must start now.
        waitFor("the first enemy", 20, () -> level().enemies.size() > 0);
    }

    @Test
    public void stageOneTeachesBuildingAndSellingByItself() throws Exception
    {
        String prompt = offered(0, 1, 1);
        assertTrue(prompt, prompt.startsWith("T\u00f4i c\u0169ng s\u1ebd c\u1ea7n"));
        Vector<String> cells = new Vector<String>();
        assertEquals("build, the tower's menu, sell", "5 6 4", takeLesson(cells));
        // Cells are written as column,row.
        assertTrue("the cursor shows the road, a rock, a building spot: " + cells,
            cells.contains("4,11") && cells.contains("11,4") && cells.contains("7,11"));
        assertTrue(level().lessonTowerSold);
        // Play starts with no towers.
        assertEquals("the lesson's tower is sold", 0, level().towers.size());
        playStarts();
    }

    @Test
    public void stageTwoTeachesUpgrading() throws Exception
    {
        offered(0, 2, 2);
        Vector<String> cells = new Vector<String>();
        assertEquals("build, the tower's menu, upgrade", "5 6 1", takeLesson(cells));
        assertTrue(cells.contains("5,9"));
        assertTrue(level().lessonTowerUpgraded);
        assertEquals("the lesson's tower is taken away", 0, level().towers.size());
        playStarts();
    }

    @Test
    public void stageElevenTeachesShieldAndRepair() throws Exception
    {
        offered(2, 1, 11);
        Vector<String> cells = new Vector<String>();
        assertEquals("build, the tower's menu, shield, the menu again, repair", "5 6 2 6 3", takeLesson(cells));
        assertTrue(level().lessonShieldBuilt && level().lessonTowerRepaired);
        playStarts();
    }

    /**
     * OK skips the upgrade lesson into play with the money as it was; after the first 16 kills
     * stage 2 offers its rebuild lesson, which turns the player's first tower into an air tower.
     */
    @Test
    public void stageTwoSkippedThenOffersRebuildingAfterSixteenKills() throws Exception
    {
        offered(0, 2, 2);
        // LEFT moves the choice from KO to OK.
        press(LEFT);
        assertEquals(OK, number(game.tutorialScreen, "choice"));
        press(FIRE);
        assertEquals("OK: straight into play", game.gameplayState, game.currentState);
        assertFalse(level().lessonRunning || level().lessonsOffered);
        assertTrue("the upgrade lesson counts as seen", level().lessonTowerUpgraded);
        // Skipping keeps the level's 3500 instead of the lessons' 1000.
        assertEquals("the money stays", 3500, GameState.money);
        // Skipping shows no start message.
        assertEquals("", message());

        // the player builds four basic towers along the road
        for (int[] cell : new int[][] { { 12, 4 }, { 9, 1 }, { 7, 4 }, { 6, 1 } })
        {
            moveTo(cell[0], cell[1]);
            // Two presses on each cell build a basic tower there.
            key(FIRE);
            key(FIRE);
        }
        assertEquals(4, level().towers.size());
        // The tower built first, which the rebuild lesson must pick.
        Plant first = (Plant) level().towers.elementAt(0);

        // 90 s for 16 kills at normal speed.
        waitFor("16 kills and the rebuild lesson's offer", 90, () -> game.currentState instanceof TutorialScreen && prompt() != null);
        // Exactly 16, so the offer comes at the sixteenth kill.
        assertEquals(16, level().enemiesKilled);
        String prompt = answerPrompt();
        assertTrue(prompt, prompt.startsWith("Khai tr\u01b0\u01a1ng t\u00f2a nh\u00e0 m\u1edbi"));
        Vector<String> cells = new Vector<String>();
        assertEquals("the tower's menu, rebuild", "6 0", takeLesson(cells));
        assertTrue("the cursor went to the first tower", cells.contains(first.cellColumn + "," + first.cellRow));
        // Kind 1 is the air tower.
        assertEquals("it is an air tower now", 1, towerAt(first.cellColumn, first.cellRow).kind);
        assertTrue(level().lessonTowerRebuilt);
        playStarts();
    }
}
