package unnamed;

import java.io.DataInputStream;

public final class CreatTable
{

    private static int header[];
    public static Stats creatures[];

    public CreatTable()
    {
    }

    /**
     * Layout: a count, that many header bytes, a count, then seven ints per creature.
     */
    public static void load()
    {
        String s = "/Creat.bin";
        try
        {
            DataInputStream datainputstream = Util.openStream(s);
            int i = datainputstream.readInt();
            header = new int[i];
            for(int j = 0; j < header.length; j++)
                header[j] = datainputstream.readByte();

            int k = datainputstream.readInt();
            creatures = new Stats[k];
            for(int l = 0; l < k; l++)
            {
                Stats stats = new Stats();
                stats.mapType = datainputstream.readInt();
                stats.stage = datainputstream.readInt();
                stats.enemyType = datainputstream.readInt();
                stats.enemyLevel = datainputstream.readInt();
                stats.unitIndex = datainputstream.readInt();
                stats.waves = datainputstream.readInt();
                stats.count = datainputstream.readInt();
                creatures[l] = stats;
            }
            datainputstream.close();

        }
        catch(Exception exception)
        {
            // On failure the stack trace is printed and creatures may stay null or partly filled.
            exception.printStackTrace();
        }
    }

}
