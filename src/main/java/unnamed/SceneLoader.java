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
		game.gameplayState.resetProgress();
		game.screenList.load(slot);
	}

	/**
	 * Writes save slot n.
	 */
	public static void activateItem(GameMain game, int slot) {
		game.screenList.save(slot);
	}

	/**
	 * Game over.
	 */
	public static void openMenu(GameMain game) {
		openEnd(game, 2);
	}

	/**
	 * Game cleared.
	 */
	public static void openOptions(GameMain game) {
		openEnd(game, 1);
	}

	// The end screen: Tutorial in that state.
	private static void openEnd(GameMain game, int state) {
		game.levelSelect = new Tutorial(game);
		// the state first: setGameState picks the music by it
		game.levelSelect.setState(state);
		game.setGameState(game.levelSelect, -1, true, true, true);
	}

	/**
	 * Opens GameMain's dialog: speaker picks the UI3 frame (text box and name box) and the name in
	 * GameState.dataEntries; banner, when given, is drawn over the dialog playing action face.
	 */
	public static void changeScene(Player banner, int speaker, int face, String text) {
		GameMain.banner = banner;
		if (banner != null) {
			banner.playAction(face, -1);
		}
		GameMain.levelIndex = speaker;
		GameState.slots = GameState.uiImage.getFrame(speaker).getBoxes();
		wrapText(text, GameState.slots[0].width);
		GameMain.charsShown = 0;
		GameState.soundEnabled = true;
	}

	/**
	 * The script variable of that name, made with value 0 on first use and kept in
	 * GameState.cache.
	 */
	public static Setting getCached(String key) {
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
	 * GameState.bundleNames and are returned; bundleOffsets holds the character offset (over all
	 * lines) where each colour starts, bundleSizes that colour.
	 */
	public static String[] wrapText(String text, int width) {
		StringBuffer plain = new StringBuffer();
		Vector offsets = new Vector();
		Vector colours = new Vector();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int code = ColorPalette.indexOfCode(c);
			if (code >= 0 && (i == 0 || i + 1 == text.length() || !Character.isLowerCase(text.charAt(i + 1)))) {
				// a code right after another one replaces it
				if (offsets.size() > 0 && ((Integer) offsets.lastElement()).intValue() == plain.length()) {
					colours.setElementAt(new Integer(ColorPalette.colors[code]), colours.size() - 1);
				} else {
					offsets.addElement(new Integer(plain.length()));
					colours.addElement(new Integer(ColorPalette.colors[code]));
				}
			} else {
				plain.append(c);
			}
		}
		GameState.bundleOffsets = new int[offsets.size()];
		GameState.bundleSizes = new int[colours.size()];
		for (int i = 0; i < offsets.size(); i++) {
			GameState.bundleOffsets[i] = ((Integer) offsets.elementAt(i)).intValue();
			GameState.bundleSizes[i] = ((Integer) colours.elementAt(i)).intValue();
		}
		GameState.bundleNames = Util.wrapText(GameState.font, plain.toString(), width);
		return GameState.bundleNames;
	}
}
