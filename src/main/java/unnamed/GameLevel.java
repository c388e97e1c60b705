/*
 * Loads a level from a map file and runs its enemy waves. loadLevel resets state, reads the tile
 * layers, builds map objects and demo towers, and derives mapType and stageIndex from the file
 * name. It then loads audio triggers and wave totals, finds spawn tiles and traces each path
 * length, and walks the cursor to the target object. During play, tickSpawn creates Hero enemies
 * from waveParams and spawnSlots, updateEnemies drops hidden enemies and restarts the wave banner,
 * and cleanupObjects drops selected towers. readMap sets the static tileWidth and tileHeight that
 * all pixel math uses, and insertSorted keeps every object list in drawing order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The saved state is levelName alone, read by readFrom and written by writeTo; reading it back
 * does not reload the map.
 */
public final class GameLevel extends ImageCache implements Saveable {

	/**
	 * All four warning players are static and are replaced by every new GameLevel, so they belong
	 * to the most recently constructed level.
	 */
	public static Player leftWarning;

	public static Player rightWarning;

	public static Player topWarning;

	public static Player bottomWarning;

	/**
	 * Static and set only by readMap from the map header; until a map has been read they are 0, so
	 * columnOffset and every position product give 0.
	 */
	public static int tileWidth;

	public static int tileHeight;

	public final int[] blastPercents = new int[] { 10, 2 };

	public boolean blastActive = false;

	/**
	 * startBlast sets this to 1 each time a blast begins.
	 */
	public int blastRepeat;
	/**
	 * Cleared together by resetFlags, which runs in the constructor and again near the end of
	 * loadLevel.
	 */
	public boolean enemyOffLeft;
	public boolean enemyOffRight;
	public boolean enemyOffTop;
	public boolean enemyOffBottom;
	public Assets host;
	public String levelName;
	public int mapType;
	public int stageIndex;
	private int mapLayers;
	public int mapWidth;
	public int mapHeight;
	/**
	 * Indexed [layer][row][column]. Layer 1 holds path codes for indexSpawns and tracePath, layer
	 * 2 holds negated object ids for buildMapObjects, and readMap copies negative entries of
	 * layers 0 and 3 into spawnMarkers.
	 */
	public int[][][] tileLayers;
	/**
	 * The index order matches mapType 0 to 3 as set in loadLevel; loadMapImage appends "_0.png" to
	 * the chosen name.
	 */
	public String[] themeNames = new String[] { "shulin", "haitan", "chengbao", "xiaozhen" };
	/**
	 * Holds one AudioClip per matching ImageCache2 entry, filled by loadScriptTriggers and emptied
	 * at the start of each loadLevel; starts with room for 10 and grows by 10.
	 */
	public Vector scriptTriggers = new Vector(10, 10);
	/**
	 * activeSprites mirrors mapObjects after rebuildSprites; enemies holds Hero, towers holds
	 * Plant and effects holds Creature objects, and all of them are filled through insertSorted so
	 * their order is drawing order.
	 */
	public Vector activeSprites = new Vector();
	public Vector mapObjects = new Vector();
	public Vector enemies = new Vector();
	public Vector towers = new Vector();
	public Vector effects = new Vector();

	public int blastX;
	public int blastY;

	/**
	 * Computed in readMap from mapImage's width, so loadMapImage has to run before readMap.
	 */
	public int tilesPerRow;

	public Image mapImage;

	/**
	 * Each cell and background image is loaded only when its field is still null; the background
	 * also fixes how many whole copies fit across and down the canvas.
	 */
	public GameLevel(Assets host){
		this.host = host;
		this.nextRowIndex = 0;
		resetFlags();


		topWarning = new Player("/UI5.bin");
		bottomWarning = new Player("/UI5.bin");
		leftWarning = new Player("/UI5.bin");
		rightWarning = new Player("/UI5.bin");

		if (leftCellImage == null) leftCellImage = Util.loadImage("/lefgcell.png");
		if (rightCellImage == null) rightCellImage = Util.loadImage("/rightcell.png");

		if (backgroundImage == null) {
			backgroundImage = Util.loadImage("/background.png");
			bgWidth = backgroundImage.getWidth();
			bgHeight = backgroundImage.getHeight();
			// Integer division counts whole copies: a 240-pixel canvas and a 100-pixel image give
			// 2, while a 300-pixel image gives 0, which is raised to 1.
			bgTilesX = GameState.canvasWidth / bgWidth;
			if (bgTilesX < 1) bgTilesX = 1;
			bgTilesY = GameState.canvasHeight / bgHeight;
			if (bgTilesY < 1) bgTilesY = 1;
			bgOffset = 0;
		}
	}

	public void resetFlags() {
		enemyOffLeft = false;
		enemyOffRight = false;
		enemyOffTop = false;
		enemyOffBottom = false;
	}

	// Negative entries on layer 2 mark the cells that hold a tower.
	public void buildMapObjects() {
		// Scans layer 2 row by row; only negative entries create a Monster, and the absolute value
		// is its object id.
		for (int r = 0; r < mapHeight; r++) {
			for (int c = 0; c < mapWidth; c++) {
				if (tileLayers[2][r][c] >= 0) continue;
				Monster t = new Monster();
				int objectId = -tileLayers[2][r][c];
				t.frame = 0;
				// The theme comes from the first substring of levelName that matches, in this
				// order. If none matches, sprites is not assigned here, yet the object is still
				// placed and added below.
				if (levelName.indexOf("shulin") >= 0) {
					int mapped;
					// Remaps the shulin ids before the sprite path is built; 11 and 12 swap to 10
					// and 9, and ids not listed keep their value, so id 3 loads "/SL3".
					switch (objectId) {
					case 5:
						mapped = 4;
						break;
					case 6:
						mapped = 5;
						break;
					case 7:
						mapped = 6;
						break;
					case 9:
						mapped = 7;
						break;
					case 10:
						mapped = 8;
						break;
					case 11:
						mapped = 10;
						break;
					case 12:
						mapped = 9;
						break;
					case 13:
						mapped = 11;
						break;
					default:
						mapped = objectId;
						break;
					}
					objectId = mapped;
					// This path has no ".bin" suffix, unlike the other Player paths in this class.
					t.sprites = new Player("/SL" + objectId);
					// Only type 1 gets a health bar and frame data; its size comes from the
					// Assets.hpImages[1] image, with the height halved.
					if( objectId == 1 )
					{
						t.barWidth = Assets.hpImages[1].getWidth();
						t.barHeight = Assets.hpImages[1].getHeight() / 2;
						t.health = t.maxHealth;
						t.widthInCells = t.sizeTable[0][0];
						t.heightInCells = t.sizeTable[0][1];
						t.computeOffsets();
						t.boxes = t.sprites.getFrame(0).getBoxes();
					}
					
				} else if (levelName.indexOf("haitan") >= 0 || levelName.indexOf("zhanshi") >= 0) {
					int mapped;
					// Haitan and zhanshi ids are remapped before use; id 3 becomes 1, so in those
					// themes a tile holding -3 is the object that gets the health bar and becomes
					// the cursor target.
					switch (objectId) {
					case 2:
						mapped = 7;
						break;
					case 3:
						mapped = 1;
						break;
					case 4:
						mapped = 8;
						break;
					case 5:
						mapped = 9;
						break;
					case 6:
						mapped = 10;
						break;
					case 7:
						mapped = 11;
						break;
					case 8:
						mapped = 2;
						break;
					case 9:
						mapped = 12;
						break;
					case 10:
						mapped = 13;
						break;
					case 11:
						mapped = 3;
						break;
					case 12:
						mapped = 4;
						break;
					case 16:
						mapped = 5;
						break;
					case 21:
						mapped = 6;
						break;
					default:
						mapped = objectId;
						break;
					}
					objectId = mapped;
					t.sprites = new Player("/HT" + objectId);
					if( objectId == 1 )
					{
						t.barWidth = Assets.hpImages[1].getWidth();
						t.barHeight = Assets.hpImages[1].getHeight() / 2;
						t.health = t.maxHealth;
						// The sizeTable row differs per theme: 0 for shulin, 1 for haitan, 3 for
						// chengbao and 2 for xiaozhen, so it does not follow the mapType order.
						t.widthInCells = t.sizeTable[1][0];
						t.heightInCells = t.sizeTable[1][1];
						t.computeOffsets();
						t.boxes = t.sprites.getFrame(0).getBoxes();
					}
				} else if (levelName.indexOf("chengbao") >= 0 || levelName.indexOf("classic") >= 0) {
					t.sprites = new Player("/CB" + objectId);
					if( objectId == 1 )
					{
						t.barWidth = Assets.hpImages[1].getWidth();
						t.barHeight = Assets.hpImages[1].getHeight() / 2;
						t.health = t.maxHealth;
						t.widthInCells = t.sizeTable[3][0];
						t.heightInCells = t.sizeTable[3][1];
						t.computeOffsets();
						t.boxes = t.sprites.getFrame(0).getBoxes();
					}
				}
				else if (levelName.indexOf("xiaozhen") >= 0) {
					t.sprites = new Player("/XZ" + objectId);
					if( objectId == 1 )
					{
						t.barWidth = Assets.hpImages[1].getWidth();
						t.barHeight = Assets.hpImages[1].getHeight() / 2;
						t.health = t.maxHealth;
						t.widthInCells = t.sizeTable[2][0];
						t.heightInCells = t.sizeTable[2][1];
						t.computeOffsets();
						t.boxes = t.sprites.getFrame(0).getBoxes();
					}
				}
				// kind keeps the remapped id, which is the value compared with 1 below and by
				// other code.
				t.kind = objectId;
				t.cellColumn = c;
				t.cellRow = r;
				// X advances half a tile per column and Y a full tile per row: with tileWidth 32
				// and tileHeight 16, cell (column 5, row 3) gives (80, 48), and mapX/mapY take the
				// same values.
				t.pixelX = t.cellColumn * GameLevel.tileWidth / 2;
				t.pixelY = t.cellRow * GameLevel.tileHeight;
				t.mapX = t.cellColumn * GameLevel.tileWidth / 2;
				t.mapY = t.cellRow * GameLevel.tileHeight;
				insertSorted(mapObjects, t);
				// Each kind-1 object overwrites the target, so the last one in row-major order
				// wins; a map with none leaves targetTileX/Y at their previous values.
				if( t.kind == 1 ){
					targetTileX = c;
					targetTileY = r;
				}
			}
		}
	}

