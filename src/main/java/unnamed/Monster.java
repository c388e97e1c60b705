/*
 * Models a map object of type 2 with health, placed on a footprint of cells. computeOffsets turns
 * the cell position and size into a diagonal offset pair, takeDamage and isDead track health held
 * at zero or above, getHealthLevel sorts health into five bands, and draw places sprite frame 0
 * with an optional two-row health bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Layer {
	Player sprites;
	int frame;
	int barWidth;
	int barHeight;
	public int offsetX;
	public int offsetY;
	int maxHealth = 300;
	int health;
	
	final int[][] sizeTable = { { 2, 2 }, { 3, 3 }, { 4, 3 }, { 3, 2 } };
	public int destroyed;
	ClipInfo[] boxes;

	public final void computeOffsets() {
		int columnOffset = 0;
		int rowOffset = 0;
		// Columns step by half a tile from cellColumn; e.g. tileWidth 32, cellColumn 1, widthInCells 3
		// gives 32 + 16 = 48. Other widthInCells values leave the column at 0.
		switch (widthInCells) {
		case 2:
			columnOffset = (cellColumn + 1) * GameLevel.tileWidth / 2;
			break;
		case 3:
			columnOffset = (cellColumn + 1) * GameLevel.tileWidth / 2 + GameLevel.tileWidth / 2;
			break;
		case 4:
			columnOffset = (cellColumn + 2) * GameLevel.tileWidth / 2;
		}

		rowOffset = (cellRow + 1) * GameLevel.tileHeight;
		switch (heightInCells) {
		case 2:
			rowOffset = (cellRow + 1) * GameLevel.tileHeight;
			break;
		case 3:
			rowOffset = (cellRow + 1) * GameLevel.tileHeight + GameLevel.tileHeight / 2;
		}

		// Column and row offsets are combined diagonally; e.g. columnOffset 48 and rowOffset 16
		// give offsetX 64 and offsetY -16.
		offsetX = columnOffset + rowOffset;
		offsetY = -(columnOffset - rowOffset) / 2;
	}
	
	public final void takeDamage(int amount) {
		health -= amount;
		if (health <= 0) {
			health = 0;
		}

	}

	public final boolean isDead() {
		if (health <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public Monster() {
		objectType = 2;
		destroyed = 0;
	}

	/**
	 * With maxHealth 300: exactly 300 gives 1, 240 to 299 gives 2, 180 to 239 gives 3, 1 to 179
	 * gives 4, and zero or anything above 300 gives 5.
	 */
	public final int getHealthLevel() {
		if (health == maxHealth) {
			return 1;
		} else if (health >= maxHealth * 80 / 100 && health < maxHealth) {
			return 2;
		} else if (health >= maxHealth * 60 / 100 && health < maxHealth * 80 / 100) {
			return 3;
		} else if (health > 0 && health < maxHealth * 60 / 100) {
			return 4;
		} else {
			return 5;
		}
	}

	public final void draw(Graphics g, int baseX, int baseY) {
		int screenX = this.mapX + this.mapY;
		int screenY = -(this.mapX - this.mapY) / 2;
		if (super.visible) {
			this.sprites.getFrame(0).draw(g, baseX + screenX, baseY + screenY);

			// The bar's empty row is sheet row 0, and the filled row at y barHeight is cut to
			// health / maxHealth of its width; e.g. 150 of 300 with barWidth 40 draws 20 pixels.
			if (GameState.healthBarsShown && this.kind == 1) {
				Renderer.drawRegionSafe(g, Assets.hpImages[1], baseX + screenX + this.boxes[0].x,
						baseY + screenY - this.boxes[0].y, 0, 0, this.barWidth, this.barHeight, 0);
				Renderer.drawRegionSafe(g, Assets.hpImages[1], baseX + screenX + this.boxes[0].x,
						baseY + screenY - this.boxes[0].y, 0, this.barHeight, this.barWidth * this.health / this.maxHealth,
						this.barHeight, 0);
			}

		}
	}
}
