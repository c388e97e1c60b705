package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * posY holds the plant type, not a screen coordinate. It indexes every GameTable row used here.
 * alignment and opacity hold the grid column and row.
 */
public final class Plant extends Layer implements GameTable
{
	public long			lastActionTime;
	public boolean		busy;
	public Hero			target;
	int					health;
	int					buildProgress;
	public boolean		built;
	public boolean		upgradeFlag;
	int					xp;
	public int			level, variant, subLevel, action;
	private int			lastLevel;
	public long			timer2;
	public Player		frameData;
	private Player		uiData, fxData;
	private ClipInfo[]	frames;
	private int			tileWidth, halfHeight;
	public int			stateChanged;
	public int			animFrame, screenWidth, screenOffsetY;
	public GameLevel	world;
	
	public Plant(GameLevel level)
	{
		new Vector();
		posX = 1;
		tileWidth = Assets.hpImages[0].getWidth();
		halfHeight = Assets.hpImages[0].getHeight() / 2;
		zOrder = 2;
		scale = 2;
		frames = null;
		xp = 0;
		this.world = level;
	}
	
	public final void release()
	{
		if (frameData != null)
			frameData.release();
		frameData = null;
		if (uiData != null)
			uiData.release();
		uiData = null;
		if (fxData != null)
			fxData.release();
		fxData = null;
		frames = null;
		world = null;
	}
	
	public final void load(int plantType)
	{
		level = 0;
		variant = 0;
		subLevel = 0;
		// Full health equals buildCosts for the type. The health bar in draw divides by the same
		// value, so health must stay within 0..buildCosts.
		health = buildCosts[plantType];
		posY = plantType;
		// For example, type 3 loads "/N03.bin". Frame 0's boxes supply the health-bar anchor used
		// in draw, so load must run before draw.
		frameData = new Player(new StringBuffer().append("/N0").append(plantType).append(".bin").toString());
		frames = frameData.getFrame(0).getBoxes();
		uiData = new Player("/UI7.bin");
		updateAnimState();
		fxData = new Player("/FHC.bin");
		busy = false;
		target = null;
	}
	
	public final void setAction(int newAction)
	{
		action = newAction;
		// Type 3 picks animFrame 2, 3 or 4 from variant 0..2. Any other variant leaves animFrame
		// unchanged.
		switch (action)
		{
			case 0:
			{
				animFrame = 0;
				stateChanged = 1;
				if (world.pendingSpawn)
				{
					world.hasTowerE = false;
				}
				break;
			}
			case 2:
			{
				if (posY == 3)
				{
					if (variant == 0)
						animFrame = 2;
					else if (variant == 1)
						animFrame = 3;
					else if (variant == 2)
						animFrame = 4;
				}
				else
				{
					animFrame = 2;
				}
				stateChanged = 1;
				break;
			}
			case 8:
				animFrame = 8;
				stateChanged = 1;
				break;
			case 9:
				if (posY == 2)
					animFrame = 9;
				else
					animFrame = 8;
				stateChanged = 1;
				break;
			case 10:
				animFrame = 10;
				stateChanged = 1;
				break;
			case 11:
				lastActionTime = System.currentTimeMillis();
				if (posY == 3)
				{
					if (variant == 0)
						animFrame = 2;
					else if (variant == 1)
						animFrame = 3;
					else if (variant == 2)
						animFrame = 4;
				}
				else
				{
					animFrame = 1;
				}
				stateChanged = 1;
				break;
			case 12:
				// Action 12 clears the attack timers, busy flag and target before choosing the
				// idle frame.
				lastActionTime = 0;
				timer2 = 0;
				busy = false;
				target = null;
				if (posY == 3)
				{
					if (variant == 0)
					{
						animFrame = 2;
					}
					else if (variant == 1)
					{
						animFrame = 3;
					}
					else if (variant == 2)
					{
						animFrame = 4;
					}
				}
				else
				{
					animFrame = 1;
				}
				stateChanged = 1;
				break;
			default:
				break;
		}
	}
	
	public final void updateScreenPos()
	{
		screenWidth = (alignment + 1) * GameLevel.tileWidth / 2 + (opacity + 1) * GameLevel.tileHeight;
		screenOffsetY = -((alignment + 1) * GameLevel.tileWidth / 2 - (opacity + 1) * GameLevel.tileHeight) / 2;
	}
	
