/*
 * Runs an in-game tutorial as a numbered step machine drawn over the gameplay screen. setState
 * enters a step and prepares its text, sprite boxes, counters or cursor changes. update, called
 * once per tick, waits for a key, walks the shared GameState.cursor one tile every second call,
 * passes control to the tower menu, or moves on through setState. render draws the gameplay view
 * and then the overlay for the current step. Steps 111-114 page a typed-out prompt and lead to the
 * OK/KO dialog of step 120, whose answer either returns to play or starts one lesson, and every
 * lesson ends through step 100 and finish; loadImages must run before setState enters 111-114 or
 * 120.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * All tutorial progress lives in instance fields except charsShown and linesPerPage, which are
 * static and so shared by every instance.
 */
public final class TutorialScreen implements Screen
{

  /**
   * Source of gameplayState, towerMenu, the bitmap font and setGameState, through which every
   * handoff and the final return to play go.
   */
  private GameMain game;


  /**
   * Current step; setState handles 0-27, 100, 111-114 and 120, and for any other value update only
   * clears keys and render only draws gameplay.
   */
  private int step;


  /**
   * Indexed by lesson, which steps 111-114 set to 0-3; the lesson chosen here also picks the
   * tutorial branch entered from step 120.
   */
  private final String[] prompts = new String[] {
    "Tôi cũng sẽ cần phải chi tiết các tính năng tiếp theo?",
    "Nâng cấp trên các tháp , cũng cần chi tiết tôi sẽ làm gì tiếp theo?",
    "Khai trương tòa nhà mới , cũng cần chi tiết tôi sẽ làm gì tiếp theo?",
    "Bảo vệ lớp trên và chức năng sửa chữa , cũng cần chi tiết tôi sẽ làm gì tiếp theo?",
  };

  /**
   * Prompt wrapped to the dialog box width for steps 111-114; setState sets it to null for every
   * other step, so the paging code in update and render relies on being in those steps.
   */
  private String[] lines;


  /**
   * Survives setState; step 120 reads it to pick the lesson for KO, and to set lessonTowerUpgraded
   * for OK when it is 1.
   */
  public int lesson;


  /**
   * Highlighted answer, 0 for OK and 1 for KO; render places the highlight sprite at frames[choice
   * + 3].
   */
  private int choice;


  /**
   * Only its length is read, to wrap choice; the button labels are drawn from literals in render.
   */
  private final String[] choices = new String[] {
    "OK",
    "KO",
  };


  /**
   * Update calls in step 120 during which keys are ignored, 20 on entry.
   */
  private int delay;


  /**
   * Text of the centered box; setState resets it to an empty string before each step so no step
   * carries over the previous text.
   */
  private String message;


  /**
   * Column the cursor walks to in step 18, copied from the first tower by setState(18); targetY
   * holds the matching row.
   */
  private int targetX;


  private int targetY;


  /**
   * Shared by moveToX and moveToY; walking steps set it to 0 on entry, so the first tile move
   * comes on the second update.
   */
  private int moveTicks;

  /**
   * Dialog art: frame 1 is the prompt box, frame 2 the OK/KO dialog and frame 3 the highlight; the
   * boxes of frames 1 and 2 give the regions used for clipping and labels.
   */
  private Player uiSprite;

  private Player fontSprite;

  private int frameCount;


  /**
   * Blink counter for step 2, set to 30 by setState and counted down by render rather than update,
   * so step 2 only ends while frames are being drawn.
   */
  private int timer;


  /**
   * Update calls to wait in step 5 once the cursor has arrived, 15 on entry.
   */
  private int countdown;

  /**
   * Index into lines of the first line on the current page; it advances by linesPerPage and is set
   * back to 0 before leaving for step 120.
   */
  private int firstLine;


  private static int linesPerPage = 2;

  /**
   * Characters revealed on the current page; render adds one per frame in steps 111-114, and
   * update raises it to the page length to reveal everything or sets it to 0 for a new page.
   */
  private static int charsShown;


  /**
   * Only stores the game; no sprites exist until loadImages runs.
   */
  public TutorialScreen(GameMain game)
  {
    this.game = game;
  }


  /**
   * Takes no action; this screen reacts only to the key flags that update reads from GameState.
   */
  public final void writeTo(InputEvent event)
  {
  }


