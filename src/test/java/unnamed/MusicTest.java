package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * Job 11, music: BgmPlayer plays the track that GameMain.playMusic picks by the screen shown,
 * through javax.microedition.media (MicroEmulator's player, on the tests' SoundCard).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // newGame... leaves the menu for the story: last
public class MusicTest extends MenuHarness
{
    @Test
    public void menuTrackLoopsAndStopsWhileTheGameIsHidden() throws Exception
    {
        toMenu(FIRE);
        assertEquals("0 looping", SoundCard.playing());
        // Hidden and shown directly on the canvas, as the phone does when something else takes the
        // screen.
        canvas.hideNotify();
        assertEquals("hidden (say, a call comes in): silence", "", SoundCard.opened());
        canvas.showNotify();
        assertEquals("shown again: the menu's track from the start", "0 looping", SoundCard.playing());
        // Only track 0 is open once the game is shown again.
        assertEquals("0", SoundCard.opened());
    }

    @Test
    public void newGameStartsTheStoryWithItsTrack() throws Exception
    {
        toMenu(FIRE);
        select(NEW_GAME);
        press(FIRE);
        assertSame("the story (Tutorial state 0)", game.storyScreen, game.currentState);
        assertEquals(0, game.storyScreen.state);
        assertEquals("1 looping", SoundCard.playing());
        // Only track 1 stays open, so the menu's player was closed, not just stopped.
        assertEquals("the menu's track is dropped", "1", SoundCard.opened());
    }
}
