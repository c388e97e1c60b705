/*
 * A one-shot animated effect drawn at a fixed position: the constructor starts the sprite's
 * action, and each draw reapplies that action and draws the sprite at x and y. Once the sprite
 * reports finished, the effect releases its sprite and removes itself from GameState.effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedEffect extends Drawable {
	public Player sprite;
	private int action;
	private int repeatCount;

	public AnimatedEffect(final Player sprite, final int x, final int y, final int action, final int repeatCount) {
		super(x, y);
		this.sprite = sprite;
		this.action = action;
		this.repeatCount = repeatCount;
		sprite.playAction(action, repeatCount);
	}

	@Override
	public final void draw(final Graphics graphics, final int adjustX, final int adjustY) {
		sprite.playAction(action, repeatCount);
		if (!sprite.isFinished()) {
			sprite.draw(graphics, x, y);
		} else {
			dispose();
			GameState.effects.removeElement(this);
		}
	}

	public final void dispose() {
		sprite.release();
		sprite = null;
	}
}
