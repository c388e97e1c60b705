/*
 * Global static game state: screen size, UI flags, key state, money, tables loaded at startup and
 * save-slot summaries. loadResources runs at most once. It loads settings, the data entries and
 * the pack index, then the tables. It reads the classic-unlocked flag and writes it back, fills
 * each save slot's name and info, and creates the UI and hit-effect sprites. The key queries test
 * currentKey against a negative key code or its keypad-digit equivalent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameState extends GameConfig {

	public static int canvasHeight;

	public static boolean dialogOpen;
	public static boolean choiceMenuOpen;

	public static String narrationRightLabel;

	public static boolean messageShown;

	public static int tickCount;

	public static boolean narrationOpen;
	public static boolean creditsOpen;
	public static int menuIndex;
	public static boolean scriptsIdle;
	public static int creditsX;
	public static int creditsY;
	public static boolean musicEnabled = false;
	public static boolean playingDemo = false;
	public static int canvasWidth;
	public static int levelIndex;
	public static int focusSpriteId;
	// Current key code, tested by the key queries below
	public static int currentKey;
	public static int money;
	public static DataEntry[] dataEntries;

	public static boolean classicUnlocked = false;
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	public static Cursor cursor;
	public static Hashtable cache = new Hashtable();
	public static Player uiImage;

	public static boolean healthBarsShown = true;
	public static int[] colorOffsets;
	public static int[] textColors;
	public static boolean playingClassic = false;

	public static String[] textLines;

	public static String recordPrefix = "rpg_";

	public static String[] choiceOptions;
	public static Vector effects = new Vector();
	public static String narrationLeftLabel;

	// ─── Save slots ───
	public static ClipInfo[] dialogBoxes;
	/**
	 * Sized to match slotCount, since loadSlot indexes slotValid, slotNames and slotInfo by the
	 * same slot number; growing slotCount means growing this literal too.
	 */
	public static boolean[] slotValid = new boolean[1];

	public static boolean dirty;
	/**
	 * Static fields initialize in textual order, so this must stay above slotNames and slotInfo,
	 * or their arrays would be sized with the default 0.
	 */
	private static int slotCount = 1;
	public static String[] slotNames = new String[slotCount];

	public static String[] slotInfo = new String[slotCount];

	// ═══════════════════════════════════════════════════════════════════════
	// Classic mode setting saving/loading
	// ═══════════════════════════════════════════════════════════════════════
	public static void saveClassic() {
		// Stores the flag as a single boolean in record 1. It overwrites record 1 when the store
		// already has a record; otherwise it adds the first record, which a new RMS store numbers
		// 1. Any exception is printed and swallowed.
		try {
			RecordStore rs = RecordStore.openRecordStore("classic", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(classicUnlocked);
			byte[] data = baos.toByteArray();
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			dos.close();
			baos.close();
			rs.closeRecordStore();
			if (GameConfig.debugMode)
				System.out.println("saveclassic");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list means the MIDlet has no record stores at all.
	 */
	private static boolean recordStoreExists(String name) {
		String[] names = RecordStore.listRecordStores();
		if (names == null)
			return false;
		for (int i = names.length; --i >= 0;) {
			if (names[i].equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Creates one sprite per array slot from "/GJ0" plus the index, so with length 2 the paths are
	 * "/GJ00.bin" and "/GJ01.bin".
	 */
	private static void initHitEffects() {
		for (int i = 0; i < hitEffects.length; i++) {
			hitEffects[i] = new Player("/GJ0" + i + ".bin");
		}
	}

	private static Text[] packEntries;
	private static boolean resourcesLoaded;

	public static Player[] hitEffects = new Player[2];
	public static Vector messages = new Vector();

	public static GameScreen gameScreen;

	/**
	 * Reads a header string (skipped) and a count, then for each entry keeps only the first string
	 * as the text of a Text numbered by its index. The other fields (a string, three ints and two
	 * strings) must still be read so the next entry starts at the right offset. Any failure is
	 * swallowed, leaving packEntries as far as it got.
	 */
	private static void loadIndex() {
		int count = 0;
		try {
			DataInputStream dis = Util.openStream("/" + enemyName + ".bin");
			dis.readUTF();
			count = dis.readInt();
			packEntries = new Text[count];
			for (int i = 0; i < count; i++) {
				packEntries[i] = new Text(i);
				packEntries[i].text = dis.readUTF();
				dis.readUTF();
				dis.readInt();
				dis.readInt();
				dis.readInt();
				dis.readUTF();
				dis.readUTF();
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	// ═══════════════════════════════════════════════════════════════════════
	// Resource Loading
	// ═══════════════════════════════════════════════════════════════════════
	public static void loadResources() {
		// Guards against repeat calls, so the tables and sprites are built only once per run.
		if (resourcesLoaded)
			return;
		resourcesLoaded = true;
		GameConfig.loadSettings();
		try {
			DataInputStream dis = Util.openStream("/" + npcName + ".bin");
			dis.readUTF();
			int count = dis.readInt();
			dataEntries = new DataEntry[count];
			for (int i = 0; i < count; i++) {
				// Java evaluates arguments left to right, so the three strings reach the
				// constructor in file order.
				dataEntries[i] = new DataEntry(dis.readUTF(), dis.readUTF(), dis.readUTF());
			}
			dis.close();
		} catch (Exception e) {
		}
		loadIndex();
		UnitTable.load();
		CreatTable.load();
		ImageCache2.load();
		StageTable.load();
		ShowTable.load();
		// Checked first because opening with create set to true would otherwise make an empty
		// store whose record 1 does not exist.
		if (recordStoreExists("classic")) {
			try {
				RecordStore rs = RecordStore.openRecordStore("classic", true);
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				classicUnlocked = dis.readBoolean();
				if (GameConfig.debugMode)
					System.out.println("loadclassic");
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Writes the flag back unconditionally, so on the first run this creates the "classic"
		// store and the next launch finds record 1.
		saveClassic();
		// Each slot has its own store named recordPrefix plus the slot number, e.g. "rpg_0" for
		// slot 0.
		for (int i = 0; i < slotCount; i++) {
			slotValid[i] = loadSlot(i, recordPrefix + i);
		}
		uiImage = new Player("/UI3.bin");

		initHitEffects();
	}

	private static boolean loadSlot(int slot, String name) {
		try {
			// Opening with create set to false throws when the store is missing, which sends a
			// missing slot straight to the catch without creating an empty store.
			RecordStore.openRecordStore(name, false).closeRecordStore();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			byte[] data = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

			slotNames[slot] = dis.readUTF();
			slotInfo[slot] = dis.readUTF();

			if (GameConfig.debugMode)
				System.out.println(name + " exists:" + slotNames[slot]);

			rs.closeRecordStore();

			return true;
		} catch (Exception e) {
			// Any failure, whether a missing store, a missing record or a short record, leaves a
			// placeholder name with empty info and marks the slot invalid.
			slotNames[slot] = "không có hồ sơ";
			slotInfo[slot] = "";
			return false;
		}
	}

	public static void setFrameRate(final int fps) {
		// Integer division: 30 fps gives a 33 ms period; 0 throws ArithmeticException, and any
		// rate above 1000 yields 0.
		tickPeriod = 1000 / fps;
	}

	// ═══════════════════════════════════════════════════════════════════════
	// Key Handling
	// ═══════════════════════════════════════════════════════════════════════
	public static int normalizeKey(final int keyCode) {
		// Passes through the seven negative codes -1 to -7 and the star, pound and 0–9 keys
		// unchanged; every other code becomes 0, which isAnyKeyPressed reads as no key.
		switch (keyCode) {
			case -1:
			case -5:
			case -2:
			case -6:
			case -3:
			case -7:
			case -4:
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR:
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				return keyCode;
			default:
				return 0;
		}
	}

	// ═══════════════════════════════════════════════════════════════════════
	// Key code queries
	// ═══════════════════════════════════════════════════════════════════════
	public static final boolean isUpPressed() {
		// Directions accept either code: up is -1 or 2, down -2 or 8, left -3 or 4, right -4 or 6,
		// and fire -5 or 5.
		return currentKey == -1 || currentKey == Canvas.KEY_NUM2;
	}

	public static final boolean isDownPressed() {
		return currentKey == -2 || currentKey == Canvas.KEY_NUM8;
	}

	public static final boolean isLeftPressed() {
		return currentKey == -3 || currentKey == Canvas.KEY_NUM4;
	}

	public static final boolean isRightPressed() {
		return currentKey == -4 || currentKey == Canvas.KEY_NUM6;
	}

	public static final boolean isFirePressed() {
		return currentKey == -5 || currentKey == Canvas.KEY_NUM5;
	}

	/**
	 * Covers the same codes as isFirePressed and also -6, so it overlaps with isLeftSoftKeyPressed.
	 */
	public static final boolean isConfirmPressed() {
		return currentKey == -5 || currentKey == Canvas.KEY_NUM5 || currentKey == -6;
	}

	public static final boolean isLeftSoftKeyPressed() {
		return currentKey == -6;
	}

	public static final boolean isRightSoftKeyPressed() {
		return currentKey == -7;
	}

	public static final boolean isStarPressed() {
		return currentKey == Canvas.KEY_STAR;
	}

	public static final boolean isPoundPressed() {
		return currentKey == Canvas.KEY_POUND;
	}

	public static final boolean isAnyKeyPressed() {
		// 0 is the no-key value set by clearKeys and returned by normalizeKey for unknown codes.
		return currentKey != 0;
	}

	public static void clearKeys() {
		// Clears the held-key list as well as both state codes, so nothing from before stays
		// reachable.
		BaseScreen.pressedKeys.removeAllElements();
		currentKey = 0;
		keyHeldFrames = 0;
	}

	public static int keyHeldFrames = 0;
	public static int keyRepeatDelay = 8;
}
