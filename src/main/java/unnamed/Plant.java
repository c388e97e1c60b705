package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * kind holds the plant type, not a screen coordinate. It indexes every GameTable row used here.
 * cellColumn and cellRow hold the grid column and row.
 */
public final class Plant extends Layer implements GameTable
{
	public long			lastActionTime;
	public boolean		hasTarget;
	public Hero			target;
	int					health;
	int					shieldPoints;
	public boolean		shielded;
	public boolean		upgradeFlag;
	int					investedValue;
	public int			damageLevel, rangeLevel, attackSpeedLevel, action;
	private int			lastLevel;
	public long			cooldownCheckTime;
	public Player		frameData;
	private Player		uiData, fxData;
	private ClipInfo[]	anchorBoxes;
	private int			healthBarWidth, halfHeight;
	public int			animationRepeat;
	public int			animationIndex, centerX, centerY;
	public GameLevel	world;
	
	public Plant(GameLevel level)
	{
		objectType = 1;
		healthBarWidth = Assets.hpImages[0].getWidth();
		halfHeight = Assets.hpImages[0].getHeight() / 2;
		widthInCells = 2;
		heightInCells = 2;
		anchorBoxes = null;
		investedValue = 0;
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
		anchorBoxes = null;
		world = null;
	}
	
	public final void load(int plantType)
	{
		damageLevel = 0;
		rangeLevel = 0;
		attackSpeedLevel = 0;
		// Full health equals maxHealths for the type. The health bar in draw divides by the same
		// value, so health must stay within 0..maxHealths.
		health = maxHealths[plantType];
		kind = plantType;
		// For example, type 3 loads "/N03.bin". Frame 0's boxes supply the health-bar anchor used
		// in draw, so load must run before draw.
		frameData = new Player(new StringBuffer().append("/N0").append(plantType).append(".bin").toString());
		anchorBoxes = frameData.getFrame(0).getBoxes();
		uiData = new Player("/UI7.bin");
		updateAnimState();
		fxData = new Player("/FHC.bin");
		hasTarget = false;
		target = null;
	}
	
	public final void setAction(int newAction)
	{
		action = newAction;
		// Type 3 picks animationIndex 2, 3 or 4 from rangeLevel 0..2. Any other rangeLevel leaves
		// animationIndex unchanged.
		switch (action)
		{
			case 0:
			{
				animationIndex = 0;
				animationRepeat = 1;
				if (world.lessonRunning)
				{
					world.lessonTowerSold = false;
				}
				break;
			}
			case 2:
			{
				if (kind == 3)
				{
					if (rangeLevel == 0)
						animationIndex = 2;
					else if (rangeLevel == 1)
						animationIndex = 3;
					else if (rangeLevel == 2)
						animationIndex = 4;
				}
				else
				{
					animationIndex = 2;
				}
				animationRepeat = 1;
				break;
			}
			case 8:
				animationIndex = 8;
				animationRepeat = 1;
				break;
			case 9:
				if (kind == 2)
					animationIndex = 9;
				else
					animationIndex = 8;
				animationRepeat = 1;
				break;
			case 10:
				animationIndex = 10;
				animationRepeat = 1;
				break;
			case 11:
				lastActionTime = System.currentTimeMillis();
				if (kind == 3)
				{
					if (rangeLevel == 0)
						animationIndex = 2;
					else if (rangeLevel == 1)
						animationIndex = 3;
					else if (rangeLevel == 2)
						animationIndex = 4;
				}
				else
				{
					animationIndex = 1;
				}
				animationRepeat = 1;
				break;
			case 12:
				// Action 12 clears the attack timers, hasTarget flag and target before choosing the
				// idle frame.
				lastActionTime = 0;
				cooldownCheckTime = 0;
				hasTarget = false;
				target = null;
				if (kind == 3)
				{
					if (rangeLevel == 0)
					{
						animationIndex = 2;
					}
					else if (rangeLevel == 1)
					{
						animationIndex = 3;
					}
					else if (rangeLevel == 2)
					{
						animationIndex = 4;
					}
				}
				else
				{
					animationIndex = 1;
				}
				animationRepeat = 1;
				break;
			default:
				break;
		}
	}
	
	public final void updateScreenPos()
	{
		centerX = (cellColumn + 1) * GameLevel.tileWidth / 2 + (cellRow + 1) * GameLevel.tileHeight;
		centerY = -((cellColumn + 1) * GameLevel.tileWidth / 2 - (cellRow + 1) * GameLevel.tileHeight) / 2;
	}
	