	public void updateAi()
	{
		// Types 0 and 4 need a non-null target. The direction code passed to init is 5 when the
		// target is more than one column left, and 6 when it is two or more columns right.
		// Otherwise it is 4 when the target is two or more rows below, and 3 when it is more than
		// one row above. A target inside that band gets no shot and no action change.
		if (posY == 0 || posY == 4)
		{
			int damage;
			if (posY == 4)
			{
				// Type 4 takes its power from radii by level; type 0 takes it from the damages
				// table.
				damage = radii[this.level];
			}
			else
			{
				damage = getFrameIndex();
			}
			if (this.target.alignment < alignment - 1)
			{
				Creature projectile = new Creature(world);
				projectile.init(posY, 5, damage, this);
				projectile.setPosition(alignment, opacity);
				projectile.setState(0);
				world.addEffect(projectile);
				setAction(11);
			}
			else if (this.target.alignment >= alignment + 2)
			{
				Creature projectile = new Creature(world);
				projectile.init(posY, 6, damage, this);
				projectile.setPosition(alignment, opacity);
				projectile.setState(0);
				world.addEffect(projectile);
				setAction(11);
			}
			else if (this.target.opacity >= opacity - 1)
			{
				if (this.target.opacity >= opacity + 2)
				{
					Creature projectile = new Creature(world);
					projectile.init(posY, 4, damage, this);
					projectile.setPosition(alignment, opacity);
					projectile.setState(0);
					world.addEffect(projectile);
					setAction(11);
				}
			}
			else
			{
				Creature projectile = new Creature(world);
				projectile.init(posY, 3, damage, this);
				projectile.setPosition(alignment, opacity);
				projectile.setState(0);
				world.addEffect(projectile);
				setAction(11);
			}
		}
		else if (posY == 2)
		{
			// Types 2, 5 and 1 spawn only on animation frames that carry a type-zero box. The
			// spawn offset comes from box 0 of frame 8 for type 2 and of frame 5 otherwise.
			if (frameData.hasTypeZeroBox(animFrame))
			{
				Creature projectile = new Creature(world);
				projectile.init(posY, 3, getFrameIndex(), this);
				ClipInfo[] boxes = frameData.getFrame(8).getBoxes();
				projectile.setOffset(boxes[0].x, boxes[0].y);
				projectile.setPosition(alignment, opacity);
				projectile.setState(0);
				world.addEffect(projectile);
			}
		}
		else if (posY == 5)
		{
			if (frameData.hasTypeZeroBox(animFrame))
			{
				Creature projectile = new Creature(world);
				projectile.init(posY, 3, getFrameIndex(), this);
				ClipInfo[] boxes = frameData.getFrame(5).getBoxes();
				projectile.setOffset(boxes[0].x, boxes[0].y);
				projectile.setPosition(alignment, opacity);
				// Unlike types 1 and 2, type 5 starts its spawn in state 3.
				projectile.setState(3);
				world.addEffect(projectile);
			}
		}
		else if (posY == 1)
		{
			if (frameData.hasTypeZeroBox(animFrame))
			{
				Creature projectile = new Creature(world);
				projectile.init(posY, 3, getFrameIndex(), this);
				ClipInfo[] boxes = frameData.getFrame(5).getBoxes();
				projectile.setOffset(boxes[0].x, boxes[0].y);
				projectile.setPosition(alignment, opacity);
				projectile.setState(0);
				world.addEffect(projectile);
			}
		}
	}
	
	/**
	 * These getters index tables by type and level, variant or subLevel. Values outside a row's
	 * length throw ArrayIndexOutOfBoundsException.
	 */
	public final int getFrameIndex()
	{
		return damages[posY][this.level];
	}
	
	public final int getSubIndex()
	{
		return attackRates[posY][variant];
	}
	
	public final int getUpgradeCost()
	{
		return speeds[posY][this.level];
	}
	
	public final int getSpriteIndex()
	{
		return splashRadii[posY][variant];
	}
	
	public final int getExtraIndex()
	{
		return upgradeCosts[posY][subLevel];
	}
	
	public final int getMaxLevel()
	{
		return speeds[posY].length;
	}
	
	public final int getVariantCount()
	{
		return splashRadii[posY].length;
	}
	
	public final int getSubLevelCount()
	{
		return upgradeCosts[posY].length;
	}
	
