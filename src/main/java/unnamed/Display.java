/*
 * Loads a tile map from a resource file, keeps three layers of actor objects and a linked list of
 * walkers, and paints the map. loadMap reads the tile grid, sizes the draw queue, places the
 * camera on the focus walker and hands control to the host. reload later rebuilds images and
 * walker sprites, but only after requestReload has set the flag. paint re-sorts the object layers
 * and the walker list when their dirty flags are set, then draws tile layer 1 on an isometric grid
 * offset by the view position. readFrom and writeTo restore and save the map name, view and walker
 * state in one matching order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends ImageCache implements Saveable {
   /**
    * Grid size used for the camera limits; tile drawing uses tileWidth and tileHeight from the map
    * file instead.
    */
   public static int tileSize = 16;
   private Vector entries = new Vector(10, 10);
   public String mapName;
   private Assets context;
   public Actor[] fixedObjects;
   public Actor[] dynamicObjects;
   public Actor[] overlayObjects;
   public SpriteManager actors;
   private int loadIndex = 0;
   /**
    * Cursor into encodedData[0]. reload resets it to 0 and advances it once per AnimatedSprite, so
    * the byte order must follow the order of the three object arrays.
    */
   private int dataIndex;
   /**
    * Set by requestReload and cleared at the end of both reload and loadMap, so calling reload
    * right after loadMap does nothing unless requestReload is called again.
    */
   private boolean needsReload;
   private byte[][] encodedData;
   private static int tileWidth;
   private static int tileHeight;
   private int layerCount;
   private int columnCount;
   private int rowCount;
   /**
    * Tile ids indexed [layer][row][column]; 0 means empty, and the sign is dropped when picking a
    * tileset cell.
    */
   private int[][][] tileData;
   private int tilesPerRow;
   private Image tileset;
   public int viewX;
   public int viewY;
   public boolean drawAllMode;
   /**
    * Makes the next paint re-sort the walker list and rebuild drawQueue.
    */
   public boolean sortDirty = true;
   /**
    * Holds dynamic objects in draw order; its length is kept equal to dynamicObjects.length, and
    * drawCount counts the filled slots.
    */
   private Actor[] drawQueue;
   private int drawCount;
   public boolean cameraDirty = true;
   public boolean fixedDirty;
   public boolean overlayDirty;

   public Display(Assets context) {
      this.actors = new SpriteManager(this);
      this.context = context;
   }

   public final void requestReload() {
      if(GameConfig.debugMode) {
         System.out.println("PMap.clear()");
      }

      this.needsReload = true;
   }

   /**
    * The arrays are walked fixed, dynamic, then overlay; changing that order would hand each
    * AnimatedSprite a different byte.
    */
   public final void reload() {
      this.dataIndex = 0;
      if(this.needsReload) {
         if(GameConfig.debugMode) {
            System.out.println("=================map reload=================");
         }

         int i;
         for(i = 0; i < this.fixedObjects.length; ++i) {
            if(this.fixedObjects[i] instanceof AnimatedSprite) {
               this.getImage(null, this.encodedData[0][this.dataIndex++]);
            } else {
               ((Decoration)this.fixedObjects[i]).reload();
            }
         }

         for(i = 0; i < this.dynamicObjects.length; ++i) {
            if(this.dynamicObjects[i] instanceof AnimatedSprite) {
               this.getImage(null, this.encodedData[0][this.dataIndex++]);
            } else {
               ((Decoration)this.dynamicObjects[i]).reload();
            }
         }

         for(i = 0; i < this.overlayObjects.length; ++i) {
            if(this.overlayObjects[i] instanceof AnimatedSprite) {
               this.getImage(null, this.encodedData[0][this.dataIndex++]);
            } else {
               ((Decoration)this.overlayObjects[i]).reload();
            }
         }

         for(Walker walker = this.actors.firstSprite; walker != null; walker = walker.next) {
            if(walker.spriteId > -1) {
               // Each walker with a data entry gets a fresh Player built from its old sprite and
               // the entry's path, then resumes either its one-shot animation or its direction
               // action.
               walker.sprite = new Player(walker.sprite, "/" + GameState.dataEntries[walker.spriteId].path);
               // A walker playing once advances one step, and once that animation is finished it
               // switches to action nextAction.
               if(walker.playingOnce) {
                  walker.sprite.advance();
                  if(walker.sprite.isFinished()) {
                     walker.playingOnce = false;
                     walker.sprite.playAction(walker.nextAction, -1);
                  }
               } else {
                  walker.sprite.playAction(walker.direction, -1);
               }

               // The bounds of frame 0 set the walker's size, which its overlap tests use.
               Tile bounds = walker.sprite.getBounds(0);
               walker.width = bounds.width;
               walker.height = bounds.height;
            }
         }

         this.needsReload = false;
      }
   }

   public final void loadMap(String mapName, boolean silent, boolean triggerEvents) {
      // Progress targets rise 5, 20, 40, 80, 100, with host repaints between the steps so the
      // loading screen can update.
      GameMain.loadPercent = 0;
      GameMain.loadTarget = 5;
      this.context.host.repaintNow();
      this.dataIndex = 0;
      this.mapName = mapName;
      AudioManager.stopAll();
      this.context.host.waitForRepaint();
      this.requestReload();
      this.entries.removeAllElements();
      this.encodedData = new byte[1][512];
      this.context.host.waitForRepaint();

      try {
         // Only names containing these substrings select a tileset; any other name keeps the
         // tileset already loaded, which the width division further down relies on.
         if(mapName.indexOf("shulin") >= 0) {
            this.tileset = Util.loadImage("/shulin.png");
         } else if(mapName.indexOf("haitan") >= 0) {
            this.tileset = Util.loadImage("/haitan.png");
         } else if(mapName.indexOf("") < 0) {
            mapName.indexOf("");
         }

         // Example: town.map becomes town.dat, and town also becomes town.dat; the file is opened
         // from the resource root.
         String fileName = mapName;
         if(fileName.endsWith(".map")) {
            fileName = fileName.substring(0, fileName.length() - 4);
         }

         System.out.println("th\u00e1p mapName = " + fileName);
         if(!fileName.endsWith(".dat")) {
            fileName = fileName + ".dat";
         }

         DataInputStream stream = Util.openStream("/" + fileName);
         // Tile data is read only when the first UTF string matches this header; otherwise the
         // stream is closed and loading goes on with the previous grid.
         if("DIAMONDMAPEDIT_1.1".equals(stream.readUTF())) {
            this.layerCount = stream.readInt();
            System.out.println(this.layerCount);
            this.columnCount = stream.readInt();
            this.rowCount = stream.readInt();
            tileWidth = stream.readInt();
            tileHeight = stream.readInt();
            // Ints follow layer by layer, then row by row, then column by column, matching this
            // array shape.
            this.tileData = new int[this.layerCount][this.rowCount][this.columnCount];

            for(int layer = 0; layer < this.layerCount; ++layer) {
               for(int row = 0; row < this.rowCount; ++row) {
                  for(int column = 0; column < this.columnCount; ++column) {
                     this.tileData[layer][row][column] = stream.readInt();
                  }
               }
            }

            // Example: a 256-pixel-wide tileset with 32-pixel tiles gives 8 cells per row.
            this.tilesPerRow = this.tileset.getWidth() / tileWidth;
         }
         stream.close();

         GameMain.loadTarget = 20;
         this.context.host.waitForRepaint();
         this.context.host.waitForRepaint();
         GameMain.loadTarget = 40;
         this.context.host.waitForRepaint();
         this.context.host.waitForRepaint();
         GameMain.loadTarget = 80;
         this.context.host.waitForRepaint();
         this.context.host.waitForRepaint();
         // The draw queue is resized to fit the dynamic layer and marked for rebuilding on the
         // next paint.
         this.drawQueue = new Actor[0 + this.dynamicObjects.length];
         this.sortDirty = true;
         this.context.host.waitForRepaint();
         this.context.host.waitForRepaint();
         if(!silent) {
            this.cameraDirty = true;
            if(this.cameraDirty) {
               Walker focus;
               // If no walker has the focused id, the first walker becomes the focus and its id is
               // stored back in GameState.
               if((focus = this.actors.findSpriteById(GameState.focusSpriteId)) == null) {
                  focus = this.actors.firstSprite;
                  GameState.focusSpriteId = focus.spriteId;
               }

               // Same clamping as moveCamera: the view's top-left goes to the focus position, kept
               // within the map limits.
               int clampedX = focus.x > 0 ? focus.x : 0;
               int clampedY = focus.y > 0 ? focus.y : 0;
               int offsetX = Math.min(clampedX, this.columnCount * tileSize - GameState.screenWidth);
               int offsetY = Math.min(clampedY, this.rowCount * tileSize - GameState.screenHeight);
               this.setViewPosition(offsetX > 0 ? offsetX : 0, offsetY > 0 ? offsetY : 0);
               this.cameraDirty = false;
            }
         }

         this.context.host.waitForRepaint();
         GameMain.loadTarget = 100;
         this.context.host.waitForRepaint();
         if(!silent) {
            // The flags passed to setGameState depend on whether this context is already the
            // host's current state.
            if(this.context.equals(this.context.host.currentState)) {
               this.context.host.setGameState(this.context, 0, false, false, true);
            } else {
               this.context.host.setGameState(this.context, 0, true, true, true);
            }
         }

         if(triggerEvents) {
            this.runTriggers();
         }
      } catch (IOException e) {
         ;
      }

      this.needsReload = false;
   }

   /**
    * Each entry is cast to AudioClip; only type 1 entries fire, in vector order, using this
    * display's context.
    */
   private void runTriggers() {
      for(int i = 0; i < this.entries.size(); ++i) {
         AudioClip clip;
         if((clip = (AudioClip)this.entries.elementAt(i)).type == 1) {
            clip.trigger(this.context);
         }
      }

   }

   /**
    * Exchange sort, ascending by getBottom; actors with equal bottoms may change their relative
    * order.
    */
   private static void sortObjects(Actor[] objects) {
      for(int i = 0; i < objects.length; ++i) {
         for(int j = i + 1; j < objects.length; ++j) {
            Actor first = objects[i];
            Actor second = objects[j];
            if(first.getBottom() > second.getBottom()) {
               objects[i] = second;
               objects[j] = first;
            }
         }
      }

   }

   /**
    * layer must be 0 (fixed), 1 (dynamic) or 2 (overlay). The added actors are appended after the
    * existing ones, and the new array is sorted in place after being stored, so the field ends up
    * sorted too.
    */
   public final void insertObjects(Actor[] added, int layer) {
      Actor[] current = null;
      switch(layer) {
      case 0:
         current = this.fixedObjects;
         break;
      case 1:
         current = this.dynamicObjects;
         System.out.println("before insert " + this.dynamicObjects.length);
         break;
      case 2:
         current = this.overlayObjects;
      }

      Vector merged = new Vector(current.length + added.length);

      int i;
      for(i = 0; i < current.length; ++i) {
         merged.addElement(current[i]);
      }

      for(i = 0; i < added.length; ++i) {
         merged.addElement(added[i]);
      }

      Actor[] result = new Actor[merged.size()];
      merged.copyInto(result);
      switch(layer) {
      case 0:
         this.fixedObjects = result;
         break;
      case 1:
         this.dynamicObjects = result;
         System.out.println("after insert " + this.dynamicObjects.length);
         // Only the dynamic layer feeds drawQueue, so only this layer resizes it and sets the
         // re-sort flag.
         this.drawQueue = new Actor[0 + this.dynamicObjects.length];
         this.sortDirty = true;
         break;
      case 2:
         this.overlayObjects = result;
      }

      sortObjects(result);
   }

   /**
    * Drops every element equal to one in removed and calls release() on each one dropped.
    */
   public final void removeObjects(Actor[] removed, int layer) {
      Actor[] current = null;
      switch(layer) {
      case 0:
         current = this.fixedObjects;
         break;
      case 1:
         current = this.dynamicObjects;
         break;
      case 2:
         current = this.overlayObjects;
      }

      Vector kept = new Vector(current.length - 1);

      nextObject:
      for(int i = 0; i < current.length; ++i) {
         Actor object = current[i];

         for(int j = 0; j < removed.length; ++j) {
            // Matching uses equals, and the loop moves on after the first match, so an actor
            // listed twice in removed is released only once.
            if(object.equals(removed[j])) {
               object.release();
               continue nextObject;
            }
         }

         kept.addElement(object);
      }

      Actor[] result = new Actor[kept.size()];
      kept.copyInto(result);
      switch(layer) {
      case 0:
         this.fixedObjects = result;
         break;
      case 1:
         this.dynamicObjects = result;
         this.drawQueue = new Actor[0 + this.dynamicObjects.length];
         this.sortDirty = true;
         break;
      case 2:
         this.overlayObjects = result;
      }

      sortObjects(result);
   }

   private void setViewPosition(int viewX, int viewY) {
      this.viewX = viewX;
      this.viewY = viewY;
   }

   /**
    * The screen is cleared to black first. In drawAllMode, only walkers overlapping the view are
    * drawn, and the method returns before any sorting or tile drawing.
    */
   public final void paint(Graphics g, int originX, int originY, boolean refresh) {
      g.setColor(0);
      g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      g.translate(0, 0);
      if(this.drawAllMode) {
         for(Walker walker = this.actors.firstSprite; walker != null; walker = walker.next) {
            if(walker.overlaps(this.viewX, this.viewY, 0, 0)) {
               walker.draw(g, this.viewX, this.viewY);
            }
         }

         g.translate(0, 0);
         return;
      }

      if(this.fixedDirty) {
         sortObjectsBubble(this.fixedObjects);
         this.fixedDirty = false;
      }

      if(this.overlayDirty) {
         sortObjectsBubble(this.overlayObjects);
         this.overlayDirty = false;
      }

      Actor[] objects = this.dynamicObjects;
      SpriteManager manager = this.actors;
      int drawX = this.viewX;
      int drawY = this.viewY;
      // actors are never interleaved with the dynamic objects, so the merge branches stay inactive
      boolean mergeActors = false;
      if(this.sortDirty) {
         if(this.drawQueue.length != 0 + objects.length) {
            this.drawQueue = new Actor[0 + objects.length];
         }

         if(manager.firstSprite != null) {
            // selection sort of the actor list by y
            Walker previous = null;
            Walker beforeMin = null;
            Walker min;
            // previous is the last node already in place, and beforeMin is the node just before
            // the current minimum. The loop resumes from min.next because min has taken current's
            // slot. Example: y values 30, 10, 20 become 10, 30, 20 after the first pass and 10,
            // 20, 30 after the second.
            for(Walker current = manager.firstSprite; current.next != null; current = min.next) {
               min = current;

               for(Walker scan = current; scan.next != null; scan = scan.next) {
                  if(min.y > scan.next.y) {
                     beforeMin = scan;
                     min = scan.next;
                  }
               }

               if(current != min) {
                  if(current == manager.firstSprite) {
                     manager.firstSprite = min;
                  } else {
                     previous.next = min;
                  }

                  Walker afterMin = min.next;
                  // Adjacent nodes simply swap; otherwise min takes current's successor and
                  // current is spliced into min's old place.
                  if(current.next == min) {
                     min.next = current;
                     current.next = afterMin;
                  } else {
                     min.next = current.next;
                     beforeMin.next = current;
                     current.next = afterMin;
                  }
               }

               previous = min;
            }
         }

         // With mergeActors false, each dynamic object is copied into drawQueue in array order.
         this.sortDirty = false;
         this.drawCount = 0;
         Walker walker = manager.firstSprite;
         if(objects != null && objects.length != 0) {
            for(int i = 0; i < objects.length; ++i) {
               Actor object = objects[i];
               if(mergeActors) {
                  if(walker != null) {
                     if(object.getBottom() > walker.y) {
                        this.drawQueue[this.drawCount] = walker;
                        ++this.drawCount;
                        if(walker.overlaps(this.viewX, this.viewY, 0, 0)) {
                           walker.draw(g, drawX, drawY);
                        }

                        walker = walker.next;
                        --i;
                     } else {
                        this.drawQueue[this.drawCount] = object;
                        ++this.drawCount;
                        if(object.overlaps(this.viewX, this.viewY, 0, 0)) {
                           ;
                        }
                     }
                  } else {
                     this.drawQueue[this.drawCount] = object;
                     ++this.drawCount;
                     if(object.overlaps(this.viewX, this.viewY, 0, 0)) {
                        ;
                     }
                  }
               } else {
                  this.drawQueue[this.drawCount] = object;
                  ++this.drawCount;
                  if(object.overlaps(this.viewX, this.viewY, 0, 0)) {
                     ;
                  }
               }
            }

            if(mergeActors && walker != null) {
               this.drawQueue[this.drawCount] = walker;
               ++this.drawCount;
               if(walker.overlaps(this.viewX, this.viewY, 0, 0)) {
                  walker.draw(g, drawX, drawY);
               }

               while(walker.next != null) {
                  walker = walker.next;
                  this.drawQueue[this.drawCount] = walker;
                  ++this.drawCount;
                  if(walker.overlaps(this.viewX, this.viewY, 0, 0)) {
                     walker.draw(g, drawX, drawY);
                  }
               }
            }
         } else if(mergeActors) {
            this.drawQueue[this.drawCount] = walker;
            ++this.drawCount;
            if(walker.overlaps(this.viewX, this.viewY, 0, 0)) {
               walker.draw(g, drawX, drawY);
            }

            while(walker.next != null) {
               walker = walker.next;
               this.drawQueue[this.drawCount] = walker;
               ++this.drawCount;
               if(walker.overlaps(this.viewX, this.viewY, 0, 0)) {
                  walker.draw(g, drawX, drawY);
               }
            }
         }
      } else {
         for(int i = 0; i < this.drawCount; ++i) {
            this.drawQueue[i].overlaps(this.viewX, this.viewY, 0, 0);
         }
      }

      // The view position is added to each tile's screen coordinates.
      int tileOriginX = this.viewX;
      int tileOriginY = this.viewY;
      // isometric tile layer 1
      for(int row = 0; row < this.rowCount; ++row) {
         for(int column = 0; column < this.columnCount; ++column) {
            int tile;
            if((tile = this.tileData[1][row][column]) != 0) {
               // Example: with 32-by-16 tiles and a zero view, row 2 column 1 lands at x 48, y 0.
               int screenX = row * (tileWidth / 2) + column * (tileWidth / 2) + tileOriginX;
               int screenY = row * (tileHeight / 2) - column * (tileHeight / 2) + tileOriginY - tileHeight / 2;
               // Tiles lying fully past the left or top edge, or at or past GameState.canvasWidth
               // and GameState.canvasHeight, are not drawn.
               if(screenX >= -tileWidth && screenX < GameState.canvasWidth && screenY >= -tileHeight && screenY < GameState.canvasHeight) {
                  // Tile ids are 1-based here and ignore the sign: -5 and 5 both map to cell 4,
                  // which, with 32-pixel tiles and 8 cells per row, sits at source x 128, y 0.
                  int index = Math.abs(tile) - 1;
                  int sourceX = index % this.tilesPerRow * tileWidth;
                  int sourceY = index / this.tilesPerRow * tileHeight;
                  Renderer.drawRegionSafe(g, this.tileset, screenX, screenY, sourceX, sourceY, tileWidth, tileHeight, 0);
               }
            }
         }
      }

      g.translate(0, 0);
   }

   /**
    * Same exchange sort as sortObjects; paint uses it for the fixed and overlay layers when their
    * dirty flags are set.
    */
   private static void sortObjectsBubble(Actor[] objects) {
      for(int i = 0; i < objects.length; ++i) {
         for(int j = i + 1; j < objects.length; ++j) {
            if(objects[i].getBottom() > objects[j].getBottom()) {
               Actor swap = objects[i];
               objects[i] = objects[j];
               objects[j] = swap;
            }
         }
      }

   }

   public final boolean isWalkable(Walker walker, int tileX, int tileY) {
      // Negative coordinates return false before any array is read.
      if(tileX >= 0 && tileY >= 0 && tileX < ((Object[])null).length && tileY < ((Object[])null).length) {
         if(walker != null && walker.tileX == tileX && walker.tileY == tileY) {
            return true;
         } else {
            return ((byte[])null)[tileX] == 0;
         }
      } else {
         return false;
      }
   }

   /**
    * Both accessors return tileSize, the grid size used for the camera limits.
    */
   public static int getTileSize() {
      return tileSize;
   }

   public static int getGridSize() {
      return tileSize;
   }

   /**
    * Clamps the view to between 0 and the map size minus the screen size on each axis. Example: x
    * 500 on a 40-column map, with a 16-pixel grid and a 240-pixel screen, gives min(500, 400) =
    * 400; a map narrower than the screen gives 0.
    */
   public final void moveCamera(int x, int y) {
      int clampedX = x > 0 ? x : 0;
      int clampedY = y > 0 ? y : 0;
      int offsetX = Math.min(clampedX, this.columnCount * tileSize - GameState.screenWidth);
      int offsetY = Math.min(clampedY, this.rowCount * tileSize - GameState.screenHeight);
      this.setViewPosition(offsetX > 0 ? offsetX : 0, offsetY > 0 ? offsetY : 0);
      this.cameraDirty = false;
   }

   /**
    * Layout read: map name, two ignored ints, a count, then five ints per actor (id, x, y,
    * direction, badgeAction). The map and its triggers load before positions are restored.
    */
   public final void readFrom(DataInputStream in) throws IOException {
      String name = in.readUTF();
      // These two ints are the view position saved by writeTo; they are skipped because loadMap
      // recomputes the camera from the focus walker.
      in.readInt();
      in.readInt();
      this.loadMap(name, false, true);
      int count = in.readInt();
      if(GameConfig.debugMode) {
         System.out.println("load npc " + (0 - count));
      }

      for(int i = 0; i < count; ++i) {
         int id = in.readInt();
         int x = in.readInt();
         int y = in.readInt();
         int direction = in.readInt();
         int badgeFrame = in.readInt();
         // Every saved id must match a walker that exists after loadMap, since the result is used
         // without a null check.
         Walker walker = this.actors.findSpriteById(id);
         walker.x = x;
         walker.y = y;
         walker.setDirection(direction);
         walker.badgeAction = badgeFrame;
         if(GameConfig.debugMode) {
            System.out.println("load npc " + id);
         }
      }

   }

   /**
    * Writes the layout readFrom expects. Only walkers with spriteId above -1 are saved, and a
    * first pass counts them because the count comes before the records.
    */
   public final void writeTo(InputEvent out) {
      out.writeUTF(this.mapName);
      out.writeInt(this.viewX);
      out.writeInt(this.viewY);
      Walker walker = this.actors.firstSprite;

      int count;
      for(count = 0; walker != null; walker = walker.next) {
         if(walker.spriteId > -1) {
            ++count;
         }
      }

      out.writeInt(count);
      if(GameConfig.debugMode) {
         System.out.println("saved npc " + (0 - count));
      }

      for(walker = this.actors.firstSprite; walker != null; walker = walker.next) {
         if(walker.spriteId > -1) {
            out.writeInt(walker.spriteId);
            out.writeInt(walker.x);
            out.writeInt(walker.y);
            out.writeInt(walker.direction);
            out.writeInt(walker.badgeAction);
            if(GameConfig.debugMode) {
               System.out.println("save npc " + walker.spriteId);
            }
         }
      }

   }
}
