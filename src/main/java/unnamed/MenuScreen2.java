/*
 * Draws an overlay on top of the gameplay screen and moves the game on between levels, with its
 * behaviour chosen by a mode given to setMode. loadImages must run before setMode, render or
 * update, because it loads the UI bundle, the icon sheet cut into six equal rows, and the list of
 * unlocked unit types; releaseImages drops them again. setMode picks the box layout for the mode
 * and render draws the matching panel. update either waits for a key (modes 0 to 4) or counts 40
 * ticks (modes 5 and 6), then hands control back to owner.gameplayState, advancing the stage and
 * saving to slot 0 where a level was finished.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 implements Screen {
	/**
	 * Source of gameplayState, which holds every level, stage and chapter value read or changed
	 * here.
	 */
	private GameMain owner;
	/**
	 * 0 to 4 wait for a key press before moving on, while 5 and 6 move on after a 40-tick timer.
	 */
	private int mode;
	/**
	 * Set to 0 by setMode(5) and raised once per update in mode 5; render reads it to choose
	 * between the info panel and the centred message.
	 */
	private int infoTimer;
	/**
	 * Set to 0 by setMode(6) and raised once per update in mode 6, until it reaches 40.
	 */
	private int splashTimer;
	private Image sheet;
	/**
	 * One cell spans the full sheet width and one sixth of its height, and cell n starts at y = n
	 * * cellHeight.
	 */
	private int cellWidth;
	private int cellHeight;
	private Player uiBundle;
	/**
	 * Boxes of UI frame 0, positioned relative to the screen centre: 0 icon, 1 kill counter, 2
	 * coin, 3 credits, 4 onward item icons, 8 onward item counts, 12 the area that frames the mode
	 * panel.
	 */
	private ClipInfo[] layoutBoxes;
	/**
	 * Boxes of the frame chosen by setMode; render and drawInfoPanel take positions from them.
	 */
	private ClipInfo[] modeBoxes;
	private Player portrait;
	/**
	 * Indices of the true entries of level.typeUnlocked, in ascending order, with one entry per
	 * unlocked type.
	 */
	private int[] unlockedIndices;

	public MenuScreen2(GameMain owner) {
		this.owner = owner;
	}

	/**
	 * The null checks let this run before loadImages or twice in a row; the images are loaded
	 * again by loadImages.
	 */
	public final void releaseImages() {
		if (this.uiBundle != null) {
			this.uiBundle.release();
		}

		this.uiBundle = null;
		this.layoutBoxes = null;
		this.modeBoxes = null;
		if (this.portrait != null) {
			this.portrait.release();
		}

		this.portrait = null;
		this.sheet = null;
		this.unlockedIndices = null;
	}

	public final void loadImages() {
		this.uiBundle = new Player("/UI4.bin");
		this.layoutBoxes = this.uiBundle.getFrame(0).getBoxes();
		this.portrait = new Player("/F02.bin");
		this.sheet = Util.loadImage("/other.png");
		this.cellWidth = this.sheet.getWidth();
		// Integer division, so a remainder below six pixels is left out of every cell; e.g. a
		// 122-pixel sheet gives cells of 20, with cell 4 starting at y 80.
		this.cellHeight = this.sheet.getHeight() / 6;
		boolean[] unlocked = this.owner.gameplayState.level.typeUnlocked;
		// Two passes, counting first and filling second, so the array has exactly one slot per
		// unlocked type; e.g. {true, false, true} gives {0, 2}.
		int count = 0;

		int i;
		for(i = 0; i < unlocked.length; ++i) {
			if (unlocked[i]) {
				++count;
			}
		}

		this.unlockedIndices = new int[count];
		count = 0;

		for(i = 0; i < unlocked.length; ++i) {
			if (unlocked[i]) {
				this.unlockedIndices[count] = i;
				++count;
			}
		}

	}

	/**
	 * render and drawInfoPanel read modeBoxes[0]; modes outside 0..6 leave it null, and render
	 * would then fail.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		this.modeBoxes = null;
		switch(this.mode) {
		case 0:
			this.modeBoxes = this.uiBundle.getFrame(6).getBoxes();
			break;
		case 1:
			this.modeBoxes = this.uiBundle.getFrame(7).getBoxes();
			break;
		case 2:
			this.modeBoxes = this.uiBundle.getFrame(8).getBoxes();
			break;
		case 3:
			this.modeBoxes = this.uiBundle.getFrame(9).getBoxes();
			break;
		case 4:
			this.modeBoxes = this.uiBundle.getFrame(10).getBoxes();
			break;
		case 5:
			// Restarting the count here means each entry into mode 5 waits the full 40 ticks
			// again.
			this.infoTimer = 0;
			// The demo uses frame 13 in place of 11, and render makes the same choice, so the
			// boxes always match the frame that is drawn.
			if (GameState.playingDemo) {
				this.modeBoxes = this.uiBundle.getFrame(13).getBoxes();
			} else {
				this.modeBoxes = this.uiBundle.getFrame(11).getBoxes();
			}
			break;
		case 6:
			this.splashTimer = 0;
			this.modeBoxes = this.uiBundle.getFrame(12).getBoxes();
		}

	}

	/**
	 * The gameplay scene is always drawn first, so each panel below sits on top of it.
	 */
	public final void render(Graphics g) {
		this.owner.gameplayState.render(g);
		switch(this.mode) {
		case 5: {
			if (GameState.playingDemo) {
				// Frames are drawn at the screen centre (canvasWidth and canvasHeight halves), and box
				// origins are taken relative to that centre.
				this.uiBundle.getFrame(13).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
				int boxX = GameState.canvasWidth / 2 + this.modeBoxes[0].x;
				int boxY = GameState.canvasHeight / 2 + this.modeBoxes[0].y;
				int padX = (this.modeBoxes[0].width - this.cellWidth) / 2;
				int padY = (this.modeBoxes[0].height - this.cellHeight) / 2;
				Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, this.cellHeight,
						this.cellWidth, this.cellHeight, 0);
				
				
			} else if (!GameState.playingClassic && this.owner.gameplayState.stageNumber <= 3 && (this.infoTimer < 0 || this.infoTimer > 25)) {
				if (this.infoTimer > 25 && this.infoTimer <= 40) {
					String message = "";
					if (!GameState.playingClassic && this.owner.gameplayState.stageNumber <= 3) {
						message = "Không giới hạn tiền từ bản demo";
					}

					g.setFont(GameState.font);
					int textWidth = GameState.font.stringWidth(message);
					int textHeight = GameState.fontHeight;
					// Subtraction binds tighter than the shift, so this is half the free width;
					// e.g. canvas 240 and text 100 give x 70, and the box adds 5 pixels on every
					// side.
					int textX = GameState.canvasWidth - textWidth >> 1;
					int textY = GameState.canvasHeight - textHeight >> 1;
					Renderer.fillRoundedBox(g, textX - 5, textY - 5, textWidth + 10, textHeight + 10, 8046847, 1148086);
					g.setColor(16777215);
					g.drawString(message, textX, textY, 0);
				}
				
			} else {
				this.drawInfoPanel(g);
			}
			break;
		}
		case 6: {
			this.uiBundle.getFrame(12).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
			int boxX = GameState.canvasWidth / 2 + this.modeBoxes[0].x;
			int boxY = GameState.canvasHeight / 2 + this.modeBoxes[0].y;
			int padX = (this.modeBoxes[0].width - this.cellWidth) / 2;
			int padY = (this.modeBoxes[0].height - this.cellHeight) / 2;
			// Cell 3 is shown while the level is not lost, cell 2 once it is.
			if (!this.owner.gameplayState.level.levelLost) {
				Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, 3 * this.cellHeight,
						this.cellWidth, this.cellHeight, 0);
			} else {
				Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, 2 * this.cellHeight,
						this.cellWidth, this.cellHeight, 0);
			}
			break;
		}
		default: {
			// Modes 0 to 4 share one summary panel: kill count, credits, unlocked items, the
			// mode's own frame and the portrait.
			this.uiBundle.getFrame(0).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
			int iconX = GameState.canvasWidth / 2 + this.layoutBoxes[0].x;
			int iconY = GameState.canvasHeight / 2 + this.layoutBoxes[0].y;
			Renderer.drawRegionSafe(g, this.sheet, iconX, iconY, 0, this.cellHeight * 5,
					this.cellWidth, this.cellHeight, 0);
			int waveX = GameState.canvasWidth / 2 + this.layoutBoxes[1].x;
			int waveY = GameState.canvasHeight / 2 + this.layoutBoxes[1].y;
			// Kills over total units, e.g. "12/30".
			String waveText = new StringBuffer().append(this.owner.gameplayState.level.enemiesKilled).append("/").append(this.owner.gameplayState.level.totalUnits()).toString();
			Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[1], 12, waveText, waveX, waveY, true, GameState.canvasWidth, GameState.canvasHeight);
			int coinX = GameState.canvasWidth / 2 + this.layoutBoxes[2].x;
			int coinY = GameState.canvasHeight / 2 + this.layoutBoxes[2].y;
			Renderer.drawRegionSafe(g, this.sheet, coinX, coinY, 0, 4 * this.cellHeight, this.cellWidth, this.cellHeight, 0);
			int creditX = GameState.canvasWidth / 2 + this.layoutBoxes[3].x;
			int creditY = GameState.canvasHeight / 2 + this.layoutBoxes[3].y;
			String creditText = "" + this.owner.gameplayState.level.credits;
			// Credits are drawn from the right edge of box 3 with the flag false, while the kill
			// counter above starts at the box's left edge with the flag true.
			Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[0], 10, creditText, creditX + this.layoutBoxes[3].width, creditY, false, GameState.canvasWidth, GameState.canvasHeight);
			this.drawItemList(g);
			int frameX = GameState.canvasWidth / 2 + this.layoutBoxes[12].x;
			int frameY = GameState.canvasHeight / 2 + this.layoutBoxes[12].y;
			// Centres the mode frame inside box 12 using the size of the mode's first box; e.g.
			// widths 100 and 80 give a 10-pixel inset.
			int padX = (this.layoutBoxes[12].width - this.modeBoxes[0].width) / 2;
			int padY = (this.layoutBoxes[12].height - this.modeBoxes[0].height) / 2;
			switch(this.mode) {
			case 0:
				this.uiBundle.getFrame(6).draw(g, frameX + padX, frameY + padY);
				// The portrait action follows the mode: 6 for modes 0 and 1, 0 for modes 2 and 3,
				// and 2 for mode 4.
				this.portrait.playAction(6, -1);
				break;
			case 1:
				this.uiBundle.getFrame(7).draw(g, frameX + padX, frameY + padY);
				this.portrait.playAction(6, -1);
				break;
			case 2:
				this.uiBundle.getFrame(8).draw(g, frameX + padX, frameY + padY);
				this.portrait.playAction(0, -1);
				break;
			case 3:
				this.uiBundle.getFrame(9).draw(g, frameX + padX, frameY + padY);
				this.portrait.playAction(0, -1);
				break;
			case 4:
				this.uiBundle.getFrame(10).draw(g, frameX + padX, frameY + padY);
				this.portrait.playAction(2, -1);
			}

			this.portrait.draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
		}
		}

	}

	/**
	 * Uses frame 11's boxes: sheet cell 0 centred in box 0, the stage number from the right edge
	 * of box 1, and sheet cell 1 centred in box 2.
	 */
	private void drawInfoPanel(Graphics g) {
		this.uiBundle.getFrame(11).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
		int boxX = GameState.canvasWidth / 2 + this.modeBoxes[0].x;
		int boxY = GameState.canvasHeight / 2 + this.modeBoxes[0].y;
		int padX = (this.modeBoxes[0].width - this.cellWidth) / 2;
		int padY = (this.modeBoxes[0].height - this.cellHeight) / 2;
		Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, 0, this.cellWidth,
				this.cellHeight, 0);
		boxX = GameState.canvasWidth / 2 + this.modeBoxes[1].x;
		boxY = GameState.canvasHeight / 2 + this.modeBoxes[1].y;
		String stageText = "" + this.owner.gameplayState.stageNumber;
		Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[0], 10, stageText, boxX + this.modeBoxes[1].width, boxY, false, GameState.canvasWidth, GameState.canvasHeight);
		boxX = GameState.canvasWidth / 2 + this.modeBoxes[2].x;
		boxY = GameState.canvasHeight / 2 + this.modeBoxes[2].y;
		padX = (this.modeBoxes[2].width - this.cellWidth) / 2;
		padY = (this.modeBoxes[2].height - this.cellHeight) / 2;
		Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, this.cellHeight,
				this.cellWidth, this.cellHeight, 0);
	}

	/**
	 * Unlocked type number i uses box i + 4 for its icon (frame type + 1) and box i + 8 for its
	 * "*total" count; e.g. with unlockedIndices {0, 2}, type 2 is drawn as frame 3 in box 5 with
	 * typeTotals[2] in box 9.
	 */
	private void drawItemList(Graphics g) {
		for(int i = 0; i < this.unlockedIndices.length; ++i) {
			int itemX = GameState.canvasWidth / 2 + this.layoutBoxes[i + 4].x;
			int itemY = GameState.canvasHeight / 2 + this.layoutBoxes[i + 4].y;
			this.uiBundle.getFrame(this.unlockedIndices[i] + 1).draw(g, itemX, itemY);
			itemX = GameState.canvasWidth / 2 + this.layoutBoxes[i + 8].x;
			itemY = GameState.canvasHeight / 2 + this.layoutBoxes[i + 8].y;
			String countText = new StringBuffer().append("*").append(this.owner.gameplayState.level.typeTotals[this.unlockedIndices[i]]).toString();
			Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[1], 12, countText, itemX, itemY, true, GameState.canvasWidth, GameState.canvasHeight);
		}

	}

	/**
	 * Every mode 0..4 branch ends with clearKeys, whether or not the game is in progress.
	 */
	public final void update() {
		switch(this.mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (GameState.isAnyKeyPressed()) {
				// The stage is advanced before the cap check, so it briefly reads 26 before being
				// set back.
				this.advanceStage();
				// Stage is capped at 25: advancing past it reverts to 25 and opens the game-cleared
				// screen instead of starting a new level.
				if (this.owner.gameplayState.stageNumber > 25) {
					System.out.println("Hoàn thành trò chơi");
					this.owner.gameplayState.stageNumber = 25;
					SceneLoader.openGameCleared(this.owner);
					GameState.clearKeys();
					return;
				}

				// The save happens before resultsConfirmed is set and before the state switch, so
				// slot 0 holds the already advanced stage.
				SceneLoader.saveToSlot(this.owner, 0);
				SceneLoader.queueMessage("Lưu trữ đã được lưu", true);
				this.owner.gameplayState.level.resultsConfirmed = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
			}

			GameState.clearKeys();
			break;
		case 4:
			if (GameState.isAnyKeyPressed()) {
				// Once the level is lost, mode 4 opens game over and does not advance the stage.
				if (this.owner.gameplayState.level.levelLost) {
					SceneLoader.openGameOver(this.owner);
					GameState.clearKeys();
					return;
				}

				this.advanceStage();
				if (this.owner.gameplayState.stageNumber > 25) {
					System.out.println("Hoàn thành trò chơi");
					this.owner.gameplayState.stageNumber = 25;
					SceneLoader.openGameCleared(this.owner);
					GameState.clearKeys();
					return;
				}

				SceneLoader.saveToSlot(this.owner, 0);
				SceneLoader.queueMessage("Lưu trữ đã được lưu", true);
				this.owner.gameplayState.level.resultsConfirmed = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
			}

			GameState.clearKeys();
			break;
		case 5:
			++this.infoTimer;
			// After 40 ticks the level opens. Waves are released at once when there are no script
			// triggers, or on stages 3, 4, 17 and 25.
			if (this.infoTimer >= 40) {
				this.owner.gameplayState.level.levelOpen = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
				if (this.owner.gameplayState.level.scriptTriggers.size() <= 0) {
					this.owner.gameplayState.level.setWavesHeld(false);
					return;
				}

				switch(this.owner.gameplayState.stageNumber) {
				case 3:
				case 4:
				case 17:
				case 25:
					this.owner.gameplayState.level.setWavesHeld(false);
					break;
				}

				return;
			}
			break;
		case 6:
			// Unlike mode 5, this branch keeps raising the timer on later ticks and sets the flag
			// again each time.
			++this.splashTimer;
			if (this.splashTimer >= 40) {
				this.owner.gameplayState.level.endNoticeShown = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
			}
		}

	}

	/**
	 * Chapters hold 3, 7, 7 and 8 levels. In chapter 3 levelIndex stays at 8, and the chapter never
	 * advances past 3.
	 */
	private void advanceStage() {
		// stageNumber rises on every call, while levelIndex wraps per chapter; e.g. chapter 0 at
		// levelIndex 3 becomes levelIndex 4, which is over 3, so it turns into levelIndex 1 of
		// chapter 1.
		++this.owner.gameplayState.levelIndex;
		++this.owner.gameplayState.stageNumber;
		switch(this.owner.gameplayState.chapterIndex) {
		case 0:
			if (this.owner.gameplayState.levelIndex > 3) {
				this.owner.gameplayState.levelIndex = 1;
				this.owner.gameplayState.chapterIndex = 1;
			}
			break;
		case 1:
			if (this.owner.gameplayState.levelIndex > 7) {
				this.owner.gameplayState.levelIndex = 1;
				this.owner.gameplayState.chapterIndex = 2;
			}
			break;
		case 2:
			if (this.owner.gameplayState.levelIndex > 7) {
				this.owner.gameplayState.levelIndex = 1;
				this.owner.gameplayState.chapterIndex = 3;
			}
			break;
		case 3:
			if (this.owner.gameplayState.levelIndex > 8) {
				this.owner.gameplayState.levelIndex = 8;
				this.owner.gameplayState.chapterIndex = 3;
			}
		}

	}

	/**
	 * Pointer, input and save hooks of Screen do nothing on this screen.
	 */
	public final void onClick(int x, int y) {
	}

	public final void onRelease() {
	}

	public final void readFrom(DataInputStream stream) {
	}

	public final void writeTo(InputEvent event) {
	}
}
