package unnamed;

import org.junit.Test;

public class ScratchH7Test extends GameHarness
{
    static void st(String tag) {
        Assets a = game.gameplayState; GameLevel l = a.level;
        System.out.println(tag + " state " + game.currentState.getClass().getSimpleName() + " fs " + GameState.fullScreen + " busy " + GameState.busy + " rem " + l.remaining + " act " + l.waveActive + " en " + l.enemies.size() + " full " + l.chargeFull + " exit " + l.pendingExit + " flagH " + l.flagH + " init " + l.initialized + " tick " + l.waveTick + " mode " + a.mode + " dlg " + GameState.soundEnabled + " lvl " + l.levelName);
    }
    static void build(int col, int row) throws Exception {
        Cursor c = GameState.currentScreen;
        for (int i = 0; i < 30 && (c.alignment != col || c.opacity != row); i++)
            press(c.alignment < col ? -4 : c.alignment > col ? -3 : c.opacity < row ? -2 : -1);
        System.out.println("cur " + c.alignment + "," + c.opacity);
        press(-5);
        System.out.println("state " + game.currentState);
        press(-5);
        System.out.println("state " + game.currentState + " score " + GameState.score);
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
        final Assets a = game.gameplayState;
        a.resetProgress(); a.chapterIndex = 1; a.levelIndex = 2; a.mode = 5;
        a.saveGame();
        waitUntil("open", new Check() { public boolean ok() { return a.level.levelOpen && game.currentState == a; } });
        GameState.setFrameRate(200);
        build(3, 2);
        build(0, 2);
        savePng("/tmp/h7/built.png");
        st("built");
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(200);
            st("" + (System.currentTimeMillis() - t0));
            String hp = ""; for (int k = 0; k < a.level.enemies.size(); k++) { Hero h = (Hero) a.level.enemies.elementAt(k); hp += h.hp + "/" + h.state + " "; }
            String pl = ""; for (int k = 0; k < a.level.missiles.size(); k++) { Plant p = (Plant) a.level.missiles.elementAt(k); pl += p.action + "/" + p.health + " "; }
            System.out.println("   hp " + hp + " towers " + pl + " fx " + a.level.effects.size());
            if (game.currentState == game.menu && a.level.pendingExit) break;
        }
        savePng("/tmp/h7/result.png");
        GameState.setFrameRate(20);
    }
}