	/**
	 * Each call starts a fresh "/YHWQ.bin" animation at the given point and restarts the frame
	 * count.
	 */
	public final void startBlast(int x, int y){
		blastActive = true;
		blastAnimation = new Player("/YHWQ.bin");
		frameCount = 0;
		blastRepeat = 1;
		this.blastX = x;
		this.blastY = y;
	}

	/**
	 * Only the first call after loadLevel takes effect, because loadLevel clears offsetSet; Y is
	 * moved up 70, so setOffset(100, 200) stores (100, 130).
	 */
	public final void setOffset(int x, int y) {
		if (offsetSet) {
			return;
		}
		offsetSet = true;
		this.offsetX = x;
		this.offsetY = y - 70;
	}

	/**
	 * tickSpawn reads index 0 as the spawn side (0 to 3), index 1 as the slot group (0 or 1),
	 * index 2 as the unit index, and index 4 as the count to reload for each further wave.
	 */
	public int[] waveParams = new int[5];
	/**
	 * 35 in the demo and 50 otherwise; set by resetTimer.
	 */
	private int tickLimit;

	/**
	 * Counters per slot, kept at 0 or above by decrementType and zeroed by clearTypeCounts.
	 */
	public int[] slotCounts = new int[4];

	private boolean offsetSet;
	public int offsetX;

	public int offsetY;

	public int rowsSpawned;

	/**
	 * Enemies still to spawn in the current wave; tickSpawn lowers it once per enemy.
	 */
	public int spawnCountdown;
	public int wavesLeft;
	public Player blastAnimation;
	private int frameCount;

	/**
	 * Pixel positions of the four map corners in the order top-left, top-right, bottom-left,
	 * bottom-right, set by readMap.
	 */
	public int[] spawnX = new int[4];
	public int[] spawnY = new int[4];
	/**
	 * 0 means the next tickSpawn may create an enemy; any other value counts calls up to tickLimit
	 * and then wraps to 0.
	 */
	private int tickCounter = 0;

	/**
	 * Plane 0 holds negative entries from layer 0 and plane 1 those from layer 3; every other cell
	 * stays 0.
	 */
	private int[][][] spawnMarkers;
	public boolean levelOpen;
	public boolean endNoticeShown;
	public boolean levelLost;
	public boolean clearing;
	public int escapedCount = 0;
	// demo level progress: Hero sets 1 to 5 as its waves pass, and the guide step follows it
	public int stageCount;
	public boolean resultsConfirmed = false;
	public boolean pendingMove;
	public int holdCount = 0;
	public boolean lessonRunning;
	public boolean waveSpawned = false;
	private long waveNowMs;
	public long tipTimeMs;
	/**
	 * showTip resets tipTimeMs to 0, so the interval is counted from the moment a tip is shown.
	 */
	public int tipIntervalMs = 10000;
	/**
	 * Both arrays are indexed by unit category 0 to 4 and are rebuilt by loadWave.
	 */
	boolean[] typeUnlocked = new boolean[5];
	int credits;
	int[] typeTotals = new int[5];
	public int nextRowIndex;
	private int selectedSlot;
	public Image leftCellImage;

	public Image rightCellImage;

	/**
	 * Bosses (category 4) add 2, others 1; escapedCount is capped at 30, which also marks the
	 * level as lost.
	 */
	public final void addEscaped(Hero enemy) {
		if (enemy.category == 4) {
			escapedCount += 2;
		} else {
			escapedCount++;
		}
		// With escapedCount at 29, one more boss makes 31, which is clamped to 30 and ends the
		// level as lost.
		if (escapedCount >= 30) {
			escapedCount = 30;
			levelLost = true;
		}
	}

	/**
	 * remaining ends equal to ShowTable.shows.length; slots 2 and 3 are disabled, the others
	 * enabled.
	 */
	public final void resetForClassic() {
		escapedCount = 0;
		remaining = 0;
		for (int i = 0; i < ShowTable.shows.length; i++) {
			remaining++;
		}
		for (int i = 0; i < 5; i++) {
			if (i != 2 && i != 3) {
				GameState.cursor.unlocked[i] = true;
			} else {
				GameState.cursor.unlocked[i] = false;
			}
			// Every slot, locked or not, gets the state "T"; only the unlocked flags differ.
			GameState.cursor.setSlotState(i, "T");
		}
		GameState.cursor.rebuildUnlocked = true;
		this.levelOpen = true;
		endNoticeShown = false;
		levelLost = false;
		wavesLeft = 0;
		rowsSpawned = 0;
		nextRowIndex = 0;
		enemiesKilled = 0;
		// Releasing the hold lets updateWaveLabel run again, since it returns early while waves
		// are held.
		setWavesHeld(false);
	}

	/**
	 * One row per spawn tile: [0] is the raw tile code (0 means none), [1] the direction code for
	 * setDirection, [2] the row, [3] the column, and [4] the path length from tracePath. Rows 0 to
	 * 3 take codes ±1 to ±4 and rows 4 to 7 take codes ±13 to ±16.
	 */
	private int[][] spawnSlots = new int[8][5];
	/**
	 * Pixels moved per trace step; with 16-pixel cells, two steps cross one cell.
	 */
	private int moveStep = 8;
	private int stepX;
	private int stepY;
	private int posX;
	private int posY;
	private int tileX;
	private int tileY;
	private int lastTileX;
	private int lastTileY;
	private boolean pathDone;
	private int pathSteps = 0;

	public int originX = 0;
	public int originY = 0;

	public int markX = 0;
	public int markY = 0;

	public int maxEnemyPos;

	public int targetTileX;
	public int targetTileY;

	public int remaining;
	public int enemiesKilled;
	public boolean waveActive = true;
	public boolean resultsEnabled = true;
	public boolean bonusDone = false;