	public void fire()
	{
		// Types 0 and 4 need a non-null target. The direction code passed to init is 5 when the
		// target is more than one column left, and 6 when it is two or more columns right.
		// Otherwise it is 4 when the target is two or more rows below, and 3 when it is more than
		// one row above. A target inside that band gets no shot and no action change.
		if (kind == 0 || kind == 4)
		{
			int damage;
			if (kind == 4)
			{
				// Type 4 takes its power from radii by damageLevel; type 0 takes it from the damages
				// table.
				damage = radii[this.damageLevel];
			}
			else
			{
				damage = getDamage();
			}
			if (this.target.cellColumn < cellColumn - 1)
			{
				Creature projectile = new Creature(world);
				projectile.init(kind, 5, damage, this);
				projectile.setPosition(cellColumn, cellRow);
				projectile.setState(0);
				world.addEffect(projectile);
				setAction(11);
			}
			else if (this.target.cellColumn >= cellColumn + 2)
			{
				Creature projectile = new Creature(world);
				projectile.init(kind, 6, damage, this);
				projectile.setPosition(cellColumn, cellRow);
				projectile.setState(0);
				world.addEffect(projectile);
				setAction(11);
			}
			else if (this.target.cellRow >= cellRow - 1)
			{
				if (this.target.cellRow >= cellRow + 2)
				{
					Creature projectile = new Creature(world);
					projectile.init(kind, 4, damage, this);
					projectile.setPosition(cellColumn, cellRow);
					projectile.setState(0);
					world.addEffect(projectile);
					setAction(11);
				}
			}
			else
			{
				Creature projectile = new Creature(world);
				projectile.init(kind, 3, damage, this);
				projectile.setPosition(cellColumn, cellRow);
				projectile.setState(0);
				world.addEffect(projectile);
				setAction(11);
			}
		}
		else if (kind == 2)
		{
			// Types 2, 5 and 1 spawn only on animation frames that carry a type-zero box. The
			// spawn offset comes from box 0 of frame 8 for type 2 and of frame 5 otherwise.
			if (frameData.hasTypeZeroBox(animationIndex))
			{
				Creature projectile = new Creature(world);
				projectile.init(kind, 3, getDamage(), this);
				ClipInfo[] boxes = frameData.getFrame(8).getBoxes();
				projectile.setOffset(boxes[0].x, boxes[0].y);
				projectile.setPosition(cellColumn, cellRow);
				projectile.setState(0);
				world.addEffect(projectile);
			}
		}
		else if (kind == 5)
		{
			if (frameData.hasTypeZeroBox(animationIndex))
			{
				Creature projectile = new Creature(world);
				projectile.init(kind, 3, getDamage(), this);
				ClipInfo[] boxes = frameData.getFrame(5).getBoxes();
				projectile.setOffset(boxes[0].x, boxes[0].y);
				projectile.setPosition(cellColumn, cellRow);
				// Unlike types 1 and 2, type 5 starts its spawn in state 3.
				projectile.setState(3);
				world.addEffect(projectile);
			}
		}
		else if (kind == 1)
		{
			if (frameData.hasTypeZeroBox(animationIndex))
			{
				Creature projectile = new Creature(world);
				projectile.init(kind, 3, getDamage(), this);
				ClipInfo[] boxes = frameData.getFrame(5).getBoxes();
				projectile.setOffset(boxes[0].x, boxes[0].y);
				projectile.setPosition(cellColumn, cellRow);
				projectile.setState(0);
				world.addEffect(projectile);
			}
		}
	}
	
	/**
	 * These getters index tables by type and damageLevel, rangeLevel or attackSpeedLevel. Values outside a
	 * row's length throw ArrayIndexOutOfBoundsException.
	 */
	public final int getDamage()
	{
		return damages[kind][this.damageLevel];
	}
	
	public final int getRange()
	{
		return attackRanges[kind][rangeLevel];
	}
	
	public final int getDamageUpgradeCost()
	{
		return damageUpgradeCosts[kind][this.damageLevel];
	}
	
	public final int getRangeUpgradeCost()
	{
		return rangeUpgradeCosts[kind][rangeLevel];
	}
	
	public final int getAttackSpeedUpgradeCost()
	{
		return upgradeCosts[kind][attackSpeedLevel];
	}
	
	public final int getDamageLevelCount()
	{
		return damageUpgradeCosts[kind].length;
	}
	
	public final int getRangeLevelCount()
	{
		return rangeUpgradeCosts[kind].length;
	}
	
