package unnamed;

import java.util.Vector;

/**
 * Scene changes and shared helpers, all static: message banners, level loading, the save slots,
 * the game over and game cleared screens, the script dialog, the script variables and the
 * colour-coded text that the dialogs draw.
 */
public final class SceneLoader {

	/**
	 * Queues a banner; GameMain shows the queued banners one after another.
	 */
	public static void queueMessage(String text, boolean skippable) {
		// Appended at the end, so banners show in the order they were queued.
		GameState.messages.addElement(new GameScreen(text, skippable));
	}

	/**
	 * Loads the level file name (".dat" may be left out) into the game screen. x and y are the
	 * configured start cell; the level puts the cursor on its base itself.
	 */
	public static void loadLevel(GameMain game, String name, int x, int y) {
		game.gameplayState.level.loadLevel(name, false);
	}

	/**
	 * Continue: starts afresh as a new game does (money, scripts and cursor), then reads the
	 * chapter, level and stage from save slot n, so that the level loader finds its file.
	 */
	public static void loadGame(GameMain game, int slot) {
		// In this order, so the chapter, level and stage read from the slot go over the fresh
		// state and are not reset by it.
		game.gameplayState.resetProgress();
		game.gameSaver.load(slot);
	}

	/**
	 * Writes save slot n.
	 */
	public static void saveToSlot(GameMain game, int slot) {
		game.gameSaver.save(slot);
	}

	/**
	 * Game over.
	 */
	public static void openGameOver(GameMain game) {
		openEnd(game, 2);
	}

	/**
	 * Game cleared.
	 */
	public static void openGameCleared(GameMain game) {
		openEnd(game, 1);
	}

	// The end screen: Tutorial in that state.
	private static void openEnd(GameMain game, int state) {
		// A new Tutorial each time, so nothing is left from an earlier end screen.
		game.storyScreen = new Tutorial(game);
		// the state first: setGameState picks the music by it
		game.storyScreen.setState(state);
		game.setGameState(game.storyScreen, -1, true, true, true);
	}

	/**
	 * Opens GameMain's dialog: speaker picks the UI3 frame (text box and name box) and the name in
	 * GameState.dataEntries; banner, when given, is drawn over the dialog playing action face.
	 */
	public static void openDialog(Player banner, int speaker, int face, String text) {
		GameMain.banner = banner;
		if (banner != null) {
			// -1 keeps the face action playing until another is asked for.
			banner.playAction(face, -1);
		}
		GameMain.speakerIndex = speaker;
		// The frame's first box is the text box, and its width wraps the text.
		GameState.dialogBoxes = GameState.uiImage.getFrame(speaker).getBoxes();
		wrapText(text, GameState.dialogBoxes[0].width);
		// The new text types out again from its first character.
		GameMain.charsShown = 0;
		GameState.dialogOpen = true;
	}

	/**
	 * The script variable of that name, made with value 0 on first use and kept in
	 * GameState.cache.
	 */
	public static Setting getCached(String key) {
		// Keyed by name: later calls with the same name get the same Setting, so its value lasts.
		Setting setting = (Setting) GameState.cache.get(key);
		if (setting == null) {
			setting = new Setting(key, 0);
			GameState.cache.put(key, setting);
		}
		return setting;
	}

	/**
	 * Wraps colour-coded text to width with GameState.font. A ColorPalette code letter sets the
	 * colour of the text after it and is not shown; the text starts with one (e.g. "D..."). A code
	 * letter followed by a lower-case letter starts a word and is shown. The lines go to
	 * GameState.textLines and are returned; colorOffsets holds the character offset (over all
	 * lines) where each colour starts, textColors that colour.
	 */
	public static String[] wrapText(String text, int width) {
		StringBuffer plain = new StringBuffer();
		Vector offsets = new Vector();
		Vector colours = new Vector();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int code = ColorPalette.indexOfCode(c);
			// The first and the last character are codes whenever they are code letters. E.g.
			// "DDan": the first D sets the colour, and the second is shown because 'a' follows it,
			// giving "Dan".
			if (code >= 0 && (i == 0 || i + 1 == text.length() || !Character.isLowerCase(text.charAt(i + 1)))) {
				// a code right after another one replaces it
				if (offsets.size() > 0 && ((Integer) offsets.lastElement()).intValue() == plain.length()) {
					colours.setElementAt(new Integer(ColorPalette.colors[code]), colours.size() - 1);
				} else {
					// An offset counts characters of the text as shown, with the codes left out.
					offsets.addElement(new Integer(plain.length()));
					colours.addElement(new Integer(ColorPalette.colors[code]));
				}
			} else {
				plain.append(c);
			}
		}
		// Both arrays always have the same length, one entry per colour change.
		GameState.colorOffsets = new int[offsets.size()];
		GameState.textColors = new int[colours.size()];
		for (int i = 0; i < offsets.size(); i++) {
			GameState.colorOffsets[i] = ((Integer) offsets.elementAt(i)).intValue();
			GameState.textColors[i] = ((Integer) colours.elementAt(i)).intValue();
		}
		// Wrapped only after the codes are taken out, so the codes take up no width.
		GameState.textLines = Util.wrapText(GameState.font, plain.toString(), width);
		return GameState.textLines;
	}
}
