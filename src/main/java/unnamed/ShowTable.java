/*
 * Loads the show table from /Show.bin into a static array through read, which parses a header and
 * then five ints per row into Bounds objects.
 */
package unnamed;

import java.io.DataInputStream;

public final class ShowTable
{

    private static int header[];
    public static Bounds shows[];

    public ShowTable()
    {
    }

    public static void load()
    {
        shows = read("/Show.bin");
    }

    // StageTable's file has this layout too.
    static Bounds[] read(String path)
    {
        Bounds rows[] = null;
        try
        {
            DataInputStream in = Util.openStream(path);
            int headerLength = in.readInt();
            header = new int[headerLength];
            // Header bytes are read as signed values into ints and kept in a static array that
            // each call to read replaces.
            for(int j = 0; j < header.length; j++)
                header[j] = in.readByte();

            int count = in.readInt();
            rows = new Bounds[count];
            // Each row reads entrance, path, unitIndex, waves and enemiesPerWave in that order, so
            // a count of 3 uses 60 bytes after the count.
            for(int l = 0; l < count; l++)
            {
                Bounds bounds = new Bounds();
                bounds.entrance = in.readInt();
                bounds.path = in.readInt();
                bounds.unitIndex = in.readInt();
                bounds.waves = in.readInt();
                bounds.enemiesPerWave = in.readInt();
                rows[l] = bounds;
            }
            in.close();

        }
        catch(Exception exception)
        {
            // On failure the stack trace is printed and the rows may be null or partly filled.
            exception.printStackTrace();
        }
        return rows;
    }

}