	public final int getAttackSpeedLevelCount()
	{
		return upgradeCosts[kind].length;
	}
	
	public boolean isBaseLevel()
	{
		return damageLevel == 0 && rangeLevel == 0 && attackSpeedLevel == 0;
	}
	
	public final void maxOut()
	{
		this.damageLevel = getDamageLevelCount() - 1;
		rangeLevel = getRangeLevelCount() - 1;
		// This runs after rangeLevel is set, so animationIndex follows the new rangeLevel.
		updateAnimState();
		attackSpeedLevel = getAttackSpeedLevelCount() - 1;
	}
	
	public final void upgradeDamage()
	{
		// A cost of zero or less marks the type as not upgradable. This is checked before the
		// damageLevel limit.
		if (getDamageUpgradeCost() <= 0)
		{
			SceneLoader.queueMessage("\u0110i\u1ec1u n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p", true);
			GameState.clearKeys();
		}
		else if (damageLevel >= getDamageLevelCount())
		{
			SceneLoader.queueMessage("C\u00f3 ti\u00ean ti\u1ebfn nh\u1ea5t", true);
			GameState.clearKeys();
		}
		else
		{
			if (GameState.money < getDamageUpgradeCost())
			{
				// In demo stages up to 3 outside classic play, a shortage refills money to 9999 and
				// the purchase still goes through. buildShield and repair do the same.
				if (!GameState.playingClassic && GameMain.instance.gameplayState.stageNumber <= 3)
				{
					SceneLoader.queueMessage("Kh\u00f4ng gi\u1edbi h\u1ea1n ti\u1ec1n t\u1eeb b\u1ea3n demo", true);
					GameState.money = 9999;
				}
				else
				{
					SceneLoader.queueMessage("thi\u1ebfu ti\u1ec1n", true);
					GameState.clearKeys();
					return;
				}
			}
			GameState.money -= getDamageUpgradeCost();
			// investedValue totals what was spent. sell returns half of it, so spending 300 gives
			// back 150.
			investedValue += getDamageUpgradeCost();
			damageLevel++;
			if (damageLevel >= getDamageLevelCount())
				damageLevel = getDamageLevelCount() - 1;
			SceneLoader.queueMessage("n\u00e2ng c\u1ea5p th\u00e0nh c\u00f4ng", true);
		}
	}
	
	public final void updateAnimState()
	{
		lastLevel = rangeLevel;
		if (kind == 3)
		{
			if (rangeLevel == 0)
				animationIndex = 2;
			else if (rangeLevel == 1)
				animationIndex = 3;
			else if (rangeLevel == 2)
				animationIndex = 4;
		}
	}
	
	public final void buildShield(boolean isPerpetrator)
	{
		// While a lesson is running, the shield is free; otherwise it costs 400. The shield always
		// starts at 130 points.
		if (world.lessonRunning)
		{
			shielded = true;
			shieldPoints = 130;
			SceneLoader.queueMessage("X\u00e2y d\u1ef1ng m\u1ed9t th\u00e0nh c\u00f4ng", true);
			GameState.clearKeys();
		}
		else
		{
			if (shielded)
			{
				SceneLoader.queueMessage("B\u1ea3o v\u1ec7 l\u1edbp \u0111\u00e3 \u0111\u01b0\u1ee3c x\u00e2y d\u1ef1ng", true);
				GameMain.instance.setGameState(GameMain.instance.gameplayState, -1, true, true, false);
				GameState.clearKeys();
			}
			else
			{
				if (GameState.money < 400)
				{
					if (!GameState.playingClassic && GameMain.instance.gameplayState.stageNumber <= 3)
					{
						SceneLoader.queueMessage("Kh\u00f4ng gi\u1edbi h\u1ea1n ti\u1ec1n t\u1eeb b\u1ea3n demo", true);
						GameState.money = 9999;
					}
					else
					{
						SceneLoader.queueMessage("thi\u1ebfu ti\u1ec1n", true);
						GameState.clearKeys();
						return;
					}
				}
				GameState.money -= 400;
				shielded = true;
				shieldPoints = 130;
				SceneLoader.queueMessage("X\u00e2y d\u1ef1ng m\u1ed9t th\u00e0nh c\u00f4ng", true);
				// The screen switch is skipped while a move is pending.
				if (!world.pendingMove)
					GameMain.instance.setGameState(GameMain.instance.gameplayState, -1, true, true, false);
			}
		}
	}
	
