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
        String s = "/Show.bin";
        try
        {
            DataInputStream datainputstream = Util.openStream(s);
            int i = datainputstream.readInt();
            header = new int[i];
            for(int j = 0; j < header.length; j++)
                header[j] = datainputstream.readByte();

            int k = datainputstream.readInt();
            shows = new Bounds[k];
            for(int l = 0; l < k; l++)
            {
                Bounds bounds = new Bounds();
                bounds.enemyType = datainputstream.readInt();
                bounds.enemyLevel = datainputstream.readInt();
                bounds.unitIndex = datainputstream.readInt();
                bounds.waves = datainputstream.readInt();
                bounds.count = datainputstream.readInt();
                shows[l] = bounds;
            }

        }
        catch(Exception exception)
        {
            // On failure the stack trace is printed and shows may stay null or partly filled.
            exception.printStackTrace();
        }
    }

}
