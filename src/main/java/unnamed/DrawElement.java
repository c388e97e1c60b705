/*
 * One drawable part of an animation: load reads a type byte and that type's fields from a stream,
 * and draw renders the part at a given position. Type 0 is an image region drawn through Renderer
 * with the stored part index and the caller's transform. Types 1 to 9 are Graphics lines,
 * rectangles, triangles, arcs and rounded rectangles in the stored color, and type 10 is text in a
 * font id. Fields that a type does not use keep their defaults.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawElement
{

    private int type;
    private int color;
    private String text;
    private int fontId;
    private int partIndex;
    private short srcX;
    private short srcY;
    protected short width;
    protected short height;
    private byte imageIndex;
    private int x2;
    private int y2;
    private Image image;

    public DrawElement()
    {
        // Type 0 reads no color, so it keeps -1, and draw still sets that color before drawing the
        // region.
        color = -1;
    }

    public final void draw(Graphics g, int x, int y, byte transform)
    {
        // Color is set for every type, including image and text parts, before the switch.
        g.setColor(color);
        switch(type)
        {
        case 0:
            // The transform argument is used only by image parts.
            Renderer.drawImageRegion(g, partIndex, image, x, y, srcX, srcY, width, height, transform);
            break;

        case 1:
            // The end point is width and height from the origin, as in type 4.
            g.drawLine(x, y, width + x, height + y);
            break;

        case 2:
            g.drawRect(x, y, width, height);
            break;

        case 3:
            g.fillRect(x, y, width, height);
            break;

        // Triangle outline: width and height, then x2 and y2, give the two other corners relative
        // to (x, y).
        case 4:
            g.drawLine(x, y, width + x, height + y);
            g.drawLine(x2 + x, y2 + y, width + x, height + y);
            g.drawLine(x, y, x2 + x, y2 + y);
            break;

        case 5:
            g.fillTriangle(x, y, width + x, height + y, x2 + x, y2 + y);
            break;

        // x2 and y2 are passed as the start angle and arc angle in degrees, which is how
        // Graphics.drawArc takes them; for example, 0 and 90 draw a quarter arc.
        case 6:
            g.drawArc(x, y, width, height, x2, y2);
            break;

        case 7:
            g.fillArc(x, y, width, height, x2, y2);
            break;

        // x2 and y2 serve as the horizontal and vertical diameters of the rounded corners here.
        case 8:
            g.drawRoundRect(x, y, width, height, x2, y2);
            break;

        case 9:
            g.fillRoundRect(x, y, width, height, x2, y2);
            break;

        case 10:
            // Text parts ignore width, height, x2 and y2.
            Renderer.drawText(g, text, x, y, fontId);
            break;
        }
    }

    /**
     * Fields are read in a fixed order for each type, and that order must match the stream layout,
     * or every later read starts at the wrong offset. An unknown type reads nothing beyond its
     * type byte.
     */
    protected final void load(int index, DataInputStream dis, AnimationData ani)
    {
        // Any exception while reading is swallowed, so a truncated stream leaves the element with
        // only the fields read before the failure.
        try
        {
            partIndex = index;
            type = dis.readByte();
            switch(type)
            {
            case 0:
                srcX = dis.readShort();
                srcY = dis.readShort();
                width = dis.readShort();
                height = dis.readShort();
                imageIndex = dis.readByte();
                // The image is taken from ani.images by the byte just read, so that array must
                // already be filled.
                image = ani.images[imageIndex];
                break;

            // Types 1 to 3 read color, width and height; types 4 to 9 also read x2 and y2.
            case 1:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                break;

            case 2:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                break;

            case 3:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                break;

            case 4:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                x2 = dis.readShort();
                y2 = dis.readShort();
                break;

            case 5:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                x2 = dis.readShort();
                y2 = dis.readShort();
                break;

            case 6:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                x2 = dis.readShort();
                y2 = dis.readShort();
                break;

            case 7:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                x2 = dis.readShort();
                y2 = dis.readShort();
                break;

            case 8:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                x2 = dis.readShort();
                y2 = dis.readShort();
                break;

            case 9:
                color = dis.readInt();
                width = dis.readShort();
                height = dis.readShort();
                x2 = dis.readShort();
                y2 = dis.readShort();
                break;

            // Text parts read color, a modified-UTF string and a font id, and no size.
            case 10:
                color = dis.readInt();
                text = dis.readUTF();
                fontId = dis.readInt();
                break;
            }
            return;
        }
        catch(Exception _ex) { }
    }
}
