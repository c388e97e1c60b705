/*
 * Loads an animation file (images, draw elements, frames, then actions) and shares its images
 * between instances through three static parallel vectors, where one index holds a cache key, its
 * image and its reference count. A path containing "link" is first read as a table of alpha bytes,
 * one per image; the data itself is then read from the path with "link" and the two characters
 * after it removed, and each image is cached under an alpha-prefixed key. Players register through
 * addPlayer and removePlayer. release gives back one reference per image and drops any entry whose
 * count reaches zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AnimationData {
	public Image[] images;
	private Image[] alphaImages;
	private String[] imageNames;

	/**
	 * Capped in the constructor to the number of parts read.
	 */
	private int maxPlayers = 128;
	/**
	 * Current length of players; doubled when full.
	 */
	private int playerCapacity = 16;
	private Player[] players = new Player[playerCapacity];
	private int playerCount = 0;
	
	public DrawElement[] parts;
	public Frame[] frames;
	public WeightedTable[] actions ;

	private boolean linked;

	/**
	 * imageCache, refCounts and cachePaths must always be changed together, so that index i in
	 * each refers to the same entry.
	 */
	private static Vector imageCache = new Vector();
	private static Vector refCounts = new Vector();
	private static Vector cachePaths = new Vector();

	public String path;
	/**
	 * Only set for linked paths; entry i is the alpha used for image i.
	 */
	private byte[] alphaLevels = null;
	
	public AnimationData(String p, boolean raw) {
		path = p;
		if (p.indexOf("link") != -1) {
			linked = true;
			DataInputStream dis = Util.openStream(p);
			try {
				alphaLevels = new byte[dis.readByte()];
				for (int i = 0; i < alphaLevels.length; i++) {
					alphaLevels[i] = dis.readByte();
				}
				dis.close();
			} catch (IOException ex) { }
			
			String linkPath = p;
			// The link path minus "link" and the next two characters, e.g. "a_link01.bin" becomes
			// "a_" + ".bin" = "a_.bin".
			p = linkPath.substring(0, linkPath.indexOf("link"))
			    + linkPath.substring(linkPath.indexOf("link") + 6);
		}
		readData(Util.openStream(p), raw);
		maxPlayers = parts.length < maxPlayers ? parts.length : maxPlayers;
	}
	
	/**
	 * The cache key is the alpha, a dot and the path, so each alpha of an image is cached apart.
	 */
	private static Image loadAlphaImage(String path, byte alpha) {
		String alfPath = alpha + "." + path;
		for (int i = 0; i < cachePaths.size(); i++) {
			String imagePath = cachePaths.elementAt(i).toString();
			if (imagePath.equals(alfPath)) {
				Integer count = (Integer) refCounts.elementAt(i);
				refCounts.setElementAt(new Integer(count.intValue() + 1), i);
				return (Image) imageCache.elementAt(i);
			}
		}
		Image image = Util.loadImageScaled("/" + path, alpha);
		imageCache.addElement(image);
		cachePaths.addElement(alfPath);
		refCounts.addElement(new Integer(1));
		return image;
	}
	/**
	 * Returns the cached image for this path and raises its count, or loads "/" + path and adds it
	 * with count 1.
	 */
	private static Image loadImage(String path) {
		for (int i = 0; i < cachePaths.size(); i++) {
			String imagePath = cachePaths.elementAt(i).toString();
			if (imagePath.equals(path)) {
				Integer count = (Integer) refCounts.elementAt(i);
				refCounts.setElementAt(new Integer(count.intValue() + 1), i);
				return (Image) imageCache.elementAt(i);
			}
		}
		Image image = Util.loadImage("/" + path);
		imageCache.addElement(image);
		cachePaths.addElement(path);
		refCounts.addElement(new Integer(1));
		return image;
	}
	
	/**
	 * Slots nulled by removePlayer are only looked for once playerCount reaches capacity.
	 * Otherwise the array doubles, e.g. 16 full slots become 32 and the new player goes to index
	 * 16 with playerCount 17.
	 */
	public final void addPlayer(Player player) {
		if (playerCount == playerCapacity) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] == null) {
					players[i] = player;
					return;
				}
			}
			playerCapacity = playerCapacity << 1;
			Player[] newObjectsArray = new Player[playerCapacity];
			System.arraycopy(players, 0, newObjectsArray, 0, players.length);
			players = newObjectsArray;
			players[playerCapacity >> 1] = player;
			playerCount++;
		} else {
			players[playerCount++] = player;
		}
	}
	/**
	 * Clears the slot but leaves playerCount unchanged, so the slot is reused only through the
	 * full-array scan in addPlayer.
	 */
	public final void removePlayer(Player player) {
		for (int i = 0; i < players.length; i++) {
			if (players[i] == null) {
				continue;
			}
			if (players[i].equals(player)) {
				players[i] = null;
				return;
			}
		}
	}
	
	/**
	 * Any exception is swallowed, leaving the arrays read so far in place. Parts are read before
	 * frames because Frame.load looks up entries of parts by index.
	 */
	private void readData(DataInputStream dis, boolean raw) {
		try {
			// A signed byte, so at most 127 images.
			byte imageCount = dis.readByte();
			images = new Image[imageCount];
			imageNames = new String[imageCount];
			for (int i = 0; i < imageNames.length; i++) {
				imageNames[i] = dis.readUTF();
				if (raw) {
					imageNames[i] = imageNames[i] + ".png";
				}
				// The key chosen here must match the one release rebuilds when it looks the image
				// up again.
				if (raw || !linked) {
					images[i] = loadImage(imageNames[i]);
				} else {
					images[i] = loadAlphaImage(imageNames[i], alphaLevels[i]);
				}
			}
	
			int partCount = dis.readShort();
			parts = new DrawElement[partCount];
			for (int i = 0; i < partCount; i++) {
				parts[i] = new DrawElement();
				parts[i].load(i, dis, this);
			}
	
			int frameCount = dis.readShort();
			frames = new Frame[frameCount];
			for (int i = 0; i < frameCount; i++) {
				frames[i] = new Frame();
				frames[i].load(i, dis, this);
			}
	
			int actionCount = dis.readShort();
			actions = new WeightedTable[actionCount];
			for (int i = 0; i < actionCount; i++) {
				actions[i] = new WeightedTable();
				actions[i].load(i, dis, this);
			}
			dis.close();

		} catch (Exception ex) {
		}
	}
	
	/**
	 * Rebuilds each image's cache key (alpha-prefixed when linked) and lowers that entry's count,
	 * removing it from all three vectors when the count is 1.
	 */
	public final void release() {
		for (int i = 0; i < imageNames.length; i++) {
			for (int j = 0; j < cachePaths.size(); j++) {
				if (cachePaths.elementAt(j).equals(linked ? alphaLevels[i] + "." + imageNames[i] : imageNames[i])) {
					Integer count = (Integer) refCounts.elementAt(j);
					if (count.intValue() > 1) {
						refCounts.setElementAt(new Integer(count.intValue() - 1), j);
					} else {
						refCounts.removeElementAt(j);
						imageCache.removeElementAt(j);
						cachePaths.removeElementAt(j);
					}
				}
			}
			images[i] = null;
		}
		images = null;
		// Entries made by prepareAlpha use the image name plus "_alf" as the key and are released
		// the same way.
		if (alphaImages != null) {
			for (int i = 0; i < alphaImages.length; i++) {
				for (int j = 0; j < cachePaths.size(); j++) {
					if (cachePaths.elementAt(j).equals(imageNames[i] + "_alf")) {
						Integer count = (Integer) refCounts.elementAt(j);
						if (count.intValue() > 1) {
							refCounts.setElementAt(new Integer(count.intValue() - 1), j);
						} else {
							refCounts.removeElementAt(j);
							imageCache.removeElementAt(j);
							cachePaths.removeElementAt(j);
						}
					}
				}
				alphaImages[i] = null;
			}
			alphaImages = null;
		}
	}
	
	public final String toString() {
		return "frames=" + (frames == null ? "null" : frames.length + "") +
		    " action=" + (actions  == null ? "null" : actions.length + "");
	}
	
	/**
	 * Shares an existing "_alf" entry for each image, raising its count; otherwise it applies the
	 * alpha to the plain image and caches the result with count 1.
	 */
	public final void prepareAlpha(int alpha) {
		alphaImages = new Image[images.length];
		for (int i = 0; i < alphaImages.length; i++) {
			boolean exist = false;
			for (int j = 0; j < cachePaths.size(); j++) {
				String imagePath = cachePaths.elementAt(j).toString();
				if (!imagePath.equals(imageNames[i] + "_alf")) {
					continue;
				}
				Image image = (Image)imageCache.elementAt(j);
				Integer count = (Integer) refCounts.elementAt(j);
				refCounts.setElementAt(new Integer(count.intValue() + 1), j);
				alphaImages[i] = image;
				exist = true;
				break;
			}
			if (!exist) {
				Image image = ImageUtil.applyAlpha(images[i], alpha);
				cachePaths.addElement(imageNames[i] + "_alf");
				imageCache.addElement(image);
				refCounts.addElement(new Integer(1));
			}
		}
	}
}
