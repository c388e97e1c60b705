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
                bounds.left = datainputstream.readInt();
                bounds.top = datainputstream.readInt();
                bounds.right = datainputstream.readInt();
                bounds.bottom = datainputstream.readInt();
                bounds.padding = datainputstream.readInt();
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
