/*
 * Sprite entry that moves between two points read from the stream, giving a linearly interpolated
 * position for each frame in its range.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LineSegment extends SpriteEntry {
   private Frame2 startPoint;
   private Frame2 endPoint;

   // interpolates linearly between the start and end point over the entry's frame range
   public final Frame2 getPosition(int frame) {
      int deltaX = this.endPoint.x - this.startPoint.x;
      int deltaY = this.endPoint.y - this.startPoint.y;
      // Here x and y are the first and last frame, both inclusive. Example: frames 0 to 9 and
      // points 0 to 100 give 50 at frame 5.
      int span = this.y - this.x + 1;
      frame -= this.x;
      return new Frame2(this.startPoint.x + deltaX * frame / span, this.startPoint.y + deltaY * frame / span);
   }

   public final void readFrom(DataInputStream in, Context context) throws IOException {
      super.readFrom(in, context);
      // Two shorts per point, start point first, read after the base entry's fields.
      this.startPoint = new Frame2(in.readShort(), in.readShort());
      this.endPoint = new Frame2(in.readShort(), in.readShort());
   }
}
