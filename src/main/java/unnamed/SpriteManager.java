package unnamed;

public final class SpriteManager {
	
	public Walker firstSprite;

	public SpriteManager(Display display) {
	}

	/**
	 * Walks the chain through next links and returns the first match, or null if none.
	 */
	public final Walker findSpriteById(int id) {
		Walker sprite = this.firstSprite;

		while(sprite != null) {
			if (sprite.spriteId == id) {
				return sprite;
			}

			sprite = sprite.next;
		}

		if (GameConfig.debugMode) {
			System.out.println("Sprite get null of id " + id);
		}

		return null;
	}
}
