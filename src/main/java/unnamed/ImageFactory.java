package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads images named without an extension, for when GameConfig.usePng is off; the art ships as
 * PNG, so this reads "<path>.png".
 */
public final class ImageFactory {

    public static Image load(final String path) {
        // Only ".png" is appended to the path; the loading itself is Util.loadImage's.
        return Util.loadImage(path + ".png");
    }

    // The second argument is not used, as on the PNG path of Util.loadImageScaled.
    public static Image loadScaled(final String path, final int scale) {
        return load(path);
    }
}
