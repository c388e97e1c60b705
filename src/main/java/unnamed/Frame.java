/*
 * Holds one animation frame: a list of placed draw elements, each with an x/y offset and a
 * transform byte, plus typed boxes read after them. Drawing uses a whole prebuilt image when one
 * is set, or draws each part at its offset. In verbose mode it also outlines the boxes, coloured
 * by kind, and the frame's bounds in white.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Frame {
	
	private short[] offsetX;
	private short[] offsetY;
	private byte[] transforms;
	private DrawElement[] parts;
	
	public ClipInfo boxes[];
	public Image image;
	
	protected final void load(int frameIndex, DataInputStream dis, AnimationData ani) {
		try {
			short partCount = dis.readShort();
			offsetX = new short[partCount];
			offsetY = new short[partCount];
			transforms = new byte[partCount];
			parts = new DrawElement[partCount];
			for (int i = 0; i < partCount; i++) {
				short partIndex = dis.readShort();
				// The part index refers to the owning AnimationData's parts, which must already be
				// loaded.
				DrawElement part = ani.parts[partIndex];
				offsetX[i] = dis.readShort();
				offsetY[i] = dis.readShort();
				transforms[i] = dis.readByte();
				parts[i] = part;
			}
			
			// Box count is read as a signed byte.
			int boxCount = dis.readByte();
			boxes = new ClipInfo[boxCount];
			for (int i = 0; i < boxCount; i++) {
				ClipInfo b = new ClipInfo();
				b.kind = dis.readShort();
				b.x = dis.readShort();
				b.y = dis.readShort();
				b.width = dis.readShort();
				b.height = dis.readShort();
				boxes[i] = b;
			}
		} catch (Exception ex) { }
		
	}
	
	public final void draw(Graphics g, int px, int py) {
		if (image != null) {
			g.drawImage(image, px, py, Graphics.LEFT | Graphics.TOP);
	    } else {
			for (int i = 0; i < parts.length; i++) {
				parts[i].draw(g, px + offsetX[i], py + offsetY[i], transforms[i]);
			}
		}
		if (GameConfig.verboseLog) {
			for (int i = 0; i < boxes.length; i++) {
				ClipInfo b = boxes[i];
				g.setColor(ColorPalette.colors[b.kind]);
				g.drawRect(px + b.x, py + b.y, b.width, b.height);
			}
			Tile rec = getBounds();
			g.setColor(0xffffff);
			g.drawRect(px + rec.x, py + rec.y, rec.width, rec.height);
		}
	}
	
	/**
	 * Union of the part rectangles. For example, a part at (-5,2) with size 10x4 and transform 0,
	 * and a part at (3,-1) with size 6x8 and transform 5 (seen as 8x6), give the Tile
	 * (-5,-1,16,7).
	 */
	public final Tile getBounds() {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int i = 0; i < parts.length; i++) {
			DrawElement part = parts[i];
			byte transform = transforms[i];
			// transforms from 4 on swap width and height
			int w = transform < 4 ? part.width : part.height;
			int h = transform < 4 ? part.height : part.width;
			
			minX = Math.min(offsetX[i], minX);
			minY = Math.min(offsetY[i], minY);
			maxX = Math.max(offsetX[i] + w, maxX);
			maxY = Math.max(offsetY[i] + h, maxY);
		}
		return new Tile(minX, minY, maxX - minX, maxY - minY);
	}

	public final ClipInfo[] getBoxes() {
		return boxes;
	}
}
