package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The story script runner (not audio). GameMain calls poll every frame; the intro script
 * (Assets.startGame) and the level trigger scripts (AudioClip) are loaded and played through the
 * statics. Played scripts run one at a time, in the order they were played, and while any is
 * queued GameState.scriptsIdle is false, which holds the level's waves, results and input. A script
 * opens GameMain's overlays (dialog, narration, choice menu, credits), runs the command classes
 * Notice and SaveData, and keeps its variables as Settings.
 * <p>
 * Script file ("/" + name, read once and kept by path), big-endian as read by DataInputStream:
 * <pre>
 * short n; n x UTF name                  global variables: SceneLoader.getCached(name), shared
 * short n; n x (UTF name, int value)     local variables of this script
 * short n; n x command:
 *    short code; byte i; i x int (intArgs); byte s; s x UTF (strArgs)
 *    then, for code 1, Notice's fields and, for code 2, SaveData's fields
 * short n; n x (UTF label, short command index)
 * </pre>
 * An int argument at or above 1048576 reads variable (value - 1048576), the globals first and then
 * the locals (Script.getIntArg). The script starts at label "main", or at command 0.
 * Texts shown in the dialog, narration and choice menu get the colour code "D" in front, as
 * Notice does, and may carry further ColorPalette codes.
 * <pre>
 * 0 END                                   ends the script (so does running past the last command)
 * 1 SAY      Notice: byte speaker, byte face, UTF text   GameMain's dialog through
 *            SceneLoader.openDialog (speaker: UI3 frame and GameState.dataEntries name); waits
 *            while it is open (GameState.dialogOpen)
 * 2 FLASH    SaveData: int colour A, int colour B, int flash frames, boolean flash,
 *            boolean shake, int shake frames
 * 3 NARRATE  s: text, left label, right label   the narration panel (GameState.narrationOpen), one page
 *            of at most two lines; 5, fire or a soft key shows the whole text, then closes it
 * 4 CHOOSE   s: question, option...      the choice menu (GameState.choiceMenuOpen); waits until
 *            one is picked, the chosen index is in the variable "choice" (MenuLabels.variableNames[2])
 * 5 CREDITS  i: x; s: line...            the credits (GameState.creditsOpen), lines left-aligned at x,
 *            scrolled up from the bottom of the screen; waits until they are past the top or
 *            skipped
 * 6 WAIT     i: milliseconds
 * 8 IF       i: a, b; s: label           jumps to the label when a == b
 * 10 LESSONS  s: "T" or "F"               GameLevel.setLessonsOffered: a tutorial level's optional
 *            lessons (TutorialScreen) are offered, or no longer
 * 11 RESULTS  s: "T" or "F"               GameLevel.setResultsEnabled: a level that holds its results until
 *            its end script has run (GameLevel.loadWave) shows them, or no longer
 * </pre>
 */
public final class AudioManager {

	private static final int END = 0;
	private static final int SAY = 1;
	private static final int FLASH = 2;
	private static final int NARRATE = 3;
	private static final int CHOOSE = 4;
	private static final int CREDITS = 5;
	private static final int WAIT = 6;
	private static final int IF = 8;
	private static final int LESSONS = 10;
	private static final int RESULTS = 11;

	// Scripts by path, each read once.
	private static Hashtable scripts = new Hashtable();
	// Per script, the Notice or SaveData of each command index (null for the other codes).
	private static Hashtable commands = new Hashtable();
	// Played scripts; only the first runs, the others wait their turn.
	private static Vector queue = new Vector();
	// Scripts loaded with keep set (the intro): stopAll, called when a level loads, leaves them.
	private static Vector kept = new Vector();

	// GameMain makes one to poll; the state above is static, as AudioClip and the level call the
	// statics without it.
	public AudioManager(GameMain game) {
	}

