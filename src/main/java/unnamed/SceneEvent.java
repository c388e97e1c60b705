package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the script events that carry their own data in the script file (Notice): AudioManager
 * calls readFrom while it reads the script and show when the script reaches the event.
 */
public abstract class SceneEvent {

    /**
     * The base has no fields of its own; a subclass reads its fields after calling this.
     */
    public void readFrom(DataInputStream stream) throws IOException {
    }

    /**
     * Called when the script reaches the event, after readFrom has filled its fields.
     */
    public abstract void show();
}
