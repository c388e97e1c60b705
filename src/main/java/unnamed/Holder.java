/*
 * Keeps only value; key and id are not stored.
 */
package unnamed;

public final class Holder {
	public int value;
	public Holder(String key, int id, int value) {
		this.value = value;
	}
}
