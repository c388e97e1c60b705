package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Notice extends SceneEvent {

    /**
     * Reads the base event fields first, then two signed bytes for the speaker and face and a UTF
     * string.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        super.readFrom(stream);
        speaker = stream.readByte();
        face = stream.readByte();
        text = stream.readUTF();
    }

    public final void show() {
        // Prefixes the text with 'D' before passing it to the scene change.
        SceneLoader.openDialog(null, speaker, face, new StringBuffer().append('D').append(text).toString());
    }

    private String text;
    private int speaker;
    private int face;
}