  /**
   * Drops both sprites and the cached boxes; any later setState into steps 111-114 or 120 needs
   * loadImages first, because it reads boxes from uiSprite.
   */
  public final void releaseImages()
  {
    if (uiSprite != null)
    {
      uiSprite.release();
    }
    uiSprite = null;
    if (fontSprite != null)
    {
      fontSprite.release();
    }
    fontSprite = null;

    frames = null;
  }


  public final void loadImages()
  {
    uiSprite = new Player("/UI2.bin");
    fontSprite = new Player("/F02.bin");
    frameCount = 0;
  }


  /**
   * Reads nothing, so no tutorial progress is restored from the stream.
   */
  public final void readFrom(DataInputStream stream)
  {
  }


  public final void onRelease()
  {
  }


  /**
   * Pointer input is ignored; every tutorial decision comes from GameState key flags in update.
   */
  public final void onClick(int x, int y)
  {
  }

  /**
   * Boxes of the current uiSprite frame, positioned relative to the canvas center; set only for
   * steps 111-114 and 120 and null otherwise.
   */
  private ClipInfo[] frames;


  /**
   * Clears frames, lines and message first and then sets only what the new step needs, so nothing
   * from the previous step leaks in; firstLine and charsShown are left to update.
   */
  public final void setState(int state)
  {
    step = state;
    frames = null;
    lines = null;
    message = "";

    switch (step)
    {
      case 0:
        moveTicks = 0;
        break;
      case 1:
        message = "Xây dựng tòa tháp trên đường không phải là";
        break;
      case 2:
        // Hides the cursor while render blinks the unbuildable tiles; step 4 shows it again.
        GameState.cursor.visible = false;

        timer = 30;
        break;
      case 3:

        message =
            "Chú ý rằng con trỏ biến đại diện ngã ba màu đỏ không thể xây dựng";
        break;
      case 4:
        GameState.cursor.visible = true;

        message =
            "Các tòa nhà , đá , cây và các địa điểm khác không thể xây dựng tòa tháp";
        break;
      case 5:
        moveTicks = 0;
        countdown = 15;

        break;
      case 6:
        message =
            "Chú ý rằng con trỏ biến đại diện ngã ba màu đỏ không thể xây dựng";
        break;
      case 7:
        message = "Con trỏ là‘Finger’Chế độ , bấm phím 5 để xây dựng các tháp";
        break;
      case 8:
        // Resets cursorIndex, which step 5 set to 1.
        GameState.cursor.cursorIndex = 0;
        moveTicks = 0;
        break;
      case 9:
        message = "Xây dựng các tháp không hài lòng với vụ án, loại bỏ các tùy chọn";
        break;
      case 10:
        break;
      case 11:
        message =
            "Xây dựng Tất cả sẽ được gỡ bỏ , một nửa chi phí nâng cấp, lưu ý góc trên bên trái của tiền tăng";
        break;
      case 12:
        message = "Việc đầu tiên để xây dựng một tòa tháp";
        break;
      case 13:
        moveTicks = 0;
        break;
      case 14:
        message =
            "Bấm phím 5 trên tháp có thể được nâng cấp để mở trình đơn";
        break;
      case 15:
        break;
      case 16:
        message =
            "IAS, thiệt hại, mỗi tháp là khác nhau trong phạm vi, để tận dụng";
        break;
      case 17:
        message =
            "Khi xây dựng tòa tháp mới, các chỉ‘Basic tháp’Chọn‘Re - xây dựng’Chức năng";
        break;
      case 18:
        // Takes the first element of towers as the selected layer and marks it selected; this
        // step needs at least one element there. Its cellColumn and cellRow become the cursor
        // destination for step 18.
        GameState.cursor.selectedLayer = (Plant) game.gameplayState.level.towers.elementAt(0);
        GameState.cursor.selectedLayer.selected = true;
        targetX = GameState.cursor.selectedLayer.cellColumn;
        targetY = GameState.cursor.selectedLayer.cellRow;
        moveTicks = 0;
        break;
      case 19:
        break;
      case 20:
        message = "Mỗi loại tháp chỉ có thể dựa“Re - xây dựng”Thời gian.";
        break;
      case 21:
        message = "Lớp bảo vệ chỉ có thể phòng Tashi Jia , tháp để mở trình đơn";
        break;
      case 22:
        moveTicks = 0;
        break;
      case 23:
        break;
      case 24:
        message =
            "Sau khi hấp thụ một số thiệt hại cho các lớp bảo vệ sẽ bị hư hỏng , nhưng có thể được tái áp dụng";
        break;
      case 25:
        message = "Chức năng sửa chữa";
        break;
      case 26:
        ((Plant)GameState.cursor.selectedLayer).repair();
        break;
      case 27:
        message =
            "Towers độ bền sau khi giá trị sửa chữa đầy đủ, nơi trú ẩn có đầy đủ giá trị sau khi sửa chữa độ bền";
        break;
      case 100:
        moveTicks = 0;
        break;
      case 111:
        // Steps 111-114 differ only in lesson; the prompt is wrapped to the width of frame 0 of
        // uiSprite frame 1, so load must have run first.
        frames = uiSprite.getFrame(1).getBoxes();
        lesson = 0;
        lines = Util.wrapText(GameState.font, prompts[lesson], frames[0].width);
        break;
      case 112:
        frames = uiSprite.getFrame(1).getBoxes();
        lesson = 1;
        lines = Util.wrapText(GameState.font, prompts[lesson], frames[0].width);
        break;
      case 113:
        frames = uiSprite.getFrame(1).getBoxes();
        lesson = 2;
        lines = Util.wrapText(GameState.font, prompts[lesson], frames[0].width);
        break;
      case 114:
        frames = uiSprite.getFrame(1).getBoxes();
        lesson = 3;
        lines = Util.wrapText(GameState.font, prompts[lesson], frames[0].width);
        break;
      case 120:
        // Starts with KO highlighted and a 20-call input delay, and loads the dialog boxes from
        // uiSprite frame 2.
        GameState.cursor.visible = false;
        choice = 1;
        delay = 20;
        frames = uiSprite.getFrame(2).getBoxes();
        break;
    }
  }


