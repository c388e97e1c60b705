/*
 * Runs the startup sequence in two states. State 0 draws two logos and, from the 21st update tick,
 * a sound prompt; the confirm key or right soft key then sets musicEnabled, starts or stops music
 * and moves to state 1. State 1 advances one layout row per update, drawing up to three images
 * across the screen middle, then hands over to the main menu and loads game resources.
 * Bottom-corner touches become key presses, and render reads images without null checks, so
 * loadImages comes first.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchController implements Screen  {
  /**
   * Owner used to control music, forward touch keys and switch to the main menu.
   */
  private GameMain game;
  /**
   * 0 shows the logos and sound prompt; 1 plays the intro animation; other values draw only the
   * black fill.
   */
  private int state;
  private Image[] logoImages;
  private Image soundPrompt;
  private Image background;
  /**
   * Slots 0 to 5 hold logo0 to logo5, and slots 6 and 7 hold logo51 and logo52.
   */
  private Image[] animationImages;
  /**
   * Counts update ticks: in state 0 it delays the prompt, in state 1 it is the layout row render
   * draws.
   */
  private int frame;
  /**
   * Stays false until the state 0 delay ends; before that the prompt is hidden and keys and
   * touches are ignored.
   */
  private boolean ready;
  /**
   * Left edges of the three animation columns; each layout x offset is added to one of these.
   */
  private int[] columnX = { 42, 94, 146 };
  private int[][] layout;
  /**
   * Each rectangle is the bottom-left or bottom-right button-sized corner. It is computed from
   * GameState when the object is created and is not refreshed later.
   */
  private int[][] buttonRects = new int[][] {
    { 0,
      GameState.canvasHeight - GameState.buttonHeight,
      GameState.buttonWidth,
      GameState.canvasHeight },
    { GameState.canvasWidth - GameState.buttonWidth,
      GameState.canvasHeight - GameState.buttonHeight,
      GameState.canvasWidth,
      GameState.canvasHeight } 
    };

  public TouchController(GameMain game) {
    // Each row holds three pairs (x offset, animationImages index), one per columnX entry. An index of
    // -1 draws nothing, and the row count sets the animation length.
    this.layout = new int[][] { 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 2, 2, 1, 0, 1, 1 }, 
        { 0, -1, 0, -1, 0, -1 }, 
        { 0, -1, 1, 5, 0, -1 }, 
        { 0, -1, 0, -1, 0, -1 }, 
        { 0, -1, 1, 5, 0, 6 }, 
        { 0, 6, 0, -1, 0, 7 }, 
        { 0, 7, 1, 5, 0, 6 }, 
        { 0, 6, 0, -1, 0, 7 }, 
        { 0, -1, 1, 5, 0, -1 }, 
        { 0, -1, 0, -1, 0, -1 }, 
        { 0, -1, 1, 5, 0, 6 }, 
        { 0, 6, 0, -1, 0, 7 }, 
        { 0, 7, 1, 5, 0, 6 }, 
        { 0, 6, 0, -1, 0, 7 }, 
        { 0, -1, 1, 5, 0, -1 }, 
        { 0, -1, 0, -1, 0, -1 }, 
        { 0, -1, 1, 5, 0, 6 }, 
        { 0, 6, 0, -1, 0, 7 }, 
        { 0, 7, 1, 5, 0, 6 }, 
        { 0, 6, 0, -1, 0, 7 }, 
        { 0, -1, 2, 2, 1, 5 }, 
        { 1, 5, 2, 2, 0, -1 }, 
        { 0, -1, 2, 2, 1, 5 }, 
        { 1, 3, 2, 2, 0, -1 }, 
        { 1, 3, 2, 2, 1, 5 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 }, 
        { 1, 4, 2, 2, 1, 3 } 
    };
    this.game = game;
  }

  /**
   * Clears every slot before dropping each array, so render needs loadImages again afterwards.
   */
  public final void releaseImages() {
    if (this.logoImages != null) {
      for (int i = 0; i < this.logoImages.length; i++) {
        this.logoImages[i] = null;
      }
    }
    this.logoImages = null;
    this.soundPrompt = null;
    this.background = null;
    if (this.animationImages != null) {
      for (int i = 0; i < this.animationImages.length; i++) {
        this.animationImages[i] = null;
      }
    }
    this.animationImages = null;
  }

  public final void loadImages() {
    this.logoImages = new Image[2];
    for (int i = 0; i < this.logoImages.length; i++) {
      this.logoImages[i] = Util.loadImage("/gameLogo" + i + ".png");
    }
    this.soundPrompt = Util.loadImage("/soundAsk.png");
    this.background = Util.loadImage("/bg.png");
    this.animationImages = new Image[8];
    for (int i = 0; i < this.animationImages.length; i++) {
      if (i < this.animationImages.length - 2) {
        this.animationImages[i] = Util.loadImage("/logo" + i + ".png");
      } else if (i == this.animationImages.length - 2) {
        this.animationImages[i] = Util.loadImage("/logo51.png");
      } else if (i == this.animationImages.length - 1) {
        this.animationImages[i] = Util.loadImage("/logo52.png");
      }
    }
    // Resets ready, so the sound prompt stays hidden until update sees frame above 20 again.
    this.ready = false;
  }

  /**
   * Both handled states restart frame at 0; any other value changes state but leaves frame as it
   * was.
   */
  public final void setState(int newState) {
    this.state = newState;
    switch (this.state) {
      case 0:
        this.frame = 0;
        return;
      case 1:
        this.frame = 0;
        return;
    }
  }

  public final void update() {
    switch (this.state) {
      case 0: 
        if (!this.ready) {
          this.frame += 1;
          // With frame reset to 0, this becomes true on the 21st tick.
          if (this.frame > 20) {
            this.ready = true;
          }
        } else {
          // Confirm means sound on, so background music loads. The right soft key means sound
          // off. clearKeys clears the choice so it is read only once.
          if (GameState.isConfirmPressed()) {
            GameState.musicEnabled = true;
            this.game.music = new BgmPlayer("sound", 1);
            this.game.music.load();
            setState(1);
            GameState.clearKeys();
          } else if (GameState.isRightSoftKeyPressed()) {
            GameState.musicEnabled = false;
            this.game.stopMusic();
            setState(1);
            GameState.clearKeys();
          }
        }
        break;
      case 1: 
        this.frame += 1;
        // Tested right after the increment: with 52 rows, the tick that makes frame 52 switches to
        // the main menu instead of leaving render an index past the table.
        if (this.frame >= this.layout.length) {
          this.game.setGameState(this.game.mainMenu, -1, true, false, true);
          this.game.mainMenu.loadImages();
          this.game.mainMenu.setState(2);
          GameState.loadResources();
        }
        break;
    }
  }

  public final void render(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameState.canvasWidth, GameState.canvasHeight);
    switch (this.state) {
      case 0: 
        // Halving the width centres each logo; the second sits 10 pixels below the first logo's
        // height.
        g.drawImage(this.logoImages[0], GameState.canvasWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(
          this.logoImages[1], 
          GameState.canvasWidth >> 1, 
          this.logoImages[0].getHeight() + 10, 
          Graphics.TOP | Graphics.HCENTER);
        if (this.ready) {
          g.drawImage(
            this.soundPrompt, 
            GameState.canvasWidth >> 1, 
            GameState.canvasHeight, 
            Graphics.BOTTOM | Graphics.HCENTER);
        }
        break;
      case 1: 
        g.drawImage(
          this.background, 
          GameState.canvasWidth >> 1, 
          GameState.canvasHeight >> 1, 
          Graphics.VCENTER | Graphics.HCENTER);
        // Each pair is x offset then image index, and -1 skips that column. Example: row {0, 7, 1,
        // 5, 0, 6} draws image 7 at x 42, image 5 at 95 and image 6 at 146.
        if (this.layout[this.frame][1] != -1) {
          g.drawImage(
            this.animationImages[this.layout[this.frame][1]], 
            this.columnX[0] + this.layout[this.frame][0], 
            GameState.canvasHeight >> 1, 
            Graphics.VCENTER | Graphics.LEFT);
        }
        if (this.layout[this.frame][3] != -1) {
          g.drawImage(
            this.animationImages[this.layout[this.frame][3]], 
            this.columnX[1] + this.layout[this.frame][2], 
            GameState.canvasHeight >> 1, 
            Graphics.VCENTER | Graphics.LEFT);
        }
        if (this.layout[this.frame][5] != -1) {
          g.drawImage(
            this.animationImages[this.layout[this.frame][5]], 
            this.columnX[2] + this.layout[this.frame][4], 
            GameState.canvasHeight >> 1, 
            Graphics.VCENTER | Graphics.LEFT);
        }
        break;
    }
  }

  /**
   * Nothing is saved or restored; both Saveable methods do nothing.
   */
  public final void readFrom(DataInputStream dis) {
  }

  public final void writeTo(InputEvent ev) {
  }

  /**
   * Only state 0 reacts, and only after ready. Bottom-left becomes key code -6 and bottom-right
   * -7, both passed to game.keyPressed.
   */
  public final void onClick(int x, int y) {
    switch (this.state) {
      case 0: 
        if (!this.ready) {
          return;
        }
        if (Util.pointInRect(x, y, this.buttonRects[0])) {
          this.game.keyPressed(-6);
        } else if (Util.pointInRect(x, y, this.buttonRects[1])) {
          this.game.keyPressed(-7);
        }
        break;
    }
  }

  /**
   * Any release clears all pressed keys, in every state.
   */
  public final void onRelease() {
    GameState.clearKeys();
  }
}
