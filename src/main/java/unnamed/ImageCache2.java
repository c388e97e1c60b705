package unnamed;

import java.io.DataInputStream;

/**
 * The level trigger scripts: each row names a script that the level of its map type and stage
 * runs through an AudioClip. File "/ImageCache2.bin": int n, n header bytes (skipped), int rows,
 * then per row int mapType, int stage, int type, int loop and UTF file name (the script
 * "/" + name). GameLevel.loadScriptTriggers turns type and loop into the clip's trigger.
 */
public final class ImageCache2
{

    /**
     * Null until load succeeds; after a failed read it may hold null rows at the end.
     */
    public static ImageCache2 entries[];

    public int mapType;
    public int stage;
    public int type;
    public int loop;
    public String fileName;

    public static void load()
    {
        try
        {
            DataInputStream in = Util.openStream("/ImageCache2.bin");
            // The header's length comes first, then that many bytes are skipped.
            in.skipBytes(in.readInt());
            int count = in.readInt();
            entries = new ImageCache2[count];
            for(int l = 0; l < count; l++)
            {
                ImageCache2 entry = new ImageCache2();
                entry.mapType = in.readInt();
                entry.stage = in.readInt();
                entry.type = in.readInt();
                entry.loop = in.readInt();
                // The name has no leading slash; the script is read as "/" + name.
                entry.fileName = in.readUTF();
                entries[l] = entry;
            }
            in.close();

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

}
