package unnamed;

/**
 * Plain value holder; nothing here limits the ranges.
 */
public final class Stats {
	
	public int hp;
	public int mp;
	public int attack;
    public int defense;

    public int speed;
    public int luck;
    
    public int level;
}
