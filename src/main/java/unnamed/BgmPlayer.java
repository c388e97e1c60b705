package unnamed;

import javax.microedition.media.Manager;

/**
 * One music track, the WAV file "/" + name + ".wav" on the class path, played through
 * javax.microedition.media. loopCount follows Player.setLoopCount: -1 (the default) repeats until
 * stop. load only prepares the track; play loads it if needed and starts it.
 */
public final class BgmPlayer {
	private String name;
	private int loopCount;
	private javax.microedition.media.Player player;

	public BgmPlayer(String name) {
		this(name, -1);
	}

	public BgmPlayer(String name, int loopCount) {
		this.name = name;
		this.loopCount = loopCount;
	}

	/**
	 * A track that cannot be opened, or a phone without audio, leaves player null and the game
	 * silent.
	 */
	public final void load() {
		try {
			player = Manager.createPlayer(Util.openStream("/" + name + ".wav"), "audio/x-wav");
			// Realized, then prefetched, as the media API's lifecycle requires, so that start
			// needs no further loading.
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			player = null;
			if (GameConfig.debugMode)
				System.out.println("music " + name + ": " + e);
		}
	}

	public final void play() {
		if (player == null)
			load();
		// Checked again because load may have failed too; the call then does nothing.
		if (player == null)
			return;
		try {
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception e) {
			if (GameConfig.debugMode)
				System.out.println("music " + name + ": " + e);
		}
	}

	public final void stop() {
		if (player == null)
			return;
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public final void release() {
		if (player != null)
			player.close();
		// Cleared so the next play opens the track anew.
		player = null;
	}
}