	/**
	 * Returns the script at path, reading it on first use. With keep set the script goes on
	 * running across stopAll, so the intro played before its level is loaded survives the load.
	 */
	public static Script loadScript(String path, boolean keep) {
		// The same Script object is returned for a path every time, so its position and waiting
		// state are shared by every caller.
		Script script = (Script) scripts.get(path);
		if (script == null) {
			script = read(path);
			scripts.put(path, script);
		}
		// Nothing removes a script from kept, so once kept it survives every later stopAll.
		if (keep && !kept.contains(script)) {
			kept.addElement(script);
		}
		return script;
	}

	/**
	 * Starts the script from its beginning, after any scripts already queued. Its globals are
	 * fetched again, because GameState.cache is cleared when progress is reset.
	 */
	public static void playScript(Script script) {
		// Each global is swapped for the Setting the cache holds now under its key.
		for (int i = 0; i < script.globals.size(); i++) {
			script.globals.setElementAt(SceneLoader.getCached(((Setting) script.globals.elementAt(i)).key), i);
		}
		script.jumpToMain();
		script.hasEnded = false;
		script.waiting = false;
		script.wakeTime = 0;
		script.running = true;
		// A script already queued keeps its place and restarts there; it is never queued twice.
		if (!queue.contains(script)) {
			queue.addElement(script);
		}
	}

	/**
	 * Stops every queued script but the kept ones. A stopped script's narration panel is closed,
	 * since only the runner closes it; the other overlays close on the player's keys.
	 */
	public static void stopAll() {
		for (int i = queue.size() - 1; i >= 0; i--) {
			Script script = (Script) queue.elementAt(i);
			if (!kept.contains(script)) {
				if (script.waiting) {
					GameState.narrationOpen = false;
				}
				script.running = false;
				queue.removeElementAt(i);
			}
		}
	}

	/**
	 * GameMain calls this only while no dialog, choice menu or credits are open, so a script that
	 * waited on one of them goes on here.
	 */
	public final void poll() {
		if (queue.size() > 0) {
			Script script = (Script) queue.elementAt(0);
			// While its narration is open the script only passes keys to the panel and runs no
			// command.
			if (script.waiting && GameState.narrationOpen) {
				turnNarration();
			} else {
				// Reaching here means the overlay it waited on is closed, so the wait is over.
				script.waiting = false;
				// Several commands can run in one frame; the loop stops at a waiting command, at
				// the end, or at a WAIT whose time is still ahead.
				while (!script.hasEnded && !script.waiting && System.currentTimeMillis() >= script.wakeTime) {
					execute(script);
				}
				if (script.hasEnded) {
					script.running = false;
					queue.removeElement(script);
				}
			}
		}
		GameState.scriptsIdle = queue.size() == 0;
	}

	// The first press shows the whole narration, the next one closes it.
	private static void turnNarration() {
		if (GameState.isConfirmPressed() || GameState.isRightSoftKeyPressed()) {
			int length = 0;
			for (int i = 0; i < GameState.textLines.length; i++) {
				length += GameState.textLines[i].length();
			}
			if (GameMain.charsShown < length) {
				GameMain.charsShown = length;
			} else {
				GameState.narrationOpen = false;
			}
			GameState.clearKeys();
		}
	}

