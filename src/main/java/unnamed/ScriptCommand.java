package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the script commands that carry their own data in the script file (SaveData): AudioManager
 * calls load while it reads the script and apply when the script reaches the command.
 */
public abstract class ScriptCommand
{

    public ScriptCommand()
    {
    }

    /**
     * The base has no fields of its own; a subclass reads its fields after calling this.
     */
    public void load(DataInputStream stream)
        throws IOException
    {
    }

    /**
     * Called when the script reaches the command; load has already read its fields from the script
     * file.
     */
    public abstract void apply();
}
