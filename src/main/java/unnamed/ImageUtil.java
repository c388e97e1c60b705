package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image helpers.
 */
public final class ImageUtil {

    /**
     * A copy of the image with every pixel that is not fully transparent set to the given alpha
     * (0-255).
     */
    public static Image applyAlpha(final Image image, final int alpha) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        final int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Fully transparent pixels stay so, keeping the outline.
            if ((rgb[i] >>> 24) != 0) {
                // Keeps the colour and replaces the alpha: 0x80FF0000 with alpha 64 becomes
                // 0x40FF0000.
                rgb[i] = (alpha << 24) | (rgb[i] & 0xffffff);
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
