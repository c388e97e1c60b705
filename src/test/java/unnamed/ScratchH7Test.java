package unnamed;

import org.junit.Test;

public class ScratchH7Test extends GameHarness
{
    static void st(String tag) {
        Assets a = game.gameplayState; GameLevel l = a.level;
        System.out.println(tag + " state " + game.currentState.getClass().getSimpleName() + " fs " + GameState.fullScreen + " busy " + GameState.busy + " rem " + l.remaining + " act " + l.waveActive + " en " + l.enemies.size() + " full " + l.chargeFull + " exit " + l.pendingExit + " flagH " + l.flagH + " init " + l.initialized + " tick " + l.waveTick + " mode " + a.mode + " dlg " + GameState.soundEnabled + " lvl " + l.levelName);
    }
    @Test
    public void explore() throws Exception
    {
        startGame();
        waitUntil("sound prompt", new Check() { public boolean ok() { return game.currentState == game.controller; } });
        ticks(25);
        press(-7);
        waitUntil("main menu", new Check() { public boolean ok() { return game.currentState == game.introState; } });
        ticks(5);
        press(-5);
        st("after new");
        for (int i = 0; i < 40 && game.currentState == game.levelSelect; i++) press(-5);
        st("after story");
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 60; i++) {
            ticks(20);
            st("" + (System.currentTimeMillis() - t0));
            if (i % 10 == 0) savePng("/tmp/h7/demo" + i + ".png");
            if (GameState.soundEnabled || game.currentState != game.gameplayState) press(-5);
        }
    }
}
