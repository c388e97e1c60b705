package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Writes and reads the save slots. Slot n is record 1 of the record store GameState.recordPrefix
 * + n ("rpg_0"): UTF name and UTF info (the summary GameState.loadSlot reads), then the data of
 * each saver in savers, in order (Saveable.writeTo writes it, readFrom reads it back).
 */
public final class GameSaver {

	public Vector savers = new Vector();
	private GameMain game;

	public GameSaver(GameMain game) {
		this.game = game;
	}

	/**
	 * The name is the level that Continue loads, the info the stage number.
	 */
	public final void save(int slot) {
		Assets play = game.gameplayState;
		// For example theme name "x" with levelIndex 3 gives "x_3".
		String name = play.level.themeNames[play.chapterIndex] + "_" + play.levelIndex;
		String info = "" + play.stageNumber;
		InputEvent event = new InputEvent();
		event.writeUTF(name);
		event.writeUTF(info);
		for (int i = 0; i < savers.size(); i++) {
			((Saveable) savers.elementAt(i)).writeTo(event);
		}
		byte[] data = event.toByteArray();
		try {
			RecordStore rs = RecordStore.openRecordStore(GameState.recordPrefix + slot, true);
			// A new store holds no record, so the first save adds record 1 and later saves
			// overwrite it.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			// The slot summary changes only after the record was written.
			GameState.slotValid[slot] = true;
			GameState.slotNames[slot] = name;
			GameState.slotInfo[slot] = info;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void load(int slot) {
		try {
			RecordStore rs = RecordStore.openRecordStore(GameState.recordPrefix + slot, false);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			// Name and info are only summary data and are skipped here.
			dis.readUTF();
			dis.readUTF();
			// Savers must be in the same order as when the slot was saved.
			for (int i = 0; i < savers.size(); i++) {
				((Saveable) savers.elementAt(i)).readFrom(dis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