	public boolean isBaseLevel()
	{
		return level == 0 && variant == 0 && subLevel == 0;
	}
	
	public final void maxOut()
	{
		this.level = getMaxLevel() - 1;
		variant = getVariantCount() - 1;
		// This runs after variant is set, so animFrame follows the new variant.
		updateAnimState();
		subLevel = getSubLevelCount() - 1;
	}
	
	public final void upgrade()
	{
		// A cost of zero or less marks the type as not upgradable. This is checked before the
		// level limit.
		if (getUpgradeCost() <= 0)
		{
			SceneLoader.queueMessage("\u0110i\u1ec1u n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p", true);
			GameState.resetState();
		}
		else if (level >= getMaxLevel())
		{
			SceneLoader.queueMessage("C\u00f3 ti\u00ean ti\u1ebfn nh\u1ea5t", true);
			GameState.resetState();
		}
		else
		{
			if (GameState.score < getUpgradeCost())
			{
				// In demo stages up to 3 without cheat mode, a shortage refills score to 9999 and
				// the purchase still goes through. build and repair do the same.
				if (!GameState.cheatMode && GameMain.instance.gameplayState.mode <= 3)
				{
					SceneLoader.queueMessage("Kh\u00f4ng gi\u1edbi h\u1ea1n ti\u1ec1n t\u1eeb b\u1ea3n demo", true);
					GameState.score = 9999;
				}
				else
				{
					SceneLoader.queueMessage("thi\u1ebfu ti\u1ec1n", true);
					GameState.resetState();
					return;
				}
			}
			GameState.score -= getUpgradeCost();
			// xp totals what was spent. collectPoints returns half of it, so spending 300 gives
			// back 150.
			xp += getUpgradeCost();
			level++;
			if (level >= getMaxLevel())
				level = getMaxLevel() - 1;
			SceneLoader.queueMessage("n\u00e2ng c\u1ea5p th\u00e0nh c\u00f4ng", true);
		}
	}
	
	public final void updateAnimState()
	{
		lastLevel = variant;
		if (posY == 3)
		{
			if (variant == 0)
				animFrame = 2;
			else if (variant == 1)
				animFrame = 3;
			else if (variant == 2)
				animFrame = 4;
		}
	}
	
	public final void build(boolean isPerpetrator)
	{
		// While a spawn is pending, the shield is free; otherwise it costs 400. The shield always
		// starts at 130 points.
		if (world.pendingSpawn)
		{
			built = true;
			buildProgress = 130;
			SceneLoader.queueMessage("X\u00e2y d\u1ef1ng m\u1ed9t th\u00e0nh c\u00f4ng", true);
			GameState.resetState();
		}
		else
		{
			if (built)
			{
				SceneLoader.queueMessage("B\u1ea3o v\u1ec7 l\u1edbp \u0111\u00e3 \u0111\u01b0\u1ee3c x\u00e2y d\u1ef1ng", true);
				GameMain.instance.setGameState(GameMain.instance.gameplayState, -1, true, true, false);
				GameState.resetState();
			}
			else
			{
				if (GameState.score < 400)
				{
					if (!GameState.cheatMode && GameMain.instance.gameplayState.mode <= 3)
					{
						SceneLoader.queueMessage("Kh\u00f4ng gi\u1edbi h\u1ea1n ti\u1ec1n t\u1eeb b\u1ea3n demo", true);
						GameState.score = 9999;
					}
					else
					{
						SceneLoader.queueMessage("thi\u1ebfu ti\u1ec1n", true);
						GameState.resetState();
						return;
					}
				}
				GameState.score -= 400;
				built = true;
				buildProgress = 130;
				SceneLoader.queueMessage("X\u00e2y d\u1ef1ng m\u1ed9t th\u00e0nh c\u00f4ng", true);
				// The screen switch is skipped while a move is pending.
				if (!world.pendingMove)
					GameMain.instance.setGameState(GameMain.instance.gameplayState, -1, true, true, false);
			}
		}
	}
	
