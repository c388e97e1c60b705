package unnamed;

import java.io.DataInputStream;

/**
 * The enemy types, one row per UnitTable index (a wave row's unitIndex). File "/UnitTable.bin":
 * int n, n header bytes (skipped), int rows, then per row int category, int hp, int attack,
 * int speed and UTF sprite name (the enemy's animation "/" + name + ".bin").
 */
public final class UnitTable
{

    public static UnitTable types[];

    // 0-4; 2 flies, 3 blows itself up, 4 is a boss
    public int category;
    public int hp;
    public int attack;
    public int speed;
    public String spriteName;

    public static void load()
    {
        String s = "/UnitTable.bin";
        try
        {
            DataInputStream datainputstream = Util.openStream(s);
            datainputstream.skipBytes(datainputstream.readInt());
            int k = datainputstream.readInt();
            types = new UnitTable[k];
            for(int l = 0; l < k; l++)
            {
                UnitTable unit = new UnitTable();
                unit.category = datainputstream.readInt();
                unit.hp = datainputstream.readInt();
                unit.attack = datainputstream.readInt();
                unit.speed = datainputstream.readInt();
                unit.spriteName = datainputstream.readUTF();
                types[l] = unit;
            }
            datainputstream.close();

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

}
