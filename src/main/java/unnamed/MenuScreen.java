package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game system menu, opened with the left soft key during play (Assets); it is drawn over
 * the level in the dialog frame of the tower menus (UI0 frame 9), whose soft keys confirm and go
 * back. State 0 lists the entries: back to the game, the sound setting and back to the main menu.
 * The level does not update while the menu is shown, so going back resumes it where it was.
 */
public final class MenuScreen implements Screen {
	private GameMain game;
	private int state;
	private int menuIndex;
	/**
	 * The order matches menuIndex 0 to 2 in update; render appends the sound state to entry 1.
	 */
	private final String[] entryNames = new String[] {
		"Quay tr\u1edf l\u1ea1i tr\u00f2 ch\u01a1i",
		"\u00e2m thanh: ",
		"Quay tr\u1edf l\u1ea1i tr\u00ecnh \u0111\u01a1n"
	};
	private Player uiSprites;
	// Dialog box 0 holds the entries, one row each; boxes 1 and 2 are the soft keys.
	private ClipInfo[] dialogRects;
	// Rows of {left, top, right, bottom} for Util.pointInRect: the entries, then the two soft keys.
	private int[][] hitBoxes;

	public MenuScreen(GameMain game) {
		this.game = game;
	}

	/**
	 * Opens the list with the first entry selected; loadImages must have run (setGameState does it).
	 */
	public final void setState(int state) {
		this.state = state;
		switch (state) {
		case 0:
			menuIndex = 0;
			dialogRects = uiSprites.getFrame(9).getBoxes();
			// Box 0 is split into equal rows, remainder dropped: height 90 gives rows of 30.
			int rowHeight = dialogRects[0].height / entryNames.length;
			hitBoxes = new int[entryNames.length + 2][];
			for (int i = 0; i < entryNames.length; i++) {
				// Frame boxes are relative to its centre, and render draws the frame at the canvas
				// centre: box x -60 on a 240 canvas starts at 60.
				int left = dialogRects[0].x + GameState.canvasWidth / 2;
				int top = dialogRects[0].y + GameState.canvasHeight / 2 + i * rowHeight;
				// Each row ends one pixel above the next row's top.
				hitBoxes[i] = new int[] {left, top, left + dialogRects[0].width, top + rowHeight - 1};
			}
			for (int i = 1; i <= 2; i++) {
				int left = dialogRects[i].x + GameState.canvasWidth / 2;
				int top = dialogRects[i].y + GameState.canvasHeight / 2;
				// The soft key boxes go after the entries, at rows 3 and 4.
				hitBoxes[entryNames.length + i - 1] = new int[] {left, top, left + dialogRects[i].width, top + dialogRects[i].height};
			}
			break;
		}
	}

	public final void loadImages() {
		uiSprites = new Player("/UI0.bin");
	}

	public final void releaseImages() {
		if (uiSprites != null) {
			uiSprites.release();
		}
		uiSprites = null;
		dialogRects = null;
		hitBoxes = null;
	}

	/**
	 * Up and down move through the entries (wrapping), fire or the left soft key takes the selected
	 * one, left and right also switch the sound, and the right soft key goes back to the game.
	 */
	public final void update() {
		switch (state) {
		case 0:
			if (GameState.isUpPressed()) {
				if (--menuIndex < 0) {
					menuIndex = entryNames.length - 1;
				}
			} else if (GameState.isDownPressed()) {
				if (++menuIndex > entryNames.length - 1) {
					menuIndex = 0;
				}
			} else if ((GameState.isLeftPressed() || GameState.isRightPressed()) && menuIndex == 1) {
				switchSound();
			} else if (GameState.isConfirmPressed()) {
				switch (menuIndex) {
				case 0:
					game.setGameState(game.gameplayState, -1, true, true, false);
					break;
				case 1:
					switchSound();
					break;
				case 2:
					// Ends the level as the game over and cleared screens do (Tutorial states 1, 2).
					game.gameplayState.level.clearObjects();
					game.setGameState(game.mainMenu, -1, true, true, true);
					// The main menu opens in state 3 when save slot 0 is valid, else in state 2.
					game.mainMenu.setState(GameState.slotValid[0] ? 3 : 2);
					break;
				}
			} else if (GameState.isRightSoftKeyPressed()) {
				game.setGameState(game.gameplayState, -1, true, true, false);
			}
			break;
		}
		// Keys are cleared every update so a press acts once.
		GameState.clearKeys();
	}

	// The main menu's Sound entry applied at once: the music follows the setting.
	private void switchSound() {
		GameState.musicEnabled = !GameState.musicEnabled;
		if (GameState.musicEnabled) {
			game.playMusic();
		} else {
			game.stopMusic();
		}
	}

	public final void render(Graphics g) {
		g.setFont(GameState.font);
		// The level is drawn first so the frame lies on top.
		game.gameplayState.render(g);
		switch (state) {
		case 0:
			uiSprites.getFrame(9).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
			int rowHeight = dialogRects[0].height / entryNames.length;
			// Each entry is centred in its row, the selected one in red as in the choice menu.
			int offsetY = rowHeight - GameState.fontHeight >> 1;
			for (int i = 0; i < entryNames.length; i++) {
				String text = entryNames[i];
				if (i == 1) {
					text += GameState.musicEnabled ? "m\u1edf" : "\u0110\u00f3ng";
				}
				g.setColor(i == menuIndex ? 0xFF0000 : 0xFFFFFF);
				g.drawString(text, GameState.canvasWidth >> 1, hitBoxes[i][1] + offsetY, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}
	}

	/**
	 * Taps become the keys that update reads: the first tap on an entry selects it, a second tap on
	 * the selected entry takes it; the soft key boxes send -6 and -7.
	 */
	public final void onClick(int x, int y) {
		switch (state) {
		case 0:
			for (int i = 0; i < entryNames.length; i++) {
				if (Util.pointInRect(x, y, hitBoxes[i])) {
					if (menuIndex != i) {
						menuIndex = i;
						return;
					}
					// Key -5 makes update take the selected entry.
					game.keyPressed(-5);
					return;
				}
			}
			if (Util.pointInRect(x, y, hitBoxes[entryNames.length])) {
				game.keyPressed(-6);
			} else if (Util.pointInRect(x, y, hitBoxes[entryNames.length + 1])) {
				game.keyPressed(-7);
			}
			break;
		}
	}

	public final void onRelease() {
		// A tap's key is dropped on release if update has not read it.
		GameState.clearKeys();
	}

	public final void readFrom(DataInputStream dis) {
	}

	public final void writeTo(InputEvent ev) {
	}
}