	public boolean tipShown;
	public int tipIndex;
	public int tipScroll;
	public final String[] tips = new String[] {
		"*Key \u0111\u1ec3 xem \u0111\u1ed1i ph\u01b0\u01a1ng v\u00e0 x\u00e2y d\u1ef1ng c\u1ee7a m\u00e1u .",
		"Ch\u1ecdn v\u1ecb tr\u00ed th\u00edch h\u1ee3p c\u1ee7a vi\u1ec7c x\u00e2y d\u1ef1ng c\u00e1c t\u00ecnh h\u00ecnh chung c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c thay \u0111\u1ed5i!",
		"L\u1edbp b\u1ea3o v\u1ec7 hi\u1ec7u qu\u1ea3 c\u00f3 th\u1ec3 ch\u1ed1ng l\u1ea1i s\u1ef1 b\u00f9ng n\u1ed5 c\u1ee7a c\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng zombie.",
		"C\u00e1c th\u1eddi \u0111i\u1ec3m th\u00edch h\u1ee3p \u0111\u1ec3 lo\u1ea1i b\u1ecf c\u00e1c th\u00e1p v\u00f4 d\u1ee5ng l\u00e0 c\u1ea7n thi\u1ebft -",
		"H\u00e3y ch\u1eafc ch\u1eafn \u0111\u1ec3 ch\u1ecdn m\u1ed9t k\u1ebb th\u00f9 kh\u00e1c nhau \u0111\u1ec3 \u0111\u1ed1i ph\u00f3 v\u1edbi m\u1ed9t th\u00e1p kh\u00e1c nhau!",
		"H\u1ee3p l\u00fd x\u00e2y d\u1ef1ng, n\u00e2ng c\u1ea5p h\u1ee3p l\u00fd v\u1edbi s\u1ee9c m\u1ea1nh c\u1ee7a ch\u01a1i \u0111\u1ec3 c\u00e1c th\u00e1p cao nh\u1ea5t !"
	};
	private boolean tipsInit;

	/**
	 * The first tip after a level loads is always tip 0, because loadLevel clears tipsInit first;
	 * later calls pick a random index.
	 */
	public void showTip() {
		tipShown = true;
		tipTimeMs = 0;
		if (!tipsInit) {
			tipIndex = 0;
			tipsInit = true;
			return;
		}
		tipIndex = Util.nextInt(tips.length);
	}

	private long waveStartMs;

	public final void clearMap() {
		if (GameConfig.debugMode) {
			System.out.println("PMap.clear()");
		}
		// loadLevel resets clearing to false when it finishes, including after an IOException.
		clearing = true;
	}

	/**
	 * Order matters: the map image must be loaded before readMap, readMap before buildMapObjects,
	 * indexSpawns before tracePath, and mapType/stageIndex before loadScriptTriggers and loadWave. Each
	 * GameMain.loadTarget step is followed by a repaint so the bar moves.
	 */
	public final void loadLevel(final String levelFile, final boolean isMultiplayer) {
		// loadPercent restarts at 0 and loadTarget is raised in stages (5, 20, 40, 80, 100), each
		// followed by a repaint.
		GameMain.loadPercent = 0;
		GameMain.loadTarget = 5;
		// The three loading images are loaded once and kept for later loads.
		if (GameMain.loadingImages == null) {
			GameMain.loadingImages = new Image[3];
			for (int i = 0; i < GameMain.loadingImages.length; i++) {
				GameMain.loadingImages[i] = Util.loadImage("/loading_0" + (i + 1) + ".png");
			}
		}
		GameMain.loadingBobY = 20;
		GameMain.loadingBobDown = true;
		this.host.host.repaintNow();
		String fileName = levelFile;
		// A name without the extension gets it added, so "haitan3" opens "/haitan3.dat"; levelName
		// keeps the extended form that all later substring tests use.
		if (!fileName.endsWith(".dat")) {
			fileName = fileName + ".dat";
		}
		levelName = fileName;
		// The stream is opened before the old level is cleared and is closed only after readMap
		// has consumed it.
		DataInputStream mapStream = Util.openStream("/" + fileName);
		AudioManager.stopAll();
		host.host.waitForRepaint();
		this.clearMap();
		scriptTriggers.removeAllElements();
		this.clearObjects();
		GameState.cursor.selectedLayer = null;
		host.host.waitForRepaint();
		try {
			this.demoBasicTowerBuilt = false;
			this.demoStormTowerBuilt = false;
			this.demoAirTowerBuilt = false;
			this.demoSlowTowerBuilt = false;
			this.lessonTowerSold = false;
			this.lessonTowerUpgraded = false;
			this.lessonTowerRebuilt = false;
			this.lessonShieldBuilt = false;
			this.lessonTowerRepaired = false;
			this.hasTowerJ = false;

			// Holding waves here keeps updateWaveLabel silent while the level loads; classic mode
			// releases the hold in resetForClassic.
			this.setWavesHeld(true);
			this.showingWave = false;
			this.setLessonTowerBuilt("F");
			this.loadMapImage(fileName);
			this.readMap(mapStream);
			mapStream.close();
			this.buildMapObjects();
			this.addInitialTowers();
			this.rebuildSprites();

			GameMain.loadTarget = 20;
			this.host.host.waitForRepaint();
			// The demo always uses map type 0; a name matching no theme leaves mapType at its
			// previous value.
			if (GameState.playingDemo) {
				this.mapType = 0;
			} else {
				if (this.levelName.indexOf("shulin") >= 0) {
					this.mapType = 0;
				} else if (this.levelName.indexOf("haitan") >= 0) {
					this.mapType = 1;
				} else if (this.levelName.indexOf("chengbao") >= 0 || this.levelName.indexOf("classic") >= 0) {
					this.mapType = 2;
				} else if (this.levelName.indexOf("xiaozhen") >= 0) {
					this.mapType = 3;
				}
			}
			// The demo and classic mode (classic.dat has no digit) play stage 0.
			if (GameState.playingDemo || GameState.playingClassic) {
				this.stageIndex = 0;
			} else {
				// Takes the single character before ".dat": "haitan3.dat" has length 11, so
				// substring(6, 7) is "3". Only one digit is read, and a non-digit there throws
				// NumberFormatException, which the IOException catch does not handle.
				this.stageIndex = Integer.parseInt(this.levelName.substring(this.levelName.length() - 5, this.levelName.length() - 4));
			}
			this.loadScriptTriggers();
			this.host.host.waitForRepaint();

			this.originX = 0;
			// Centres the map vertically: a 320-pixel canvas and a 200-pixel map give top 60, and
			// columnOffset for mapWidth is then added.
			int top = (GameState.canvasHeight - this.mapPixelHeightValue()) / 2;
			this.originY = top + columnOffset(mapWidth, 1);

			this.markX = this.originX;
			this.markY = this.originY;

			// The timer must be reset before loadWave so the first spawn uses the mode's
			// tickLimit.
			this.resetTimer();
			this.loadWave();
			// classic mode opens at once, with its own unlocks and wave count
			if (GameState.playingClassic) this.resetForClassic();
			this.offsetSet = false;
			this.offsetX = 0;
			this.offsetY = 0;
			resetFlags();

			// classic mode keeps the 500 that its start (Assets.startGame) gave it
			if( GameState.playingDemo )
			{
				GameState.money = 8000;
			} else if (!GameState.playingClassic) {
				GameState.money = 3500;
			}
			// Caps money at 9999, whichever of the amounts above applied.
			if( GameState.money >= 9999 )
				GameState.money = 9999;

			GameMain.loadTarget = 40;
			this.host.host.waitForRepaint();
			// Slots are cleared before indexing so codes from a previous map cannot survive;
			// tracePath skips any slot whose code is still 0.
			clearSpawnSlots();
			indexSpawns();
			tracePath();
			this.tipsInit = false;
			showTip();
			GameMain.loadTarget = 80;
			// The cursor starts at cell (0, 0) and is then walked step by step to the target.
			GameState.cursor.setCell(0, 0);
			// Must follow buildMapObjects so targetTileX/Y are set; loops until the cursor reaches the
			// target, so an unreachable cell never ends.
			moveCursorToTarget();
			host.host.waitForRepaint();
			GameMain.loadTarget = 100;
			host.host.waitForRepaint();
			// When the host is already the current state, the second and third flags passed are
			// false; otherwise they are true.
			if (this.host.equals(this.host.host.currentState)) {
				this.host.host.setGameState(this.host, 0, false, false, true);
			} else {
				this.host.host.setGameState(this.host, 0, true, true, true);
			}
		} catch (IOException e) {
		}
		clearing = false;
	}