	public final void repair()
	{
		if (world.lessonRunning)
		{
			// While a lesson is running, repair is free and restores full health. Otherwise it
			// costs repairCosts for the type.
			health = maxHealths[kind];
			GameState.clearKeys();
		}
		else
		{
			if (GameState.money < repairCosts[kind])
			{
				if (!GameState.playingClassic && GameMain.instance.gameplayState.stageNumber <= 3)
				{
					SceneLoader.queueMessage("Kh\u00f4ng gi\u1edbi h\u1ea1n ti\u1ec1n t\u1eeb b\u1ea3n demo", true);
					GameState.money = 9999;
				}
				else
				{
					SceneLoader.queueMessage("thi\u1ebfu ti\u1ec1n", true);
					GameState.clearKeys();
					return;
				}
			}
			GameState.money -= repairCosts[kind];
			health = maxHealths[kind];
			SceneLoader.queueMessage("s\u1eeda ch\u1eefa th\u00e0nh c\u00f4ng", true);
			GameMain.instance.setGameState(GameMain.instance.gameplayState, -1, true, true, false);
		}
	}
	
	// the built shield absorbs damage first; any overflow reduces health
	public final void takeDamage(int damage)
	{
		if (shielded)
		{
			// For example, a shield of 130 hit for 150 leaves remaining at -20. The shield drops
			// to 0 and health loses 20, floored at 0.
			int remaining = shieldPoints - damage;
			if (remaining >= 0)
			{
				shieldPoints -= damage;
				if (shieldPoints <= 0)
					shieldPoints = 0;
				if (shieldPoints <= 0)
					shielded = false;
			}
			else if (remaining < 0)
			{
				shieldPoints = 0;
				shielded = false;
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
	
	public final void addInvestedValue(int amount)
	{
		this.investedValue += amount;
	}
	
	public final void setInvestedValue(int value)
	{
		this.investedValue = value;
	}
	
	public final void sell()
	{
		GameState.money += investedValue / 2;
		// Money is capped at 9999, the same value the demo refill uses.
		if (GameState.money >= 9999)
			GameState.money = 9999;
		visible = false;
	}
	
	public final void setPosition(int column, int row)
	{
		cellColumn = column;
		cellRow = row;
		// pixelX/pixelY and mapX/mapY get identical values. draw reads only mapX and
		// mapY.
		pixelX = this.cellColumn * GameLevel.tileWidth / 2;
		pixelY = this.cellRow * GameLevel.tileHeight;
		mapX = this.cellColumn * GameLevel.tileWidth / 2;
		mapY = this.cellRow * GameLevel.tileHeight;
	}
	
	public final void draw(Graphics g, int offsetX, int offsetY)
	{
		// This is an isometric projection: mapX 32 and mapY 16 give screenX 48 and
		// screenY -8.
		int screenX = mapX + mapY;
		int screenY = -(mapX - mapY) / 2;
		if (!visible)
			return;
		// The unbraced if covers the whole if/else that follows, so the base frame is drawn only
		// while selected.
		if (selected)
			if (kind == 0 || kind == 4)
			{
				uiData.getFrame(1).draw(g, screenX + offsetX, screenY + offsetY);
			}
			else
			{
				uiData.getFrame(lastLevel).draw(g, screenX + offsetX, screenY + offsetY);
			}
		// Shield action 0 is drawn beneath the plant sprite and action 1 over it.
		if (shielded)
		{
			fxData.playAction(0, -1);
			fxData.draw(g, screenX + offsetX, screenY + offsetY);
		}
		frameData.draw(g, screenX + offsetX, screenY + offsetY);
		if (shielded)
		{
			fxData.playAction(1, -1);
			fxData.draw(g, screenX + offsetX, screenY + offsetY);
		}
		// The top half of hpImages[0] is the bar background. The bottom half is cropped to
		// healthBarWidth * health / maxHealths, so with width 40, health 25 of 100 fills 10 pixels.
		if (GameState.healthBarsShown && health > 0)
		{
			Renderer.drawRegionSafe(g, Assets.hpImages[0], screenX + offsetX + anchorBoxes[0].x, screenY + offsetY - anchorBoxes[0].y, 0, 0, healthBarWidth, halfHeight, 0);
			Renderer.drawRegionSafe(g, Assets.hpImages[0], screenX + offsetX + anchorBoxes[0].x, screenY + offsetY - anchorBoxes[0].y, 0, halfHeight, healthBarWidth * health / GameTable.maxHealths[kind], halfHeight, 0);
		}
	}
}
