package unnamed;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;

/**
 * What the start and main-menu tests share: reaching the main menu as a player does, stepping
 * the carousel, and reading the screen.
 */
public abstract class MenuHarness extends GameHarness
{
    // MainMenu states: the carousel entries 2-9, then the pages they open
    static final int NEW_GAME = 2, CONTINUE = 3, CLASSIC = 4, MORE_GAMES = 5, SOUND = 6, HELP = 7, ABOUT = 8,
        EXIT = 9, HELP_PAGE = 11, ABOUT_PAGE = 12, EXIT_QUESTION = 13, SOUND_PAGE = 16, PROMO_PAGE = 19;
    // key codes
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
    // soundAsk.png's background, across the bottom of the splash once the prompt shows
    static final int PROMPT = 0x202020;

    /** The splash as the game shows it, waiting for its answer (it takes none for 21 ticks). */
    static boolean promptShown()
    {
        // A single pixel near the bottom tells that the prompt shows.
        return pixel(60, 290) == PROMPT;
    }

    /** Waits for the splash to show (its images loaded: the tick that opens it loads them). */
    static void splashShown() throws Exception
    {
        waitUntil("splash", () -> game.currentState == game.splashScreen);
        // One more tick, so the splash's images are loaded before it is read.
        ticks(1);
    }

    /** Starts the game if needed and answers the sound prompt with the key; ends on the menu. */
    static void toMenu(int answer) throws Exception
    {
        startGame();
        // When the main menu is already past state 0, there is no splash or prompt to answer.
        if (game.currentState == game.mainMenu && game.mainMenu.state != 0)
            return;
        splashShown();
        waitUntil("sound prompt", () -> promptShown());
        press(answer);
        waitUntil("main menu", () -> game.currentState == game.mainMenu && game.mainMenu.state == NEW_GAME);
    }

    /** Steps the carousel right up to the entry, then checks that the entry stays. */
    static void select(int entry) throws Exception
    {
        // At most 8 presses, one lap of the carousel. An entry not reached fails the assert.
        for (int i = 0; i < 8 && game.mainMenu.state != entry; i++)
            press(RIGHT);
        assertEquals(entry, game.mainMenu.state);
    }

    /** The confirm key on the current entry or page; returns the state it leads to. */
    static int confirm() throws Exception
    {
        press(FIRE);
        return game.mainMenu.state;
    }

    static int pixel(int x, int y)
    {
        return region(x, y, 1, 1)[0];
    }

    /** The screen's RGB values (no alpha) in a rectangle, row by row. */
    static int[] region(int x, int y, int w, int h)
    {
        Image image = frame();
        int[] rgb = new int[w * h];
        // With a scan length of w, the array fills row by row from index 0.
        image.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    /** Whether the game loop (GameCanvas.run) still runs on some thread. */
    static boolean loopRunning()
    {
        // Every thread's stack is searched for a GameCanvas.run frame.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals(GameCanvas.class.getName()) && e.getMethodName().equals("run"))
                    return true;
        return false;
    }
}
