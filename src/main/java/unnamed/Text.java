package unnamed;

/**
 * One row of the enemy table: its index and its first string.
 */
public final class Text {
	public int index;
	public String text;
	public Text(int index) {
		this.index = index;
	}
}