  public final void render(Graphics graphics)
  {
    // Gameplay is drawn first so every overlay below lands on top of the map.
    game.gameplayState.render(graphics);


    switch (step)
    {
      case 0:
        break;
      case 1:
      case 3:
      case 4:
      case 6:
      case 7:
      case 9:
      case 11:
      case 12:
      case 14:
      case 16:
      case 17:
      case 20:
      case 21:
      case 24:
      case 25:
      case 27:
      {
        // centered message box
        int boxWidth = GameState.canvasWidth - 40;
        String[] wrapped = Util.wrapText(GameState.font, message, boxWidth - 10);
        int boxHeight = GameState.fontHeight * wrapped.length + 10;
        int boxX = (GameState.canvasWidth - boxWidth) >> 1;
        int boxY = (GameState.canvasHeight - boxHeight) >> 1;
        Renderer.fillRoundedBox(graphics, boxX, boxY, boxWidth, boxHeight, 8046847, 1148086);
        // Lines are centered on the canvas midline, which is also the box midline since the box is
        // centered.
        int textX = GameState.canvasWidth >> 1;
        int textY = boxY + 5;
        graphics.setFont(GameState.font);
        graphics.setColor(-1);
        for (int i = 0; i < wrapped.length; i++)
        {
          graphics.drawString(wrapped[i], textX, textY + i * GameState.fontHeight,
                              Graphics.TOP | Graphics.HCENTER);
        }
      }
        break;
      case 2:
        // The timer runs from 30 down to 1, one per frame; outlines show when timer % 10 is 3 to
        // 7, that is at 27-23, 17-13 and 7-3, giving three five-frame flashes.
        if (timer > 0)
        {
          // blink the outlines of the tiles that cannot be built on
          if (timer % 10 >= 3 && timer % 10 < 8)
          {
            for (int i = 0; i < game.gameplayState.level.mapHeight; i++)
            {
              for (int j = 0;
                   j < game.gameplayState.level.mapWidth;
                   j++)
              {
                    // A cell of tile layer 3 is outlined when its value lies within plus or minus
                    // 1 to 21, except plus or minus 4, 11 and 13; 0 and all other values are
                    // skipped.
                    boolean outlined =
                      game.gameplayState.level.tileLayers[3][i][j] == -1 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -2 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -3 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -5 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -6 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -7 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -8 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -9 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -10 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -12 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -14 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -15 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -16 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -17 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -18 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -19 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -20 ||
                      game.gameplayState.level.tileLayers[3][i][j] == -21 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 1 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 2 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 3 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 5 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 6 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 7 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 8 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 9 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 10 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 12 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 14 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 15 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 16 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 17 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 18 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 19 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 20 ||
                      game.gameplayState.level.tileLayers[3][i][j] == 21;

                    if (outlined)
                    {
                      int originX = game.gameplayState.level.markX;
                      int originY = game.gameplayState.level.markY;
                      // Cell at row i and column j becomes a 32 by 16 diamond whose left corner
                      // sits at x 16(i+j), y 8(i-j) from markX and markY; for i 1 and j 2 the
                      // corners are (48,-8), (64,-16), (80,-8) and (64,0).
                      int[] cornerX = new int[] {
                        0 + 16 * j + 16 * i, 16 + 16 * j + 16 * i,
                        32 + 16 * j + 16 * i, 16 + 16 * j + 16 * i
                      };
                      int[] cornerY = new int[] {
                        -(16 * j - 16 * i) / 2, -(16 * j - 16 * i) / 2 -
                        16 / 2, -(16 * j - 16 * i) / 2,
                        -(16 * j - 16 * i) / 2 + 16 / 2
                      };

                      graphics.setColor(-65536);

                      // Corners 0 to 1 and 1 to 2 form the upper edges; 0 to 3 and 3 to 2 the
                      // lower ones.
                      graphics.drawLine(originX + cornerX[0],
                                        originY + cornerY[0],
                                        originX + cornerX[1],
                                        originY + cornerY[1]);
                      graphics.drawLine(originX + cornerX[1],
                                        originY + cornerY[1],
                                        originX + cornerX[2],
                                        originY + cornerY[2]);

                      graphics.drawLine(originX + cornerX[0],
                                        originY + cornerY[0],
                                        originX + cornerX[3],
                                        originY + cornerY[3]);
                      graphics.drawLine(originX + cornerX[3],
                                        originY + cornerY[3],
                                        originX + cornerX[2],
                                        originY + cornerY[2]);

                      // The two diagonals then draw a cross through the diamond.
                      graphics.drawLine(originX + cornerX[0],
                                        originY + cornerY[0],
                                        originX + cornerX[2],
                                        originY + cornerY[2]);

                      graphics.drawLine(originX + cornerX[1],
                                        originY + cornerY[1],
                                        originX + cornerX[3],
                                        originY + cornerY[3]);
                    }
              }
            }
          }
          // Counting down here, after drawing, is what lets update leave step 2.
          timer--;
        }
        break;
      case 111:
      case 112:
      case 113:
      case 114:
        // The prompt box frame is drawn at the canvas center, which is the origin all its boxes
        // are measured from.
        uiSprite.getFrame(1).draw(graphics,
                                         GameState.canvasWidth >> 1,
                                         GameState.canvasHeight >> 1);
        // fontSprite is advanced and drawn over the box on every frame of these steps.
        fontSprite.playAction(0,-1);
        fontSprite.draw(graphics,
                        GameState.canvasWidth >> 1,
                        GameState.canvasHeight >> 1);

        // story prompt
        setClipAt(graphics, frames[0].x, frames[0].y, frames[0].width,
                  frames[0].height);

        // Converts the text box origin from center-relative to canvas coordinates; characters
        // start at its top-left corner.
        int tx = frames[0].x + GameState.canvasWidth / 2;
        int ty = frames[0].y + GameState.canvasHeight / 2;

        int line, chr;
        int y = ty;

        // One more character each frame gives the typed-out effect; with page lines "abc" and "de"
        // and charsShown at 4, the loop draws a, b, c and d, then stops.
        charsShown++;

        int charsShownThusFar = 0;

        graphics.setColor(-1);

        // calculate number of characters in the preceding lines
        int numChar = 0;
        for (int i = 0; i < firstLine; ++i)
        {
          numChar += lines[i].length();
        }

        // draw each character of each visible line
        int lineHeight = graphics.getFont().getHeight();
        outer:
        for (line = firstLine; line < lines.length &&
             line < firstLine + linesPerPage; ++line)
        {
          for (chr = 0; chr < lines[line].length(); ++chr)
          {
            char ch = lines[line].charAt(chr);
            graphics.drawChar(ch, tx, y, Graphics.TOP |
                              Graphics.LEFT);
            tx += graphics.getFont().charWidth(ch);

            // Once the count reaches charsShown both loops stop; when charsShown exceeds the
            // page's characters the whole page is drawn.
            if (++charsShownThusFar == charsShown)
            {
              break outer;
            }
          }
          tx = frames[0].x + GameState.canvasWidth / 2;
          y += lineHeight;
        }

        // Restoring the full clip keeps the label in frames[1] from being cut by the text box
        // clip.
        graphics.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);

        tx = frames[1].x + GameState.canvasWidth / 2;
        ty = frames[1].y + GameState.canvasHeight / 2;
        String text = "Soldier";
        int textOffY;
        // Centers the seven-letter label in frames[1] assuming every glyph is getGlyphWidth wide;
        // a box 100 wide with glyph width 8 gives an offset of (100 - 56) / 2 = 22.
        int textOffX = (frames[1].width -
                        game.font.getGlyphWidth() * text.length()) / 2;
        textOffY = (frames[1].height - game.font.getGlyphHeight()) / 2;
        game.font.drawText(graphics,
                           text,
                           tx + textOffX, ty + textOffY,
                           0);

        break;
      case 120:
        uiSprite.getFrame(2).draw(graphics,
                                         GameState.canvasWidth >> 1,
                                         GameState.canvasHeight >> 1);


        setClipAt(graphics, frames[0].x, frames[0].y, frames[0].width,
                  frames[0].height);

        int lineOffset = 0;

        ty = frames[0].y + GameState.canvasHeight / 2;

        graphics.setColor(-1);

        // center content prompt
        String[] promptLines = Util.wrapText(GameState.font,
                                            "Cho dù bỏ qua giảng dạy mới làm quen",
                                            frames[0].width);

        // Rows are one pixel taller than the font.
        lineOffset = GameState.font.getHeight() + 1;

        // Lines are centered on the canvas midline rather than on the box.
        tx = GameState.canvasWidth >> 1;

        // Centers the block vertically: a box 60 high, font height 14 and two lines give a row
        // height of 15 and shift ty by (60 - 30) / 2 = 15.
        ty +=
            ( (frames[0].height) - lineOffset * (promptLines.length)) >> 1;

        for (int z = 0; z < promptLines.length; z++)
        {
          graphics.drawString(promptLines[z], tx,
              ty + lineOffset * z, Graphics.TOP | Graphics.HCENTER);
        }

        graphics.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);

