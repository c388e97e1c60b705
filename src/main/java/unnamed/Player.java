/*
 * Plays one action of an AnimationData that is shared by path through three static parallel
 * vectors (path, data, reference count), with ".bin" appended to the path when missing. Each
 * player registers with its data on load. playAction is meant to be called once per tick and
 * advance repeats it with the current action. A player's release lowers the count and frees the
 * data's images on the last reference.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Player {
	public int actionIndex;
	private boolean paused = false;
	private boolean finished = true;
	
	private int frameTime;
	private int loopCount = 0;
	private int frameIndex;
	
	private AnimationData data;
	
	/**
	 * Releases the previous player before loading, so replacing a player does not leave an extra
	 * reference.
	 */
	public Player(Player previous, String path) {
		if (previous != null) {
			previous.release();
		}
		load(path, false);
	}
	public Player(String path) {
		this(path, false);
	}
	
	public final void prepareAlpha(int alpha) {
		data.prepareAlpha(alpha);
	}
	
	private static Vector pathList = new Vector();
	private static Vector dataList = new Vector();
	private static Vector refCountList = new Vector();
	
	/**
	 * The raw flag is not passed on; load always receives false.
	 */
	private Player(String path, boolean raw) {
		load(path, false);
	}
	
	private void load(String path, boolean raw) {
		if (!path.endsWith(".bin")) {
			path = path + ".bin";
		}
		if (GameConfig.debugMode) {
			System.out.println("ani path=" + path);
		}
		// -- LOAD ANI DATA --
		int index;
		// A hit reuses the existing data and raises its count; a miss builds the data and adds it
		// with count 1.
		if ((index  = pathList.indexOf(path)) != -1) {
			AnimationData ad = (AnimationData) dataList.elementAt(index);
			int count = ((Integer) refCountList.elementAt(index)).intValue();
			refCountList.setElementAt(new Integer(count + 1), index);
			data = ad;
		} else {
			AnimationData ad = new AnimationData(path, raw);
			data = ad;
			pathList.addElement(path);
			dataList.addElement(ad);
			refCountList.addElement(new Integer(1));
		}
		data.addPlayer(this);
	}
	
	public final void advance() {
		playAction(actionIndex, loopCount);
	}
	
	/**
	 * Each call adds 50 to frameTime, and the frame moves once frameTime reaches that frame's
	 * weight. With weight 100 the frame changes on the third call. With repeat 2, loopCount starts
	 * at 2 and drops on each wrap to frame 0, and finished is set when it reaches 0. A later call
	 * then reloads loopCount from repeat.
	 */
	public final void playAction(int actionIdx, int repeat) {
		finished = false;
		// An action index out of range only marks the player finished.
		if (actionIdx >= data.actions.length) {
			finished = true;
			return;
		}
		if (data.actions[actionIndex].entries.length <= frameIndex) {
			finished = true;
			return;
		}
		// Switching actions restarts frame, time and loop count.
		if (actionIndex != actionIdx) {
			actionIndex = actionIdx;
			frameIndex = 0;
			frameTime = 0;
			loopCount = 0;
		}
		if (loopCount == 0) {
			loopCount = repeat;
		}
		if (frameTime >= data.actions[actionIndex].weights[frameIndex]) {
			frameTime = 0;
			if (frameIndex < data.actions[actionIndex].entries.length - 1) {
				frameIndex++;
			} else {
				frameIndex = 0;
				loopCount--;
				if (loopCount == 0) {
					finished = true;
				}
			}
		}
		frameTime += 50;
	}
	public final void draw(Graphics g, int px, int py) {
		if (data.actions[actionIndex].entries.length <= frameIndex) {
			return;
		}
		data.actions[actionIndex].entries[frameIndex].draw(g, px, py);
	}
	/**
	 * Uses the current action; the parameter shadows the frameIndex field.
	 */
	public final Tile getBounds(int frameIndex) {
		return data.actions[actionIndex].entries[frameIndex].getBounds();
	}
	public final boolean isFinished() {
		return finished;
	}
	public final Frame getFrame(int frameIdx) {
		return data.frames[frameIdx];
	}

	public final WeightedTable getAction(int actionIdx) {
		return data.actions[actionIdx];
	}
	
	/**
	 * data.path is the ".bin" path used as the key in load, so the lookup finds the same entry.
	 */
	public final void release() {
		int index = pathList.indexOf(data.path);
		int count = ((Integer) refCountList.elementAt(index)).intValue();
		if (count > 1) {
			refCountList.setElementAt(new Integer(count - 1), index);
		} else {
			pathList.removeElementAt(index);
			dataList.removeElementAt(index);
			data.release();
			refCountList.removeElementAt(index);
		}
		data.removePlayer(this);
	}
	
	/**
	 * True if any box in any frame of the action has kind 0.
	 */
	public final boolean hasTypeZeroBox(int actionIdx) {
		WeightedTable act = data.actions[actionIdx];
		for (int f = 0; f < act.entries.length; f++) {
			Frame frame = act.entries[f];
			for (int b = 0; b < frame.boxes.length; b++) {
				if (frame.boxes[b].kind == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as hasTypeZeroBox, looking for kind 1.
	 */
	public final boolean hasTypeOneBox(int actionIdx) {
		WeightedTable act = data.actions[actionIdx];
		for (int f = 0; f < act.entries.length; f++) {
			Frame frame = act.entries[f];
			for (int b = 0; b < frame.boxes.length; b++) {
				if (frame.boxes[b].kind == 1) {
					return true;
				}
			}
		}
		return false;
	}
}
