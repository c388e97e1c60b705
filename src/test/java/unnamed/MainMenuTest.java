/*
 * Drives the main menu with key presses and checks both its state number and the pixels it draws.
 * A class-wide setup reaches the menu before the tests, and each test then moves to its entry with
 * select, which only steps right and relies on the carousel wrapping around. The label check
 * compares a 120x20 window of the screen with one row of mainmenu.png: a pixel with any alpha in
 * the image must be white on screen, and every other pixel must not be. Screen reads go through
 * region, which drops alpha, so colours are compared as plain RGB.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;

import cat.platform.j2me.MainLet;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Job 2, the main menu (MainMenu states 2-9): the carousel of eight entries and the pages that
 * Sound, Help, About, More games and Exit open. Quitting is in MoreGamesTest and ExitTest.
 */
public class MainMenuTest extends MenuHarness
{
    // UI6 frame 0 box 0 centres one 120x20 row of mainmenu.png there
    private static final int LABEL_X = 60, LABEL_Y = 198, LABEL_W = 120, LABEL_H = 20;
    // the mainmenu.png row that each entry 2-9 shows (row 7 is unused)
    private static final int[] LABEL_ROW = { 0, 1, 2, 8, 3, 4, 5, 6 };
    // UI6 frame 2 box 0: the text page of Help and About
    private static final int PAGE_X = 14, PAGE_Y = 26, PAGE_W = 212, PAGE_H = 260;

    @BeforeClass
    public static void toMenu() throws Exception
    {
        // The right soft key answers the sound prompt, and the sound test expects music to be off
        // when it starts.
        toMenu(SOFT_RIGHT);
    }

    @Test
    public void arrowsStepThroughTheEightEntriesWithWrapAround() throws Exception
    {
        select(NEW_GAME);
        // From New game (2), left wraps to Exit (9) and right wraps back again.
        press(LEFT);
        assertEquals("left from the first entry: the last", EXIT, game.mainMenu.state);
        press(RIGHT);
        assertEquals("right from the last: the first", NEW_GAME, game.mainMenu.state);
        press(UP);
        assertEquals("up steps back as left does", EXIT, game.mainMenu.state);
        press(DOWN);
        assertEquals("down steps on as right does", NEW_GAME, game.mainMenu.state);

        BufferedImage labels = ImageIO.read(MainMenuTest.class.getResourceAsStream("/mainmenu.png"));
        for (int entry = NEW_GAME; entry <= EXIT; entry++)
        {
            assertEquals(entry, game.mainMenu.state);
            int[] shown = region(LABEL_X, LABEL_Y, LABEL_W, LABEL_H);
            for (int i = 0; i < shown.length; i++)
            {
                // The top three bits of the index pick the row, so More games (entry 5) reads
                // LABEL_ROW[3] = 8, starting at image y = 160; i % 120 and i / 120 give the
                // pixel's x and y within the window, and the shift by 24 keeps only the alpha.
                boolean ink = labels.getRGB(i % LABEL_W, LABEL_ROW[entry - NEW_GAME] * LABEL_H + i / LABEL_W) >>> 24 != 0;
                assertEquals("entry " + entry + " shows its label", ink, shown[i] == 0xFFFFFF);
            }
            // After Exit, this press wraps to New game, so the loop ends on the entry it began
            // with.
            press(RIGHT);
        }
    }

    @Test
    public void soundFlipsWithLeftAndRightConfirmAppliesBackDiscards() throws Exception
    {
        select(SOUND);
        assertFalse(GameState.musicEnabled);
        assertEquals(SOUND_PAGE, confirm());
        // A snapshot of the page while music is off, used to check that the page redraws as it
        // was.
        int[] off = region(80, 160, 80, 20);
        press(LEFT);
        assertFalse("left shows the other setting", Arrays.equals(off, region(80, 160, 80, 20)));
        press(SOFT_RIGHT);
        assertEquals(SOUND, game.mainMenu.state);
        assertFalse("back discards it", GameState.musicEnabled);

        assertEquals(SOUND_PAGE, confirm());
        // Back discarded the change, so the page again shows the off setting.
        assertArrayEquals("the page shows the setting as it is", off, region(80, 160, 80, 20));
        press(RIGHT);
        assertEquals(SOUND, confirm());
        assertTrue("confirm applies it", GameState.musicEnabled);
        assertEquals("and starts the menu's music", "0 looping", SoundCard.playing());

        assertEquals(SOUND_PAGE, confirm());
        press(LEFT);
        assertEquals(SOUND, confirm());
        assertFalse(GameState.musicEnabled);
        assertEquals("music off stops and drops the track", "", SoundCard.opened());
    }

