package unnamed;

public final class AudioClip  {
  public int type;
  public int mode;
  public String script;
  public boolean keepScript;

  public final String toString() {
    return "event[script=" + this.script + " npc=" + null + " rect=" + 
      null + " stype=" + this.type + "]";
  }

  public AudioClip(boolean flag) {
  }

  public final boolean trigger(Assets gameplay) {
    GameLevel world = gameplay.level;
    // Type 1 fires unconditionally yet returns false. Types 5 and 4 return true only when they
    // fire; type 5 fires only once 1, 2 or 4 table rows have spawned.
    if (this.type == 1) {
      AudioManager.playScript(AudioManager.loadScript(this.script, this.keepScript));
      removeFrom(world);
    } else if ((this.type == 5)&&((world.rowsSpawned == 1) || 
        (world.rowsSpawned == 2) || 
        (world.rowsSpawned == 4))) {
      if ((world.bonusDone)&&(this.mode == 1)) {
        AudioManager.playScript(AudioManager.loadScript(this.script, this.keepScript));
        removeFrom(world);
        return true;
      }
    } else if (this.type == 4) {
      if ((world.endNoticeShown)&&(!world.levelLost)&&(this.mode == 1)) {
        AudioManager.playScript(AudioManager.loadScript(this.script, this.keepScript));
        removeFrom(world);
        return true;
      }
    }
    return false;
  }

  /**
   * Removing the clip from scriptTriggers makes each clip fire at most once.
   */
  private synchronized void removeFrom(GameLevel world) {
    world.scriptTriggers.removeElement(this);
  }
}
