package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Map unit drawn as a layer; setState picks one of 20 actions from state (0..4) times four, plus
 * direction (1..4) minus one, and move() walks it across the tile grid.
 */
public final class Hero extends Layer
{

    public Player sprite;
    public int action;
    public int repeatCount;
    public Player badge;
    private int initialWidth = 1;
    private int initialHeight = 1;
    public Vector targets = new Vector();
    public int category;
    public int attackPower;
    public int ammo;
    public int armor;
    public int moveSpeed;
    int range;
    int baseSpeed;
    int currentSpeed;
    public int maxHp;
    public int hp;
    int reward;
    public boolean hurt;
    public int attackType = -1;
    private int centerX;
    private int centerY;
    public boolean slowed;
    public int moveInterval;
    public int counter;
    public int offscreenDirectionX;
    public int offscreenDirectionY;
    public int unitIndex;
    // blast damage absorbed so far, checked against armor
    public int blastTotal;
    private int hpBarWidth;
    private int hpBarHeight;
    public int state;
    private int prevState;
    private int direction;
    private int dx;
    private int dy;
    private int lastTileX;
    private int lastTileY;
    public int stepsLeft;
    ClipInfo frames[];
    public GameLevel level;

    public Hero(GameLevel gamelevel)
    {
        moveInterval = 4;
        objectType = 3;
        hpBarWidth = Assets.hpImages[0].getWidth();
        hpBarHeight = Assets.hpImages[0].getHeight() / 2;
        widthInCells = initialWidth;
        heightInCells = initialHeight;
        frames = null;
        level = gamelevel;
        offscreenDirectionX = 0;
        offscreenDirectionY = 0;
    }

    public final void dispose()
    {
        if(sprite != null)
            sprite.release();
        sprite = null;
        if(badge != null)
            badge.release();
        badge = null;
        frames = null;
    }

    /**
     * Every state change clears targets first, so a unit never keeps a target list from its
     * previous state.
     */
    public final void setState(int newState)
    {
        prevState = state;
        state = newState;
        targets.removeAllElements();
        switch(state)
        {
        case 0:
            switch(direction)
            {
            case 1:
                action = 0;
                break;

            case 2:
                action = 1;
                break;

            case 3:
                action = 2;
                break;

            case 4:
                action = 3;
                break;

            default:
                break;
            }
            repeatCount = 1;
            break;

        // Entering state 1 after state 3 clears the hurt marker; then only the first layer with
        // objectType 2 and kind 1 becomes the single target.
        case 1:
            if(prevState == 3)
                hurt = false;
            targets.removeAllElements();
            for(int j = 0; j < level.activeSprites.size(); j++)
            {
                Layer layer;
                if((layer = (Layer)level.activeSprites.elementAt(j)).objectType == 2 && layer.kind == 1)
                {
                    targets.addElement(layer);
                    break;
                }
            }

            switch(direction)
            {
            case 1:
                action = 4;
                break;

            case 2:
                action = 5;
                break;

            case 3:
                action = 6;
                break;

            case 4:
                action = 7;
                break;

            default:
                break;
            }
            repeatCount = 1;
            break;

        case 2:
            // Targets are gathered only outside classic mode and when category is 3: layers with
            // objectType 2 and kind 1 are read as Monster, layers with objectType 1 as Plant, and
            // each is kept if within range of this unit's screen position.
            if(!GameState.playingClassic && category == 3)
            {
                for(int k = 0; k < level.activeSprites.size(); k++)
                {
                    Layer layer1;
                    if((layer1 = (Layer)level.activeSprites.elementAt(k)).objectType == 2 && layer1.kind == 1)
                    {
                        Monster monster;
                        if(Util.withinDistance(getScreenX(), getScreenY(), (monster = (Monster)layer1).offsetX, monster.offsetY, range))
                            targets.addElement(layer1);
                    } else
                    if(layer1.objectType == 1)
                    {
                        Plant plant;
                        if(Util.withinDistance(getScreenX(), getScreenY(), (plant = (Plant)layer1).centerX, plant.centerY, range))
                            targets.addElement(layer1);
                    }
                }

            }
            // Besides the action, each direction decrements a level type count, in the reverse
            // order of the increments done in move() for tiles 9 to 12.
            switch(direction)
            {
            case 1:
                action = 8;
                level.decrementType(2);
                break;

            case 2:
                action = 9;
                level.decrementType(3);
                break;

            case 3:
                action = 10;
                level.decrementType(1);
                break;

            case 4:
                action = 11;
                level.decrementType(0);
                break;

            default:
                break;
            }
            repeatCount = 1;
            break;

        case 3:
            switch(direction)
            {
            case 1:
                action = 12;
                break;

            case 2:
                action = 13;
                break;

            case 3:
                action = 14;
                break;

            case 4:
                action = 15;
                break;

            default:
                break;
            }
            repeatCount = 1;
            break;

        case 4:
            dx = dy = 0;
            switch(direction)
            {
            case 1:
                action = 16;
                break;

            case 2:
                action = 17;
                break;

            case 3:
                action = 18;
                break;

            case 4:
                action = 19;
                break;

            default:
                break;
            }
            repeatCount = 1;
            break;

        // Outside classic mode enemiesKilled rises and credits are added (20 when category is
        // 4, otherwise 5); money always gains reward.
        case 5:
            if(!GameState.playingClassic)
            {
                level.enemiesKilled++;
                if(category == 4)
                    level.addCredits(20);
                else
                    level.addCredits(5);
                GameState.money += reward;
            } else
            {
                GameState.money += reward;
            }
            // Money is capped at 9999.
            if(GameState.money >= 9999)
                GameState.money = 9999;
            // Only map type 0, stage 0 and no classic mode: ticks 5, 10, 15 and 20 set stageCount 1
            // to 4 and finish the stage; tick 25 sets 5 and leaves playingDemo false.
            if(!GameState.playingClassic && level.mapType == 0 && level.stageIndex == 0)
                if(level.enemiesKilled == 5)
                {
                    level.stageCount = 1;
                    finishStage();
                } else
                if(level.enemiesKilled == 10)
                {
                    level.stageCount = 2;
                    finishStage();
                } else
                if(level.enemiesKilled == 15)
                {
                    level.stageCount = 3;
                    finishStage();
                } else
                if(level.enemiesKilled == 20)
                {
                    level.stageCount = 4;
                    finishStage();
                } else
                if(level.enemiesKilled == 25)
                {
                    level.stageCount = 5;
                    level.setWavesHeld(true);
                    GameState.playingDemo = false;
                }
            break;
        }
    }