    @Test
    public void helpAndAboutScrollTheirTextAndReturn() throws Exception
    {
        select(HELP);
        assertEquals(HELP_PAGE, confirm());
        int[] text = region(PAGE_X, PAGE_Y, PAGE_W, PAGE_H);
        ticks(5);
        assertFalse("the help text moves", Arrays.equals(text, region(PAGE_X, PAGE_Y, PAGE_W, PAGE_H)));
        press(DOWN);
        press(LEFT);
        assertEquals("arrows do not leave the page", HELP_PAGE, game.mainMenu.state);
        assertEquals("fire returns to Help", HELP, confirm());

        select(ABOUT);
        assertEquals(ABOUT_PAGE, confirm());
        int bottom = lowestText();
        ticks(5);
        assertTrue("the about text scrolls up", lowestText() < bottom);
        // each paint scrolls it a pixel: once it has left at the top it comes in again from below
        int lowest = bottom;
        // The bound of 1000 paints keeps the loop finite; a blank page gives -1, which keeps it
        // looping.
        for (int paints = 0; paints < 1000 && lowest <= bottom; paints++)
            lowest = lowestText();
        // With the page ending at 26 + 260 = 286, text must show below row 266.
        assertTrue("it comes back from the bottom edge", lowest > PAGE_Y + PAGE_H - 20);
        press(SOFT_RIGHT);
        assertEquals("back returns to About", ABOUT, game.mainMenu.state);
    }

    /** The lowest screen row in the text page that has text (white) on it; -1 if none. */
    private static int lowestText()
    {
        int[] page = region(PAGE_X, PAGE_Y, PAGE_W, PAGE_H);
        // Scanning from the end means the first white pixel found lies on the lowest row; for
        // example, index 424 is 424 / 212 = row 2, which is screen y 28.
        for (int i = page.length - 1; i >= 0; i--)
            if (page[i] == 0xFFFFFF)
                return PAGE_Y + i / PAGE_W;
        return -1;
    }

    /** Help's text is cut into lines by Util.split; an empty mark cuts before every character. */
    @Test(timeout = 5000)
    public void anEmptyMarkSplitsAtEveryCharacter()
    {
        // The split yields an empty string before the first character, then one string per
        // character.
        assertArrayEquals(new String[] { "", "a", "b" }, Util.split("ab", ""));
    }

    @Test
    public void moreGamesAndExitAskFirstAndBackReturns() throws Exception
    {
        select(MORE_GAMES);
        assertEquals(PROMO_PAGE, confirm());
        assertEquals("the page of more games (last.png)", 0x306030, pixel(75, 145));
        press(SOFT_RIGHT);
        assertEquals(MORE_GAMES, game.mainMenu.state);

        select(EXIT);
        assertEquals("exit asks first", EXIT_QUESTION, confirm());
        press(SOFT_RIGHT);
        assertEquals(EXIT, game.mainMenu.state);
        // A non-null instance shows that the game did not quit.
        assertNotNull("the game goes on", MainLet.instance);
    }

    @Test
    public void continueAndClassicOnlySayWhyWithoutSaveOrUnlock() throws Exception
    {
        for (int entry : new int[] { CONTINUE, CLASSIC })
        {
            select(entry);
            press(FIRE);
            waitUntil("a message", () -> GameState.messageShown);
            // The state is read only after the message has passed, because a message holds the
            // screens.
            waitUntil("the message gone", () -> !GameState.messageShown);
            assertSame(game.mainMenu, game.currentState);
            assertEquals("the menu stays on the entry", entry, game.mainMenu.state);
        }
    }
}
