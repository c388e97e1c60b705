/*
 * An effect created by a Plant that picks heroes from the level and moves toward the owner's
 * target. init records the type, action, damage and owner and sets the destination from the
 * owner's target. For types 0, 4 and 1 it also fills targets at once. setState(0) then derives
 * per-axis speeds toward the destination, setState(1) gathers living heroes in a box around it,
 * and setState(3) restarts the motion 70 pixels higher. Positions come from grid cells through an
 * isometric projection, with an offset for types 1, 2 and 5. So the constructor supplies the
 * level, init runs before setPosition and setState, and setOffset runs before setPosition.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Creature extends Layer {

    /**
     * After this, init and setState would reach null targets or scene, so this ends the creature's
     * use.
     */
    public final void release() {
        if(image != null) {
            image.release();
        }
        image = null;
        if(targets != null) {
            targets.removeAllElements();
        }
        targets = null;
        scene = null;
    }

    /**
     * The type index selects the image "/N0<type>.bin" and drives every branch below. Types 0, 2
     * and 5 get hitsLeft 1, and types 2 and 5 get a 40×40 search box.
     */
    public final void init(int typeIndex, int direction, int power, Plant tower) {
        this.kind = typeIndex;
        image = new Player((new StringBuffer()).append("/N0").append(typeIndex).append(".bin").toString());
        action = direction;
        // The box resets to zero, so types other than 2 and 5 only catch a hero centred exactly on
        // the destination in setState(1).
        rangeX = 0;
        rangeY = 0;
        damage = power;
        owner = tower;
        if(this.kind == 0 || this.kind == 2 || this.kind == 5) {
            hitsLeft = 1;
        }
        if(this.kind == 2 || this.kind == 5) {
            rangeX = 40;
            rangeY = 40;
        }
        // The owner's target must be non-null here. Types 1 and 2 aim 20 pixels above its centre,
        // and all other types aim at the centre itself.
        if(this.kind == 1 || this.kind == 2) {
            destinationX = owner.target.getCenterX();
            destinationY = owner.target.getCenterY() - 20;
        } else {
        	destinationX = owner.target.getCenterX();
            destinationY = owner.target.getCenterY();
        }
        // Runs last because the search reads the kind and action set above.
        findTargets(tower);
    }

    /**
     * Types 0 and 4 gather every qualifying hero, and type 1 takes only the owner's target. Any
     * other type leaves the list as it stands.
     */
    private void findTargets(Plant tower) {
        if(kind == 0 || kind == 4) {
            targets.removeAllElements();
            for(int i = 0; i < scene.enemies.size(); i++) {
                Hero hero;
                if((hero = (Hero)scene.enemies.elementAt(i)).isDead()) {
                    continue;
                }
                // For example, a tower at (100,100) and a hero centred at (130,140) give dx 30 and
                // dy 40, so the distance is 50.
                int dx = Math.abs(tower.centerX - hero.getCenterX());
                int dy = Math.abs(tower.centerY - hero.getCenterY());
                // Heroes must be inside the owner's range, measured as the rounded-down Euclidean
                // distance, and not in state 2. Actions 3 to 6 then filter by row or column relative
                // to the owner's target.
                if((int)Math.sqrt(dx * dx + dy * dy) <= tower.getRange() && hero.state != 2) {
                    // Action 3 keeps heroes on rows numbered no higher than the target's row, and
                    // action 4 keeps those numbered no lower. Actions 5 and 6 do the same by
                    // column, and any other action adds no hero.
                    if(action == 3) {
                        if(hero.cellRow <= tower.target.cellRow) {
                            targets.addElement(hero);
                        }
                    } else if(action == 4) {
                        if(hero.cellRow >= tower.target.cellRow) {
                            targets.addElement(hero);
                        }
                    } else if(action == 5) {
                        if(hero.cellColumn <= tower.target.cellColumn) {
                            targets.addElement(hero);
                        }
                    } else if(action == 6) {
                        if(hero.cellColumn >= tower.target.cellColumn) {
                            targets.addElement(hero);
                        }
                    }
                }
            }

        } else if(kind == 1) {
            targets.removeAllElements();
            // A type 1 creature strikes only the owner's current target, and only while that
            // target is alive.
            if(!tower.target.isDead()) {
                targets.addElement(tower.target);
            }
        }
    }

    /**
     * Every case sets repeatCount to 1, except state 2, which hides the creature and clears its targets.
     */
    public final void setState(int newState) {
        state = newState;
        switch(state) {
            case 0:
                // Types 0 and 4 stay where they are.
                if(kind == 0 || kind == 4) {
                    velX = 0;
                    velY = 0;
                    repeatCount = 1;
                } else {
                    // Each axis speed is a tenth of the distance, at least 1, so the gap closes in
                    // about ten steps. For example, moving from x 200 to 150 gives 5, which is
                    // negated to -5 because the move is leftward.
                    velX = Math.abs(pixelX - destinationX) / 10;
                    velY = Math.abs(pixelY - destinationY) / 10;
                    velX = velX > 0 ? velX : 1;
                    velY = velY > 0 ? velY : 1;
                    // These keep the unsigned speeds before the direction sign is applied.
                    baseVelX = velX;
                    baseVelY = velY;
                    if(pixelX > destinationX) {
                        velX = -velX;
                    }
                    if(pixelY > destinationY) {
                        velY = -velY;
                    }
                    repeatCount = 1;
                }
                return;

            case 1:
                // The box is centred on the destination, not on the current position. For types 2
                // and 5, a hero 30 pixels off on both axes is inside the 40 limit.
                targets.removeAllElements();
                for(int i = 0; i < scene.enemies.size(); i++) {
                    Hero hero;
                    if(!(hero = (Hero)scene.enemies.elementAt(i)).isDead()) {
                        int dx = Math.abs(destinationX - hero.getCenterX());
                        int dy = Math.abs(destinationY - hero.getCenterY());
                        if(dx <= rangeX && dy <= rangeY) {
                            targets.addElement(hero);
                        }
                    }
                }

                // Only types 2 and 5 switch to another action on impact.
                if(kind == 2) {
                    action = 7;
                } else if(kind == 5) {
                    action = 5;
                }
                repeatCount = 1;
                return;

            case 2:
                visible = false;
                targets.removeAllElements();
                return;

            case 3:
                velX = 0;
                velY = 10;
                // The creature restarts at the destination column, 70 pixels above its start
                // position, with a downward speed of 10.
                currentX = destinationX;
                currentY = pixelY - 70;
                action = 4;
                repeatCount = 1;
                return;
        }
    }

    /**
     * The offset is folded into the positions computed by setPosition, so for types 1, 2 and 5
     * this call must come first.
     */
    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Converts the grid column and row to isometric pixels. The column adds half a tile width and
     * the row a full tile height. The current and pixel positions start at the same place.
     */
    public final void setPosition(int column, int row) {
        cellColumn = column;
        cellRow = row;
        // For example, with tileWidth 32 and tileHeight 16, column 4 and row 2 give mapX 64 and
        // mapY 32. computeX then returns 96, and computeY returns -(32)/2 = -16.
        mapX = (cellColumn * GameLevel.tileWidth) / 2;
        mapY = cellRow * GameLevel.tileHeight;
        currentX = computeX();
        currentY = computeY();
        pixelX = computeX();
        pixelY = computeY();
    }

    /**
     * Types 1, 2 and 5 add the horizontal offset to the sum of the map coordinates.
     */
    private int computeX() {
        if(kind == 1 || kind == 2 || kind == 5) {
            return (mapX + mapY) + offsetX;
        } else {
            return mapX + mapY;
        }
    }

    /**
     * Integer division truncates toward zero. Because the offset is subtracted, a positive offsetY
     * raises types 1, 2 and 5 on screen.
     */
    private int computeY() {
        if(kind == 1 || kind == 2 || kind == 5) {
            return -(mapX - mapY) / 2 - offsetY;
        } else {
            return -(mapX - mapY) / 2;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        // Moving types draw at their current position. The others draw at the position computed
        // from the grid.
        if(kind == 1 || kind == 2 || kind == 5) {
            if(visible) {
                image.draw(g, x + currentX, y + currentY);
            }
        } else {
            int screenX = computeX();
            int screenY = computeY();
            if(visible) {
                image.draw(g, x + screenX, y + screenY);
            }
        }
    }

    /**
     * The drawn position of types 1, 2 and 5. pixelX and pixelY keep the start position that
     * setState reads.
     */
    public int currentX;
    public int currentY;
    public int destinationX;
    public int destinationY;
    public int damage;
    /**
     * Set to 1 only for types 0, 2 and 5. For the other types init leaves it unchanged.
     */
    public int hitsLeft;
    public int velX;
    public int velY;
    public int baseVelX;
    public int baseVelY;
    public Player image;
    public int action;
    /**
     * Created once here and refilled in place by findTargets and setState(1).
     */
    public Vector targets;
    public int repeatCount;
    public int state;
    private GameLevel scene;
    private int offsetX;
    private int offsetY;
    /**
     * Half-width and half-height of the search box around the destination used by setState(1).
     */
    private int rangeX;
    private int rangeY;
    private Plant owner;

    /**
     * The level supplies the enemy list that every target search walks.
     */
    public Creature(GameLevel level) {
        targets = new Vector();
        scene = level;
    }
}
