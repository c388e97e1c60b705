package unnamed;

/**
 * Plain holder of four edges plus padding; it keeps no rule between them.
 */
public final class Bounds {
	
	public int left;
    public int top;
    public int right;
    public int bottom;
    public int padding;
}
