package unnamed;

/**
 * The map loader that GameMain creates and keeps in mapLoader; it holds only its GameMain.
 */
public final class Context {
	private GameMain game;
	public Context(GameMain game) {
		this.game = game;
	}
}