    public final void setSlowed(boolean flag)
    {
        slowed = flag;
        updateSpeed();
    }

    /**
     * While slowed is set speed is forced to 2; setDirection is called again so dx and dy take up
     * the new speed.
     */
    public void updateSpeed()
    {
        if(slowed)
            currentSpeed = 2;
        else
            currentSpeed = baseSpeed;
        setDirection(direction);
    }

    /**
     * Places the unit on tile (column, row) and resets the last-tile markers, so move() counts tile
     * crossings from here; x uses half the tile width, for example with width 32 tile 3 gives 48.
     */
    public final void setPosition(int column, int row)
    {
        lastTileX = column;
        lastTileY = row;
        cellColumn = column;
        cellRow = row;
        pixelX = (cellColumn * GameLevel.tileWidth) / 2;
        pixelY = cellRow * GameLevel.tileHeight;
        mapX = (cellColumn * GameLevel.tileWidth) / 2;
        mapY = cellRow * GameLevel.tileHeight;
        centerX = (cellColumn * GameLevel.tileWidth) / 2 + GameLevel.tileWidth / 2;
        centerY = cellRow * GameLevel.tileHeight + GameLevel.tileHeight / 2;
    }

    /**
     * Velocity is set only in states 0 and 3; in other states only the direction is stored and dx,
     * dy stay as they were.
     */
    public final void setDirection(int newDirection)
    {
        direction = newDirection;
        if(state == 0)
        {
            switch(direction)
            {
            case 1:
                action = 0;
                dx = 0;
                dy = -currentSpeed;
                break;

            case 2:
                action = 1;
                dx = 0;
                dy = currentSpeed;
                break;

            case 3:
                action = 2;
                dx = -currentSpeed;
                dy = 0;
                break;

            case 4:
                action = 3;
                dx = currentSpeed;
                dy = 0;
                break;
            }
        } else
        if(state == 3)
            switch(direction)
            {
            case 1:
                action = 12;
                dx = 0;
                dy = -currentSpeed;
                break;

            case 2:
                action = 13;
                dx = 0;
                dy = currentSpeed;
                break;

            case 3:
                action = 14;
                dx = -currentSpeed;
                dy = 0;
                break;

            case 4:
                action = 15;
                dx = currentSpeed;
                dy = 0;
                break;
            }
    }

