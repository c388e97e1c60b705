package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Job 1, the start: the splash (TouchController) shows the two logos, then asks for sound; the
 * answer starts the logo animation, after which the main menu opens with the game's data loaded.
 */
public class SplashTest extends MenuHarness
{
    // colours of the placeholder art: gameLogo0, gameLogo1, the animation's backdrop bg.png
    private static final int LOGO0 = 0x803020, LOGO1 = 0x304080, BACKDROP = 0x101830;

    /**
     * The splash, waiting for its answer. The game shows it once, at start; later tests bring it
     * back as the start does, through MainMenu state 0, with no music playing yet.
     */
    private static void splash() throws Exception
    {
        startGame();
        // Only a menu past state 0 is rewound; a fresh start is already at the splash. Music is
        // stopped first so no menu track carries over.
        if (game.currentState == game.mainMenu && game.mainMenu.state != 0)
        {
            game.stopMusic();
            game.mainMenu.setState(0);
        }
        splashShown();
    }

    @Test
    public void logosThenSoundPromptThenLogoAnimationThenMenu() throws Exception
    {
        splash();
        assertEquals("first logo", LOGO0, pixel(100, 5));
        assertEquals("second logo under it", LOGO1, pixel(100, 75));
        // The prompt's area stays black until the prompt shows.
        assertEquals("no sound prompt yet", 0, pixel(60, 290));
        press(FIRE);
        waitUntil("sound prompt", () -> promptShown());
        assertSame("a key before the prompt is no answer", game.splashScreen, game.currentState);

        press(FIRE);
        assertEquals("fire: the logo animation", BACKDROP, pixel(5, 5));
        assertTrue("fire: music on", GameState.musicEnabled);
        // With sound on, the start-up track is opened but not started.
        assertEquals("the start-up sound is loaded, not played", "sound", SoundCard.opened());
        assertEquals("", SoundCard.playing());

        waitUntil("main menu", () -> game.currentState == game.mainMenu && game.mainMenu.state == NEW_GAME);
        // opened() shows only "0": the start-up sound was closed.
        assertEquals("the menu's music replaces it", "0 looping", SoundCard.playing());
        assertEquals("0", SoundCard.opened());
        // GameState.loadResources, run as the menu opens, read the settings and the tables
        waitUntil("the game's data", () -> GameState.uiImage != null);
        assertEquals("config.bin: the names of the tables", "npc", GameConfig.npcName);
        assertEquals("npc.bin: the speakers", 3, GameState.dataEntries.length);
        assertTrue(UnitTable.types.length > 0 && CreatTable.creatures.length > 0 && ShowTable.shows.length > 0
            && StageTable.stages.length > 0 && ImageCache2.entries.length > 0);
    }

    @Test
    public void theBottomCornersAnswerByTouch() throws Exception
    {
        splash();
        // Bottom-left corner on a 240x320 screen, touched before the prompt, which must not
        // answer.
        touch(5, 315);
        waitUntil("sound prompt", () -> promptShown());
        // The screen's centre, off both corners.
        touch(120, 160);
        assertTrue("a touch before the prompt, or off the corners, is no answer", promptShown());

        touch(235, 315);
        waitUntil("main menu", () -> game.currentState == game.mainMenu && game.mainMenu.state == NEW_GAME);
        assertFalse("bottom right: music off", GameState.musicEnabled);
        // With music off, not even a track is loaded.
        assertEquals("the menu is silent", "", SoundCard.opened());

        splash();
        waitUntil("sound prompt", () -> promptShown());
        touch(5, 315);
        waitUntil("main menu", () -> game.currentState == game.mainMenu && game.mainMenu.state == NEW_GAME);
        assertTrue("bottom left: music on", GameState.musicEnabled);
        assertEquals("0 looping", SoundCard.playing());
    }
}