	/**
	 * Only in the demo: places fixed groups of plants (4 of kind 0, 2 of kind 1, 2 of kind
	 * 4) at set cells, each with duration 12.
	 */
	private void addInitialTowers() {
		if (!GameState.playingDemo) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			Plant tower = new Plant(this);
			tower.load(0);
			int x = 0;
			int y = 0;
			// The four kind-0 towers go to (17, 6), (19, 6), (15, 2) and (10, 18) as
			// setPosition(x, y).
			switch (i) {
				case 0:
					x = 17;
					y = 6;
					break;
				case 1:
					x = 19;
					y = 6;
					break;
				case 2:
					x = 15;
					y = 2;
					break;
				default:
					x = 10;
					y = 18;
					break;
			}
			tower.setPosition(x, y);
			tower.updateScreenPos();
			// Each tower is maxed out, given action 12 and then inserted in drawing order.
			tower.maxOut();
			tower.setAction(12);
			insertSorted(towers, tower);
		}
		for (int i = 0; i < 2; i++) {
			Plant tower = new Plant(this);
			tower.load(1);
			int x = 15;
			int y = 0;
			switch (i) {
				case 0:
					y = 4;
					break;
				default:
					y = 6;
					break;
			}
			tower.setPosition(x, y);
			tower.updateScreenPos();
			tower.maxOut();
			tower.setAction(12);
			insertSorted(towers, tower);
		}
		for (int i = 0; i < 2; i++) {
			Plant tower = new Plant(this);
			tower.load(4);
			int x = 5;
			int y = 0;
			switch (i) {
				case 0:
					y = 17;
					break;
				default:
					y = 19;
					break;
			}
			tower.setPosition(x, y);
			tower.updateScreenPos();
			tower.maxOut();
			tower.setAction(12);
			insertSorted(towers, tower);
		}
	}

	private void moveCursorToTarget() {
		// Each pass moves at most one step on each axis, so a diagonal target is approached on
		// both axes at once.
		while (GameState.cursor.cellColumn != this.targetTileX || GameState.cursor.cellRow != this.targetTileY) {
			if (GameState.cursor.cellColumn < this.targetTileX) {
				GameState.cursor.moveRight(this);
			} else if (GameState.cursor.cellColumn > this.targetTileX) {
				GameState.cursor.moveLeft(this);
			}
			if (GameState.cursor.cellRow < this.targetTileY) {
				GameState.cursor.moveDown(this);
			} else if (GameState.cursor.cellRow > this.targetTileY) {
				GameState.cursor.moveUp(this);
			}
		}
		// Sets the position again from the final cell so that it matches the cell the steps
		// reached.
		GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);
	}

	/**
	 * Each object's resources are released before its list is emptied; map objects also lose their
	 * sprites and boxes. activeSprites is only emptied, since it holds the same map objects.
	 */
	public void clearObjects() {
		if (towers != null) {
			for (int i = 0; i < towers.size(); i++) {
				Plant m = (Plant) towers.elementAt(i);
				m.release();
			}
			towers.removeAllElements();
		}
		if (enemies != null) {
			for (int i = 0; i < enemies.size(); i++) {
				Hero e = (Hero) enemies.elementAt(i);
				e.dispose();
			}
			enemies.removeAllElements();
		}
		if (effects != null) {
			for (int i = 0; i < effects.size(); i++) {
				Creature ef = (Creature) effects.elementAt(i);
				ef.release();
			}
			effects.removeAllElements();
		}
		if (mapObjects != null) {
			for (int i = 0; i < mapObjects.size(); i++) {
				Monster t = (Monster) mapObjects.elementAt(i);
				if (t.sprites != null) {
					t.sprites.release();
				}
				t.sprites = null;
				t.boxes = null;
			}
			mapObjects.removeAllElements();
		}
		if (activeSprites != null) {
			activeSprites.removeAllElements();
		}
	}

	/**
	 * Only entries whose mapType and stage both match the current level become triggers, and each
	 * one also has its script loaded.
	 */
	private void loadScriptTriggers() {
		for (int i = 0; i < ImageCache2.entries.length; i++) {
			if (ImageCache2.entries[i].mapType != this.mapType || ImageCache2.entries[i].stage != this.stageIndex) {
				continue;
			}
			int type = ImageCache2.entries[i].type;
			int loop = ImageCache2.entries[i].loop;

			String path = "/" + ImageCache2.entries[i].fileName;
			AudioManager.loadScript(path, false);
			AudioClip clip = new AudioClip(false);
			clip.script = path;
			clip.keepScript = false;
			clip.mode = loop;
			// (type, loop) maps to clip type: (1, 0) gives 1, (0, 1) gives 4, and (1, 1), (2, 1)
			// or (4, 1) give 5; any other pair leaves the clip's type as AudioClip sets it.
			if (type == 1 && loop == 0) {
				clip.type = 1;
			} else if (type == 0 && loop == 1) {
				clip.type = 4;
			} else if (type == 1 && loop == 1) {
				clip.type = 5;
			} else if (type == 2 && loop == 1) {
				clip.type = 5;
			} else if (type == 4 && loop == 1) {
				clip.type = 5;
			}
			this.scriptTriggers.addElement(clip);
		}
	}


	/**
	 * If no substring matches, mapImage keeps whatever it held before this call.
	 */
	public void loadMapImage(String levelFile) {
		if (levelFile.indexOf("shulin") >= 0) {
			this.mapImage = Util.loadImage("/" + this.themeNames[0] + "_0.png");
		} else if (levelFile.indexOf("haitan") >= 0 || levelFile.indexOf("zhanshi") >= 0) {
			this.mapImage = Util.loadImage("/" + this.themeNames[1] + "_0.png");
		} else if (levelFile.indexOf("chengbao") >= 0 || levelFile.indexOf("classic") >= 0) {
			this.mapImage = Util.loadImage("/" + this.themeNames[2] + "_0.png");
		} else if (levelFile.indexOf("xiaozhen") >= 0) {
			this.mapImage = Util.loadImage("/" + this.themeNames[3] + "_0.png");
		}
	}


	private int mapPixelWidth;

	private int mapPixelHeight;

	/**
	 * For a 20 by 10 map with tileWidth 32 and tileHeight 16 this gives 640 - 160 = 480; a taller
	 * map swaps the roles of width and height. The result is also stored in mapPixelWidth.
	 */
	public final int mapPixelWidthValue() {
		if (mapWidth >= mapHeight) {
			mapPixelWidth = mapWidth * tileWidth - (mapWidth - mapHeight) * tileHeight;
		} else {
			mapPixelWidth = mapHeight * tileWidth - (mapHeight - mapWidth) * tileHeight;
		}
		return mapPixelWidth;
	}

	/**
	 * The same 20 by 10 map gives 320 - 10 * 16 / 2 = 240; the result is also stored in
	 * mapPixelHeight.
	 */
	public final int mapPixelHeightValue() {
		if (mapWidth >= mapHeight) {
			mapPixelHeight = mapWidth * tileHeight - (mapWidth - mapHeight) * tileHeight / 2;
		} else {
			mapPixelHeight = mapHeight * tileHeight - (mapHeight - mapWidth) * tileHeight / 2;
		}
		return mapPixelHeight;
	}

	/**
	 * Height in pixels covered by that many cells stepping half a tile each after the first:
	 * cells = 10 and tileHeight 16 give 160 - 72 = 88. The second argument is not read.
	 */
	public static int columnOffset(final int cells, final int ignored) {
		int height;
		if (cells >= 1) {
			height = cells * tileHeight - (cells - 1) * tileHeight / 2;
		} else {
			// Fewer than one cell makes the step count negative: 0 cells give 16 - 8 = 8 and -2
			// cells give 16 - 24 = -8.
			height = 1 * tileHeight - (1 - cells) * tileHeight / 2;
		}
		return height;
	}

	/**
	 * Clearing all five columns also zeroes the stored path lengths, not just the codes.
	 */
	public final void clearSpawnSlots() {
		if (spawnSlots != null) {
			for (int i = 0; i < spawnSlots.length; i++) {
				for (int j = 0; j < spawnSlots[i].length; j++) {
					spawnSlots[i][j] = 0;
				}
			}
		}
	}

	// Walks each spawn's path along layer 1 until an end tile and stores the number of steps.
	private void tracePath() {
		for (int i = 0; i < spawnSlots.length; i++) {
			if (spawnSlots[i][0] == 0) {
				continue;
			}
			int dir = this.spawnSlots[i][1];
			int startX = this.spawnSlots[i][3];
			// Column 2 of a slot is the row and column 3 is the column, so Y comes from [2] and X
			// from [3].
			int startY = this.spawnSlots[i][2];
			this.lastTileX = startX;
			this.lastTileY = startY;
			this.tileX = startX;
			this.tileY = startY;
			// X starts at half a tile per column, as in buildMapObjects.
			this.posX = startX * tileWidth /2;
			this.posY = startY * tileHeight;

			this.setDirection(dir);
			// posX, posY, stepX and the other trace fields are shared by all slots, so each slot
			// must reset them before tracing.
			this.pathSteps = 0;
			this.pathDone = false;
			while (true) {
				this.posX += this.stepX;
				this.posY += this.stepY;
				// Cell indices use a fixed 16 rather than tileWidth or tileHeight, so the traced
				// cells line up with the map only when tileWidth is 32 and tileHeight is 16.
				this.tileX = this.posX / 16;
				this.tileY = this.posY / 16;
				// Only one axis is counted per step, X first; pathSteps counts cell changes, not
				// pixel steps.
				if (this.tileX - this.lastTileX == 1 || this.tileX - this.lastTileX == -1) {
					this.pathSteps++;
					this.lastTileX = this.tileX;
				} else if (this.tileY - this.lastTileY == 1 || this.tileY - this.lastTileY == -1) {
					this.pathSteps++;
					this.lastTileY = this.tileY;
				}
				int code = 0;
				if (this.tileLayers[1][this.tileY][this.tileX] < 0) {
					code = -this.tileLayers[1][this.tileY][this.tileX];
				} else {
					code = this.tileLayers[1][this.tileY][this.tileX];
				}
				// Codes 5 to 8 turn the walker right, left, up and down, codes 9 to 12 end the
				// path, and other codes keep the current direction. The loop ends only on an end
				// code, so every traced path must reach one within the map.
				switch (code) {
					case 5:
						this.setDirection(4);
						break;
					case 6:
						this.setDirection(3);
						break;
					case 7:
						this.setDirection(1);
						break;
					case 8:
						this.setDirection(2);
						break;
					case 9:
						this.pathDone = true;
						break;
					case 10:
						this.pathDone = true;
						break;
					case 11:
						this.pathDone = true;
						break;
					case 12:
						this.pathDone = true;
						break;
				}
				if (this.pathDone) {
					// Column 4 of the slot holds the step count, which tickSpawn copies into each
					// new enemy's stepsLeft.
					this.spawnSlots[i][4] = this.pathSteps;
					break;
				}
			}
		}
	}

	/**
	 * A later cell with the same spawn code overwrites an earlier one, so the last such cell in
	 * row-major order is kept. For example, -2 at row 5, column 0 stores {-2, 3, 5, 0} in slot 1,
	 * which means facing left.
	 */
	public void indexSpawns() {
		for (int i = 0; i < mapHeight; i++) {
			for (int j = 0; j < mapWidth; j++) {
				if (this.tileLayers[1][i][j] != 1 && this.tileLayers[1][i][j] != -1) {
					if (this.tileLayers[1][i][j] != 2 && this.tileLayers[1][i][j] != -2) {
						if (this.tileLayers[1][i][j] != 3 && this.tileLayers[1][i][j] != -3) {
							// Codes ±1, ±2, ±3 and ±4 go to slots 0 to 3 with directions 4, 3, 1
							// and 2 (right, left, up, down).
							if (this.tileLayers[1][i][j] == 4 || this.tileLayers[1][i][j] == -4) {
								this.spawnSlots[3][0] = this.tileLayers[1][i][j];
								this.spawnSlots[3][1] = 2;
								this.spawnSlots[3][2] = i;
								this.spawnSlots[3][3] = j;
							}
						} else {
							this.spawnSlots[2][0] = this.tileLayers[1][i][j];
							this.spawnSlots[2][1] = 1;
							this.spawnSlots[2][2] = i;
							this.spawnSlots[2][3] = j;
						}
					} else {
						this.spawnSlots[1][0] = this.tileLayers[1][i][j];
						this.spawnSlots[1][1] = 3;
						this.spawnSlots[1][2] = i;
						this.spawnSlots[1][3] = j;
					}
				} else {
					this.spawnSlots[0][0] = this.tileLayers[1][i][j];
					this.spawnSlots[0][1] = 4;
					this.spawnSlots[0][2] = i;
					this.spawnSlots[0][3] = j;
				}
				// Codes ±13 to ±16 fill slots 4 to 7 with the same direction pattern as ±1 to ±4.
				if (this.tileLayers[1][i][j] != 13 && this.tileLayers[1][i][j] != -13) {
					if (this.tileLayers[1][i][j] != 14 && this.tileLayers[1][i][j] != -14) {
						if (this.tileLayers[1][i][j] != 15 && this.tileLayers[1][i][j] != -15) {
							if (this.tileLayers[1][i][j] == 16 || this.tileLayers[1][i][j] == -16) {
								this.spawnSlots[7][0] = this.tileLayers[1][i][j];
								this.spawnSlots[7][1] = 2;
								this.spawnSlots[7][2] = i;
								this.spawnSlots[7][3] = j;
							}
						} else {
							this.spawnSlots[6][0] = this.tileLayers[1][i][j];
							this.spawnSlots[6][1] = 1;
							this.spawnSlots[6][2] = i;
							this.spawnSlots[6][3] = j;
						}
					} else {
						this.spawnSlots[5][0] = this.tileLayers[1][i][j];
						this.spawnSlots[5][1] = 3;
						this.spawnSlots[5][2] = i;
						this.spawnSlots[5][3] = j;
					}
				} else {
					this.spawnSlots[4][0] = this.tileLayers[1][i][j];
					this.spawnSlots[4][1] = 4;
					this.spawnSlots[4][2] = i;
					this.spawnSlots[4][3] = j;
				}
			}
		}
	}

	/**
	 * 1 moves up (negative Y), 2 down, 3 left and 4 right by moveStep pixels; any other value
	 * leaves the current step unchanged.
	 */
	private void setDirection(int dir) {
		switch (dir) {
			case 1:
				this.stepX = 0;
				this.stepY = -this.moveStep;
				break;
			case 2:
				this.stepX = 0;
				this.stepY = this.moveStep;
				break;
			case 3:
				this.stepX = -this.moveStep;
				this.stepY = 0;
				break;
			case 4:
				this.stepX = this.moveStep;
				this.stepY = 0;
				break;
		}
	}

	public Image backgroundImage;
	public int bgOffset;
	public int bgTilesX;

	public int bgTilesY;
	public int bgWidth;
	public int bgHeight;

	/**
	 * The header must equal the given string exactly, or nothing is read and every field keeps its
	 * old value. Five ints follow (layers, width, height, tileWidth, tileHeight), then layers ×
	 * height × width ints in row-major order per layer; 4 layers of 20 by 10 means 800 values.
	 */
	public void readMap(final DataInputStream in) {
		try {
			if ("DIAMONDMAPEDIT_1.1".equals(in.readUTF())) {
				this.mapLayers = in.readInt();
				this.mapWidth = in.readInt();
				this.mapHeight = in.readInt();
				GameLevel.tileWidth = in.readInt();
				GameLevel.tileHeight = in.readInt();
				// Other code reads layers 1 and 2, and this loop copies from layer 3, so a usable
				// map has at least three layers and usually four.
				this.tileLayers = new int[this.mapLayers][this.mapHeight][this.mapWidth];
				this.spawnMarkers = new int[2][this.mapHeight][this.mapWidth];
				for (int i = 0; i < this.mapLayers; i++) {
					for (int j = 0; j < this.mapHeight; j++) {
						for (int k = 0; k < this.mapWidth; k++) {
							this.tileLayers[i][j][k] = in.readInt();
							if (this.tileLayers[i][j][k] < 0) {
								if (i == 0) {
									this.spawnMarkers[0][j][k] = this.tileLayers[i][j][k];
								} else if (i == 3) {
									this.spawnMarkers[1][j][k] = this.tileLayers[i][j][k];
								}
							}
						}
					}
				}
				// A 256-pixel-wide map image with tileWidth 32 gives 8 tiles per row.
				this.tilesPerRow = this.mapImage.getWidth() / GameLevel.tileWidth;
				int[] cornerX = new int[]{0, this.mapWidth - 1, 0, this.mapWidth - 1};
				int[] cornerY = new int[]{0, 0, this.mapHeight - 1, this.mapHeight - 1};

				// Corner X positions use half a tile per column, matching the half-width steps
				// used by buildMapObjects and tracePath; with tileWidth 32 and mapWidth 20 the right
				// corner sits at 19 * 16 = 304.
				this.spawnX[0] = cornerX[0] * GameLevel.tileWidth / 2;

				this.spawnY[0] = cornerY[0] * GameLevel.tileHeight;

				this.spawnX[1] = cornerX[1] * GameLevel.tileWidth / 2;

				this.spawnY[1] = cornerY[1] * GameLevel.tileHeight;

				this.spawnX[2] = cornerX[2] * GameLevel.tileWidth / 2;
				this.spawnY[2] = cornerY[2] * GameLevel.tileHeight;

				this.spawnX[3] = cornerX[3] * GameLevel.tileWidth / 2;
				this.spawnY[3] = cornerY[3] * GameLevel.tileHeight;
			}
		} catch (final Throwable t) {
			// Every failure, including a bad read mid-grid, leaves tileLayers partly filled;
			// loadLevel's IOException catch then skips buildMapObjects and the rest of setup.
			throw rethrowUnchecked(t);
		}
	}

	public boolean wavesHeld = true;
	public void resetTimer() {
		// Also restarts the counter, so the next tickSpawn that passes its other checks spawns at
		// once.
		this.tickLimit = (GameState.playingDemo ? 35 : 50);
		this.tickCounter = 0;
	}

	public boolean showingWave = false;

	public final void incrementType(final int slot) {
		// No range check: slot must be 0 to 3, the size of slotCounts.
		this.slotCounts[slot]++;
	}

	public final void decrementType(final int slot) {
		this.slotCounts[slot]--;
		// Never goes below 0: decrementing a 0 gives -1, which is set back to 0.
		if (this.slotCounts[slot] <= 0) {
			this.slotCounts[slot] = 0;
		}
	}

	public final void clearTypeCounts() {
		for (int i = 0; i < this.slotCounts.length; i++) {
			this.slotCounts[i] = 0;
		}
	}

	/**
	 * loadWave resets credits to 0 for each level.
	 */
	public final void addCredits(final int amount) {
		this.credits += amount;
	}

	/**
	 * Sums the per-category unit totals that loadWave computed.
	 */
	public final int totalUnits() {
		int i = 0;
		int total = 0;
		while (i < this.typeTotals.length) {
			total += this.typeTotals[i];
			i++;
		}
		return total;
	}

	/**
	 * Totals units per category as enemiesPerWave times waves over the matching table rows;
	 * remaining becomes the number of such rows. In the demo every show entry counts.
	 */
	private void loadWave() {
		for (int i = 0; i < this.typeUnlocked.length; i++) {
			this.typeUnlocked[i] = false;
			this.typeTotals[i] = 0;
		}
		// Results are on by default and turned off only for the pairs (mapType, stage) (0,0),
		// (0,1), (0,3), (2,7) and (3,8).
		this.setResultsEnabled("T");
		if (this.mapType == 0 && this.stageIndex == 0) {
			this.setResultsEnabled("F");
		} else if (this.mapType == 0 && this.stageIndex == 1) {
			this.setResultsEnabled("F");
		} else if (this.mapType == 0 && this.stageIndex == 3) {
			this.setResultsEnabled("F");
		} else if (this.mapType == 2 && this.stageIndex == 7) {
			this.setResultsEnabled("F");
		} else if (this.mapType == 3 && this.stageIndex == 8) {
			this.setResultsEnabled("F");
		}
		this.bonusDone = false;
		this.levelOpen = false;
		this.endNoticeShown = false;
		this.levelLost = false;
		this.resultsConfirmed = false;
		this.maxEnemyPos = 0;
		this.wavesLeft = 0;
		this.rowsSpawned = 0;
		this.remaining = 0;
		this.waveActive = false;
		if (!GameState.playingDemo) {
			// Each matching row adds 1 to remaining and adds enemiesPerWave × waves to its
			// category: 6 per wave over 3 waves in category 2 adds 18. A category outside 0 to 4
			// still counts in remaining.
			for (int i = 0; i < CreatTable.creatures.length; i++) {
				if (CreatTable.creatures[i].mapType == this.mapType && CreatTable.creatures[i].stage == this.stageIndex) {
					this.remaining++;
					if (UnitTable.types[CreatTable.creatures[i].unitIndex].category == 0) {
						this.typeUnlocked[0] = true;
						this.typeTotals[0] += CreatTable.creatures[i].enemiesPerWave * CreatTable.creatures[i].waves;
					} else if (UnitTable.types[CreatTable.creatures[i].unitIndex].category == 1) {
						this.typeUnlocked[1] = true;
						this.typeTotals[1] += CreatTable.creatures[i].enemiesPerWave * CreatTable.creatures[i].waves;
					} else if (UnitTable.types[CreatTable.creatures[i].unitIndex].category == 2) {
						this.typeUnlocked[2] = true;
						this.typeTotals[2] += CreatTable.creatures[i].enemiesPerWave * CreatTable.creatures[i].waves;
					} else if (UnitTable.types[CreatTable.creatures[i].unitIndex].category == 3) {
						this.typeUnlocked[3] = true;
						this.typeTotals[3] += CreatTable.creatures[i].enemiesPerWave * CreatTable.creatures[i].waves;
					} else if (UnitTable.types[CreatTable.creatures[i].unitIndex].category == 4) {
						this.typeUnlocked[4] = true;
						this.typeTotals[4] += CreatTable.creatures[i].enemiesPerWave * CreatTable.creatures[i].waves;
					}
				}
			}
			for (int i = 0; i < CreatTable.creatures.length; i++) {
				if (CreatTable.creatures[i].mapType == this.mapType && CreatTable.creatures[i].stage == this.stageIndex) {
					// nextRowIndex holds the index of the first matching creature row, not a
					// position among the matches.
					this.selectedSlot = i;
					this.nextRowIndex = this.selectedSlot;
					break;
				}
			}
		} else {
			for (int i = 0; i < ShowTable.shows.length; i++) {
				this.remaining++;
				if (UnitTable.types[ShowTable.shows[i].unitIndex].category == 0) {
					this.typeUnlocked[0] = true;
					this.typeTotals[0] += ShowTable.shows[i].enemiesPerWave * ShowTable.shows[i].waves;
				} else if (UnitTable.types[ShowTable.shows[i].unitIndex].category == 1) {
					this.typeUnlocked[1] = true;
					this.typeTotals[1] += ShowTable.shows[i].enemiesPerWave * ShowTable.shows[i].waves;
				} else if (UnitTable.types[ShowTable.shows[i].unitIndex].category == 2) {
					this.typeUnlocked[2] = true;
					this.typeTotals[2] += ShowTable.shows[i].enemiesPerWave * ShowTable.shows[i].waves;
				} else if (UnitTable.types[ShowTable.shows[i].unitIndex].category == 3) {
					this.typeUnlocked[3] = true;
					this.typeTotals[3] += ShowTable.shows[i].enemiesPerWave * ShowTable.shows[i].waves;
				} else if (UnitTable.types[ShowTable.shows[i].unitIndex].category == 4) {
					this.typeUnlocked[4] = true;
					this.typeTotals[4] += ShowTable.shows[i].enemiesPerWave * ShowTable.shows[i].waves;
				}
			}
			// In the demo, spawning starts from the first show row.
			this.nextRowIndex = 0;
		}
		// Kills, credits and slot counters restart for every loaded level.
		this.credits = 0;
		this.enemiesKilled = 0;
		this.clearTypeCounts();
	}

	public boolean lessonTowerBuilt;

	/**
	 * Only the exact string "T" sets true; any other string sets false, and a null value throws
	 * NullPointerException.
	 */
	public final void setLessonTowerBuilt(final String value) {
		if (value.equals("T")) {
			this.lessonTowerBuilt = true;
		} else {
			this.lessonTowerBuilt = false;
		}
	}

	public final void setLessonsOffered(final String value) {
		if (value.equals("T")) {
			this.lessonsOffered = true;
		} else {
			this.lessonsOffered = false;
		}
	}

	public boolean lessonsOffered;

	public final void setResultsEnabled(final String value) {
		if (value.equals("T")) {
			this.resultsEnabled = true;
		} else {
			this.resultsEnabled = false;
		}
	}

	/**
	 * Each call also prints the new value to standard output.
	 */
	public final void setWavesHeld(boolean value) {
		this.wavesHeld = value;
		System.out.println("isInit =  " + this.wavesHeld);
	}

	/**
	 * Called once per tick. While the wave banner shows it returns early, and it stops once the
	 * current wave is fully spawned. Otherwise it spawns one enemy every tickLimit calls: the
	 * spawning call sets the counter to 1, and later calls count to tickLimit and wrap to 0, so
	 * with tickLimit 50 one enemy appears every 50 calls.
	 */
	public final void tickSpawn() {
		if (this.showingWave) {
			this.waveNowMs = System.currentTimeMillis();
			long elapsed = this.waveNowMs - this.waveStartMs;
			// The first shulin stage outside classic uses a 500 ms banner, the rest 5000 ms. Past
			// 400 or 4000 ms showingWave is cleared but the call still returns, so the spawn waits
			// for the next call.
			if (this.mapType == 0 && this.stageIndex == 0 && !GameState.playingClassic) {
				if (elapsed < 500L) {
					if (elapsed > 400L) {
						this.showingWave = false;
					}
					return;
				}
			} else {
				if (elapsed < 5000L) {
					if (elapsed > 4000L) {
						this.showingWave = false;
					}
					return;
				}
			}
		}
		if (this.waveSpawned) {
			return;
		}
		if (this.tickCounter != 0) {
			this.tickCounter++;
			if (this.tickCounter >= this.tickLimit) {
				this.tickCounter = 0;
			}
			return;
		}
		this.tickCounter = 1;
		Hero e = new Hero(this);
		int unitIndex = this.waveParams[2];
		e.unitIndex = unitIndex;
		e.category = UnitTable.types[unitIndex].category;
		e.attackPower = UnitTable.types[unitIndex].attack;
		e.maxHp = UnitTable.types[unitIndex].hp;
		e.hp = e.maxHp;
		// Armor is 70% of max HP, rounded down by integer division: 250 HP gives 175.
		e.armor = e.maxHp * 70 / 100;
		e.baseSpeed = UnitTable.types[unitIndex].speed;
		e.currentSpeed = e.baseSpeed;
		e.slowed = false;
		e.hurt = false;

		e.sprite = new Player("/" + UnitTable.types[unitIndex].spriteName + ".bin");
		e.badge = new Player("/GJ02.bin");
		// Bosses are worth 2000; every other enemy is worth 80 in classic mode and in stages 0 to
		// 25.
		if (e.category == 4) {
			e.reward = 2000;
		} else {
			if (GameState.playingClassic) {
				e.reward = 80;
			} else {
				// Every stage range gives the same reward; stages outside 0 to 25 leave the
				// default.
				if (e.level.host.stageNumber >= 0 && e.level.host.stageNumber <= 9) {
					e.reward = 80;
				} else if (e.level.host.stageNumber >= 10 && e.level.host.stageNumber <= 14) {
					e.reward = 80;
				} else if (e.level.host.stageNumber >= 15 && e.level.host.stageNumber <= 25) {
					e.reward = 80;
				}
			}
		}
		// Only category 3 gets ammunition and a 60-pixel range; every other enemy has range 0.
		if (e.category == 3) {
			e.ammo = 1;
			e.range = 60;
		} else {
			e.range = 0;
		}
		e.frames = e.sprite.getFrame(0).getBoxes();
		e.setState(0);
		// Side 0 uses slots 1 or 5, side 1 slots 3 or 7, side 2 slots 0 or 4, side 3 slots 2 or 6,
		// with waveParams[1] choosing the first or second of each pair. Any other value leaves the
		// enemy's position and steps as Hero set them.
		if (this.waveParams[0] == 0) {
			if (this.waveParams[1] == 0) {
				// setPosition takes (column, row), so column 3 is passed first.
				e.setPosition(this.spawnSlots[1][3], this.spawnSlots[1][2]);

				e.setDirection(this.spawnSlots[1][1]);
				e.stepsLeft = this.spawnSlots[1][4];
			} else if (this.waveParams[1] == 1) {
				e.setPosition(this.spawnSlots[5][3], this.spawnSlots[5][2]);

				e.setDirection(this.spawnSlots[5][1]);
				e.stepsLeft = this.spawnSlots[5][4];
			}
		} else if (this.waveParams[0] == 1) {
			if (this.waveParams[1] == 0) {
				e.setPosition(this.spawnSlots[3][3], this.spawnSlots[3][2]);

				e.setDirection(this.spawnSlots[3][1]);
				e.stepsLeft = this.spawnSlots[3][4];
			} else if (this.waveParams[1] == 1) {
				e.setPosition(this.spawnSlots[7][3], this.spawnSlots[7][2]);

				e.setDirection(this.spawnSlots[7][1]);
				e.stepsLeft = this.spawnSlots[7][4];
			}
		} else if (this.waveParams[0] == 2) {
			if (this.waveParams[1] == 0) {
				e.setPosition(this.spawnSlots[0][3], this.spawnSlots[0][2]);

				e.setDirection(this.spawnSlots[0][1]);
				e.stepsLeft = this.spawnSlots[0][4];
			} else if (this.waveParams[1] == 1) {
				e.setPosition(this.spawnSlots[4][3], this.spawnSlots[4][2]);

				e.setDirection(this.spawnSlots[4][1]);
				e.stepsLeft = this.spawnSlots[4][4];
			}
		} else if (this.waveParams[0] == 3) {
			if (this.waveParams[1] == 0) {
				e.setPosition(this.spawnSlots[2][3], this.spawnSlots[2][2]);

				e.setDirection(this.spawnSlots[2][1]);
				e.stepsLeft = this.spawnSlots[2][4];
			} else if (this.waveParams[1] == 1) {
				e.setPosition(this.spawnSlots[6][3], this.spawnSlots[6][2]);

				e.setDirection(this.spawnSlots[6][1]);
				e.stepsLeft = this.spawnSlots[6][4];
			}
		}
		insertSorted(this.enemies, e);
		// With wavesLeft 2 and waveParams[4] 5, the first countdown to 0 leaves wavesLeft 1 and
		// reloads 5 enemies. The second takes wavesLeft to 0, finishes the row, raises rowsSpawned
		// and lowers remaining.
		this.spawnCountdown--;
		if (this.spawnCountdown <= 0) {
			// waveSpawned blocks further spawns until updateEnemies finds the enemy list empty.
			this.waveSpawned = true;
			this.waveActive = false;
			this.wavesLeft--;
			if (this.wavesLeft > 0) {
				this.spawnCountdown = this.waveParams[4];
			} else {
				this.wavesLeft = 0;
				this.rowsSpawned++;

				this.remaining--;
				if (this.remaining <= 0) {
					this.remaining = 0;

					// When the last row is done, waves are held, which also silences
					// updateWaveLabel.
					this.setWavesHeld(true);
				}
			}
		}
	}

	/**
	 * Does nothing while waves are held (wavesHeld); otherwise it picks the banner text by unit id
	 * range and restarts the banner timer.
	 */
	public void updateWaveLabel(final int unitIndex) {
		if (this.wavesHeld) {
			return;
		}
		this.waveLabel = "";
		// Each unit-id group has two strings: the first is used when remaining and wavesLeft are
		// both 1, the second otherwise. Ids 28 to 31 and 36 have one string only, and ids in no
		// group leave the label empty but still start the banner timer.
		if (unitIndex >= 0 && unitIndex <= 6 || unitIndex == 32) {
			if (this.remaining == 1 && this.wavesLeft == 1) {
				this.waveLabel = "Cu\u1ed1i c\u00f9ng : General Zombie";
			} else {
				this.waveLabel = "Nh\u00f3m ti\u1ebfp theo: T\u1ed5ng Zombie";
			}
		} else if (unitIndex >= 7 && unitIndex <= 13 || unitIndex == 34) {
			if (this.remaining == 1 && this.wavesLeft == 1) {
				this.waveLabel = "K\u1ebft th\u00fac: nhanh zombies";
			} else {
				this.waveLabel = "Nh\u00f3m ti\u1ebfp theo: nhanh zombies";
			}
		} else if (unitIndex >= 14 && unitIndex <= 20 || unitIndex == 33) {
			if (this.remaining == 1 && this.wavesLeft == 1) {
				this.waveLabel = "Cu\u1ed1i c\u00f9ng : b\u00f3ng ma c\u1ee7a kh\u00f4ng kh\u00ed";
			} else {
				this.waveLabel = "Nh\u00f3m ti\u1ebfp theo: c\u00e1c b\u00f3ng ma c\u1ee7a kh\u00f4ng kh\u00ed";
			}
		} else if (unitIndex >= 21 && unitIndex <= 27 || unitIndex == 35) {
			if (this.remaining == 1 && this.wavesLeft == 1) {
				this.waveLabel = "Cu\u1ed1i c\u00f9ng : th\u1ed5i zombie";
			} else {
				this.waveLabel = "Nh\u00f3m ti\u1ebfp theo: th\u1ed5i zombie";
			}
		} else if (unitIndex == 28 || unitIndex == 29 || unitIndex == 30 || unitIndex == 31 || unitIndex == 36) {
			this.waveLabel = "Cu\u1ed1i c\u00f9ng : \u0110\u1ea5t nh\u00e0 l\u00e3nh \u0111\u1ea1o";
		}
		// A zeroed counter makes the first enemy after the banner spawn as soon as the banner
		// ends.
		this.tickCounter = 0;
		this.waveStartMs = System.currentTimeMillis();
		this.waveNowMs = 0;
		showingWave = true;
	}

	public String waveLabel;

	public final void updateEnemies() {
		for (int i = 0; i < this.enemies.size(); i++) {
			Hero e = (Hero) this.enemies.elementAt(i);
			if (!e.visible) {
				// maxEnemyPos records the largest stepsLeft among enemies removed here.
				if (e.stepsLeft > this.maxEnemyPos) {
					this.maxEnemyPos = e.stepsLeft;
				}
				e.dispose();
				System.out.println("1 enemyVec size = " + enemies.size());
				this.enemies.removeElement(e);
				System.out.println("2 enemyVec size = " + enemies.size());
			}
		}
		// An empty list ends the wave: tickSpawn may spawn again, and three (mapType, stage) pairs
		// hold waves and set bonusDone when the kill count is exactly 16, 40 or 10.
		if (this.enemies.size() <= 0) {
			this.waveSpawned = false;
			this.waveActive = true;
			if (this.mapType == 0 && this.stageIndex == 2 && this.enemiesKilled == 16) {
				this.setWavesHeld(true);
				this.bonusDone = true;
			} else if (this.mapType == 0 && this.stageIndex == 3 && this.enemiesKilled == 40) {
				this.setWavesHeld(true);
				this.bonusDone = true;
			} else if (this.mapType == 1 && this.stageIndex == 1 && this.enemiesKilled == 10) {
				this.setWavesHeld(true);
				this.bonusDone = true;
			}
			System.out.println("%%%%%%%%%%%%%%%%%%");
			// Starts the next banner from the current unit index in waveParams.
			this.updateWaveLabel(this.waveParams[2]);
		}
		for (int i = 0; i < this.activeSprites.size(); i++) {
			Layer r = (Layer) this.activeSprites.elementAt(i);
			if (!r.visible) {
				this.activeSprites.removeElement(r);
			}
		}
	}

	/**
	 * Towers marked selected are released and removed, activeSprites drops selected entries, and
	 * the cursor selection is cleared.
	 */
	public final void cleanupObjects() {
		for (int i = 0; i < this.towers.size(); i++) {
			Plant m = (Plant) this.towers.elementAt(i);
			if (m.selected) {
				m.release();
				this.towers.removeElement(m);
			}
		}
		for (int i = 0; i < this.activeSprites.size(); i++) {
			Layer r = (Layer) this.activeSprites.elementAt(i);
			if (r.selected) {
				this.activeSprites.removeElement(r);
			}
		}
		GameState.cursor.selectedLayer = null;
	}


	public final void addEffect(Creature effect) {
		insertSorted(effects, effect);
	}

	// Inserts the item so that the list stays in drawing order by cell position.
	public static int insertSorted(Vector list, Layer item) {
		int i;
		// Stops at the first element the item must be drawn before and inserts there, so an empty
		// list gives index 0. An element in a lower row comes after the item when the item's right
		// edge passes its column. In the same row, elements with a smaller column, or the same
		// column and a larger mapY, come after it. An element in a higher row comes after it when
		// the item lies right of that element's footprint and within its rows.
		for(i = 0; i < list.size(); ++i) {
			Layer cur = (Layer)list.elementAt(i);
			if (cur.cellRow > item.cellRow) {
				if (item.cellColumn + item.widthInCells > cur.cellColumn) {
					break;
				}
			} else if (cur.cellRow == item.cellRow) {
				if (cur.cellColumn < item.cellColumn || cur.cellColumn == item.cellColumn && cur.mapY > item.mapY) {
					break;
				}
			} else {
				if (item.cellColumn >= cur.cellColumn + cur.widthInCells && item.cellRow < cur.cellRow + cur.heightInCells) {
					break;
				}
			}
		}

		list.insertElementAt(item, i);
		return i;
	}

	/**
	 * Refills activeSprites from mapObjects in drawing order; loadLevel calls it after the map
	 * objects and demo towers are built.
	 */
	public final void rebuildSprites() {
		activeSprites.removeAllElements();
		for (int i = 0; i < mapObjects.size(); i++) {
			Monster mapObject = (Monster) mapObjects.elementAt(i);
			insertSorted(activeSprites, mapObject);
		}
	}

	public final void readFrom(final DataInputStream in) throws IOException {
		this.levelName = in.readUTF();
	}

	/**
	 * Writes only levelName through the event's writeUTF.
	 */
	public final void writeTo(final InputEvent event) {
		event.writeUTF(this.levelName);
	}

	/**
	 * loadLevel resets every one of these flags to false.
	 */
	public boolean demoBasicTowerBuilt;
	public boolean demoStormTowerBuilt;
	public boolean demoAirTowerBuilt;
	public boolean demoSlowTowerBuilt;
	public boolean lessonTowerSold;
	public boolean lessonTowerUpgraded;
	public boolean lessonTowerRebuilt;
	public boolean lessonShieldBuilt;
	public boolean lessonTowerRepaired;
	public boolean hasTowerJ;

	/**
	 * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown as it is
	 * without being declared; the RuntimeException return type lets callers write "throw
	 * rethrowUnchecked(t)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
