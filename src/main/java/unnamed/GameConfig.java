package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

/**
 * Settings and file names, read by loadSettings from /config.bin: UTF npcName, UTF enemyName,
 * UTF taskName, UTF roleEmo, UTF initScript, int initX, int initY, int frame rate.
 */
public class GameConfig {

	public static boolean debugMode = false;
	public static boolean verboseLog = false;
	// art is PNG files, so ImageFactory is never reached
	public static boolean usePng = true;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Taken once when the class loads; replacing font later leaves it unchanged.
	 */
	public static int fontHeight = font.getHeight();
	// touch area of each soft key in the screen's bottom corners
	public static int buttonWidth = 48;
	public static int buttonHeight = 32;
	// milliseconds per tick of the game loop
	public static int tickPeriod = 50;

	public static String npcName;
	public static String enemyName;
	public static String taskName;
	public static String roleEmo;
	public static String initScript;
	public static int initX;
	public static int initY;

	public static void loadSettings() {
		try {
			// Fields must be read in the file's order; each read moves on through the stream.
			DataInputStream dis = Util.openStream("/config.bin");
			npcName = dis.readUTF();
			enemyName = dis.readUTF();
			taskName = dis.readUTF();
			roleEmo = dis.readUTF();
			initScript = dis.readUTF();
			initX = dis.readInt();
			initY = dis.readInt();
			GameState.setFrameRate(dis.readInt());
			dis.close();
		} catch (Exception e) {
			if (debugMode)
				System.out.println("error loading settings");
		}
	}
}
