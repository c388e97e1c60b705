package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Creature extends Layer {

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
     * and 5 are stationary, and types 2 and 5 get a 40×40 search box.
     */
    public final void init(int typeIndex, int direction, int power, Plant tower) {
        this.posY = typeIndex;
        image = new Player((new StringBuffer()).append("/N0").append(typeIndex).append(".bin").toString());
        mode = direction;
        rangeX = 0;
        rangeY = 0;
        range = power;
        owner = tower;
        if(this.posY == 0 || this.posY == 2 || this.posY == 5) {
            stationary = 1;
        }
        if(this.posY == 2 || this.posY == 5) {
            rangeX = 40;
            rangeY = 40;
        }
        if(this.posY == 1 || this.posY == 2) {
            // Types 1 and 2 are anchored 20 pixels above the owner's target centre.
            homeX = owner.target.getCenterX();
            homeY = owner.target.getCenterY() - 20;
        } else {
        	homeX = owner.target.getCenterX();
            homeY = owner.target.getCenterY();
        }
        findTargets(tower);
    }

    private void findTargets(Plant tower) {
        if(posY == 0 || posY == 4) {
            targets.removeAllElements();
            for(int i = 0; i < scene.enemies.size(); i++) {
                Hero hero;
                if((hero = (Hero)scene.enemies.elementAt(i)).isDead()) {
                    continue;
                }
                int dx = Math.abs(tower.screenWidth - hero.getCenterX());
                int dy = Math.abs(tower.screenOffsetY - hero.getCenterY());
                // Heroes must be inside the owner's range, measured as the rounded-down Euclidean
                // distance, and not in state 2. Modes 3 to 6 then filter by row or column relative
                // to the owner's target.
                if((int)Math.sqrt(dx * dx + dy * dy) <= tower.getSubIndex() && hero.state != 2) {
                    if(mode == 3) {
                        if(hero.opacity <= tower.target.opacity) {
                            targets.addElement(hero);
                        }
                    } else if(mode == 4) {
                        if(hero.opacity >= tower.target.opacity) {
                            targets.addElement(hero);
                        }
                    } else if(mode == 5) {
                        if(hero.alignment <= tower.target.alignment) {
                            targets.addElement(hero);
                        }
                    } else if(mode == 6) {
                        if(hero.alignment >= tower.target.alignment) {
                            targets.addElement(hero);
                        }
                    }
                }
            }

        } else if(posY == 1) {
            targets.removeAllElements();
            if(!tower.target.isDead()) {
                targets.addElement(tower.target);
            }
        }
    }

    /**
     * Every case sets stage to 1, except state 2, which hides the creature and clears its targets.
     */
    public final void setState(int newState) {
        state = newState;
        switch(state) {
            case 0: // '\0'
                if(posY == 0 || posY == 4) {
                    velX = 0;
                    velY = 0;
                    stage = 1;
                } else {
                    // Closes a tenth of the distance to home per step, with a minimum of 1. The
                    // sign points toward home. For example, a distance of 95 gives 9 per step.
                    velX = Math.abs(clipX - homeX) / 10;
                    velY = Math.abs(clipY - homeY) / 10;
                    velX = velX > 0 ? velX : 1;
                    velY = velY > 0 ? velY : 1;
                    baseVelX = velX;
                    baseVelY = velY;
                    if(clipX > homeX) {
                        velX = -velX;
                    }
                    if(clipY > homeY) {
                        velY = -velY;
                    }
                    stage = 1;
                }
                return;

            case 1: // '\001'
                targets.removeAllElements();
                for(int i = 0; i < scene.enemies.size(); i++) {
                    Hero hero;
                    if(!(hero = (Hero)scene.enemies.elementAt(i)).isDead()) {
                        int dx = Math.abs(homeX - hero.getCenterX());
                        int dy = Math.abs(homeY - hero.getCenterY());
                        // Collects live heroes inside the box of ±rangeX, ±rangeY around home.
                        // Types other than 2 and 5 have a range of 0 and match only exact centres.
                        if(dx <= rangeX && dy <= rangeY) {
                            targets.addElement(hero);
                        }
                    }
                }

                if(posY == 2) {
                    mode = 7;
                } else if(posY == 5) {
                    mode = 5;
                }
                stage = 1;
                return;

            case 2: // '\002'
                visible = false;
                targets.removeAllElements();
                return;

            case 3: // '\003'
                velX = 0;
                velY = 10;
                targetX = homeX;
                targetY = clipY - 70;
                mode = 4;
                stage = 1;
                return;
        }
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Converts the grid column and row to isometric pixels. The column adds half a tile width and
     * the row a full tile height. The target and current clip start at the same place.
     */
    public final void setPosition(int column, int row) {
        alignment = column;
        opacity = row;
        clipWidth = (alignment * GameLevel.tileWidth) / 2;
        clipHeight = opacity * GameLevel.tileHeight;
        targetX = computeX();
        targetY = computeY();
        clipX = computeX();
        clipY = computeY();
    }

    private int computeX() {
        if(posY == 1 || posY == 2 || posY == 5) {
            // Types 1, 2 and 5 add the extra offset from setOffset, so setOffset must be called
            // before setPosition.
            return (clipWidth + clipHeight) + offsetX;
        } else {
            return clipWidth + clipHeight;
        }
    }

    private int computeY() {
        if(posY == 1 || posY == 2 || posY == 5) {
            return -(clipWidth - clipHeight) / 2 - offsetY;
        } else {
            return -(clipWidth - clipHeight) / 2;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        // Moving types draw at their target position. The others draw at the position computed
        // from the grid.
        if(posY == 1 || posY == 2 || posY == 5) {
            if(visible) {
                image.draw(g, x + targetX, y + targetY);
            }
        } else {
            int screenX = computeX();
            int screenY = computeY();
            if(visible) {
                image.draw(g, x + screenX, y + screenY);
            }
        }
    }

    public int targetX;
    public int targetY;
    public int homeX;
    public int homeY;
    public int range;
    public int stationary;
    public int velX;
    public int velY;
    public int baseVelX;
    public int baseVelY;
    public Player image;
    public int mode;
    public Vector targets;
    public int stage;
    public int state;
    private GameLevel scene;
    private int offsetX;
    private int offsetY;
    private int rangeX;
    private int rangeY;
    private Plant owner;

    public Creature(GameLevel level) {
        targets = new Vector();
        scene = level;
    }
}
