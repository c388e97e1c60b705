/*
 * Abstract positioned rectangle with kind and layer bytes; subclasses supply getPosition frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class SpriteEntry
{
  public int x;
  public int y;
  public int width = 100;
  public int height = 100;
  public byte kind;
  public byte layer;
  
  public abstract Frame2 getPosition(int index);
  
  /**
   * Reads two bytes then four big-endian signed shorts; width and height stay 100 until read.
   */
  public void readFrom(DataInputStream stream, Context loader)
    throws IOException
  {
    this.kind = stream.readByte();
    this.layer = stream.readByte();
    this.x = stream.readShort();
    this.y = stream.readShort();
    this.width = stream.readShort();
    this.height = stream.readShort();
  }
}
