package unnamed;

import org.junit.Test;
import cat.platform.j2me.MainLet;

public class ScratchH7Test extends MenuHarness
{
    @Test
    public void explore() throws Exception
    {
        toMenu(SOFT_RIGHT);
        GameState.classicMode = true;
        GameState.saveClassic();
        System.out.println("stores " + java.util.Arrays.toString(javax.microedition.rms.RecordStore.listRecordStores()));
        select(EXIT);
        System.out.println("exit " + confirm());
        confirm(); press(SOFT_RIGHT);
        System.out.println("inst " + MainLet.instance + " loop " + loopRunning());
        waitUntil("quit", () -> MainLet.instance == null);
        ticks(5);
        System.out.println("loop " + loopRunning() + " emu " + org.microemu.MIDletBridge.getMicroEmulator());
        java.lang.reflect.Field f = GameState.class.getDeclaredField("resourcesLoaded");
        f.setAccessible(true);
        f.setBoolean(null, false);
        GameState.classicMode = false;
        GameMain old = game;
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil("restarted", () -> MainLet.instance != null && GameMain.instance != old);
        game = GameMain.instance;
        canvas = MainLet.instance.canvas;
        toMenu(SOFT_RIGHT);
        ticks(5);
        System.out.println("stores " + java.util.Arrays.toString(javax.microedition.rms.RecordStore.listRecordStores()) + " loaded " + f.getBoolean(null));
        System.out.println("classic " + GameState.classicMode + " state " + game.introState.state);
        savePng("/tmp/h7/restart.png");
    }
}
