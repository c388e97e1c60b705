/*
 * Hosts one current Screen and drives it each frame: render draws either the loading bar or the
 * shaken screen, then the wipe bars, whichever of the dialog, narration, choice or credits overlay
 * is open, effects, queued message screens, the color flash and any transition on top. update lets
 * an open overlay consume input, otherwise polls scriptRunner, then tickState advances the screen
 * unless loading, a transition or a skippable message holds it. setGameState swaps screens,
 * loading and releasing their images, arms a transition and restarts music, while most overlay
 * state lives in static GameState fields shared with other code.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain
  extends BaseScreen
{
  /**
   * Set on the constructor's first line, before any screen is built, so it is already non-null
   * while those screens are constructed.
   */
  public static GameMain instance;
  public FontRenderer font;
  public TouchController splashScreen;
  public TutorialScene tutorialScene;
  public TutorialScreen tutorialScreen;
  public MenuScreen2 menu;
  public Tutorial storyScreen;
  public MenuScreen systemMenu;
  public TowerDefenseScreen towerMenu;
  public MainMenu mainMenu;
  public Assets gameplayState;
  public AudioManager scriptRunner;
  public GameSaver gameSaver;
  public Context mapLoader;
  public BgmPlayer music;
  /**
   * Filled in the constructor with mainMenu, gameplayState and mapLoader, in that order; the other
   * screens and helpers are only held in fields.
   */
  public Vector screens = new Vector();
  public static Player banner;
  public static int speakerIndex;
  public Screen currentState = null;
  /**
   * Holds the screen replaced by the last setGameState call; after the constructor's first call it
   * is null.
   */
  public Screen previousState;
  /**
   * wipeX and wipeY are the right edge of the left black bar and the bottom edge of the top bar;
   * drawWipe moves each one pixel toward its target per call, and 0 means no bar.
   */
  public int wipeTargetX;
  public int wipeTargetY;
  /**
   * holeX and holeY are the left edge of the right bar and the top edge of the bottom bar; the
   * full screen size means no bar.
   */
  public int holeTargetX = GameState.screenWidth;
  public int holeTargetY = GameState.screenHeight;
  public int wipeX;
  public int wipeY;
  public int holeX = GameState.screenWidth;
  public int holeY = GameState.screenHeight;
  /**
   * Remaining frames of screen shake; render counts it down, and only shakeStyle 1 also moves the
   * picture sideways.
   */
  public static int shakeFrames;
  public static byte shakeStyle;
  private int shakeOffsetY;
  private int shakeOffsetX;
  /**
   * Direction of the vertical shake step; shakeFlip toggles each time the offset turns back from a
   * negative value and picks the sign of the horizontal offset.
   */
  private boolean shakeForward = true;
  private boolean shakeFlip = true;
  /**
   * Remaining frames of the full-screen flash; render fills with flashColorA on even counts and
   * flashColorB on odd ones, one frame each.
   */
  public static int flashFrames;
  public static int flashColorA;
  public static int flashColorB;
  /**
   * While below 100, render shows only the loading screen and tickState does not update the
   * current screen; render raises it by one per frame while it is below loadTarget.
   */
  public static int loadPercent = 100;
  public static int loadTarget;
  /**
   * loadingImages[0] is revealed left to right by a clip, [1] and [2] are drawn at the reveal
   * edge, [2] with the vertical bob; render nulls them once loading reaches 100.
   */
  public static Image[] loadingImages;
  public static int loadingBobY;
  public static boolean loadingBobDown;
  private static String loadingPrefix = "B\u1ea3n \u0111\u1ed3 tranh";
  private boolean stateHidden;
  /**
   * Grid for transition 3, indexed [column][row]; snapshot holds the frame the tiles are cut from.
   */
  private Tile[][] tiles;
  private Image snapshot;
  private int tileSize = 24;
  private boolean transitionActive;
  private int squareSize;
  private int arcSweep;
  private int transitionType;
  /**
   * Credits move up by scrollStep pixels once every scrollEvery frames, counted by scrollTick.
   */
  private int scrollStep = 1;
  private int scrollTick;
  private int scrollEvery = 2;
  public Player popup;
  private int hintIndex = 0;
  /**
   * Index of the first text line of the dialog page being shown; pages advance by linesPerPage.
   */
  private int firstLine;
  private static int linesPerPage = 2;
  /**
   * Characters revealed on the current page; drawTypewriterText adds one per call and update sets
   * it to 0 on a new page.
   */
  public static int charsShown;
  private static int margin = 5;
  /**
   * Two font lines plus a margin above and below; with a font height of 20 this is 20 * 2 + 10 =
   * 50.
   */
  private static int panelHeight = GameConfig.fontHeight * linesPerPage + (margin << 1);
  public static int padding = 25;
  private GameDisplay view;
  /**
   * Set by onHide and cleared by onShow; while set, update returns at once, so neither overlays
   * nor the screen advance.
   */
  private boolean hidden;
  
  public GameMain()
  {
    instance = this;
    
    font = new FontRenderer();
    
    splashScreen = new TouchController(this);
    
    mainMenu = new MainMenu(this);
    
    gameplayState = new Assets(this);
    
    systemMenu = new MenuScreen(this);
    towerMenu = new TowerDefenseScreen(this);
    menu = new MenuScreen2(this);
    gameSaver = new GameSaver(this);
    mapLoader = new Context(this);
    scriptRunner = new AudioManager(this);
    
    screens.addElement(mainMenu);
    screens.addElement(gameplayState);
    screens.addElement(mapLoader);
    
    gameSaver.savers.addElement(gameplayState);
    
    // Starts on the main menu with no transition (-1), loading its images; releasePrevious must
    // stay false here since there is no previous screen, and music is not started.
    setGameState(mainMenu, -1, false, true, false);
  }
  
  public final void render(Graphics graphics)
  {
    graphics.setFont(GameConfig.font);
    graphics.setColor(0);
    // Every frame starts from a full black screen, which is all that shows while loading if
    // loadPercent is not below loadTarget.
    graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    // During loading only this block runs, and render returns without drawing the screen or any
    // overlay.
    if (loadPercent < 100)
    {
      if (loadPercent < loadTarget)
      {
        loadPercent++;
        graphics.setColor(16777215);
        String text = loadingPrefix + loadPercent + "%";
        int textWidth = GameState.font.stringWidth(text);
        Renderer.drawText(graphics, text, GameState.screenWidth - textWidth >> 1, (GameState.screenHeight >> 1) - GameState.fontHeight, 0);
        int width = loadingImages[0].getWidth();
        int height = loadingImages[0].getHeight();
        int left = GameState.screenWidth - width >> 1;
        int top = GameState.screenHeight >> 1;
        // The third image bobs 8 pixels per frame between -4 and height - 36 below the centre
        // line.
        if (!loadingBobDown)
        {
          loadingBobY += 8;
          if (loadingBobY >= height - 36) {
            loadingBobDown = true;
          }
        }
        else
        {
          loadingBobY -= 8;
          if (loadingBobY <= -4) {
            loadingBobDown = false;
          }
        }
        // Reveals the first image from its left edge in proportion to progress plus 15 pixels;
        // e.g. a 200-pixel-wide image at 50% gets a 115-pixel-wide clip.
        graphics.setClip(left, 0, width * loadPercent / 100 + 15, GameState.screenHeight);
        graphics.drawImage(loadingImages[0], left, top, 0);
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.drawImage(loadingImages[1], width * loadPercent / 100 + left, top, 0);
        graphics.drawImage(loadingImages[2], width * loadPercent / 100 + left + 2, loadingBobY + top, 0);
        // On reaching 100 the target is reset and the images are dropped, so a later loading
        // screen needs loadingImages set again.
        if (loadPercent == 100)
        {
          loadTarget = 0;
          if (loadingImages != null)
          {
            for (int i = 0; i < loadingImages.length; i++) {
              loadingImages[i] = null;
            }
            loadingImages = null;
          }
        }
      }
      return;
    }
    // setStateHidden(true) skips only the screen's own drawing and its shake; the overlays below
    // are still drawn.
    if (!this.stateHidden)
    {
      if (shakeFrames > 0)
      {
        // Trace from offset 0: style 1 gives -2, 0, -2, 0 and so on, only upward; other styles
        // give -2, 0, 2, 0, -2 around the rest position.
        shakeFrames -= 1;
        if (this.shakeForward)
        {
          this.shakeOffsetY -= 2;
          if (this.shakeOffsetY < 0)
          {
            this.shakeForward = false;
            this.shakeFlip = (!this.shakeFlip);
          }
        }
        else
        {
          this.shakeOffsetY += 2;
          if (shakeStyle == 1)
          {
            if (this.shakeOffsetY >= 0) {
              this.shakeForward = true;
            }
          }
          else if (this.shakeOffsetY > 0) {
            this.shakeForward = true;
          }
        }
        // Only style 1 sets a horizontal offset, equal in size to the vertical one with its sign
        // chosen by shakeFlip and direction; other styles keep the last X value.
        if (shakeStyle == 1) {
          if (this.shakeFlip) {
            this.shakeOffsetX = (this.shakeForward ? this.shakeOffsetY : -this.shakeOffsetY);
          } else {
            this.shakeOffsetX = (this.shakeForward ? -this.shakeOffsetY : this.shakeOffsetY);
          }
        }
        // The translation is left in place, so every overlay drawn later in this call is shifted
        // too.
        graphics.translate(this.shakeOffsetX, this.shakeOffsetY);
      }
      this.currentState.render(graphics);
    }
    if ((this.currentState instanceof Assets))
    {
      // Called twice so the bars move two pixels per frame while the level screen is current.
      drawWipe(graphics);
      drawWipe(graphics);
    }
    // Only one overlay is drawn per frame, in the priority dialog, narration, choice menu,
    // credits.
    if (GameState.dialogOpen)
    {
      // speakerIndex picks both the portrait frame of uiImage and the name label from dataEntries;
      // dialogBoxes[0] is the text slot and [1] the name slot, both placed relative to the canvas
      // centre.
      GameState.uiImage.getFrame(speakerIndex).draw(graphics, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
      int textX = GameState.canvasWidth / 2 + GameState.dialogBoxes[0].x;
      int textY = GameState.canvasHeight / 2 + GameState.dialogBoxes[0].y;
      drawTypewriterText(graphics, textX + margin, textY);
      if (banner != null)
      {
        banner.advance();
        banner.draw(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
      }
      int labelX = GameState.canvasWidth / 2 + GameState.dialogBoxes[1].x;
      int labelY = GameState.canvasHeight / 2 + GameState.dialogBoxes[1].y;
      int labelWidth = GameState.dialogBoxes[1].width;
      int labelHeight = GameState.dialogBoxes[1].height;
      String label = GameState.dataEntries[speakerIndex].label;
      // center the label inside the second slot
      int offsetX = (labelWidth - font.getGlyphWidth() * label.length()) / 2;
      int offsetY = (labelHeight - font.getGlyphHeight()) / 2;
      font.drawText(graphics, label, offsetX + labelX, offsetY + labelY, 0);
    }
    else if (GameState.narrationOpen)
    {
      // The narration panel sits 60 pixels above the bottom, with its two labels in the bottom
      // corners inset by padding.
      Renderer.drawFramedBox(graphics, 0, GameState.screenHeight - 60, GameState.screenWidth, panelHeight);
      drawTypewriterText(graphics, padding, GameState.screenHeight - 60 + margin);
      Renderer.drawText(graphics, GameState.narrationLeftLabel, padding, GameState.screenHeight - margin, Graphics.BOTTOM | Graphics.LEFT);
      Renderer.drawText(graphics, GameState.narrationRightLabel, GameState.screenWidth - padding, GameState.screenHeight - margin, Graphics.BOTTOM | Graphics.RIGHT);
    }
    else if (GameState.choiceMenuOpen)
    {
      drawChoiceMenu(graphics);
    }
    else if (GameState.creditsOpen)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      drawCredits(graphics);
    }
    if ((this.currentState instanceof Assets)) {
      // Effects are drawn only on the level screen, each at offset 0,0.
      for (int i = 0; i < GameState.effects.size(); i++)
      {
        Drawable effectItem = (Drawable)GameState.effects.elementAt(i);
        effectItem.draw(graphics, 0, 0);
      }
    }
    // With no message showing, the next queued one is taken; a shown one is rendered until
    // duration milliseconds have passed since it started, and on that frame the next is taken
    // without being drawn.
    if (!GameState.messageShown) {
      if (GameState.messages.size() > 0) {
        advanceBanner();
      }
    } else {
      GameScreen shown = GameState.gameScreen;
      if (System.currentTimeMillis() - shown.startTime > shown.duration) {
        advanceBanner();
      } else {
        GameState.gameScreen.render(graphics);
      }
    }
    if (flashFrames > 0)
    {
      // For example flashFrames 3 gives colorB, colorA, colorB over three frames.
      if (flashFrames % 2 == 0) {
        graphics.setColor(flashColorA);
      } else {
        graphics.setColor(flashColorB);
      }
      graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      flashFrames -= 1;
    }
    if (this.transitionActive) {
      // Drawn last so the transition covers the screen and every overlay.
      drawTransition(graphics);
    }
  }
  
  public final void resetWipe()
  {
    // Puts bars and targets at their open positions so drawWipe draws nothing until new targets
    // are set.
    this.wipeY = 0;
    this.wipeX = 0;
    this.wipeTargetY = 0;this.wipeTargetX = 0;
    this.holeTargetX = (this.holeX = GameState.screenWidth);
    this.holeTargetY = (this.holeY = GameState.screenHeight);
  }
  
  /**
   * Steps each bar edge one pixel toward its target, then fills up to four black bands outside the
   * window wipeX..holeX by wipeY..holeY; e.g. a wipeTargetY of 20 from 0 takes 20 calls, 10 frames
   * at two calls per frame.
   */
  private void drawWipe(Graphics graphics)
  {
    if (this.wipeX < this.wipeTargetX) { this.wipeX += 1;
    } else if (this.wipeX > this.wipeTargetX) {
      this.wipeX -= 1;
    }
    if (this.holeX > this.holeTargetX) { this.holeX -= 1;
    } else if (this.holeX < this.holeTargetX) {
      this.holeX += 1;
    }
    if (this.wipeY < this.wipeTargetY) { this.wipeY += 1;
    } else if (this.wipeY > this.wipeTargetY) {
      this.wipeY -= 1;
    }
    if (this.holeY > this.holeTargetY) { this.holeY -= 1;
    } else if (this.holeY < this.holeTargetY) {
      this.holeY += 1;
    }
    graphics.setColor(0);
    if (this.wipeY > 0) {
      graphics.fillRect(0, 0, GameState.screenWidth, this.wipeY);
    }
    if (GameState.screenHeight - this.holeY > 0) {
      graphics.fillRect(0, this.holeY, GameState.screenWidth, GameState.screenHeight - this.holeY);
    }
    // Side bars span only the height between the top and bottom bars, so they do not overlap them.
    if (this.holeY - this.wipeY > 0) {
      graphics.fillRect(0, this.wipeY, this.wipeX, this.holeY - this.wipeY);
    }
    if ((this.holeY - this.wipeY > 0) && (GameState.screenWidth - this.holeX > 0)) {
      graphics.fillRect(this.holeX, this.wipeY, GameState.screenWidth - this.holeX, this.holeY - this.wipeY);
    }
  }
  
  /**
   * Pops the first queued message into GameState.gameScreen; an empty queue clears it and
   * messageShown.
   */
  public static void advanceBanner()
  {
    if (GameState.messages.size() == 0)
    {
      GameState.messageShown = false;
      GameState.gameScreen = null;
      return;
    }
    GameState.messageShown = true;
    GameScreen next = (GameScreen)GameState.messages.elementAt(0);
    GameState.gameScreen = next;
    // startTime is set on display, so the duration counts from when the message first shows, not
    // from when it was queued.
    next.startTime = System.currentTimeMillis();
    GameState.messages.removeElement(next);
  }
  
  /**
   * Calls gameplayState.host.repaintNow() loadTarget - loadPercent times, counted from loadPercent
   * at entry, with a 1 ms sleep between; an interrupted sleep is ignored and the loop goes on.
   */
  public final void waitForRepaint()
  {
    for (int i = loadPercent; i < loadTarget; i++)
    {
      gameplayState.host.repaintNow();
      try
      {
        Thread.sleep(1L);
      }
      catch (InterruptedException e) {}
    }
  }
  
  /**
   * previousState is recorded before the swap, so releasePrevious frees the old screen's images
   * and showNew loads the new one's; transition -1 turns any running transition off, 3 is falling
   * tiles, 0 shrinking squares, 1 an opening fan and 100 a closing fan.
   */
  public final void setGameState(Screen state, int transition, boolean releasePrevious, boolean showNew, boolean restartMusic)
  {
    if (GameConfig.debugMode) {
      System.out.print("====SimpleGame.setGameState from" + this.currentState + " ");
    }
    this.previousState = this.currentState;
    this.currentState = state;
    if (GameConfig.debugMode) {
      System.out.println("====to " + this.currentState);
    }
    if (releasePrevious)
    {
      if (GameConfig.debugMode) {
        System.out.println("====" + this.previousState + " clear");
      }
      // Requires a previous screen; at the first call previousState is null.
      this.previousState.releaseImages();
    }
    if (showNew)
    {
      if (GameConfig.debugMode) {
        System.out.println("====" + this.currentState + " init");
      }
      this.currentState.loadImages();
    }
    if (transition == -1)
    {
      this.transitionActive = false;
    }
    else
    {
      this.transitionType = transition;
      switch (transition)
      {
      case 3: 
        // The snapshot is rendered after the swap and loadImages, so it shows the newly current
        // screen.
        buildTiles();
        break;
      case 0: 
        this.squareSize = 40;
        break;
      case 1: 
        this.arcSweep = 72;
        break;
      case 100: 
        this.arcSweep = 0;
      }
      this.transitionActive = true;
    }
    if ((restartMusic) && (GameState.musicEnabled)) {
      playMusic();
    }
    // Clears pending keys so a press meant for the old screen does not reach the new one.
    GameState.clearKeys();
  }
  
  public final void stopMusic()
  {
    // Setting music to null marks no player, so a second call does nothing.
    if (this.music != null)
    {
      this.music.stop();
      this.music.release();
      this.music = null;
    }
  }
  
  /**
   * Stops the music and ends the MIDlet.
   */
  public final void exitGame()
  {
    stopMusic();
    MainLet.quitApp();
  }
  
  public final void setStateHidden(boolean locked) {
    this.stateHidden = locked;
  }
  
  /**
   * Replaces any playing track with one picked by screen: main menu "0", level "4" or "5" by
   * classic or demo mode or else by chapter (0 and 2 give "4", 1 and 3 give "5"), tutorial "1" to
   * "3" by state; anything else, including unlisted chapters or states, keeps "0".
   */
  public final void playMusic()
  {
    if (this.music != null)
    {
      this.music.stop();
      this.music.release();
      this.music = null;
    }
    Screen screen = this.currentState;
    // the system menu is shown over the level, whose track goes on
    if (screen instanceof MenuScreen) screen = this.gameplayState;
    String track = "0";
    if ((screen instanceof MainMenu))
    {
      track = "0";
    }
    else if ((screen instanceof Assets))
    {
      if (GameState.playingClassic) {
        track = "4";
      } else if (GameState.playingDemo) {
        track = "5";
      } else {
        switch (((Assets)screen).chapterIndex)
        {
        case 0: 
        case 2: 
          track = "4";
          break;
        case 1: 
        case 3: 
          track = "5";
        }
      }
    }
    else if ((screen instanceof Tutorial))
    {
      switch (((Tutorial)screen).state)
      {
      case 0: 
        track = "1";
        break;
      case 1: 
        track = "2";
        break;
      case 2: 
        track = "3";
      }
    }
    this.music = new BgmPlayer(track);
    if (this.music != null) {
      this.music.play();
    }
    if (GameConfig.debugMode) {
      System.out.println("play");
    }
  }
  
  // splits a snapshot of the current frame into tiles that fall apart
  private void buildTiles()
  {
    // For example a 240x320 screen gives 10 by 13 tiles of 24 pixels; pixels past the last whole
    // tile get no tile.
    this.tiles = new Tile[GameState.screenWidth / this.tileSize][GameState.screenHeight / this.tileSize];
    for (int i = 0; i < this.tiles.length; i++)
    {
      for (int j = 0; j < this.tiles[i].length; j++)
      {
        this.tiles[i][j] = new Tile();
        this.tiles[i][j].x = (this.tileSize * i);
        this.tiles[i][j].y = (this.tileSize * j);
        // dx and dy are nextPositive() % 10 - 5, which lies in -5..4 when that value is
        // non-negative.
        this.tiles[i][j].dx = (Util.nextPositive() % 10 - 5);
        this.tiles[i][j].dy = (Util.nextPositive() % 10 - 5);
      }
    }
    this.snapshot = Image.createImage(GameState.screenWidth, GameState.screenHeight);
    // Rendering into the snapshot runs the whole render path once, on the image's Graphics instead
    // of the screen.
    render(this.snapshot.getGraphics());
  }
  
  private void drawTransition(Graphics graphics)
  {
    switch (this.transitionType)
    {
    case 3: 
    {
      // Tracks the highest tile; the effect ends only when every tile is below the screen, and
      // then the snapshot and tiles are dropped.
      int minY = Integer.MAX_VALUE;
      for (int j = 0; j < this.tiles.length; j++)
      {
        for (int k = 0; k < this.tiles[j].length; k++)
        {
          Tile tile = this.tiles[j][k];
          graphics.setClip(tile.x, tile.y, this.tileSize, this.tileSize);
          // Offsetting by the tile's start column and row keeps its own 24-pixel square of the
          // snapshot in view as it moves.
          graphics.drawImage(this.snapshot, tile.x - this.tileSize * j, tile.y - this.tileSize * k, Graphics.TOP | Graphics.LEFT);
          tile.x += tile.dx;
          tile.y += tile.dy;
          // dy grows by one each frame, so tiles fall ever faster.
          tile.dy += 1;
          minY = Math.min(tile.y, minY);
        }
      }
      if (minY > GameState.screenHeight)
      {
        this.transitionActive = false;
        this.snapshot = null;
        for (int j = 0; j < this.tiles.length; j++) {
          for (int k = 0; k < this.tiles[j].length; k++) {
            this.tiles[j][k] = null;
          }
        }
      }
      break;
    }
    
    case 0: 
      // Squares start at 40 and shrink by 2 per frame, centred in 40-pixel cells: 20 frames to
      // reach 0, then one more frame before the effect ends; the +1 in the loop bounds covers a
      // partial last cell.
      if (this.squareSize > 0) {
        this.squareSize -= 2;
      } else {
        this.transitionActive = false;
      }
      graphics.setColor(0);
      for (int j = 0; j < GameState.screenWidth / 40 + 1; j++) {
        for (int k = 0; k < GameState.screenHeight / 40 + 1; k++) {
          graphics.fillRect(j * 40 + (40 - this.squareSize >> 1), k * 40 + (40 - this.squareSize >> 1), this.squareSize, this.squareSize);
        }
      }
      break;
    
    case 100: 
    {
      // Five 72-degree sectors of a 640-pixel circle centred on the screen grow by 3 degrees per
      // frame from 0, closing to black in 24 frames.
      if (this.arcSweep < 72) {
        this.arcSweep += 3;
      } else {
        this.transitionActive = false;
      }
      graphics.setColor(0);
      int left = GameState.screenWidth - 640 >> 1;
      int top = GameState.screenHeight - 640 >> 1;
      for (int i = 0; i < 5; i++) {
        graphics.fillArc(left, top, 640, 640, 90 + i * 72, this.arcSweep);
      }
      break;
    }
    
    case 1: 
    {
      // Starts from 72 and shrinks by 3; the start angle 162 - arcSweep keeps each sector's end
      // fixed at 162 + i * 72, so the black opens in 24 frames.
      if (this.arcSweep > 0) {
        this.arcSweep -= 3;
      } else {
        this.transitionActive = false;
      }
      graphics.setColor(0);
      int left = GameState.screenWidth - 640 >> 1;
      int top = GameState.screenHeight - 640 >> 1;
      for (int i = 0; i < 5; i++) {
        graphics.fillArc(left, top, 640, 640, 162 - this.arcSweep + i * 72, this.arcSweep);
      }
    }
    }
  }
  
  private void drawChoiceMenu(Graphics graphics)
  {
    // Height covers the text lines, the options and one spare line; e.g. 2 lines and 3 options at
    // font height 20 give 120 pixels, in a box 3/4 of the screen wide starting at 1/8.
    int height = (GameState.textLines.length + GameState.choiceOptions.length + 1) * GameConfig.fontHeight;
    Renderer.drawFramedBox(graphics, GameState.screenWidth >> 3, GameState.screenHeight - height >> 1, (GameState.screenWidth >> 2) * 3, height);
    
    // linesPerPage is temporarily set to show every text line in this box and put back to the
    // dialog's 2 afterwards.
    linesPerPage = GameState.textLines.length;
    drawTypewriterText(graphics, (GameState.screenWidth >> 3) + padding, (GameState.screenHeight - height >> 1) + margin);
    
    linesPerPage = 2;
    for (int i = 0; i < GameState.choiceOptions.length; i++)
    {
      // The selected index is read from the setting named by MenuLabels.variableNames[2], the same
      // one update changes; the match is drawn red, the rest white.
      int chosen = SceneLoader.getCached(MenuLabels.variableNames[2]).getValue();
      if (chosen == i) graphics.setColor(16711680); else
        graphics.setColor(16777215);
      // Each option sits below the text lines, half a line down from the box top and one font line
      // apart.
      Renderer.drawText(graphics, GameState.choiceOptions[i], GameState.screenWidth >> 2, (GameState.screenHeight - height >> 1) + GameConfig.fontHeight / 2 + (GameState.textLines.length + i) * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  private void drawCredits(Graphics graphics)
  {
    graphics.setColor(16777215);
    for (int j = 0; j < GameState.textLines.length; j++)
    {
      // Only lines whose top lies strictly inside the screen are drawn.
      int lineY = GameState.creditsY + j * graphics.getFont().getHeight();
      if ((lineY > 0) && (lineY < GameState.screenHeight)) {
        Renderer.drawText(graphics, GameState.textLines[j], GameState.creditsX, lineY, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (this.popup != null)
    {
      this.popup.playAction(0, -1);
      this.popup.draw(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
    }
    // With scrollEvery 2, creditsY drops by scrollStep every second frame.
    this.scrollTick = ((this.scrollTick + 1) % this.scrollEvery);
    if (this.scrollTick == 0) {
      GameState.creditsY -= this.scrollStep;
    }
    // Credits end once the last line has scrolled above the top edge.
    if (GameState.creditsY + GameState.textLines.length * graphics.getFont().getHeight() < 0) {
      stopCredits();
    }
    graphics.setColor(16777215);
    // The bottom-right label is drawn every frame; the right soft key, handled in update, ends the
    // credits.
    Renderer.drawText(graphics, "B\u1ecf qua", GameState.screenWidth, GameState.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
  }
  
  private void stopCredits() {
    // Closes the credits overlay and releases the popup player if there is one.
    GameState.creditsOpen = false;
    if (this.popup != null)
    {
      this.popup.release();
      this.popup = null;
    }
  }
  
  // draws the current page of text one more character per call, switching colors at the configured offsets
  private void drawTypewriterText(Graphics graphics, int x, int y)
  {
    // One more character appears per call; once charsShown passes the page length the whole page
    // stays drawn.
    charsShown += 1;
    graphics.setColor(16777215);
    int tx = x;
    int ty = y;
    int lineH = graphics.getFont().getHeight();
    int globalCharCount = 0;
    int drawnCount = 0;
    
    // colorOffsets count characters across all textLines joined, so the characters of earlier
    // pages are counted first.
    for (int lineIndex = 0; lineIndex < firstLine; lineIndex++) {
      globalCharCount += GameState.textLines[lineIndex].length();
    }
    // Sets the colour for the first visible character using the last colour offset not above the
    // chars skipped; this assumes colorOffsets is ascending and starts at 0, or index i - 1
    // would be -1.
    if (globalCharCount > GameState.colorOffsets[(GameState.colorOffsets.length - 1)]) {
      graphics.setColor(GameState.textColors[(GameState.colorOffsets.length - 1)]);
    } else {
      for (int i = 0; i < GameState.colorOffsets.length; i++) {
        if (globalCharCount < GameState.colorOffsets[i]) {
          graphics.setColor(GameState.textColors[(i - 1)]);
          break;
        }
      }
    }
    
    for (int lineIndex = firstLine; (lineIndex < GameState.textLines.length) && (lineIndex < firstLine + linesPerPage); lineIndex++)
    {
      String line = GameState.textLines[lineIndex];
      
      for (int charIndex = 0; charIndex < line.length(); charIndex++)
      {
        // A color change applies from the character at that global offset; e.g. offsets {0, 10}
        // switch to textColors[1] at the eleventh character.
        for (int i = 0; i < GameState.colorOffsets.length; i++) {
          if (globalCharCount == GameState.colorOffsets[i]) {
            graphics.setColor(GameState.textColors[i]);
            
            break;
          }
        }
        
        char oneChar = line.charAt(charIndex);
        graphics.drawChar(oneChar, tx, ty, Graphics.TOP | Graphics.LEFT);
        tx += graphics.getFont().charWidth(oneChar);
        globalCharCount++;
        drawnCount++;
        // drawnCount counts only this page, so charsShown is relative to firstLine.
        if (drawnCount == charsShown) {
          return;
        }
      }
      tx = x;
      ty += lineH;
    }
  }
  
  public final void update()
  {
    if (this.hidden) {
      return;
    }
    // While an overlay is open it takes the input and keys are cleared afterwards, but tickState
    // below still runs.
    if ((GameState.dialogOpen) || (GameState.choiceMenuOpen) || (GameState.creditsOpen))
    {
      if (GameState.dialogOpen)
      {
        if ((GameState.isFirePressed()) || (GameState.isDownPressed()))
        {
          // Fire or down first reveals the page at once using the lengths of its first two lines;
          // a second press turns the page or, on the last page, closes the dialog and releases
          // banner.
          int length = GameState.textLines[this.firstLine].length();
          
          if (GameState.textLines.length > this.firstLine + 1) {
            length += GameState.textLines[(this.firstLine + 1)].length();
          }
          if (charsShown < length) {
            charsShown = length;
          }
          else if (this.firstLine + linesPerPage >= GameState.textLines.length)
          {
            this.firstLine = 0;
            if (banner != null)
            {
              banner.release();
              banner = null;
            }
            GameState.dialogOpen = false;
          }
          else
          {
            charsShown = 0;
            this.firstLine += linesPerPage;
            
            if (GameConfig.debugMode) {
              System.out.println("nextLine maxline=" + linesPerPage + " start=" + this.firstLine);
            }
          }
          
        }
        else if (GameState.isLeftSoftKeyPressed())
        {
          // The left soft key turns the page or closes the dialog without first revealing the rest
          // of the text.
          if (this.firstLine + linesPerPage >= GameState.textLines.length)
          {
            this.firstLine = 0;
            if (banner != null)
            {
              banner.release();
              banner = null;
            }
            GameState.dialogOpen = false;
          }
          else
          {
            charsShown = 0;
            this.firstLine += linesPerPage;
            
            if (GameConfig.debugMode) {
              System.out.println("nextLine maxline=" + linesPerPage + " start=" + this.firstLine);
            }
          }
          
        }
        
      }
      else if (GameState.creditsOpen)
      {
        if (GameState.isRightSoftKeyPressed()) {
          stopCredits();
        } else {
          // Any update without the right soft key sets scrollStep to 2, so after the first such
          // frame credits move 2 pixels every second frame.
          this.scrollStep = 2;
        }
      }
      else if (GameState.choiceMenuOpen)
      {
        Setting setting = SceneLoader.getCached(MenuLabels.variableNames[2]);
        if (GameState.isUpPressed()) {
          // Up and down wrap around; e.g. with 3 options, up from 0 gives (0 + 3 - 1) % 3 = 2 and
          // down from 2 gives 0.
          setting.onChange((setting.getValue() + GameState.choiceOptions.length - 1) % GameState.choiceOptions.length);
        } else if (GameState.isDownPressed()) {
          setting.onChange((setting.getValue() + GameState.choiceOptions.length + 1) % GameState.choiceOptions.length);
        } else if (GameState.isFirePressed()) {
          // Fire only closes the menu; the chosen index stays in the setting.
          GameState.choiceMenuOpen = false;
        }
      }
      GameState.clearKeys();
    }
    else
    {
      // The script runner is polled only when no overlay is open and no skippable message is
      // showing.
      if ((!GameState.messageShown) || (!GameState.gameScreen.skippable)) {
        this.scriptRunner.poll();
      }
    }
    tickState();
  }
  
  public final void tickState()
  {
    if (loadPercent < 100) {
      return;
    }
    
    // A running transition or a skippable message freezes the current screen.
    if ((this.transitionActive) || ((GameState.messageShown) && (GameState.gameScreen.skippable))) {
      return; }
    this.currentState.update();
  }
  
  public final void pauseView()
  {
    this.view.pause();
  }
  
  public final void setView(GameDisplay display)
  {
    this.view = display;
  }
  
  public final void repaintNow()
  {
    this.view.repaint();
    this.view.serviceRepaints();
  }
  
  public final void onHide()
  {
    // Music is stopped on hide and restarted on show only when enabled; the restart picks the
    // track for the current screen again.
    if (GameState.musicEnabled) {
      stopMusic();
    }
    this.hidden = true;
  }
  
  public final void onShow()
  {
    if (GameState.musicEnabled) {
      playMusic();
    }
    this.hidden = false;
  }
  
  public final void keyPressed(int keyCode)
  {
    super.keyPressed(keyCode);
  }
  
  public final void pointerPressed(int x, int y)
  {
    this.currentState.onClick(x, y);
    // During a dialog a tap also injects key code -5 through BaseScreen.keyPressed so update's key
    // checks see a press; pointerReleased clears keys again.
    if (GameState.dialogOpen) {
      super.keyPressed(-5);
    }
  }
  
  public final void pointerReleased(int x, int y)
  {
    this.currentState.onRelease();
    if (GameState.dialogOpen) {
      GameState.clearKeys();
    }
  }
}
