package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The tower menu (TowerDefenseScreen) in a level, with the game's keys and touches: building,
 * and on a tower Rebuild, Upgrade, Shield, Repair and Sell, on the base Repair; what each costs
 * and where money is checked.
 */
public class TowerMenuTest extends LevelHarness
{
    // TowerDefenseScreen states
    static final int REBUILD = 0, UPGRADE = 1, SHIELD = 2, REPAIR = 3, SELL = 4, BUILD = 5, MENU = 6;

    /** The money less what kills have paid (80 each): what the player's own actions left. */
    static int purse()
    {
        // Kills during the waits add money the test does not control, so taking 80 off per kill
        // keeps the expected sums fixed. With 3660 in money and 2 kills, the purse is 3500.
        return GameState.money - 80 * level().enemiesKilled;
    }

    static TowerDefenseScreen towerMenu()
    {
        return game.towerMenu;
    }

    /** Whether the tower menu shows the state. */
    static boolean shows(int state)
    {
        // Both checks are needed: the mode can keep its old value after the game has left the
        // tower menu.
        return game.currentState == towerMenu() && mode(towerMenu()) == state;
    }

    /** 5 on the block at the cursor, then 5 in the build menu. */
    static Plant build(int col, int row) throws Exception
    {
        moveTo(col, row);
        key(KEY_5);
        assertTrue("the build menu", shows(BUILD));
        key(KEY_5);
        final Plant tower = towerAt(col, row);
        assertNotNull("a tower", tower);
        // The helpers that follow expect a finished tower, and its action stays 0 until it is
        // built.
        waitUntil("the tower built", () -> tower.action != 0);
        return tower;
    }

    /**
     * 5 on the tower under the cursor opens its menu; down to the entry, 5 opens it. The entries
     * are Rebuild, Upgrade, Shield, Repair and Sell, each opening the state of its number.
     */
    static void open(int entry) throws Exception
    {
        key(KEY_5);
        assertTrue("the tower's menu", shows(MENU));
        // The entry is the number of DOWN presses from the first row, so REBUILD takes none and
        // SELL takes four.
        for (int i = 0; i < entry; i++)
            key(DOWN);
        key(KEY_5);
    }

    @Test
    public void fiveOnAnEmptyBlockBuildsABasicTower() throws Exception
    {
        // haitan_2, stage 5: the road runs along row 1 and down column 2 to the base at (1,5)
        GameLevel level = play(1, 2, 5);
        moveTo(2, 2);
        key(KEY_5);
        assertSame("no menu on the road", game.gameplayState, game.currentState);
        // Cursor index 1 is the cross on a block that cannot be built on, and 0 is the normal
        // cursor.
        assertEquals("the cursor shows the cross", 1, cursor().cursorIndex);
        assertTrue(message(), message().startsWith("Khu vực này không thể xây dựng"));

        moveTo(3, 2);
        assertEquals(0, cursor().cursorIndex);
        key(KEY_5);
        assertTrue("the build menu", shows(BUILD));
        key(SOFT_RIGHT);
        assertSame(game.gameplayState, game.currentState);
        assertEquals(0, level.towers.size());
        assertEquals(3500, purse());

        Plant tower = build(3, 2);
        assertEquals("a basic tower", 0, tower.kind);
        assertEquals(3500 - 350, purse());
        assertEquals("its worth", 350, tower.investedValue);
        assertEquals("it looks for enemies", 12, tower.action);
    }

