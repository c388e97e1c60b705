package unnamed;

import org.junit.Test;

public class ScratchH7Test extends LevelHarness
{
    @Test
    public void explore() throws Exception
    {
        toMenu(SOFT_RIGHT);
        GameState.classicMode = true;
        GameLevel level = ClassicTest.startClassic();
        moveTo(0, 2);
        key(KEY_5);
        key(KEY_5);
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(1000);
            String hp = ""; for (int k = 0; k < level.enemies.size(); k++) { Hero h = (Hero) level.enemies.elementAt(k); hp += h.hp + "/" + h.state + "@" + h.alignment + "," + h.opacity + " "; }
            String pl = ""; for (int k = 0; k < level.missiles.size(); k++) { Plant p = (Plant) level.missiles.elementAt(k); pl += p.action + "/" + p.alignment + "," + p.opacity + " "; }
            System.out.println(i + " score " + GameState.score + " charge " + level.chargeLevel + " hp " + hp + " towers " + pl + " fx " + level.effects.size());
            if (i % 3 == 0) savePng("/tmp/h7/k" + i + ".png");
        }
    }
}
