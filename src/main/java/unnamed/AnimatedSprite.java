package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Actor {

    /**
     * Drops the image array, so overlaps() from then on uses the base Actor test.
     */
    public final void update() {
        images = null;
    }

    public final boolean overlaps(int i, int j, int k, int l) {
        if(images != null && images[0] != null) {
            // The box top is the higher of y and the bottom minus the first image's height. Its
            // width is the image width, and its height comes from the inherited height field.
            int i1 = getBottom() - images[0].getHeight();
            int j1 = i1 >= y ? y : i1;
            int k1;
            // Returns false when the boxes are apart on either axis. Edges that touch count as
            // overlapping.
            if((k1 = x + 0) + images[0].getWidth() < i || k1 > i + k || j1 + height < j || j1 > j + l) {
                return false;
            }
        } else {
            return super.overlaps(i, j, k, l);
        }
        return true;
    }

    private Image images[];

    public AnimatedSprite() {
        images = new Image[8];
    }
}
