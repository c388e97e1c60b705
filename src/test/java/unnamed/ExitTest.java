package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cat.platform.j2me.MainLet;

import static org.junit.Assert.*;

/**
 * Job 2, Exit: asked and confirmed, it shows the farewell page of more games (MainMenu state 19),
 * from which either soft key quits: back quits at once (confirm is as in MoreGamesTest).
 */
public class ExitTest extends MenuHarness
{
    @Test
    public void exitAsksThenShowsTheFarewellPageWhoseBackKeyQuits() throws Exception
    {
        toMenu(FIRE);
        select(EXIT);
        assertEquals(EXIT_QUESTION, confirm());
        // The second confirm leads to the farewell page, not straight out of the game.
        assertEquals(PROMO_PAGE, confirm());
        // A pixel of exit.png shows that the page is drawn.
        assertEquals("the farewell page (exit.png)", 0x603030, pixel(75, 145));
        MainLet midlet = MainLet.instance;
        assertTrue(loopRunning());

        press(SOFT_RIGHT);
        // quitApp clears MainLet.instance.
        assertNull("MainLet.quitApp ran", MainLet.instance);
        assertNotSame("the phone left the game", midlet, MIDletBridge.getCurrentMIDlet());
        waitUntil("the game loop ends", () -> !loopRunning());
        // Once the game has quit, no sound is open.
        assertEquals("the music stopped", "", SoundCard.opened());
    }
}
