/*
 * Script command that reads flash and shake settings after the base command's fields and, when
 * applied, copies them into GameMain's static effect fields. load must read in exactly this stream
 * order. apply sets the flash fields only if hasFlash was read as true, and the shake fields only
 * if hasShake was, with the shake style fixed at 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SaveData extends ScriptCommand
{

    private int flashColorA;
    private int flashColorB;
    private boolean hasFlash;
    private boolean hasShake;
    private int flashFrames;
    private int shakeFrames;

    public SaveData()
    {
    }

    public final void load(DataInputStream stream)
        throws IOException
    {
        super.load(stream);
        flashColorA = stream.readInt();
        flashColorB = stream.readInt();
        flashFrames = stream.readInt();
        hasFlash = stream.readBoolean();
        hasShake = stream.readBoolean();
        shakeFrames = stream.readInt();
    }

    public final void apply()
    {
        if(hasFlash)
        {
            GameMain.flashFrames = flashFrames;
            GameMain.flashColorA = flashColorA;
            GameMain.flashColorB = flashColorB;
        }
        if(hasShake)
        {
            GameMain.shakeFrames = shakeFrames;
            GameMain.shakeStyle = 1;
        }
    }
}
