package unnamed;

/**
 * Plain value holder; nothing here limits the ranges.
 */
public final class Stats {
	
	public int mapType;
	public int stage;
	// spawn group (entrance) and which of its two paths
	public int entrance;
    public int path;

    // UnitTable row of the enemies, number of waves, enemies per wave
    public int unitIndex;
    public int waves;
    
    public int enemiesPerWave;
}
