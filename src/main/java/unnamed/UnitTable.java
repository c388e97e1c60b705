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
        try
        {
            DataInputStream in = Util.openStream("/UnitTable.bin");
            // The first int is the number of header bytes that follow; they are skipped without
            // being read.
            in.skipBytes(in.readInt());
            int count = in.readInt();
            types = new UnitTable[count];
            for(int l = 0; l < count; l++)
            {
                UnitTable unit = new UnitTable();
                unit.category = in.readInt();
                unit.hp = in.readInt();
                unit.attack = in.readInt();
                unit.speed = in.readInt();
                // A two-byte length, then the name in modified UTF-8.
                unit.spriteName = in.readUTF();
                types[l] = unit;
            }
            in.close();

        }
        catch(Exception exception)
        {
            // On a failed read, types stays null if the count was never read; otherwise the rows
            // after the failing one stay null.
            exception.printStackTrace();
        }
    }

}
