package unnamed;

/**
 * One row of the enemy table: its first string. The index it is made with is not kept.
 */
public final class Text {
	public String text;
	/**
	 * text stays null until the caller sets it.
	 */
	public Text(int index) {
	}
}
