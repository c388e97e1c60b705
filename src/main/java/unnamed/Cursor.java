package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map cursor (GameState.cursor), made anew with each game. Its cell (cellColumn,
 * cellRow) is the top-left cell of the 2x2 block that a tower takes, kept inside the map so that
 * block fits; the moves scroll the level's view (markX, markY) to keep the cursor on screen. It
 * also holds the object picked under it and the unlocks of the tower menu, all open until
 * something closes them (classic mode, GameLevel.resetForClassic).
 */
public final class Cursor extends Layer {

	private GameLevel level;
	// the tower (Plant) or map object (Monster) under the cursor, or null
	public Layer selectedLayer;
	// tower menu entries: 0 rebuild this tower (a basic tower while rebuild is open), 1-4 the others
	public boolean[] unlocked = { true, true, true, true, true };
	public boolean rebuildUnlocked = true;
	// tower types 1-5 can be built (type 0 always can)
	public boolean[] towerOpen = { true, true, true, true, true };
	// a rebuilt tower keeps the damageLevel of the one it replaces
	public boolean useSavedLevel = true;
	public boolean canRepair = true;
	// the blast skill
	public boolean canBlast = true;
	// look: 0 normal, 1 red cross (cannot build here)
	public int cursorIndex;
	private int offsetX;
	private int offsetY;

	public Cursor(GameLevel level) {
		this.level = level;
		// The footprint is fixed at 2x2 cells, the block a tower takes.
		widthInCells = 2;
		heightInCells = 2;
	}

	/**
	 * Puts the cursor on a cell and scrolls the view to it.
	 */
	public final void setPosition(int col, int row) {
		setCell(col, row);
		follow(level);
	}

	/**
	 * Puts the cursor on a cell and leaves the view as it is.
	 */
	public final void setCell(int col, int row) {
		cellColumn = col;
		cellRow = row;
		// A column is half a tile wide and a row a whole tile high: with tiles 32 by 16, cell 3, 2
		// gives pixels 48, 32.
		pixelX = cellColumn * GameLevel.tileWidth / 2;
		pixelY = cellRow * GameLevel.tileHeight;
	}

	/**
	 * Shifts where the cursor is drawn, in pixels.
	 */
	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public final void setSlotState(int type, String open) {
		towerOpen[type] = open.equals("T");
	}

	// up
	public final void moveUp(GameLevel level) {
		move(level, 0, -1);
	}

	// down
	public final void moveDown(GameLevel level) {
		move(level, 0, 1);
	}

	// left
	public final void moveLeft(GameLevel level) {
		move(level, -1, 0);
	}

	// right
	public final void moveRight(GameLevel level) {
		move(level, 1, 0);
	}

	private void move(GameLevel level, int dx, int dy) {
		// Clamped to mapWidth - 2 and mapHeight - 2 so the whole 2x2 block stays on the map.
		int col = Math.max(0, Math.min(cellColumn + dx, level.mapWidth - 2));
		int row = Math.max(0, Math.min(cellRow + dy, level.mapHeight - 2));
		setCell(col, row);
		follow(level);
	}

	/**
	 * Scrolls the view so that the centre of the cursor stays a tile width inside the screen.
	 */
	private void follow(GameLevel level) {
		int margin = GameLevel.tileWidth;
		int x = level.markX + getCenterX();
		int y = level.markY + getCenterY();
		// The view moves by exactly the overshoot, leaving the centre on the margin.
		if (x < margin) {
			level.markX += margin - x;
		} else if (x > GameState.canvasWidth - margin) {
			level.markX -= x - (GameState.canvasWidth - margin);
		}
		if (y < margin) {
			level.markY += margin - y;
		} else if (y > GameState.canvasHeight - margin) {
			level.markY -= y - (GameState.canvasHeight - margin);
		}
	}

	/**
	 * Centre of the cursor's 2x2 block on the map (the view adds markX, markY), projected as the
	 * map objects are.
	 */
	public final int getCenterX() {
		// Screen x is pixelX + pixelY; with tiles 32 by 16 and pixels 48, 32 the centre x is 48 +
		// 16 + 32 + 16 = 112.
		return pixelX + GameLevel.tileWidth / 2 + pixelY + GameLevel.tileHeight;
	}

	public final int getCenterY() {
		// Screen y is -(pixelX - pixelY) / 2; the same example gives -(64 - 48) / 2 = -8.
		return -(pixelX + GameLevel.tileWidth / 2 - (pixelY + GameLevel.tileHeight)) / 2;
	}

	/**
	 * Outlines the 2x2 block; the red cross look also crosses it out.
	 */
	public final void draw(Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		x += offsetX;
		y += offsetY;
		int w = GameLevel.tileWidth;
		// Two cells wide is one tile width, since a column is half a tile; two rows are two tile
		// heights.
		int h = 2 * GameLevel.tileHeight;
		int leftX = x + pixelX + pixelY;
		int leftY = y - (pixelX - pixelY) / 2;
		int topX = leftX + w;
		int topY = leftY - w / 2;
		int rightX = topX + h;
		int rightY = topY + h / 2;
		int bottomX = leftX + h;
		int bottomY = leftY + h / 2;
		g.setColor(cursorIndex == 1 ? 0xFF0000 : 0xFFFFFF);
		g.drawLine(leftX, leftY, topX, topY);
		g.drawLine(topX, topY, rightX, rightY);
		g.drawLine(rightX, rightY, bottomX, bottomY);
		g.drawLine(bottomX, bottomY, leftX, leftY);
		if (cursorIndex == 1) {
			g.drawLine(leftX, leftY, rightX, rightY);
			g.drawLine(topX, topY, bottomX, bottomY);
		}
	}
}
