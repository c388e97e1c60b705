/*
 * Caches scaled images per instance, keyed by path only. The first scale requested for a path is
 * the one later calls receive.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {
	private Hashtable images;
	public ImageCache() {
		images = new Hashtable();
	}
	public final Image getImage(String path, int scale) {
		if (images.containsKey(path)) {
			return (Image) images.get(path);
		}
		Image image = Util.loadImageScaled("/" + path, scale);
		if (!images.containsKey(path)) {
			images.put(path, image);
		}
		return image;
	}
}
