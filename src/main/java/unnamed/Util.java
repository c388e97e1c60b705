/*
 * Static helpers shared by the game: random numbers from one shared Random, string splitting and
 * width-based wrapping, and image and stream loading. The loaders choose PNG decoding or
 * ImageFactory based on GameConfig.usePng. It also has point-in-rectangle and distance checks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Util {
	public static Random random = new Random();

	// ═══════════════════════════════════════════════════════════════════════
	// Random helpers
	// ═══════════════════════════════════════════════════════════════════════
	public static int nextPositive() {
		// The unsigned shift clears the sign bit, giving 0 to Integer.MAX_VALUE.
		return random.nextInt() >>> 1;
	}

	public static int nextInt(final int bound) {
		// bound must be positive; 0 throws ArithmeticException.
		return (random.nextInt() >>> 1) % bound;
	}

	public static int nextRange(final int min, final int max) {
		// Both ends are inclusive: with min 3 and max 5 the value is taken mod 3 and shifted by 3,
		// giving 3 to 5.
		return nextPositive() % (max - min + 1) + min;
	}

	// ═══════════════════════════════════════════════════════════════════════
	// String utilities
	// ═══════════════════════════════════════════════════════════════════════
	public static String[] split(final String input, final String delimiter) {
		final Vector parts = new Vector();
		int start = 0;
		// Math.max keeps the search moving forward even with an empty delimiter. For example,
		// "a,b" on "," adds "a", then the tail "b"; a trailing delimiter leaves a trailing empty
		// string.
		for (int idx = input.indexOf(delimiter); idx < input.length() && idx != -1;
				idx = input.indexOf(delimiter, idx + Math.max(delimiter.length(), 1))) {
			parts.addElement(input.substring(start, idx));
			start = idx + delimiter.length();
		}
		parts.addElement(input.substring(start));
		final String[] result = new String[parts.size()];
		for (int i = 0; i < parts.size(); ++i) {
			result[i] = (String) parts.elementAt(i);
		}
		return result;
	}

	public static String[] wrapText(final Font font, final String input, final int maxWidth) {
		final Vector result = new Vector();
		final StringBuffer lineBuffer = new StringBuffer();
		// Wraps character by character, not at word boundaries. Empty input yields one empty line,
		// and a first character wider than maxWidth yields an empty line before it.
		for (int i = 0; i < input.length(); ++i) {
			final char c = input.charAt(i);
			final String test = lineBuffer.toString() + c;
			if (font.stringWidth(test) > maxWidth) {
				result.addElement(lineBuffer.toString());
				lineBuffer.delete(0, lineBuffer.length());
				lineBuffer.append(c);
			} else {
				lineBuffer.append(c);
			}
		}
		result.addElement(lineBuffer.toString());
		final String[] lines = new String[result.size()];
		result.copyInto(lines);
		return lines;
	}

	// ═══════════════════════════════════════════════════════════════════════
	// Resource loading helpers
	// ═══════════════════════════════════════════════════════════════════════
	public static Image loadImage(String path) {
		// With usePng set, ".png" is appended; a PNG that fails to load returns null, and any
		// other path goes to ImageFactory.
		if (GameConfig.usePng && !path.endsWith(".png"))
			path += ".png";
		if (path.endsWith(".png")) {
			try {
				return Image.createImage(path);
			} catch (IOException e) {
				if (GameConfig.debugMode)
					System.out.println("error loading[png] " + path);
				return null;
			}
		}
		return ImageFactory.load(path);
	}

	public static Image loadImageScaled(String path, final int scale) {
		if (GameConfig.usePng)
			return loadImage(path);
		if (path.endsWith(".png"))
			path = path.substring(0, path.indexOf(".png"));
		return ImageFactory.loadScaled(path, scale);
	}
	// ═══════════════════════════════════════════════════════════════════════
	// Data stream helpers
	// ═══════════════════════════════════════════════════════════════════════

	public static DataInputStream openStream(final String path) {
		// path.getClass() is String.class, so a path beginning with "/" resolves from the root of
		// the application's resources.
		return new DataInputStream(path.getClass().getResourceAsStream(path));
	}

	// ═══════════════════════════════════════════════════════════════════════
	// Geometry
	// ═══════════════════════════════════════════════════════════════════════
	public static boolean pointInRect(final int x, final int y, final int[] rect) {
		// rect holds left, top, right and bottom, and points on every edge count as inside.
		return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
	}

	public static boolean withinDistance(final int x1, final int y1, final int x2, final int y2, final int threshold) {
		// Truncated Euclidean distance: (0,0) to (3,4) gives 5.
		final int distance = (int) Math
				.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
		return distance <= threshold;
	}

	// ═══════════════════════════════════════════════════════════════════════
	// Extra utilities
	// ═══════════════════════════════════════════════════════════════════════
	public static boolean nextBoolean() {
		// nextInt() % 2 can be -1, 0 or 1, so this is true only for even values.
		return random.nextInt() % 2 == 0;
	}
}
