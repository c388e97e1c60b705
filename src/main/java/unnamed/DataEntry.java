package unnamed;

/**
 * One row of the NPC table: the name shown in the dialog and the animation file of the figure.
 * The third string of the row is not kept.
 */
public final class DataEntry {
	public String label;
	public String path;
	/**
	 * Nothing is checked; label and path are stored as given, null included.
	 */
	public DataEntry(String label, String path, String info) {
		this.label = label;
		this.path = path;
	}
}
