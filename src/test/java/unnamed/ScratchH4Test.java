package unnamed;

import org.junit.Test;

public class ScratchH4Test extends GameHarness
{
    static String st() {
        return game.currentState.getClass().getSimpleName() + " dlg=" + GameState.soundEnabled + " nar=" + GameState.paused2
            + " ch=" + GameState.vibrateEnabled + " cr=" + GameState.loaded2 + " busy=" + GameState.busy + " load=" + GameMain.loadPercent
            + " cs=" + GameMain.charsShown + " shake=" + GameMain.shakeFrames + " flash=" + GameMain.flashFrames
            + " lines=" + (GameState.bundleNames == null ? "-" : String.join("|", GameState.bundleNames));
    }
    @Test
    public void explore() throws Exception
    {
        startGame();
        waitUntil("sound prompt", new Check() { public boolean ok() { return game.currentState == game.controller; } });
        for (int i = 0; i < 200 && game.currentState == game.controller; i++) press(-7);
        waitUntil("menu", new Check() { public boolean ok() { return game.currentState == game.introState; } });
        ticks(5); System.out.println("menu state " + game.introState.state);
        int i;
        // level trigger
        canvas.hideNotify(); ticks(3);
        game.gameplayState.resetProgress(); GameState.fullScreen = false;
        game.gameplayState.chapterIndex = 0; game.gameplayState.levelIndex = 3; game.gameplayState.mode = 3;
        game.gameplayState.saveGame();
        canvas.showNotify();
        for (i = 0; i < 60; i++) {
            System.out.println("L" + i + " " + st() + " open=" + game.gameplayState.level.levelOpen + " init=" + game.gameplayState.level.initialized
              + " ch=" + game.gameplayState.level.audioChannels.size() + " wi=" + game.gameplayState.level.waveIndex + " sel=" + game.gameplayState.level.selectedIndex
              + " en=" + game.gameplayState.level.enemies.size() + " cur=" + GameState.currentScreen.alignment + "," + GameState.currentScreen.opacity);
            savePng("/tmp/h4/l" + i + ".png");
            if (i % 4 == 3) press(i < 30 ? -4 : -5); else ticks(2);
        }
        canvas.hideNotify(); ticks(3);
        game.gameplayState.chapterIndex = 3; game.gameplayState.levelIndex = 8; game.gameplayState.mode = 25;
        game.gameplayState.saveGame();
        canvas.showNotify();
        for (i = 0; i < 40; i++) { ticks(4); if (GameState.soundEnabled) press(-5); }
        System.out.println("E " + st() + " open=" + game.gameplayState.level.levelOpen + " ch=" + game.gameplayState.level.audioChannels.size());
        game.gameplayState.level.pendingExit = true;
        for (i = 0; i < 60; i++) {
            System.out.println("E" + i + " " + st() + " sel=" + GameState.selectedIndex);
            savePng("/tmp/h4/e" + i + ".png");
            if (GameState.soundEnabled) press(-5); else ticks(6);
        }
    }
}
