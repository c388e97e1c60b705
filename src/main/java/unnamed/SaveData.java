package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Script command that arms a screen flash and, on its own flag, a screen shake.
 */
public final class SaveData extends ScriptCommand
{

    private int statA;
    private int statB;
    private boolean hasStats;
    private boolean hasExtra;
    private int statC;
    private int extra;

    public SaveData()
    {
    }

    /**
     * Field order on the stream is fixed: three ints, two booleans, then one int, and it must
     * match the writer.
     */
    public final void load(DataInputStream stream)
        throws IOException
    {
        super.load(stream);
        statA = stream.readInt();
        statB = stream.readInt();
        statC = stream.readInt();
        hasStats = stream.readBoolean();
        hasExtra = stream.readBoolean();
        extra = stream.readInt();
    }

    /**
     * Colours and frames are applied only when their flag was read as true; shake always uses
     * style 1.
     */
    public final void apply()
    {
        if(hasStats)
        {
            GameMain.flashFrames = statC;
            GameMain.flashColorA = statA;
            GameMain.flashColorB = statB;
        }
        if(hasExtra)
        {
            GameMain.shakeFrames = extra;
            GameMain.shakeStyle = 1;
        }
    }
}
