package unnamed;

import org.junit.Test;

public class StoryTest extends GameHarness
{
    static Object field(Object o, String name) throws Exception
    {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void explore() throws Exception
    {
        startGame();
        ticks(25);
        press(-7);
        waitUntil("menu", new Check() { public boolean ok() { return game.currentState == game.introState && game.introState.state == 2; } });
        press(-5);
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 2500; i++) {
            Object s = game.currentState;
            GameLevel l = game.gameplayState.level;
            String d = s.getClass().getSimpleName();
            if (s instanceof Tutorial) d += " text=" + field(s, "textIndex") + " fade=" + field(s, "fadeTimer");
            if (s instanceof TutorialScene) d += " step=" + field(s, "step");
            if (s instanceof MenuScreen2) d += " mode=" + field(s, "mode");
            int hp = -1;
            for (int k = 0; k < l.towers.size(); k++) { Monster m = (Monster) l.towers.elementAt(k); if (m.posX == 2 && m.posY == 1) hp = m.health; }
            d += " dlg=" + GameState.soundEnabled + " busy=" + GameState.busy + " fs=" + GameState.fullScreen
                + " init=" + l.initialized + " open=" + l.levelOpen + " kills=" + l.waveTick + " sc=" + l.stageCount
                + " rem=" + l.remaining + " cf=" + l.chargeFull + " base=" + hp + " en=" + l.enemies.size() + " pm=" + l.pendingMove + " mode=" + game.gameplayState.mode + " t=" + (System.currentTimeMillis() - t0) / 1000;
            System.out.println("T " + d);
            if (i % 20 == 0) savePng("/tmp/h6/s" + i + ".png");
            if (s instanceof Tutorial || s instanceof TutorialScene || GameState.soundEnabled || GameState.paused2 || GameState.vibrateEnabled || s instanceof MenuScreen2) press(-5); else ticks(5);
            if (s instanceof MainMenu) break;
        }
    }
}
