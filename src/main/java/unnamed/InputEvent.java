package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The save writer that GameSaver hands to each Saveable.writeTo: big-endian data collected in
 * memory, read back with a DataInputStream in the same order.
 */
public final class InputEvent {

	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private DataOutputStream out = new DataOutputStream(bytes);

	public final void writeUTF(String s) {
		try {
			out.writeUTF(s);
		} catch (IOException e) {
			// A failed write is printed and skipped; the caller is not told.
			e.printStackTrace();
		}
	}

	public final void writeInt(int v) {
		try {
			out.writeInt(v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final byte[] toByteArray() {
		// Returns all bytes written so far; it can be called again.
		return bytes.toByteArray();
	}
}
