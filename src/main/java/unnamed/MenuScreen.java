package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game system menu, opened with the left soft key during play; it is drawn over the game.
 * For now either soft key returns to the game.
 */
public final class MenuScreen implements Screen {
	private GameMain game;
	private int state;

	public MenuScreen(GameMain game) {
		this.game = game;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void loadImages() {
	}

	public final void releaseImages() {
	}

	public final void update() {
		if (GameState.isDeadState() || GameState.isEndState()) {
			game.setGameState(game.gameplayState, -1, true, true, false);
		}
		GameState.resetState();
	}

	public final void render(Graphics g) {
		game.gameplayState.render(g);
	}

	public final void onClick(int x, int y) {
	}

	public final void goBack() {
	}

	public final void readFrom(DataInputStream dis) {
	}

	public final void onEvent(InputEvent ev) {
	}
}
