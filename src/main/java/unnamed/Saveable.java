/*
 * Declares reading state from a data stream and writing it through an InputEvent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract interface Saveable {

  public abstract void readFrom(DataInputStream dis) 
                throws IOException;

  public abstract void writeTo(InputEvent ev);
}