    @Test
    public void theTowersMenuRebuildsUpgradesAndSells() throws Exception
    {
        GameLevel level = play(1, 2, 5);
        Plant basic = build(3, 2);

        // Rebuild: the types 1-5 in a row, 6 to the next; the new tower keeps the old one's worth
        open(REBUILD);
        assertTrue("the rebuild list", shows(REBUILD));
        // One 6 moves from type 1 to type 2, the storm tower.
        key(KEY_6);
        key(KEY_5);
        Plant storm = towerAt(3, 2);
        assertEquals("a storm tower", 2, storm.kind);
        assertFalse(level.towers.contains(basic));
        // The rebuild costs 300 (3150 to 2850), but the worth stays the basic tower's 350, not
        // 650.
        assertEquals(3150 - 300, purse());
        assertEquals(350, storm.investedValue);
        waitUntil("the tower built", () -> storm.action != 0);
        // only a basic tower can be rebuilt
        open(REBUILD);
        assertTrue(message(), message().startsWith("Không thể xây dựng tòa tháp cao"));
        assertTrue(shows(MENU));
        key(SOFT_RIGHT);

        // Upgrade: damage, range and speed rows, each at its cost
        open(UPGRADE);
        assertTrue("the upgrade rows", shows(UPGRADE));
        key(KEY_5);
        assertEquals(1, storm.damageLevel);
        assertEquals("its damage", 25, storm.getDamage());
        assertEquals(2850 - 200, purse());
        // 8 moves down one row, from damage to range, then from range to speed.
        key(KEY_8);
        key(KEY_5);
        assertEquals(1, storm.rangeLevel);
        assertEquals("its range", 65, storm.getRange());
        assertEquals(2650 - 150, purse());
        key(KEY_8);
        key(KEY_5);
        assertEquals(1, storm.attackSpeedLevel);
        assertEquals(2500 - 220, purse());
        // The worth adds every upgrade: 350 + 200 + 150 + 220 = 920.
        assertEquals(350 + 200 + 150 + 220, storm.investedValue);

        // Sell: half the worth back, the tower gone
        key(SOFT_RIGHT);
        assertTrue("back to the menu", shows(MENU));
        key(SOFT_RIGHT);
        open(SELL);
        assertTrue("the sell question", shows(SELL));
        key(KEY_5);
        // Half the worth with integer division, 920 / 2 = 460, so the purse is 2280 + 460 = 2740.
        assertEquals(2280 + 920 / 2, purse());
        assertNull(towerAt(3, 2));
        assertSame(game.gameplayState, game.currentState);
    }

    @Test
    public void aShieldTakesTheHitsAndRepairMakesATowerWhole() throws Exception
    {
        // haitan_3, stage 6: a zombie that blows up comes first
        GameLevel level = play(1, 3, 6);
        Plant shielded = build(3, 2);
        open(SHIELD);
        assertTrue("the shield question", shows(SHIELD));
        key(KEY_5);
        assertTrue(shielded.shielded);
        assertEquals(3150 - 400, purse());
        open(SHIELD);
        key(KEY_5);
        assertTrue(message(), message().startsWith("Bảo vệ lớp đã được xây dựng"));
        // The second shield costs nothing, so the purse stays at 3150 - 400.
        assertEquals("one shield", 2750, purse());
        // a tower at full health is not repaired
        open(REPAIR);
        assertTrue("the repair question", shows(REPAIR));
        key(KEY_5);
        assertTrue(message(), message().startsWith("Độ bền là đầy đủ"));
        assertSame(game.gameplayState, game.currentState);
        assertEquals(2750, purse());

        final Plant bare = build(0, 2);
        waitUntil("the zombie", () -> level.enemies.size() > 0);
        waitUntil("it blows up by the towers", () -> bare.health < 40);
        assertEquals("the blast on the bare tower", 40 - 20, bare.health);
        assertEquals("the shield takes it", 40, shielded.health);
        // The 20 from the blast comes off the shield points, and the tower's health is not
        // touched.
        assertEquals(130 - 20, shielded.shieldPoints);

        // Taken right before the repair, since the waits above leave the exact purse open.
        int money = purse();
        moveTo(0, 2);
        open(REPAIR);
        key(KEY_5);
        assertEquals(40, bare.health);
        assertEquals(money - 250, purse());
        assertSame(game.gameplayState, game.currentState);
    }

    @Test
    public void pastStage3AShortPurseIsRefused() throws Exception
    {
        // haitan_2, stage 5: a fast zombie, then two zombies
        play(1, 2, 5);
        final Monster base = base();
        key(KEY_5);
        assertTrue(message(), message().startsWith("Độ bền là đầy đủ"));
        assertSame("no repair of a whole base", game.gameplayState, game.currentState);
        // the zombie reaches the base (the game run at 100 frames a second meanwhile)
        GameState.setFrameRate(100);
        waitUntil("the base hit", () -> base.health < 300);
        // Set back to 20 before the keys, so the menu steps run at the usual pace.
        GameState.setFrameRate(20);
        key(KEY_5);
        assertTrue("the base's repair question", shows(REPAIR));
        key(KEY_5);
        assertEquals(300, base.health);
        // Raw money here, not the purse: these zombies give no kill pay until the end. The base
        // repair costs 800 and the blast 1500.
        assertEquals(3500 - 800, GameState.money);
        key(HASH);
        assertEquals(2700 - 1500, GameState.money);

        // two air towers, which leave these zombies alone (no kill pays meanwhile): 100 left
        airTower(4, 5);
        Plant air = airTower(3, 3);
        // 1200 - 2 * 550 = 100, which is short of every purchase below.
        assertEquals(1200 - 2 * (350 + 200), GameState.money);
        // each purchase past the purse is refused, where the code checks it
        open(UPGRADE);
        key(KEY_5);
        assertTrue(message(), message().startsWith("thiếu tiền"));
        assertEquals("damage refused", 0, air.damageLevel);
        key(KEY_2);
        key(KEY_5);
        assertTrue(message(), message().startsWith("thiếu tiền"));
        assertEquals("speed refused", 0, air.attackSpeedLevel);
        key(SOFT_RIGHT);
        open(SHIELD);
        key(KEY_5);
        assertTrue(message(), message().startsWith("thiếu tiền"));
        assertFalse(air.shielded);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        moveTo(0, 3);
        key(KEY_5);
        key(KEY_5);
        assertTrue(message(), message().startsWith("thiếu tiền"));
        // A refused build leaves the build menu open and builds nothing.
        assertTrue("the build menu stays", shows(BUILD));
        assertNull(towerAt(0, 3));
        key(SOFT_RIGHT);
        key(HASH);
        assertTrue(message(), message().startsWith("thiếu tiền"));
        // Past stage 3, a refused blast does not start.
        assertFalse(level().blastActive);
        moveTo(1, 5);
        waitUntil("the base hit", () -> base.health < 300);
        key(KEY_5);
        key(KEY_5);
        assertTrue(message(), message().startsWith("thiếu tiền"));
        assertTrue(base.health < 300);
        // All the refusals leave the 100 untouched.
        assertEquals(100, GameState.money);
    }

