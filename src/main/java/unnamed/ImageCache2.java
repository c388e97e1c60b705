package unnamed;

import java.io.DataInputStream;

/**
 * The level trigger scripts: each row names a script that the level of its map type and stage
 * runs through an AudioClip. File "/ImageCache2.bin": int n, n header bytes (skipped), int rows,
 * then per row int mapType, int stage, int type, int loop and UTF file name (the script
 * "/" + name). GameLevel.loadSounds turns type and loop into the clip's trigger.
 */
public final class ImageCache2
{

    public static ImageCache2 entries[];

    public int mapType;
    public int stage;
    public int type;
    public int loop;
    public String fileName;

    public static void load()
    {
        String s = "/ImageCache2.bin";
        try
        {
            DataInputStream datainputstream = Util.openStream(s);
            datainputstream.skipBytes(datainputstream.readInt());
            int k = datainputstream.readInt();
            entries = new ImageCache2[k];
            for(int l = 0; l < k; l++)
            {
                ImageCache2 entry = new ImageCache2();
                entry.mapType = datainputstream.readInt();
                entry.stage = datainputstream.readInt();
                entry.type = datainputstream.readInt();
                entry.loop = datainputstream.readInt();
                entry.fileName = datainputstream.readUTF();
                entries[l] = entry;
            }
            datainputstream.close();

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

}
