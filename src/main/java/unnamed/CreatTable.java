/*
 * Loads the creature table from /Creat.bin into static arrays. The file holds an int length, that
 * many header bytes, an int row count, then seven ints per row in the order the Stats fields are
 * set below. Any read error prints the stack trace and leaves creatures null or partly filled, so
 * creatures is only complete after load succeeds.
 */
package unnamed;

import java.io.DataInputStream;

public final class CreatTable
{

    private static int header[];
    public static Stats creatures[];

    public CreatTable()
    {
    }

    public static void load()
    {
        try
        {
            DataInputStream in = Util.openStream("/Creat.bin");
            int headerLength = in.readInt();
            header = new int[headerLength];
            for(int j = 0; j < header.length; j++)
                header[j] = in.readByte();

            int count = in.readInt();
            creatures = new Stats[count];
            for(int l = 0; l < count; l++)
            {
                Stats stats = new Stats();
                stats.mapType = in.readInt();
                stats.stage = in.readInt();
                stats.entrance = in.readInt();
                stats.path = in.readInt();
                stats.unitIndex = in.readInt();
                stats.waves = in.readInt();
                stats.enemiesPerWave = in.readInt();
                creatures[l] = stats;
            }
            in.close();

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

}