    /** Builds a basic tower and rebuilds it into an air tower (type 1): 350 + 200. */
    static Plant airTower(int col, int row) throws Exception
    {
        build(col, row);
        open(REBUILD);
        key(KEY_5);
        final Plant tower = towerAt(col, row);
        assertEquals(1, tower.kind);
        waitUntil("the tower built", () -> tower.action != 0);
        return tower;
    }

    /** Builds a basic tower and rebuilds it into a blast tower (type 5): 350 + 550. */
    static void blastTower(int col, int row) throws Exception
    {
        build(col, row);
        open(REBUILD);
        for (int i = 1; i < 5; i++)
            key(KEY_6);
        key(KEY_5);
        final Plant tower = towerAt(col, row);
        assertEquals(5, tower.kind);
        waitUntil("the tower built", () -> tower.action != 0);
    }

    @Test
    public void upToStage3AShortPurseIsFilledUpTo9999() throws Exception
    {
        // shulin_3, stage 3, tells its story first
        play(0, 3, 3);
        waitUntil("the story's dialog", () -> GameState.dialogOpen);
        // Each 5 pages the story, with at most 6 presses, and the loop stops once the dialog
        // closes.
        for (int i = 0; i < 6 && GameState.dialogOpen; i++)
            press(KEY_5);
        // at stage 3 the blast costs nothing
        key(HASH);
        assertTrue(level().blastActive);
        assertEquals(3500, purse());
        blastTower(3, 2);
        blastTower(5, 2);
        build(0, 2);
        // 3500 - 2 * 900 - 350 = 1350, below the blast's 1500.
        assertEquals(3500 - 2 * (350 + 550) - 350, purse());
        waitUntil("the blast ends", () -> !level().blastActive);
        key(HASH);
        assertTrue(message(), message().startsWith("Không giới hạn tiền từ bản demo"));
        assertTrue(level().blastActive);
        // At stage 3, a purse short of the blast is set to 9999 and the blast goes ahead.
        assertEquals(9999, GameState.money);
    }

    @Test
    public void touchesOnTheMenuBoxesWorkAsKeys() throws Exception
    {
        play(1, 2, 5);
        moveTo(3, 2);
        // the build menu: the right soft box leaves, the left one builds
        key(KEY_5);
        touch(216, 304);
        assertSame(game.gameplayState, game.currentState);
        key(KEY_5);
        touch(24, 304);
        final Plant tower = towerAt(3, 2);
        assertNotNull(tower);
        assertEquals(3150, purse());
        waitUntil("the tower built", () -> tower.action != 0);
        // the menu: a touch on an entry picks it, a second one opens it
        key(KEY_5);
        // This point is on the Upgrade entry, the second row of the menu.
        touch(120, 138);
        assertTrue(shows(MENU));
        touch(120, 138);
        assertTrue("upgrade", shows(UPGRADE));
        // the speed row: picked, then bought
        touch(120, 238);
        assertEquals(0, tower.attackSpeedLevel);
        touch(120, 238);
        assertEquals(1, tower.attackSpeedLevel);
        // A basic tower's speed upgrade costs 180, while the storm tower's cost 220: the cost
        // depends on the kind.
        assertEquals(3150 - 180, purse());
        quiet();
        touch(216, 304);
        assertTrue("back to the menu", shows(MENU));
    }
}
