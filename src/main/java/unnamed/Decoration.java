/*
 * A scenery actor whose sprite is loaded from a path prefixed with "/", prepared with alpha 196
 * and set to play the given action and repeat count. reload rebuilds the sprite from the stored
 * path, release frees it, and the no-argument constructor leaves both sprite and path null.
 */
package unnamed;

public final class Decoration extends Actor {
	public Player sprite;
	private int repeatCount = -1;
	private String spritePath;

	public Decoration() {
	}

	public Decoration(final String imagePath, final int anim, final int repeat) {
		repeatCount = repeat;
		spritePath = "/" + imagePath;
		sprite = new Player("/" + imagePath);
		sprite.prepareAlpha(196);
		sprite.playAction(anim, repeatCount);
	}

	@Override
	public final int getBottom() {
		return y + height;
	}

	@Override
	public final void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
	}

	public final boolean overlaps(final int rx, final int ry, final int rw, final int rh) {
		return super.overlaps(rx, ry, rw, rh);
	}

	public final void reload() {
		if (sprite != null)
			release();
		sprite = new Player(spritePath);
	}
}
