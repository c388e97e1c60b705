package unnamed;

/**
 * The map loader that GameMain creates and keeps in mapLoader; nothing else uses it.
 */
public final class Context {
	/**
	 * The game is taken but not kept; there is no state to set up.
	 */
	public Context(GameMain game) {
	}
}