        tx = frames[1].x + GameState.canvasWidth / 2;
        ty = frames[1].y + GameState.canvasHeight / 2;
        // Both labels are two glyphs, so each is centered using twice the glyph width.
        textOffX = (frames[1].width -
                    game.font.getGlyphWidth() * 2) / 2;
        textOffY = (frames[1].height - game.font.getGlyphHeight()) / 2;
        game.font.drawText(graphics,
                           "OK",
                           tx + textOffX, ty + textOffY,
                           0);

        // KO button
        tx = frames[2].x + GameState.canvasWidth / 2;
        ty = frames[2].y + GameState.canvasHeight / 2;
        textOffX = (frames[2].width -
                    game.font.getGlyphWidth() * 2) / 2;
        textOffY = (frames[2].height - game.font.getGlyphHeight()) / 2;
        game.font.drawText(graphics,
                           "KO",
                           tx + textOffX, ty + textOffY,
                           0);

        // choice 0 puts the highlight at frames[3] and choice 1 at frames[4], so frame 2 must
        // carry at least five boxes.
        tx = frames[choice + 3].x + GameState.canvasWidth / 2;
        ty = frames[choice + 3].y + GameState.canvasHeight / 2;
        uiSprite.getFrame(3).draw(graphics,
                                         tx, ty);

