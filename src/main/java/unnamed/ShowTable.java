package unnamed;

import java.io.DataInputStream;

public final class ShowTable
{

    private static int header[];
    public static Bounds shows[];

    public ShowTable()
    {
    }

    /**
     * Layout: a count, that many header bytes, a count, then five ints per entry.
     */
    public static void load()
    {
        shows = read("/Show.bin");
    }

    // StageTable's file has this layout too.
    static Bounds[] read(String s)
    {
        Bounds rows[] = null;
        try
        {
            DataInputStream datainputstream = Util.openStream(s);
            int i = datainputstream.readInt();
            header = new int[i];
            for(int j = 0; j < header.length; j++)
                header[j] = datainputstream.readByte();

            int k = datainputstream.readInt();
            rows = new Bounds[k];
            for(int l = 0; l < k; l++)
            {
                Bounds bounds = new Bounds();
                bounds.enemyType = datainputstream.readInt();
                bounds.enemyLevel = datainputstream.readInt();
                bounds.unitIndex = datainputstream.readInt();
                bounds.waves = datainputstream.readInt();
                bounds.count = datainputstream.readInt();
                rows[l] = bounds;
            }
            datainputstream.close();

        }
        catch(Exception exception)
        {
            // On failure the stack trace is printed and the rows may be null or partly filled.
            exception.printStackTrace();
        }
        return rows;
    }

}
