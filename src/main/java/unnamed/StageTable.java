package unnamed;

import java.io.DataInputStream;

/**
 * The waves of classic mode, played in order. File "/StageTable.bin", laid out as Show.bin:
 * int n, n header bytes (skipped), int rows, then per row five ints: spawn group, path, UnitTable
 * row, number of waves, enemies per wave.
 */
public final class StageTable
{

    private static int header[];
    public static Bounds stages[];

    public StageTable()
    {
    }

    public static void load()
    {
        String s = "/StageTable.bin";
        try
        {
            DataInputStream datainputstream = Util.openStream(s);
            int i = datainputstream.readInt();
            header = new int[i];
            for(int j = 0; j < header.length; j++)
                header[j] = datainputstream.readByte();

            int k = datainputstream.readInt();
            stages = new Bounds[k];
            for(int l = 0; l < k; l++)
            {
                Bounds bounds = new Bounds();
                bounds.enemyType = datainputstream.readInt();
                bounds.enemyLevel = datainputstream.readInt();
                bounds.unitIndex = datainputstream.readInt();
                bounds.waves = datainputstream.readInt();
                bounds.count = datainputstream.readInt();
                stages[l] = bounds;
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

}
