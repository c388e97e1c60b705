/*
 * An actor with room for eight images. Its overlap test uses the first image's size when that
 * image exists, and otherwise falls back to the base actor's test.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Actor {

    public final void release() {
        images = null;
    }

    public final boolean overlaps(int rx, int ry, int rw, int rh) {
        if(images != null && images[0] != null) {
            int imageTop = getBottom() - images[0].getHeight();
            // The box top is the higher of y and the image top, so an image taller than the actor
            // widens the test upward.
            int top = imageTop >= y ? y : imageTop;
            if(x + images[0].getWidth() < rx || x > rx + rw || top + height < ry || top > ry + rh) {
                return false;
            }
        } else {
            return super.overlaps(rx, ry, rw, rh);
        }
        return true;
    }

    private Image images[];

    public AnimatedSprite() {
        images = new Image[8];
    }
}
