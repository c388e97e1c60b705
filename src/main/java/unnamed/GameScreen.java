package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message banner queued by SceneLoader.queueMessage; GameMain shows it in the middle of the
 * screen from startTime (when it is shown) for duration milliseconds. While a skippable banner
 * is shown GameMain holds the current state and the scripts.
 */
public final class GameScreen {

	public long startTime;
	public int duration = 1500;
	public boolean skippable;
	private String[] lines;

	public GameScreen(String text, boolean skippable) {
		this.skippable = skippable;
		// Wrapped 30 pixels narrower than the screen, leaving room for the box padding.
		this.lines = Util.wrapText(GameState.font, text, GameState.screenWidth - 30);
	}

	public final void render(Graphics g) {
		int w = 0;
		for (int i = 0; i < lines.length; i++) {
			w = Math.max(w, GameState.font.stringWidth(lines[i]));
		}
		w += 10;
		int h = lines.length * GameState.fontHeight + 10;
		// Subtraction binds before the shift: screen 240 and box 100 put the box at x 70.
		int x = GameState.screenWidth - w >> 1;
		int y = GameState.screenHeight - h >> 1;
		Renderer.fillRoundedBox(g, x, y, w, h, 0x7AC8FF, 0x1184B6);
		g.setFont(GameState.font);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x + 5, y + 5 + i * GameState.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
