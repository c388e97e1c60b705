package unnamed;

/**
 * The waves of classic mode, played in order. File "/StageTable.bin", laid out as Show.bin:
 * int n, n header bytes (skipped), int rows, then per row five ints: spawn group, path, UnitTable
 * row, number of waves, enemies per wave.
 */
public final class StageTable
{

    /**
     * Null until load has run.
     */
    public static Bounds stages[];

    public static void load()
    {
        // Each call reads the file again and replaces the whole array.
        stages = ShowTable.read("/StageTable.bin");
    }

}
