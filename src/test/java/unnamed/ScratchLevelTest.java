package unnamed;

import org.junit.Test;

public class ScratchLevelTest extends GameHarness
{
    static void startLevel(final int chapter, final int level, final int stage) throws Exception
    {
        final boolean[] done = { false };
        final Screen back = game.currentState;
        game.currentState = new Screen() {
            public void loadImages() {} public void releaseImages() {}
            public void update() {
                game.currentState = back;
                GameState.cheatMode = false; GameState.fullScreen = false;
                game.gameplayState.resetProgress();
                game.gameplayState.chapterIndex = chapter; game.gameplayState.levelIndex = level; game.gameplayState.mode = stage;
                game.gameplayState.saveGame();
                done[0] = true;
            }
            public void render(javax.microedition.lcdui.Graphics g) {}
            public void onClick(int x, int y) {} public void goBack() {}
            public void readFrom(java.io.DataInputStream in) {} public void onEvent(InputEvent e) {}
        };
        waitUntil("level started", new Check() { public boolean ok() { return done[0]; } });
    }

    static String sum() {
        GameLevel l = game.gameplayState.level;
        Monster base = null;
        for (int k = 0; k < l.towers.size(); k++) if (((Monster) l.towers.elementAt(k)).posY == 1) base = (Monster) l.towers.elementAt(k);
        return "state=" + game.currentState.getClass().getSimpleName() + " lvl=" + l.levelName + " open=" + l.levelOpen + " init=" + l.initialized
                + " busy=" + GameState.busy + " en=" + l.enemies.size() + " rem=" + l.remaining + " wave=" + l.waveActive + " score=" + GameState.score
                + " tick=" + l.waveTick + " charge=" + l.chargeFull + " exit=" + l.pendingExit + " flagH=" + l.flagH + " stepC=" + l.stepCOn + " base=" + (base == null ? -1 : base.health)
                + " ch/lv/mode=" + game.gameplayState.chapterIndex + "/" + game.gameplayState.levelIndex + "/" + game.gameplayState.mode;
    }
    static void watch(int seconds) throws Exception {
        String last = "";
        long end = System.currentTimeMillis() + seconds * 1000L;
        int n = 0;
        while (System.currentTimeMillis() < end) {
            String s = sum();
            if (!s.equals(last)) { System.out.println((System.currentTimeMillis() % 100000) + " " + s); last = s; if (n++ % 5 == 0) savePng("/tmp/shots/w" + n + ".png"); }
            Thread.sleep(50);
        }
    }

    @Test
    public void explore() throws Exception
    {
        startGame();
        ticks(30);
        press(-7);
        waitUntil("menu", new Check() { public boolean ok() { return game.currentState == game.introState && UnitTable.types != null; } });
        ticks(10);
        startLevel(1, 2, 5);
        waitUntil("open", new Check() { public boolean ok() { return game.gameplayState.level.levelOpen && game.currentState == game.gameplayState; } });
        System.out.println("cursor " + GameState.currentScreen.alignment + "," + GameState.currentScreen.opacity);
        press(-4); press(-4); press(-1); press(-1); press(-1);
        System.out.println("cursor " + GameState.currentScreen.alignment + "," + GameState.currentScreen.opacity);
        savePng("/tmp/shots/c1.png");
        press(53); press(53);
        System.out.println("built " + sum() + " missiles=" + game.gameplayState.level.missiles.size());
        ticks(25);
        press(53);
        System.out.println("menu: " + game.currentState);
        savePng("/tmp/shots/t1.png");
        press(53);
        System.out.println("rebuild: " + game.currentState);
        press(-4); press(-4); press(-4); press(-4);
        savePng("/tmp/shots/t2.png");
        press(53);
        System.out.println("rebuilt " + sum() + " type=" + ((Plant) game.gameplayState.level.missiles.elementAt(0)).posY);
        press(-4); press(-4);
        press(53); press(53);
        System.out.println("built2 " + sum() + " missiles=" + game.gameplayState.level.missiles.size());
        watch(70);
        press(53);
        watch(15);
    }
}