	/**
	 * Runs the command at currentIndex. Script's argument getters read the current command, so
	 * the index moves on only after it ran.
	 */
	private static void execute(Script script) {
		int index = script.currentIndex;
		if (index >= script.codes.length) {
			script.hasEnded = true;
			return;
		}
		int next = index + 1;
		// A code with no case here, such as 7 or 9, does nothing and the script moves to the next
		// command.
		switch (script.codes[index]) {
		case END:
			script.hasEnded = true;
			break;
		case SAY:
			((SceneEvent) ((Object[]) commands.get(script))[index]).show();
			script.waiting = true;
			break;
		case FLASH:
			((ScriptCommand) ((Object[]) commands.get(script))[index]).apply();
			break;
		case NARRATE:
			// Wraps to the screen width less the padding on both sides: 240 wide with padding 8
			// gives 224.
			SceneLoader.wrapText("D" + script.getStringArg(0), GameState.screenWidth - (GameMain.padding << 1));
			GameState.narrationLeftLabel = script.getStringArg(1);
			GameState.narrationRightLabel = script.getStringArg(2);
			GameMain.charsShown = 0;
			GameState.narrationOpen = true;
			script.waiting = true;
			break;
		case CHOOSE:
			// String argument 0 is the question and the rest are the options: {"Q", "A", "B"}
			// gives options {"A", "B"}. It needs at least the question.
			String[] options = new String[script.strArgs[index].length - 1];
			System.arraycopy(script.strArgs[index], 1, options, 0, options.length);
			// Three quarters of the screen width less both paddings: 240 wide with padding 8 gives
			// 180 - 16 = 164.
			SceneLoader.wrapText("D" + script.getStringArg(0), (GameState.screenWidth >> 2) * 3 - (GameMain.padding << 1));
			GameState.choiceOptions = options;
			// The variable "choice" is told the value 0 before the menu opens.
			SceneLoader.getCached(MenuLabels.variableNames[2]).onChange(0);
			GameMain.charsShown = 0;
			GameState.choiceMenuOpen = true;
			script.waiting = true;
			break;
		case CREDITS:
			GameState.textLines = script.strArgs[index];
			GameState.creditsX = script.getIntArg(0);
			GameState.creditsY = GameState.screenHeight;
			GameState.creditsOpen = true;
			script.waiting = true;
			break;
		case WAIT:
			// WAIT does not set waiting; the poll loop stops until the clock passes wakeTime. A
			// negative time causes no delay.
			script.wakeTime = System.currentTimeMillis() + script.getIntArg(0);
			break;
		case IF:
			if (script.getIntArg(0) == script.getIntArg(1)) {
				// Only the label's stored command index is used; the jump replaces the step to the
				// following command.
				next = ((Holder) script.labels.get(script.getStringArg(0))).value;
			}
			break;
		case LESSONS:
			GameMain.instance.gameplayState.level.setLessonsOffered(script.getStringArg(0));
			break;
		case RESULTS:
			GameMain.instance.gameplayState.level.setResultsEnabled(script.getStringArg(0));
			break;
		}
		script.currentIndex = next;
	}

	/**
	 * Reads the script file laid out as in the class comment. A file that cannot be read gives a
	 * script without commands, which ends as soon as it runs.
	 */
	private static Script read(String path) {
		Script script = new Script();
		try {
			DataInputStream dis = Util.openStream(path);
			int count = dis.readShort();
			for (int i = 0; i < count; i++) {
				script.globals.addElement(SceneLoader.getCached(dis.readUTF()));
			}
			count = dis.readShort();
			for (int i = 0; i < count; i++) {
				script.locals.addElement(new Setting(dis.readUTF(), dis.readInt()));
			}
			count = dis.readShort();
			script.codes = new short[count];
			script.intArgs = new int[count][];
			script.strArgs = new String[count][];
			Object[] objects = new Object[count];
			commands.put(script, objects);
			for (int i = 0; i < count; i++) {
				script.codes[i] = dis.readShort();
				script.intArgs[i] = new int[dis.readByte()];
				for (int j = 0; j < script.intArgs[i].length; j++) {
					script.intArgs[i][j] = dis.readInt();
				}
				script.strArgs[i] = new String[dis.readByte()];
				for (int j = 0; j < script.strArgs[i].length; j++) {
					script.strArgs[i][j] = dis.readUTF();
				}
				// Notice's and SaveData's fields come right after the arguments in the stream, so
				// they must be read here, in this order.
				if (script.codes[i] == SAY) {
					Notice notice = new Notice();
					notice.readFrom(dis);
					objects[i] = notice;
				} else if (script.codes[i] == FLASH) {
					SaveData data = new SaveData();
					data.load(dis);
					objects[i] = data;
				}
			}
			count = dis.readShort();
			for (int i = 0; i < count; i++) {
				String label = dis.readUTF();
				// The short after each name is the command index; i is only the label's place in
				// the file.
				script.labels.put(label, new Holder(label, i, dis.readShort()));
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Globals and locals read before the failure stay; with no commands the script ends on
			// its first run.
			script.codes = new short[0];
		}
		return script;
	}
}