    public final void draw(Graphics g, int x, int y)
    {
        int screenX = getScreenX();
        int screenY = getScreenY();
        if(visible)
        {
            sprite.draw(g, x + screenX, y + screenY);
            if(GameState.healthBarsShown && !isDead())
            {
                // health bar: empty background, then the filled part clipped to the remaining hp
                Renderer.drawRegionSafe(g, Assets.hpImages[0], (x + screenX) + frames[0].x, (y + screenY) - frames[0].y, 0, 0, hpBarWidth, hpBarHeight, 0);
                // Clip width is scaled by hp over maxHp, for example 40 pixels at 30 of 120 hp
                // shows 10; maxHp must not be zero.
                g.setClip((x + screenX) + frames[0].x, (y + screenY) - frames[0].y, (hpBarWidth * hp) / maxHp, hpBarHeight);
                Renderer.drawRegionSafe(g, Assets.hpImages[0], (x + screenX) + frames[0].x, (y + screenY) - frames[0].y, 0, hpBarHeight, hpBarWidth, hpBarHeight, 0);
                // Clip is reset to the full screen size that BaseScreen stored in canvasWidth and
                // canvasHeight.
                g.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);
            }
            if(slowed)
                badge.draw(g, x + screenX, (y + screenY) - frames[0].y);
            if(hurt)
                if(attackType == 0)
                    GameState.hitEffects[0].draw(g, x + screenX, (y + screenY) - frames[0].y / 2);
                else
                if(attackType == 1)
                    GameState.hitEffects[1].draw(g, x + screenX, (y + screenY) - frames[0].y / 2);
        }
    }

    /**
     * hp is clamped at 0, so isDead() holds from then on.
     */
    public final void takeDamage(int damage)
    {
        hurt = true;
        hp -= damage;
        if(hp <= 0)
            hp = 0;
    }

    public final boolean isDead()
    {
        if(hp <= 0)
            return true;
        return false;
    }

    /**
     * Maps grid coordinates to screen: x is the sum and y is minus half the difference, for
     * example (32, 16) gives (48, -8).
     */
    public final int getScreenX()
    {
        return mapX + mapY;
    }

    public final int getScreenY()
    {
        return -(mapX - mapY) / 2;
    }

    public final int getCenterX()
    {
        return centerX + centerY;
    }

    public final int getCenterY()
    {
        return -(centerX - centerY) / 2;
    }

    /**
     * Tile indices assume 16-pixel tiles; each change of one tile on an axis uses up one
     * stepsLeft step, which never drops below 0.
     */
    public void move()
    {
        // a unit that left through a goal in classic mode is hidden: it stays there until the
        // level drops it, and counts one escape
        if(!visible)
            return;
        pixelY += dy;
        pixelX += dx;
        mapX = pixelX;
        mapY = pixelY;
        centerX = pixelX + GameLevel.tileWidth / 2;
        centerY = pixelY + GameLevel.tileHeight / 2;
        cellColumn = pixelX / 16;
        cellRow = pixelY / 16;
        if(cellColumn - lastTileX == 1 || cellColumn - lastTileX == -1)
        {
            stepsLeft--;
            lastTileX = cellColumn;
        } else
        if(cellRow - lastTileY == 1 || cellRow - lastTileY == -1)
        {
            stepsLeft--;
            lastTileY = cellRow;
        }
        if(stepsLeft <= 0)
            stepsLeft = 0;
        // Tile layer 1 holds turn and goal codes; the sign is dropped, so -5 acts the same as 5.
        if(level.tileLayers[1][cellRow][cellColumn] == 0)
            return;
        int code = 0;
        if(level.tileLayers[1][cellRow][cellColumn] < 0)
            code = -level.tileLayers[1][cellRow][cellColumn];
        else
            code = level.tileLayers[1][cellRow][cellColumn];
        switch(code)
        {
        case 5:
            setDirection(4);
            break;

        case 6:
            setDirection(3);
            break;

        case 7:
            setDirection(1);
            break;

        case 8:
            setDirection(2);
            break;

        // Codes 9 to 12 are goal tiles: classic mode hides the unit and hands it to addEscaped;
        // otherwise a living unit turns, raises a type count, sets the level offset and enters
        // state 1.
        case 9:
            if(GameState.playingClassic)
            {
                visible = false;
                level.addEscaped(this);
                break;
            }
            if(!isDead())
            {
                setDirection(4);
                level.incrementType(0);
                level.setOffset(getScreenX(), getScreenY());
                setState(1);
            }
            break;

        case 10:
            if(GameState.playingClassic)
            {
                visible = false;
                level.addEscaped(this);
                break;
            }
            if(!isDead())
            {
                setDirection(3);
                level.incrementType(1);
                level.setOffset(getScreenX(), getScreenY());
                setState(1);
            }
            break;

        case 11:
            if(GameState.playingClassic)
            {
                visible = false;
                level.addEscaped(this);
                break;
            }
            if(!isDead())
            {
                setDirection(1);
                level.incrementType(2);
                level.setOffset(getScreenX(), getScreenY());
                setState(1);
            }
            break;

        case 12:
            if(GameState.playingClassic)
            {
                visible = false;
                level.addEscaped(this);
                break;
            }
            if(!isDead())
            {
                setDirection(2);
                level.incrementType(3);
                level.setOffset(getScreenX(), getScreenY());
                setState(1);
            }
            break;
        }
    }

    private void finishStage()
    {
        level.setWavesHeld(true);
        GameState.playingDemo = true;
    }
}
