package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 implements Screen {
	private GameMain owner;
	private int mode;
	private int infoTimer;
	private int confirmTimer;
	private Image sheet;
	private int cellWidth;
	private int cellHeight;
	private Player uiBundle;
	private ClipInfo[] uiFrames;
	private ClipInfo[] activeFrames;
	private Player fontBundle;
	private int[] unlockedIndices;

	public MenuScreen2(GameMain owner) {
		this.owner = owner;
	}

	public final void releaseImages() {
		if (this.uiBundle != null) {
			this.uiBundle.release();
		}

		this.uiBundle = null;
		this.uiFrames = null;
		this.activeFrames = null;
		if (this.fontBundle != null) {
			this.fontBundle.release();
		}

		this.fontBundle = null;
		this.sheet = null;
		this.unlockedIndices = null;
	}

	/**
	 * The sheet is one column of six equal cells, so each cell is a sixth of the image height.
	 */
	public final void loadImages() {
		this.uiBundle = new Player("/UI4.bin");
		this.uiFrames = this.uiBundle.getFrame(0).getBoxes();
		this.fontBundle = new Player("/F02.bin");
		this.sheet = Util.loadImage("/other.png");
		this.cellWidth = this.sheet.getWidth();
		this.cellHeight = this.sheet.getHeight() / 6;
		boolean[] unlocked = this.owner.gameplayState.level.typeUnlocked;
		// Two passes: count first, so unlockedIndices is sized exactly, then fill with the
		// unlocked type numbers in ascending order.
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
	 * render and drawInfoPanel read activeFrames[0]; modes outside 0..6 leave it null, and render
	 * would then fail.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		this.activeFrames = null;
		switch(this.mode) {
		case 0:
			this.activeFrames = this.uiBundle.getFrame(6).getBoxes();
			break;
		case 1:
			this.activeFrames = this.uiBundle.getFrame(7).getBoxes();
			break;
		case 2:
			this.activeFrames = this.uiBundle.getFrame(8).getBoxes();
			break;
		case 3:
			this.activeFrames = this.uiBundle.getFrame(9).getBoxes();
			break;
		case 4:
			this.activeFrames = this.uiBundle.getFrame(10).getBoxes();
			break;
		case 5:
			this.infoTimer = 0;
			if (GameState.fullScreen) {
				this.activeFrames = this.uiBundle.getFrame(13).getBoxes();
			} else {
				this.activeFrames = this.uiBundle.getFrame(11).getBoxes();
			}
			break;
		case 6:
			this.confirmTimer = 0;
			this.activeFrames = this.uiBundle.getFrame(12).getBoxes();
		}

	}

	/**
	 * The gameplay view is always drawn first, so this screen is an overlay on top of it.
	 */
	public final void render(Graphics g) {
		this.owner.gameplayState.render(g);
		switch(this.mode) {
		case 5: {
			if (GameState.fullScreen) {
				// Frames are drawn at the screen centre (maxLevel and mode halves), and box
				// origins are taken relative to that centre.
				this.uiBundle.getFrame(13).draw(g, GameState.maxLevel >> 1, GameState.mode >> 1);
				int boxX = GameState.maxLevel / 2 + this.activeFrames[0].x;
				int boxY = GameState.mode / 2 + this.activeFrames[0].y;
				// Padding centres the sheet cell in its box; e.g. extent 40 and cell 30 give 5 px
				// on each side.
				int padX = (this.activeFrames[0].width - this.cellWidth) / 2;
				int padY = (this.activeFrames[0].height - this.cellHeight) / 2;
				Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, this.cellHeight,
						this.cellWidth, this.cellHeight, 0);
				
				
			} else if (!GameState.cheatMode && this.owner.gameplayState.mode <= 3 && (this.infoTimer < 0 || this.infoTimer > 25)) {
				if (this.infoTimer > 25 && this.infoTimer <= 40) {
					String message = "";
					if (!GameState.cheatMode && this.owner.gameplayState.mode <= 3) {
						message = "Không giới hạn tiền từ bản demo";
					}

					g.setFont(GameState.font);
					int textWidth = GameState.font.stringWidth(message);
					int textHeight = GameState.fontHeight;
					int textX = GameState.maxLevel - textWidth >> 1;
					int textY = GameState.mode - textHeight >> 1;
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
			this.uiBundle.getFrame(12).draw(g, GameState.maxLevel >> 1, GameState.mode >> 1);
			int boxX = GameState.maxLevel / 2 + this.activeFrames[0].x;
			int boxY = GameState.mode / 2 + this.activeFrames[0].y;
			int padX = (this.activeFrames[0].width - this.cellWidth) / 2;
			int padY = (this.activeFrames[0].height - this.cellHeight) / 2;
			// Cell 3 is shown while the charge is not full, cell 2 once it is.
			if (!this.owner.gameplayState.level.chargeFull) {
				Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, 3 * this.cellHeight,
						this.cellWidth, this.cellHeight, 0);
			} else {
				Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, 2 * this.cellHeight,
						this.cellWidth, this.cellHeight, 0);
			}
			break;
		}
		default: {
			this.uiBundle.getFrame(0).draw(g, GameState.maxLevel >> 1, GameState.mode >> 1);
			int iconX = GameState.maxLevel / 2 + this.uiFrames[0].x;
			int iconY = GameState.mode / 2 + this.uiFrames[0].y;
			Renderer.drawRegionSafe(g, this.sheet, iconX, iconY, 0, this.cellHeight * 5,
					this.cellWidth, this.cellHeight, 0);
			int waveX = GameState.maxLevel / 2 + this.uiFrames[1].x;
			int waveY = GameState.mode / 2 + this.uiFrames[1].y;
			String waveText = new StringBuffer().append(this.owner.gameplayState.level.waveTick).append("/").append(this.owner.gameplayState.level.totalUnits()).toString();
			Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[1], 12, waveText, waveX, waveY, true, GameState.maxLevel, GameState.mode);
			int coinX = GameState.maxLevel / 2 + this.uiFrames[2].x;
			int coinY = GameState.mode / 2 + this.uiFrames[2].y;
			Renderer.drawRegionSafe(g, this.sheet, coinX, coinY, 0, 4 * this.cellHeight, this.cellWidth, this.cellHeight, 0);
			int creditX = GameState.maxLevel / 2 + this.uiFrames[3].x;
			int creditY = GameState.mode / 2 + this.uiFrames[3].y;
			String creditText = "" + this.owner.gameplayState.level.credits;
			Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[0], 10, creditText, creditX + this.uiFrames[3].width, creditY, false, GameState.maxLevel, GameState.mode);
			this.drawItemList(g);
			int frameX = GameState.maxLevel / 2 + this.uiFrames[12].x;
			int frameY = GameState.mode / 2 + this.uiFrames[12].y;
			// The mode's frame is centred inside box 12 of the main layout.
			int padX = (this.uiFrames[12].width - this.activeFrames[0].width) / 2;
			int padY = (this.uiFrames[12].height - this.activeFrames[0].height) / 2;
			switch(this.mode) {
			case 0:
				this.uiBundle.getFrame(6).draw(g, frameX + padX, frameY + padY);
				this.fontBundle.playAction(6, -1);
				break;
			case 1:
				this.uiBundle.getFrame(7).draw(g, frameX + padX, frameY + padY);
				this.fontBundle.playAction(6, -1);
				break;
			case 2:
				this.uiBundle.getFrame(8).draw(g, frameX + padX, frameY + padY);
				this.fontBundle.playAction(0, -1);
				break;
			case 3:
				this.uiBundle.getFrame(9).draw(g, frameX + padX, frameY + padY);
				this.fontBundle.playAction(0, -1);
				break;
			case 4:
				this.uiBundle.getFrame(10).draw(g, frameX + padX, frameY + padY);
				this.fontBundle.playAction(2, -1);
			}

			this.fontBundle.draw(g, GameState.maxLevel >> 1, GameState.mode >> 1);
		}
		}

	}

	private void drawInfoPanel(Graphics g) {
		this.uiBundle.getFrame(11).draw(g, GameState.maxLevel >> 1, GameState.mode >> 1);
		int boxX = GameState.maxLevel / 2 + this.activeFrames[0].x;
		int boxY = GameState.mode / 2 + this.activeFrames[0].y;
		int padX = (this.activeFrames[0].width - this.cellWidth) / 2;
		int padY = (this.activeFrames[0].height - this.cellHeight) / 2;
		Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, 0, this.cellWidth,
				this.cellHeight, 0);
		boxX = GameState.maxLevel / 2 + this.activeFrames[1].x;
		boxY = GameState.mode / 2 + this.activeFrames[1].y;
		String stageText = "" + this.owner.gameplayState.mode;
		Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[0], 10, stageText, boxX + this.activeFrames[1].width, boxY, false, GameState.maxLevel, GameState.mode);
		boxX = GameState.maxLevel / 2 + this.activeFrames[2].x;
		boxY = GameState.mode / 2 + this.activeFrames[2].y;
		padX = (this.activeFrames[2].width - this.cellWidth) / 2;
		padY = (this.activeFrames[2].height - this.cellHeight) / 2;
		Renderer.drawRegionSafe(g, this.sheet, boxX + padX, boxY + padY, 0, this.cellHeight,
				this.cellWidth, this.cellHeight, 0);
	}

	/**
	 * Item i uses layout boxes i+4 for its icon and i+8 for its count, so at most four unlocked
	 * types fit.
	 */
	private void drawItemList(Graphics g) {
		for(int i = 0; i < this.unlockedIndices.length; ++i) {
			int itemX = GameState.maxLevel / 2 + this.uiFrames[i + 4].x;
			int itemY = GameState.mode / 2 + this.uiFrames[i + 4].y;
			// Icon frames start at 1 because frame 0 is the main layout.
			this.uiBundle.getFrame(this.unlockedIndices[i] + 1).draw(g, itemX, itemY);
			itemX = GameState.maxLevel / 2 + this.uiFrames[i + 8].x;
			itemY = GameState.mode / 2 + this.uiFrames[i + 8].y;
			String countText = new StringBuffer().append("*").append(this.owner.gameplayState.level.typeTotals[this.unlockedIndices[i]]).toString();
			Renderer.drawNumberString(g, this.owner.gameplayState.numberImages[1], 12, countText, itemX, itemY, true, GameState.maxLevel, GameState.mode);
		}

	}

	/**
	 * Every mode 0..4 branch ends with resetState, whether or not the game is in progress.
	 */
	public final void update() {
		switch(this.mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (GameState.isInGame()) {
				this.advanceStage();
				// Stage is capped at 25: advancing past it reverts to 25 and opens the options
				// instead of starting a new level.
				if (this.owner.gameplayState.mode > 25) {
					System.out.println("Hoàn thành trò chơi");
					this.owner.gameplayState.mode = 25;
					SceneLoader.openOptions(this.owner);
					GameState.resetState();
					return;
				}

				SceneLoader.activateItem(this.owner, 0);
				SceneLoader.queueMessage("Lưu trữ đã được lưu", true);
				this.owner.gameplayState.level.flagH = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
			}

			GameState.resetState();
			break;
		case 4:
			if (GameState.isInGame()) {
				// With a full charge, mode 4 goes to the menu and does not advance the stage.
				if (this.owner.gameplayState.level.chargeFull) {
					SceneLoader.openMenu(this.owner);
					GameState.resetState();
					return;
				}

				this.advanceStage();
				if (this.owner.gameplayState.mode > 25) {
					System.out.println("Hoàn thành trò chơi");
					this.owner.gameplayState.mode = 25;
					SceneLoader.openOptions(this.owner);
					GameState.resetState();
					return;
				}

				SceneLoader.activateItem(this.owner, 0);
				SceneLoader.queueMessage("Lưu trữ đã được lưu", true);
				this.owner.gameplayState.level.flagH = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
			}

			GameState.resetState();
			break;
		case 5:
			++this.infoTimer;
			// After 40 ticks the level opens. It stays uninitialized when there are no audio
			// channels, or on stages 3, 4, 17 and 25.
			if (this.infoTimer >= 40) {
				this.owner.gameplayState.level.levelOpen = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
				if (this.owner.gameplayState.level.audioChannels.size() <= 0) {
					this.owner.gameplayState.level.setInitialized(false);
					return;
				}

				switch(this.owner.gameplayState.mode) {
				case 3:
				case 4:
				case 17:
				case 25:
					this.owner.gameplayState.level.setInitialized(false);
					break;
				}

				return;
			}
			break;
		case 6:
			++this.confirmTimer;
			if (this.confirmTimer >= 40) {
				this.owner.gameplayState.level.pendingExit = true;
				this.owner.setGameState(this.owner.gameplayState, -1, true, true, false);
			}
		}

	}

	/**
	 * Phases hold 3, 7, 7 and 8 steps. In phase 3 stepCount stays at 8, and the phase never
	 * advances past 3.
	 */
	private void advanceStage() {
		++this.owner.gameplayState.levelIndex;
		++this.owner.gameplayState.mode;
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

	public final void onClick(int x, int y) {
	}

	public final void goBack() {
	}

	public final void readFrom(DataInputStream stream) {
	}

	public final void onEvent(InputEvent event) {
	}
}