	public final void repair()
	{
		if (world.pendingSpawn)
		{
			// While a spawn is pending, repair is free and restores full health. Otherwise it
			// costs cooldowns for the type.
			health = buildCosts[posY];
			GameState.resetState();
		}
		else
		{
			if (GameState.score < cooldowns[posY])
			{
				if (!GameState.cheatMode && GameMain.instance.gameplayState.mode <= 3)
				{
					SceneLoader.queueMessage("Kh\u00f4ng gi\u1edbi h\u1ea1n ti\u1ec1n t\u1eeb b\u1ea3n demo", true);
					GameState.score = 9999;
				}
				else
				{
					SceneLoader.queueMessage("thi\u1ebfu ti\u1ec1n", true);
					GameState.resetState();
					return;
				}
			}
			GameState.score -= cooldowns[posY];
			health = buildCosts[posY];
			SceneLoader.queueMessage("s\u1eeda ch\u1eefa th\u00e0nh c\u00f4ng", true);
			GameMain.instance.setGameState(GameMain.instance.gameplayState, -1, true, true, false);
		}
	}
	
	// the built shield absorbs damage first; any overflow reduces health
	public final void takeDamage(int damage)
	{
		if (built)
		{
			// For example, a shield of 130 hit for 150 leaves remaining at -20. The shield drops
			// to 0 and health loses 20, floored at 0.
			int remaining = buildProgress - damage;
			if (remaining >= 0)
			{
				buildProgress -= damage;
				if (buildProgress <= 0)
					buildProgress = 0;
				if (buildProgress <= 0)
					built = false;
			}
			else if (remaining < 0)
			{
				buildProgress = 0;
				built = false;
				health += remaining;
				if (health <= 0)
					health = 0;
			}
		}
		else
		{
			health -= damage;
			if (health <= 0)
				health = 0;
		}
	}
	
	public final boolean isDead()
	{
		return health <= 0;
	}
	
	public final void addXp(int amount)
	{
		this.xp += amount;
	}
	
	public final void setValue(int value)
	{
		this.xp = value;
	}
	
	public final void collectPoints()
	{
		GameState.score += xp / 2;
		// Score is capped at 9999, the same value the demo refill uses.
		if (GameState.score >= 9999)
			GameState.score = 9999;
		visible = false;
	}
	
	public final void setPosition(int column, int row)
	{
		alignment = column;
		opacity = row;
		// clipX/clipY and clipWidth/clipHeight get identical values. draw reads only clipWidth and
		// clipHeight.
		clipX = this.alignment * GameLevel.tileWidth / 2;
		clipY = this.opacity * GameLevel.tileHeight;
		clipWidth = this.alignment * GameLevel.tileWidth / 2;
		clipHeight = this.opacity * GameLevel.tileHeight;
	}
	
	public final void draw(Graphics g, int offsetX, int offsetY)
	{
		// This is an isometric projection: clipWidth 32 and clipHeight 16 give screenX 48 and
		// screenY -8.
		int screenX = clipWidth + clipHeight;
		int screenY = -(clipWidth - clipHeight) / 2;
		if (!visible)
			return;
		// The unbraced if covers the whole if/else that follows, so the base frame is drawn only
		// while paused.
		if (paused)
			if (posY == 0 || posY == 4)
			{
				uiData.getFrame(1).draw(g, screenX + offsetX, screenY + offsetY);
			}
			else
			{
				uiData.getFrame(lastLevel).draw(g, screenX + offsetX, screenY + offsetY);
			}
		// Shield action 0 is drawn beneath the plant sprite and action 1 over it.
		if (built)
		{
			fxData.playAction(0, -1);
			fxData.draw(g, screenX + offsetX, screenY + offsetY);
		}
		frameData.draw(g, screenX + offsetX, screenY + offsetY);
		if (built)
		{
			fxData.playAction(1, -1);
			fxData.draw(g, screenX + offsetX, screenY + offsetY);
		}
		// The top half of hpImages[0] is the bar background. The bottom half is cropped to
		// tileWidth * health / buildCosts, so with width 40, health 25 of 100 fills 10 pixels.
		if (GameState.musicOn && health > 0)
		{
			Renderer.drawRegionSafe(g, Assets.hpImages[0], screenX + offsetX + frames[0].x, screenY + offsetY - frames[0].y, 0, 0, tileWidth, halfHeight, 0);
			Renderer.drawRegionSafe(g, Assets.hpImages[0], screenX + offsetX + frames[0].x, screenY + offsetY - frames[0].y, 0, halfHeight, tileWidth * health / GameTable.buildCosts[posY], halfHeight, 0);
		}
	}
}
