package unnamed;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import cat.platform.j2me.MainLet;

import static org.junit.Assert.*;

/**
 * Job 2, More games: its page (MainMenu state 19), confirmed, hands the games site to the phone
 * (platformRequest; MicroEmulator shows it as a message) and quits.
 */
public class MoreGamesTest extends MenuHarness
{
    @Test
    public void confirmOpensTheSiteAndQuits() throws Exception
    {
        final Vector<String> shown = new Vector<String>();
        // The listener is added before the game starts, so no message is missed.
        Message.addListener((level, title, text, error) -> shown.add(text));
        toMenu(FIRE);
        select(MORE_GAMES);
        assertEquals(PROMO_PAGE, confirm());
        // Kept before quitting, since quitApp sets MainLet.instance to null.
        MainLet midlet = MainLet.instance;

        press(FIRE);
        // The request shows up only in the text of MicroEmulator's message.
        waitUntil("the site asked for", () -> shown.toString().contains("http://go.channel.example/gcomm1/portal/spchannel.do"));
        // Both checks: the game quit itself, and the emulator no longer holds its MIDlet.
        assertNull("MainLet.quitApp ran", MainLet.instance);
        assertNotSame("the phone left the game", midlet, MIDletBridge.getCurrentMIDlet());
        waitUntil("the game loop ends", () -> !loopRunning());
        assertEquals("the music stopped", "", SoundCard.opened());
    }
}
