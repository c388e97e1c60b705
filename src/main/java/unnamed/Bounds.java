package unnamed;

/**
 * Plain holder of one wave row (Show.bin, StageTable); it keeps no rule between the fields.
 */
public final class Bounds {
	
	// spawn group (entrance), which of its two paths, UnitTable row of the enemies, number of
	// waves, enemies per wave
	public int entrance;
    public int path;
    public int unitIndex;
    public int waves;
    public int enemiesPerWave;
}
