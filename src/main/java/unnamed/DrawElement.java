package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One primitive in an animation frame: image region, line, rectangle, triangle, arc, rounded
 * rectangle or text, chosen by type.
 */
public final class DrawElement
{

    private int type;
    private int color;
    private String text;
    private int fontId;
    private int frame;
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
        color = -1;
    }

    public final void draw(Graphics g, int i, int j, byte byte0)
    {
        // Image elements use the default colour of -1, since only shape and text types read a
        // colour.
        g.setColor(color);
        switch(type)
        {
        case 0: // '\0'
            Renderer.drawImageRegion(g, frame, image, i, j, srcX, srcY, width, height, byte0);
            break;

        case 1: // '\001'
            // The end point is width and height from the origin, as in type 4.
            g.drawLine(i, j, width + i, height + j);
            break;

        case 2: // '\002'
            g.drawRect(i, j, width, height);
            break;

        case 3: // '\003'
            g.fillRect(i, j, width, height);
            break;

        // Triangle outline: width and height, then x2 and y2, give the two other corners relative
        // to (i, j).
        case 4: // '\004'
            g.drawLine(i, j, width + i, height + j);
            g.drawLine(x2 + i, y2 + j, width + i, height + j);
            g.drawLine(i, j, x2 + i, y2 + j);
            break;

        case 5: // '\005'
            g.fillTriangle(i, j, width + i, height + j, x2 + i, y2 + j);
            break;

        case 6: // '\006'
            g.drawArc(i, j, width, height, x2, y2);
            break;

        case 7: // '\007'
            g.fillArc(i, j, width, height, x2, y2);
            break;

        case 8: // '\b'
            g.drawRoundRect(i, j, width, height, x2, y2);
            break;

        case 9: // '\t'
            g.fillRoundRect(i, j, width, height, x2, y2);
            break;

        case 10: // '\n'
            Renderer.drawText(g, text, i, j, fontId);
            break;
        }
    }

    /**
     * Byte layout per type must match the asset writer; an unknown type reads nothing more.
     */
    protected final void load(int i, DataInputStream datainputstream, AnimationData animationdata)
    {
        try
        {
            frame = i;
            type = datainputstream.readByte();
            switch(type)
            {
            case 0: // '\0'
                srcX = datainputstream.readShort();
                srcY = datainputstream.readShort();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                imageIndex = datainputstream.readByte();
                // imageIndex must be inside the animation's image array.
                image = animationdata.images[imageIndex];
                break;

            case 1: // '\001'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                break;

            case 2: // '\002'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                break;

            case 3: // '\003'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                break;

            case 4: // '\004'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                x2 = datainputstream.readShort();
                y2 = datainputstream.readShort();
                break;

            case 5: // '\005'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                x2 = datainputstream.readShort();
                y2 = datainputstream.readShort();
                break;

            case 6: // '\006'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                x2 = datainputstream.readShort();
                y2 = datainputstream.readShort();
                break;

            case 7: // '\007'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                x2 = datainputstream.readShort();
                y2 = datainputstream.readShort();
                break;

            case 8: // '\b'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                x2 = datainputstream.readShort();
                y2 = datainputstream.readShort();
                break;

            case 9: // '\t'
                color = datainputstream.readInt();
                width = datainputstream.readShort();
                height = datainputstream.readShort();
                x2 = datainputstream.readShort();
                y2 = datainputstream.readShort();
                break;

            case 10: // '\n'
                color = datainputstream.readInt();
                text = datainputstream.readUTF();
                fontId = datainputstream.readInt();
                break;
            }
            // A read error is swallowed and leaves the element partly filled.
            return;
        }
        catch(Exception _ex) { }
    }
}