        break;
    }
  }


  /**
   * Box coordinates are relative to the canvas center; x -80 on a canvas 240 wide becomes 40.
   */
  private void setClipAt(Graphics graphics,
                         int x, int y,
                         int width, int height)
  {
    graphics.setClip(
        x + GameState.canvasWidth / 2,
        y + GameState.canvasHeight / 2,
        width,
        height);
  }


  /**
   * Moves the cursor one tile toward targetX every second call and returns true only once it is
   * there. Callers return early until then, and the moveTicks count is shared with moveToY.
   */
  private boolean moveToX(int targetX)
  {
    if (GameState.cursor.cellColumn != targetX)
    {
      moveTicks++;
      if (moveTicks >= 2)
      {
        moveTicks = 0;
        if (GameState.cursor.cellColumn < targetX)
        {
          GameState.cursor.moveRight(game.gameplayState.level);
        }
        else if (GameState.cursor.cellColumn > targetX)
        {
          GameState.cursor.moveLeft(game.gameplayState.level);
        }
      }
      return false;
    }
    return true;
  }


  /**
   * Row counterpart of moveToX, using moveDown and moveUp; going from row 9 to 11 returns false
   * four times, moving on the second and fourth call, and true on the fifth.
   */
  private boolean moveToY(int targetY)
  {
    if (GameState.cursor.cellRow != targetY)
    {
      moveTicks++;
      if (moveTicks >= 2)
      {
        moveTicks = 0;
        if (GameState.cursor.cellRow < targetY)
        {
          GameState.cursor.moveDown(game.gameplayState.level);
        }
        else if (GameState.cursor.cellRow > targetY)
        {
          GameState.cursor.moveUp(game.gameplayState.level);
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Each case waits for confirm, walks the cursor, counts down, or passes towerMenu to
   * game.setGameState, and moves on through setState.
   */
  public final void update()
  {
    switch (step)
    {
      case 0:
        // Each walk goes column first and then row; returning early skips the clearKeys at the
        // end, so key flags stay as they are while the cursor moves.
        if (!moveToX(4))
        {
          return;
        }
        if (!moveToY(11))
        {
          return;
        }

        // Once both axes match, setPosition is called with the cursor's own cell.
        GameState.cursor.setPosition(GameState.cursor.cellColumn,
                                            GameState.cursor.cellRow);

        setState(1);

        break;
      case 1:
        if (GameState.isConfirmPressed())
        {
          setState(2);
        }
        break;
      case 2:
        // timer is only counted down in render.
        if (timer <= 0)
        {
          setState(3);
        }
        break;
      case 3:
        if (GameState.isConfirmPressed())
        {
          setState(4);
        }
        break;
      case 4:
        if (GameState.isConfirmPressed())
        {
          setState(5);
        }
        break;
      case 5:
        if (!moveToX(11))
        {
          return;
        }
        if (!moveToY(4))
        {
          return;
        }
        GameState.cursor.setPosition(GameState.cursor.cellColumn,
                                            GameState.cursor.cellRow);

        // Once the cursor reaches column 11 and row 4 these lines rerun on every call, so step 6
        // starts on the 15th call after arrival.
        GameState.cursor.cursorIndex = 1;

        // wait a number of frames before moving on
        countdown--;
        if (countdown <= 0)
        {
          countdown = 0;
          setState(6);
        }
        break;
      case 6:
        if (GameState.isConfirmPressed())
        {
          setState(7);
        }
        break;
      case 7:
        if (GameState.isConfirmPressed())
        {
          setState(8);
        }
        break;
      case 8:
        if (!moveToX(7))
        {
          return;
        }
        if (!moveToY(11))
        {
          return;
        }
        GameState.cursor.setPosition(GameState.cursor.cellColumn,
                                            GameState.cursor.cellRow);

        // Hands control to the tower menu, which is set to state 5; which tutorial step comes
        // next is decided outside this method.
        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(5);
        break;
      case 9:

        if (GameState.isConfirmPressed())
        {
          setState(10);
        }
        break;
      case 10:
        // Passes control to the tower menu in state 6 without changing step; steps 15, 19, 23 and
        // 26 do the same.
        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(6);
        break;
      case 17:
        if (GameState.isConfirmPressed())
        {
          setState(18);
        }
        break;
      case 11:
      // Steps 11, 16 and 20, like 27, end their lessons by going to step 100 on confirm.
      case 16:
      case 20:
        if (GameState.isConfirmPressed())
        {
          setState(100);
        }
        break;
      case 24:
        if (GameState.isConfirmPressed())
        {
          setState(25);
        }
        break;
      case 27:
        if (GameState.isConfirmPressed())
        {
          setState(100);
        }
        break;
      case 14:
        if (GameState.isConfirmPressed())
        {
          setState(15);
        }
        break;
      case 26:
        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(6);
        break;
      case 12:
        if (GameState.isConfirmPressed())
        {
          setState(13);
        }
        break;
      case 13:
        if (!moveToX(5))
        {
          return;
        }
        if (!moveToY(9))
        {
          return;
        }
        GameState.cursor.setPosition(GameState.cursor.cellColumn,
                                            GameState.cursor.cellRow);

        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(5);
        break;
      case 15:
        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(6);
        break;
      case 18:
        // Walks to the first tower's cell saved by setState(18).
        if (!moveToX(targetX))
        {
          return;
        }
        if (!moveToY(targetY))
        {
          return;
        }
        GameState.cursor.setPosition(GameState.cursor.cellColumn,
                                            GameState.cursor.cellRow);


        setState(19);
        break;
      case 19:
        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(6);
        break;
      case 21:
        if (GameState.isConfirmPressed())
        {
          setState(22);
        }
        break;
      case 22:
        if (!moveToX(7))
        {
          return;
        }
        if (!moveToY(11))
        {
          return;
        }
        GameState.cursor.setPosition(GameState.cursor.cellColumn,
                                            GameState.cursor.cellRow);

        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(5);
        break;
      case 23:
        game.setGameState(game.towerMenu, -1, true, true, false);

        game.towerMenu.setState(6);
        break;
      case 25:
        if (GameState.isConfirmPressed())
        {
          setState(26);
        }
        break;
      case 100:
        // In level type 2 with lessonTowerRebuilt already set, the walk to the target tile is skipped and
        // the tutorial ends at once.
        if (game.gameplayState.stageNumber == 2)
        {
          if (game.gameplayState.
              level.lessonTowerRebuilt)
          {
            finish();
            return;
          }
        }
        // Otherwise the cursor walks to the level's target tile before finish runs.
        if (!moveToX(game.gameplayState.level.targetTileX))
        {
          return;
        }
        if (!moveToY(game.gameplayState.level.targetTileY))
        {
          return;
        }

        GameState.cursor.setPosition(GameState.cursor.cellColumn,
                                            GameState.cursor.cellRow);

        finish();
        break;


      case 120:
        // Input is ignored until delay reaches 0; these early returns also skip clearKeys.
        if (delay > 0)
        {
          delay--;
          return;
        }

        // Within the dialog, the left key moves the highlight back and the right key moves it
        // forward, wrapping at both ends. The confirm key confirms the choice.
        if (GameState.isLeftPressed())
        {
          // With two choices, left and right both just toggle between 0 and 1; only one key is
          // handled per call, and left is checked first.
          choice--;
          if (choice < 0)
          {
            choice = choices.length - 1;
          }
        }
        else if (GameState.isRightPressed())
        {
          choice++;
          if (choice > choices.length - 1)
          {
            choice = 0;
          }
        }
        else if (GameState.isConfirmPressed())
        {
          GameState.cursor.visible = true;

          // OK ends the tutorial straight into play; for lesson 1 it first sets lessonTowerUpgraded.
          if (choice == 0)
          {
            if (lesson == 1)
            {
              game.gameplayState.level.lessonTowerUpgraded = true;
            }

            // Same closing calls as finish, but money is left as it is, lessonRunning is not
            // cleared and no start message is queued.
            game.gameplayState.level.setLessonsOffered("F");

            game.setGameState(game.gameplayState, -1, true,
                              true, false);

            game.gameplayState.level.setWavesHeld(false);


          }
          else if (choice == 1)
          {

            // KO first deselects every entry of mapObjects whose kind is 1 before any lesson
            // starts.
            for (int i = 0;
                 i < game.gameplayState.level.mapObjects.size();
                 i++)
            {
              Layer tower =
                  (Layer)
                  game.gameplayState.level.mapObjects.elementAt(
                  i);
              // Only mapObjects whose kind is 1 are deselected.
              if (tower.kind == 1)
              {
                tower.selected = false;
              }
            }


            // KO starts the lesson for the prompt shown: 0 goes to cursor steps from 0, 1 to 12, 2
            // to 17 (and deselects every element of towers), 3 to 21.
            if (lesson == 0)
            {
              game.gameplayState.level.lessonRunning = true;
              setState(0);
            }
            else if (lesson == 1)
            {
              game.gameplayState.level.lessonRunning = true;
              setState(12);
            }
            else if (lesson == 2)
            {
              game.gameplayState.level.lessonRunning = true;
              setState(17);

              for (int i = 0;
                   i < game.gameplayState.level.towers.size();
                   i++)
              {
                Plant plant =
                    (Plant)
                    game.gameplayState.level.towers.elementAt(
                    i);
                plant.selected = false;
              }

            }
            else if (lesson == 3)
            {
              game.gameplayState.level.lessonRunning = true;
              setState(21);

            }
          }
        }
        // Clears keys so the confirm that chose a lesson is not read again by the step just
        // entered.
        GameState.clearKeys();
        break;


      case 111:
      case 112:
      case 113:
      case 114:
        // Fire or down reveals the rest of the page first and turns it on the next press.
        if (GameState.isFirePressed() ||
            GameState.isDownPressed())
        {
          // show the rest of the page at once, or turn the page
          int pageLength = lines[firstLine].length();
          if (lines.length > (firstLine + 1))
          {
            pageLength += lines[firstLine + 1].length();
          }
          if (charsShown <
              pageLength)
          {
            charsShown =
                pageLength;
          }
          else
          {
            // Last page when no line lies past this page: with 5 lines, pages start at 0, 2 and 4,
            // and at 4 the check 6 >= 5 leads to step 120.
            if ( (firstLine + linesPerPage) >=
               lines.length)
            {
              // firstLine and charsShown are reset here because setState does not touch them.
              firstLine = 0;
              setState(120);

              charsShown = 0;
            }
            else
            {
              charsShown = 0;
              firstLine +=
                  TutorialScreen.linesPerPage;
            }
          }
        }
        else if (GameState.isLeftSoftKeyPressed())
        {
          // The left soft key turns the page, or leaves for step 120, at once, without first
          // revealing the rest.
          if ( (firstLine + linesPerPage) >= lines.length)
          {
            firstLine = 0;
            setState(120);

            charsShown = 0;
          }
          else
          {
            charsShown = 0;
            firstLine += linesPerPage;
          }
        }
        GameState.clearKeys();

        break;
    }
    // Clears keys after every call that reaches the end, so a press is handled only once.
    GameState.clearKeys();

  }


  /**
   * Ends the tutorial. Depending on stageNumber and the lesson flags it clears level objects, shows
   * the start message and sets money to 1000 for level types 1, 2 and 11. It then clears
   * lessonRunning and returns to gameplay.
   */
  private void finish()
  {
    // In stage 2, cleanupObjects runs only when lessonTowerUpgraded is set and lessonTowerRebuilt
    // is not.
    if (game.gameplayState.stageNumber == 2)
    {
      if (game.gameplayState.
          level.lessonTowerUpgraded &&
          !game.gameplayState.level.lessonTowerRebuilt)
      {
        game.gameplayState.
            level.cleanupObjects();
      }
    }
    else if (game.gameplayState.stageNumber == 11)
    {
      // Stage 11 always clears level objects.
      game.gameplayState.
          level.cleanupObjects();
    }

    SceneLoader.queueMessage("Bắt đầu của trò chơi", true);

    if (game.gameplayState.stageNumber == 1 ||
        game.gameplayState.stageNumber == 2 ||
        game.gameplayState.stageNumber == 11)
    {
      GameState.money = 1000;
    }

    game.gameplayState.level.setLessonsOffered("F");

    // Clearing lessonRunning undoes what the KO branch of step 120 set before starting a lesson.
    game.gameplayState.level.lessonRunning = false;

    // Returns to gameplay, and only afterwards calls setWavesHeld(false), the same order as the OK
    // branch of step 120.
    game.setGameState(game.gameplayState, -1, true,
                      true, false);

    game.gameplayState.level.setWavesHeld(false);
  }

}
