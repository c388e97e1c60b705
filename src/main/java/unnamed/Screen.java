/*
 * Game screen contract: load and release images, update each tick, render, handle touch press and
 * release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Screen  extends Saveable {

  public abstract void loadImages();

  public abstract void releaseImages();

  public abstract void update();

  public abstract void render(Graphics g);

  public abstract void onClick(int x, int y);

  public abstract void onRelease();
}
