/*
 * Runs the tower panel drawn over gameplay. An action menu (state 6) leads to rebuilding the
 * selected plant as another tower type (state 0), upgrading its stats (state 1), or confirm
 * dialogs that build a shield, repair or sell (states 2 to 4), while state 5 buys a type-0 tower
 * at the cursor cell. setState picks a uiSprites frame, keeps its boxes as centre-relative layout
 * and turns chosen boxes into screen-space hitBoxes. render, update and onClick then all switch on
 * the same state field, and taps become injected key codes that update consumes. Selection, money
 * and unlock flags live in static GameState fields shared with gameplay, and loadImages must run
 * before setState or render, since both read uiSprites and nameImages.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TowerDefenseScreen implements Screen {

   /**
    * Owning app, used to reach the gameplay screen, its level and number images and the shared
    * font, and to switch screens or inject key codes.
    */
   private GameMain app;
   /**
    * Active mode, 0 to 6, written only by setState; render, update and onClick all switch on it,
    * and any other value draws the gameplay alone and ignores input.
    */
   private int state;
   /**
    * Highlighted row of the action menu, 0 to 4, wrapping in both directions. It is not reset when
    * leaving state 6, so drawTowerName still sees the last menu row, and a value of 1 there makes
    * the name always use the first strip.
    */
   private int menuIndex;
   /**
    * Only the length of this array is read: its five entries fix the number of action-menu rows,
    * the height of each row slice in the menu images and the wrap limits of menuIndex.
    */
   private final String[] actionNames = new String[]{"Re - xây dựng", "Nâng cấp", "bảo vệ lớp", "sửa chữa", "Hủy bỏ"};

   /**
    * Two vertical strips with one row per action: index 0 is drawn for rows whose
    * GameState.cursor.unlocked flag is set, index 1 for the rest. They are loaded on each entry to
    * state 6, not in loadImages.
    */
   private Image[] menuImages;
   /**
    * Highlighted choice in state 0, 0 to 4; towerType is set to cursor + 1 whenever it changes, so
    * rebuild offers types 1 to 5 and not type 0.
    */
   private int cursor;
   /**
    * First tower type shown in the three-slot strip of state 0, kept between 0 and
    * typeNames.length - 3, which is 2.
    */
   private int scroll;
   /**
    * Only the length (five) is used, bounding cursor and scroll and ending the drawing loop in
    * state 0.
    */
   private final String[] typeNames;
   /**
    * Plant being acted on, taken from GameState.cursor.selectedLayer by setState in states 1, 2
    * and 4 and in state 3 when the selection is a Plant; null in the other states.
    */
   private Plant building;
   /**
    * Highlighted upgrade row in state 1: 0 damage, 1 range, 2 attack speed, the same order as
    * statNames and the confirm switch in update.
    */
   private int selectedRow;
   /**
    * Labels of the three upgrade rows, drawn in state 1 in font style 0 or 1; the length also sets
    * the wrap limit of selectedRow and the number of frame-8 sprites drawn.
    */
   private final String[] statNames;
   /**
    * Monster chosen for repair in state 3 when the selection is a Monster; null otherwise.
    */
   private Monster repairTarget;
   /**
    * Row into the GameTable arrays for the tower shown or bought: 0 in state 5, cursor + 1 in
    * state 0, and the building's kind in states 1 to 3 (state 3 only for a Plant). In demo play
    * purchaseTower and purchaseDefault may overwrite it.
    */
   private int towerType;
   /**
    * Stats line for the scrolling info bar, rebuilt by updateInfoText whenever towerType changes
    * in states 0 and 5.
    */
   private String infoText;
   /**
    * Dialog text for states 2 to 4; every setState call first resets it to the empty string.
    */
   private String message;
   /**
    * Boxes of the current uiSprites frame, as offsets from the screen centre where drawCentered
    * places that frame; adding half the canvas size turns any of them into screen coordinates.
    */
   private ClipInfo[] hotspots;
   /**
    * Boxes of uiSprites frame 9 for the confirm dialogs: entry 0 is the text area, entries 1 and 2
    * the two buttons.
    */
   private ClipInfo[] dialogRects;
   /**
    * Panel, cursor and dialog sprites read from /UI0.bin; each state draws one of its frames as
    * the backdrop.
    */
   private Player uiSprites;
   /**
    * Tower sprites read from /TW.bin; frame n is drawn for tower type n in both purchase panels.
    */
   private Player towerSprites;
   /**
    * Tower name strips with one row per GameTable.typeNames entry; drawTowerName picks index 0 or
    * 1 depending on whether the tower is open and affordable.
    */
   private Image[] nameImages;
   private boolean upgradeFlag = false;
   private int savedDamageLevel = 0;
   /**
    * Tutorial countdown in update frames, set on entry to states 0, 1, 5 and 6 only while a lesson
    * runs; states 2 to 4 keep whatever value it already holds.
    */
   private int timer;
   /**
    * Frames since the last automatic menu step; the lesson moves menuIndex by one row every third
    * frame.
    */
   private int timerTick;
   /**
    * Pixels the info text has moved left, advanced by 2 on each drawInfoBar call and reset to 0 by
    * updateInfoText.
    */
   private int scrollX = 0;
   /**
    * One row per tap target holding left, top, right and bottom in screen coordinates, with right
    * = left + width and bottom = top + height. Rebuilt on every setState, so indices follow the
    * current state's layout.
    */
   private int[][] hitBoxes;


   /**
    * Only stores the app and fills the label tables; no images are loaded here, so loadImages must
    * follow before the first setState.
    */
   public TowerDefenseScreen(GameMain app) {
      this.typeNames = new String[]{"Loại không khí", "bão loại", "Slow -type", "sốt loại", "nổ loại"};
      this.statNames = new String[]{"tác hại", "Phạm vi", "IAS"};
      this.app = app;
   }

   /**
    * Drops every resource reference so the images and sprite data can be reclaimed. loadImages
    * must run again before this screen is drawn.
    */
   public final void releaseImages() {
      if(this.uiSprites != null) {
         this.uiSprites.release();
      }

      this.uiSprites = null;
      if(this.towerSprites != null) {
         this.towerSprites.release();
      }

      this.towerSprites = null;
      int i;
      if(this.nameImages != null) {
         for(i = 0; i < this.nameImages.length; ++i) {
            this.nameImages[i] = null;
         }
      }

      this.nameImages = null;
      if(this.menuImages != null) {
         for(i = 0; i < this.menuImages.length; ++i) {
            this.menuImages[i] = null;
         }
      }

      this.menuImages = null;
      this.hotspots = null;
      this.dialogRects = null;
      // The state references are cleared too, so a state that reads building or repairTarget needs
      // a fresh setState after this.
      this.building = null;
      this.repairTarget = null;
      this.infoText = null;
      this.message = null;
      this.hitBoxes = null;
   }

   /**
    * Loads both sprite sets and both name strips; releaseImages undoes this, and the menu strips
    * are loaded separately in setState(6).
    */
   public final void loadImages() {
      this.uiSprites = new Player("/UI0.bin");
      this.towerSprites = new Player("/TW.bin");
      this.nameImages = new Image[2];

      for(int i = 0; i < this.nameImages.length; ++i) {
         this.nameImages[i] = Util.loadImage("/tname" + i + ".png");
      }

   }

   // Touch areas of the two dialog buttons (confirm / cancel)
   private void layoutButtons() {
      this.hitBoxes = null;
      if(this.hitBoxes == null) {
         this.hitBoxes = new int[2][4];
         // Hit boxes are in screen coordinates: the frame box offset plus half of
         // GameState.canvasWidth and GameState.canvasHeight. This matches the centred drawing in
         // drawCentered.
         int left0 = this.dialogRects[1].x + GameState.canvasWidth / 2;
         int left1 = this.dialogRects[2].x + GameState.canvasWidth / 2;
         int top0 = this.dialogRects[1].y + GameState.canvasHeight / 2;
         int top1 = this.dialogRects[2].y + GameState.canvasHeight / 2;
         int width0 = this.dialogRects[1].width;
         int width1 = this.dialogRects[2].width;
         int height0 = this.dialogRects[1].height;
         int height1 = this.dialogRects[2].height;
         // In every dialog state onClick sends key code -6 for row 0 and -7 for row 1.
         this.hitBoxes[0][0] = left0;
         this.hitBoxes[0][1] = top0;
         this.hitBoxes[0][2] = left0 + width0;
         this.hitBoxes[0][3] = top0 + height0;
         this.hitBoxes[1][0] = left1;
         this.hitBoxes[1][1] = top1;
         this.hitBoxes[1][2] = left1 + width1;
         this.hitBoxes[1][3] = top1 + height1;
      }
   }

   /**
    * Switches mode and rebuilds its layout. Each call first clears the per-state references, so
    * the new state finds building, repairTarget and dialogRects null unless its case sets them.
    * States 0, 1, 2 and 4 cast GameState.cursor.selectedLayer to Plant, so a Plant must be
    * selected before entering them; state 3 also accepts a Monster.
    */
   public final void setState(int newState) {
      this.state = newState;
      this.hotspots = null;
      this.dialogRects = null;
      this.building = null;
      this.repairTarget = null;
      this.message = "";
      switch(this.state) {
      case 0: {
         this.cursor = 0;
         this.scroll = 0;
         // Frame 2 is the rebuild panel: box 0 holds the name, 1 the info bar, 2 the price, 3 to 5
         // the three tower slots, and 6 to 9 the tap targets that become hitBoxes 0 to 3.
         this.hotspots = this.uiSprites.getFrame(2).getBoxes();
         this.hitBoxes = null;
         if(this.hitBoxes == null) {
            this.hitBoxes = new int[4][4];
            int left0 = this.hotspots[6].x + GameState.canvasWidth / 2;
            int left1 = this.hotspots[7].x + GameState.canvasWidth / 2;
            int left2 = this.hotspots[8].x + GameState.canvasWidth / 2;
            int left3 = this.hotspots[9].x + GameState.canvasWidth / 2;
            int top0 = this.hotspots[6].y + GameState.canvasHeight / 2;
            int top1 = this.hotspots[7].y + GameState.canvasHeight / 2;
            int top2 = this.hotspots[8].y + GameState.canvasHeight / 2;
            int top3 = this.hotspots[9].y + GameState.canvasHeight / 2;
            int width0 = this.hotspots[6].width;
            int width1 = this.hotspots[7].width;
            int width2 = this.hotspots[8].width;
            int width3 = this.hotspots[9].width;
            int height0 = this.hotspots[6].height;
            int height1 = this.hotspots[7].height;
            int height2 = this.hotspots[8].height;
            int height3 = this.hotspots[9].height;
            this.hitBoxes[0][0] = left0;
            this.hitBoxes[0][1] = top0;
            this.hitBoxes[0][2] = left0 + width0;
            this.hitBoxes[0][3] = top0 + height0;
            this.hitBoxes[1][0] = left1;
            this.hitBoxes[1][1] = top1;
            this.hitBoxes[1][2] = left1 + width1;
            this.hitBoxes[1][3] = top1 + height1;
            this.hitBoxes[2][0] = left2;
            this.hitBoxes[2][1] = top2;
            this.hitBoxes[2][2] = left2 + width2;
            this.hitBoxes[2][3] = top2 + height2;
            this.hitBoxes[3][0] = left3;
            this.hitBoxes[3][1] = top3;
            this.hitBoxes[3][2] = left3 + width3;
            this.hitBoxes[3][3] = top3 + height3;
         }

         // cursor was just reset, so entry always shows type 1 first.
         this.towerType = this.cursor + 1;
         this.updateInfoText();
         // Tutorial delay in frames, counted down by update.
         if(this.app.gameplayState.level.lessonRunning) {
            this.timer = 15;
            this.timerTick = 0;
         }

         // The upgrade flag and damageLevel are captured on entry because purchaseTower swaps out the
         // selected plant. By then the old values can only come from these fields.
         this.upgradeFlag = ((Plant)GameState.cursor.selectedLayer).upgradeFlag;
         this.savedDamageLevel = ((Plant)GameState.cursor.selectedLayer).damageLevel;
         break;
      }
      case 1: {
         this.selectedRow = 0;
         // Frame 6 is the upgrade panel: 0 name, 1 and 2 durability label and value, 3 to 5 stat
         // labels, 6 to 8 current values, 9 to 11 next-level values, 12 to 14 costs, 15 to 17
         // selectable rows, 18 to 20 markers for upgradeable stats, 21 to 23 row sprites, and 24
         // and 25 two more tap targets.
         this.hotspots = this.uiSprites.getFrame(6).getBoxes();
         this.hitBoxes = null;
         if(this.hitBoxes == null) {
            // hitBoxes 0 to 2 cover rows 15 to 17 and line up with selectedRow in onClick;
            // hitBoxes 3 and 4 come from boxes 24 and 25.
            this.hitBoxes = new int[5][4];
            int left0 = this.hotspots[15].x + GameState.canvasWidth / 2;
            int left1 = this.hotspots[16].x + GameState.canvasWidth / 2;
            int left2 = this.hotspots[17].x + GameState.canvasWidth / 2;
            int left3 = this.hotspots[24].x + GameState.canvasWidth / 2;
            int left4 = this.hotspots[25].x + GameState.canvasWidth / 2;
            int top0 = this.hotspots[15].y + GameState.canvasHeight / 2;
            int top1 = this.hotspots[16].y + GameState.canvasHeight / 2;
            int top2 = this.hotspots[17].y + GameState.canvasHeight / 2;
            int top3 = this.hotspots[24].y + GameState.canvasHeight / 2;
            int top4 = this.hotspots[25].y + GameState.canvasHeight / 2;
            int width0 = this.hotspots[15].width;
            int width1 = this.hotspots[16].width;
            int width2 = this.hotspots[17].width;
            int width3 = this.hotspots[24].width;
            int width4 = this.hotspots[25].width;
            int height0 = this.hotspots[15].height;
            int height1 = this.hotspots[16].height;
            int height2 = this.hotspots[17].height;
            int height3 = this.hotspots[24].height;
            int height4 = this.hotspots[25].height;
            this.hitBoxes[0][0] = left0;
            this.hitBoxes[0][1] = top0;
            this.hitBoxes[0][2] = left0 + width0;
            this.hitBoxes[0][3] = top0 + height0;
            this.hitBoxes[1][0] = left1;
            this.hitBoxes[1][1] = top1;
            this.hitBoxes[1][2] = left1 + width1;
            this.hitBoxes[1][3] = top1 + height1;
            this.hitBoxes[2][0] = left2;
            this.hitBoxes[2][1] = top2;
            this.hitBoxes[2][2] = left2 + width2;
            this.hitBoxes[2][3] = top2 + height2;
            this.hitBoxes[3][0] = left3;
            this.hitBoxes[3][1] = top3;
            this.hitBoxes[3][2] = left3 + width3;
            this.hitBoxes[3][3] = top3 + height3;
            this.hitBoxes[4][0] = left4;
            this.hitBoxes[4][1] = top4;
            this.hitBoxes[4][2] = left4 + width4;
            this.hitBoxes[4][3] = top4 + height4;
         }

         if(this.app.gameplayState.level.lessonRunning) {
            this.timer = 20;
            this.timerTick = 0;
         }

         // Only the kind is copied into towerType; drawTowerName and the durability value use it,
         // while the stat values are read live from building.
         this.building = (Plant)GameState.cursor.selectedLayer;
         this.towerType = this.building.kind;
         break;
      }
      case 2:
         this.building = (Plant)GameState.cursor.selectedLayer;
         this.towerType = this.building.kind;
         this.message = "Cần tiền có thể hấp thụ 400 130 thiệt hại.Cho dù việc xây dựng ?";
         // The confirm dialogs of states 2, 3 and 4 share frame 9, and layoutButtons reads
         // dialogRects, so they must be set just before it.
         this.dialogRects = this.uiSprites.getFrame(9).getBoxes();
         this.layoutButtons();
         break;
      case 3:
         // Repair accepts either a Plant or a Monster. Exactly one of building or repairTarget is
         // set, and update branches on which one is non-null.
         if(GameState.cursor.selectedLayer instanceof Plant) {
            this.building = (Plant)GameState.cursor.selectedLayer;
            this.towerType = this.building.kind;
            // The price comes from GameTable.repairCosts for the plant's kind; this screen only
            // displays it and makes no charge for a plant itself.
            this.message = "cần" + GameTable.repairCosts[this.towerType] + "Tiền có thể được phục hồi đầy đủ giá trị bền.Cho dù việc sửa chữa ?";
         } else if(GameState.cursor.selectedLayer instanceof Monster) {
            this.repairTarget = (Monster)GameState.cursor.selectedLayer;
            // A Monster repair has a fixed price of 800, matching the amount charged in
            // update.
            this.message = "cần" + 800 + "Tiền có thể được phục hồi đầy đủ giá trị bền.Cho dù việc sửa chữa ?";
         }

         this.dialogRects = this.uiSprites.getFrame(9).getBoxes();
         this.layoutButtons();
         break;
      case 4:
         this.building = (Plant)GameState.cursor.selectedLayer;
         // The amount shown is investedValue / 2 with integer division, so an investment of 375
         // shows 187.
         this.message = "Sau khi phá hủy được" + this.building.investedValue / 2 + "Tiền .Được loại bỏ ?";
         this.dialogRects = this.uiSprites.getFrame(9).getBoxes();
         this.layoutButtons();
         break;
      case 5: {
         // Frame 0 is the purchase panel: boxes 0 to 3 serve as name, info bar, price and one
         // tower slot, as in the rebuild panel, and boxes 4 and 5 become the two tap targets.
         this.hotspots = this.uiSprites.getFrame(0).getBoxes();
         this.hitBoxes = null;
         if(this.hitBoxes == null) {
            this.hitBoxes = new int[2][4];
            int left0 = this.hotspots[4].x + GameState.canvasWidth / 2;
            int left1 = this.hotspots[5].x + GameState.canvasWidth / 2;
            int top0 = this.hotspots[4].y + GameState.canvasHeight / 2;
            int top1 = this.hotspots[5].y + GameState.canvasHeight / 2;
            int width0 = this.hotspots[4].width;
            int width1 = this.hotspots[5].width;
            int height0 = this.hotspots[4].height;
            int height1 = this.hotspots[5].height;
            this.hitBoxes[0][0] = left0;
            this.hitBoxes[0][1] = top0;
            this.hitBoxes[0][2] = left0 + width0;
            this.hitBoxes[0][3] = top0 + height0;
            this.hitBoxes[1][0] = left1;
            this.hitBoxes[1][1] = top1;
            this.hitBoxes[1][2] = left1 + width1;
            this.hitBoxes[1][3] = top1 + height1;
         }

         // Type 0 is offered only from this state; rebuild in state 0 starts at type 1.
         this.towerType = 0;
         this.updateInfoText();
         if(this.app.gameplayState.level.lessonRunning) {
            this.timer = 15;
            this.timerTick = 0;
         }
         break;
      }
      case 6: {
         // Frame 1 is the action menu: boxes 0 to 4 are the five rows, becoming hitBoxes 0 to 4,
         // and boxes 5 and 6 become two extra targets sending -6 and -7.
         this.hotspots = this.uiSprites.getFrame(1).getBoxes();
         this.hitBoxes = null;
         if(this.hitBoxes == null) {
            this.hitBoxes = new int[7][4];
            int left0 = this.hotspots[0].x + GameState.canvasWidth / 2;
            int left1 = this.hotspots[1].x + GameState.canvasWidth / 2;
            int left2 = this.hotspots[2].x + GameState.canvasWidth / 2;
            int left3 = this.hotspots[3].x + GameState.canvasWidth / 2;
            int left4 = this.hotspots[4].x + GameState.canvasWidth / 2;
            int left5 = this.hotspots[5].x + GameState.canvasWidth / 2;
            int left6 = this.hotspots[6].x + GameState.canvasWidth / 2;
            int top0 = this.hotspots[0].y + GameState.canvasHeight / 2;
            int top1 = this.hotspots[1].y + GameState.canvasHeight / 2;
            int top2 = this.hotspots[2].y + GameState.canvasHeight / 2;
            int top3 = this.hotspots[3].y + GameState.canvasHeight / 2;
            int top4 = this.hotspots[4].y + GameState.canvasHeight / 2;
            int top5 = this.hotspots[5].y + GameState.canvasHeight / 2;
            int top6 = this.hotspots[6].y + GameState.canvasHeight / 2;
            int width0 = this.hotspots[0].width;
            int width1 = this.hotspots[1].width;
            int width2 = this.hotspots[2].width;
            int width3 = this.hotspots[3].width;
            int width4 = this.hotspots[4].width;
            int width5 = this.hotspots[5].width;
            int width6 = this.hotspots[6].width;
            int height0 = this.hotspots[0].height;
            int height1 = this.hotspots[1].height;
            int height2 = this.hotspots[2].height;
            int height3 = this.hotspots[3].height;
            int height4 = this.hotspots[4].height;
            int height5 = this.hotspots[5].height;
            int height6 = this.hotspots[6].height;
            this.hitBoxes[0][0] = left0;
            this.hitBoxes[0][1] = top0;
            this.hitBoxes[0][2] = left0 + width0;
            this.hitBoxes[0][3] = top0 + height0;
            this.hitBoxes[1][0] = left1;
            this.hitBoxes[1][1] = top1;
            this.hitBoxes[1][2] = left1 + width1;
            this.hitBoxes[1][3] = top1 + height1;
            this.hitBoxes[2][0] = left2;
            this.hitBoxes[2][1] = top2;
            this.hitBoxes[2][2] = left2 + width2;
            this.hitBoxes[2][3] = top2 + height2;
            this.hitBoxes[3][0] = left3;
            this.hitBoxes[3][1] = top3;
            this.hitBoxes[3][2] = left3 + width3;
            this.hitBoxes[3][3] = top3 + height3;
            this.hitBoxes[4][0] = left4;
            this.hitBoxes[4][1] = top4;
            this.hitBoxes[4][2] = left4 + width4;
            this.hitBoxes[4][3] = top4 + height4;
            this.hitBoxes[5][0] = left5;
            this.hitBoxes[5][1] = top5;
            this.hitBoxes[5][2] = left5 + width5;
            this.hitBoxes[5][3] = top5 + height5;
            this.hitBoxes[6][0] = left6;
            this.hitBoxes[6][1] = top6;
            this.hitBoxes[6][2] = left6 + width6;
            this.hitBoxes[6][3] = top6 + height6;
         }

         // Each entry to the menu starts on the first row and loads both strips again, replacing
         // any earlier copies.
         this.menuIndex = 0;
         this.menuImages = new Image[2];

         for(int i = 0; i < this.menuImages.length; ++i) {
            this.menuImages[i] = Util.loadImage("/rbmenu" + i + ".png");
         }

         if(this.app.gameplayState.level.lessonRunning) {
            this.timer = 15;
            this.timerTick = 0;
         }
         break;
      }
      default:
      }

   }

   /**
    * Converts a centre-relative box into a screen clip rectangle; callers reset the clip to the
    * whole canvas after drawing.
    */
   private void clipRegion(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(GameState.canvasWidth / 2 + x, GameState.canvasHeight / 2 + y, width, height);
   }

   /**
    * Composes the stats line for towerType from its maximum health and the first column (level 0)
    * of the damage, range and hit-count tables, and restarts the marquee at scrollX 0 so new text
    * enters from the right.
    */
   private void updateInfoText() {
      this.scrollX = 0;
      StringBuffer buffer = new StringBuffer();
      buffer.append("Độ bền:");
      buffer.append(GameTable.maxHealths[this.towerType]);
      buffer.append("Hurt :");
      buffer.append(GameTable.damages[this.towerType][0]);
      buffer.append(", Phạm vi:");
      buffer.append(GameTable.attackRanges[this.towerType][0]);
      buffer.append(", IAS :");
      buffer.append(GameTable.hitCounts[this.towerType][0]);
      this.infoText = buffer.toString();
      buffer.delete(0, buffer.length());
   }

   /**
    * The gameplay scene is drawn first on every call, so each state only paints its panel on top;
    * the font is set first because drawInfoBar and drawMessage measure and wrap text with
    * GameState.font.
    */
   public final void render(Graphics graphics) {
      graphics.setFont(GameState.font);
      this.app.gameplayState.render(graphics);
      switch(this.state) {
      case 0: {
         this.drawCentered(graphics, 2);
         this.drawTowerName(graphics);
         this.drawInfoBar(graphics);
         this.drawPrice(graphics);
         // The cursor box is cursor - scroll + 3: with cursor 3 and scroll 2 it lands on box 4,
         // the middle slot.
         int x = this.hotspots[this.cursor - this.scroll + 3].x + GameState.canvasWidth / 2;
         int y = this.hotspots[this.cursor - this.scroll + 3].y + GameState.canvasHeight / 2;
         this.uiSprites.getFrame(5).draw(graphics, x, y);
         // at most three tower types are visible at once
         int end = this.scroll + 3;
         if(end > this.typeNames.length) {
            end = this.typeNames.length;
         }

         // Each visible type is drawn with tower frame type + 1, so with scroll 2 slots 3, 4 and 5
         // show frames 3, 4 and 5.
         for(int type = this.scroll; type < end; ++type) {
            this.drawFrame(graphics, (type - this.scroll) % 3 + 3, type + 1);
         }
         break;
      }
      case 1: {
         this.drawCentered(graphics, 6);
         this.drawTowerName(graphics);
         int x = this.hotspots[1].x + GameState.canvasWidth / 2;
         int y = this.hotspots[1].y + GameState.canvasHeight / 2;
         // The durability value is the maximum health for the tower's kind, drawn from x + width,
         // the right edge of box 2.
         this.app.font.drawLevelText(graphics, "Durable", 0, x, y, 0);
         x = this.hotspots[2].x + GameState.canvasWidth / 2;
         y = this.hotspots[2].y + GameState.canvasHeight / 2;
         int width = this.hotspots[2].width;
         String text = new StringBuffer().append("").append(GameTable.maxHealths[this.towerType]).toString();
         Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x + width, y, false, GameState.canvasWidth, GameState.canvasHeight);
         x = this.hotspots[this.selectedRow + 15].x + GameState.canvasWidth / 2;
         y = this.hotspots[this.selectedRow + 15].y + GameState.canvasHeight / 2;
         this.uiSprites.getFrame(4).draw(graphics, x, y);
         x = this.hotspots[3].x + GameState.canvasWidth / 2;
         y = this.hotspots[3].y + GameState.canvasHeight / 2;
         // Each label uses style 0 only when the upgrade is possible and affordable now, otherwise
         // style 1; the frame-7 markers below depend only on the canUpgrade checks, not on money.
         if(this.canUpgradeHurt() && GameState.money >= this.building.getDamageUpgradeCost()) {
            this.app.font.drawLevelText(graphics, this.statNames[0], 0, x, y, 0);
         } else {
            this.app.font.drawLevelText(graphics, this.statNames[0], 1, x, y, 0);
         }

         x = this.hotspots[4].x + GameState.canvasWidth / 2;
         y = this.hotspots[4].y + GameState.canvasHeight / 2;
         if(this.canUpgradeRange() && GameState.money >= this.building.getRangeUpgradeCost()) {
            this.app.font.drawLevelText(graphics, this.statNames[1], 0, x, y, 0);
         } else {
            this.app.font.drawLevelText(graphics, this.statNames[1], 1, x, y, 0);
         }

         x = this.hotspots[5].x + GameState.canvasWidth / 2;
         y = this.hotspots[5].y + GameState.canvasHeight / 2;
         if(this.canUpgradeIas() && GameState.money >= this.building.getAttackSpeedUpgradeCost()) {
            this.app.font.drawLevelText(graphics, this.statNames[2], 0, x, y, 0);
         } else {
            this.app.font.drawLevelText(graphics, this.statNames[2], 1, x, y, 0);
         }

         x = this.hotspots[18].x + GameState.canvasWidth / 2;
         y = this.hotspots[18].y + GameState.canvasHeight / 2;
         if(this.canUpgradeHurt()) {
            this.uiSprites.getFrame(7).draw(graphics, x, y);
         }

         x = this.hotspots[19].x + GameState.canvasWidth / 2;
         y = this.hotspots[19].y + GameState.canvasHeight / 2;
         if(this.canUpgradeRange()) {
            this.uiSprites.getFrame(7).draw(graphics, x, y);
         }

         x = this.hotspots[20].x + GameState.canvasWidth / 2;
         y = this.hotspots[20].y + GameState.canvasHeight / 2;
         if(this.canUpgradeIas()) {
            this.uiSprites.getFrame(7).draw(graphics, x, y);
         }

         x = this.hotspots[6].x + GameState.canvasWidth / 2;
         y = this.hotspots[6].y + GameState.canvasHeight / 2;
         text = new StringBuffer().append("").append(this.building.getDamage()).toString();
         Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         x = this.hotspots[7].x + GameState.canvasWidth / 2;
         y = this.hotspots[7].y + GameState.canvasHeight / 2;
         text = new StringBuffer().append("").append(this.building.getRange()).toString();
         Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         x = this.hotspots[8].x + GameState.canvasWidth / 2;
         y = this.hotspots[8].y + GameState.canvasHeight / 2;
         // Attack speed has no getter here, so the current value is read straight from hitCounts
         // at attackSpeedLevel.
         text = (new StringBuffer()).append(GameTable.hitCounts[this.building.kind][this.building.attackSpeedLevel]).toString();
         Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         x = this.hotspots[9].x + GameState.canvasWidth / 2;
         y = this.hotspots[9].y + GameState.canvasHeight / 2;
         // The next-level value is read only when an upgrade is possible, so damageLevel + 1 is not
         // looked up at the maximum.
         if(this.canUpgradeHurt()) {
            text = (new StringBuffer()).append(GameTable.damages[this.building.kind][this.building.damageLevel + 1]).toString();
            Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         }

         x = this.hotspots[10].x + GameState.canvasWidth / 2;
         y = this.hotspots[10].y + GameState.canvasHeight / 2;
         if(this.canUpgradeRange()) {
            text = (new StringBuffer()).append(GameTable.attackRanges[this.building.kind][this.building.rangeLevel + 1]).toString();
            Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         }

         x = this.hotspots[11].x + GameState.canvasWidth / 2;
         y = this.hotspots[11].y + GameState.canvasHeight / 2;
         if(this.canUpgradeIas()) {
            text = (new StringBuffer()).append(GameTable.hitCounts[this.building.kind][this.building.attackSpeedLevel + 1]).toString();
            Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         }

         // Costs appear only while the matching upgrade is still possible, so a maxed stat shows
         // neither its next value nor a price.
         x = this.hotspots[12].x + GameState.canvasWidth / 2;
         y = this.hotspots[12].y + GameState.canvasHeight / 2;
         if(this.canUpgradeHurt()) {
            text = new StringBuffer().append("").append(this.building.getDamageUpgradeCost()).toString();
            Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         }

         x = this.hotspots[13].x + GameState.canvasWidth / 2;
         y = this.hotspots[13].y + GameState.canvasHeight / 2;
         if(this.canUpgradeRange()) {
            text = new StringBuffer().append("").append(this.building.getRangeUpgradeCost()).toString();
            Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         }

         x = this.hotspots[14].x + GameState.canvasWidth / 2;
         y = this.hotspots[14].y + GameState.canvasHeight / 2;
         if(this.canUpgradeIas()) {
            text = new StringBuffer().append("").append(this.building.getAttackSpeedUpgradeCost()).toString();
            Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x, y, true, GameState.canvasWidth, GameState.canvasHeight);
         }

         // One frame-8 sprite per stat row, at boxes 21 to 23.
         for(int i = 0; i < this.statNames.length; ++i) {
            x = this.hotspots[i + 21].x + GameState.canvasWidth / 2;
            y = this.hotspots[i + 21].y + GameState.canvasHeight / 2;
            this.uiSprites.getFrame(8).draw(graphics, x, y);
         }

         return;
      }
      case 2:
         // During any lesson the dialog is not drawn and only the gameplay scene shows.
         if(this.app.gameplayState.level.lessonRunning) {
            return;
         }

         this.drawMessage(graphics, this.message);
         return;
      case 3:
         if(this.app.gameplayState.level.lessonRunning) {
            return;
         }

         this.drawMessage(graphics, this.message);
         return;
      case 4:
         if(this.app.gameplayState.level.lessonRunning) {
            return;
         }

         this.drawMessage(graphics, this.message);
         return;
      // Same layout as state 0, but with a single fixed slot showing tower type 0 and no selection
      // cursor.
      case 5:
         this.drawCentered(graphics, 0);
         this.drawTowerName(graphics);
         this.drawInfoBar(graphics);
         this.drawPrice(graphics);
         this.drawFrame(graphics, 3, this.towerType);
         break;
      case 6:
         this.drawMenu(graphics);
      }

   }

   /**
    * Draws the menu backdrop, the cursor on row menuIndex, then each action's slice of a menu
    * strip. Both strips stack the five rows vertically, so a 150-pixel image gives rowHeight 30
    * and row i is cut from y = i * 30.
    */
   private void drawMenu(Graphics graphics) {
      this.drawCentered(graphics, 1);
      int cursorX = this.hotspots[this.menuIndex].x + GameState.canvasWidth / 2;
      int cursorY = this.hotspots[this.menuIndex].y + GameState.canvasHeight / 2;
      this.uiSprites.getFrame(3).draw(graphics, cursorX, cursorY);
      int imageWidth = this.menuImages[0].getWidth();
      int rowHeight = this.menuImages[0].getHeight() / this.actionNames.length;

      for(int i = 0; i < this.actionNames.length; ++i) {
         int x = this.hotspots[i].x + GameState.canvasWidth / 2;
         int y = this.hotspots[i].y + GameState.canvasHeight / 2;
         int width = this.hotspots[i].width;
         int height = this.hotspots[i].height;
         // Shift binds after subtraction, so this is (width - imageWidth) / 2 rounded down: a
         // 100-pixel box and an 80-pixel image give an offset of 10.
         int offsetX = width - imageWidth >> 1;
         int offsetY = height - rowHeight >> 1;
         if(GameState.cursor.unlocked[i]) {
            Renderer.drawRegionSafe(graphics, this.menuImages[0], x + offsetX, y + offsetY, 0, i * rowHeight, imageWidth, rowHeight, 0);
         } else {
            Renderer.drawRegionSafe(graphics, this.menuImages[1], x + offsetX, y + offsetY, 0, i * rowHeight, imageWidth, rowHeight, 0);
         }
      }

   }

   /**
    * True while the cost is above zero and the level is below the level count; a level equal to
    * the count means fully upgraded, the value update clamps to.
    */
   private boolean canUpgradeIas() {
      if(this.building.getAttackSpeedUpgradeCost() > 0 && this.building.attackSpeedLevel < this.building.getAttackSpeedLevelCount()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same rule as canUpgradeIas, applied to rangeLevel and the range cost.
    */
   private boolean canUpgradeRange() {
      if(this.building.getRangeUpgradeCost() > 0 && this.building.rangeLevel < this.building.getRangeLevelCount()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same rule again for damageLevel; the next-level damage and its cost are drawn only while this
    * holds.
    */
   private boolean canUpgradeHurt() {
      if(this.building.getDamageUpgradeCost() > 0 && this.building.damageLevel < this.building.getDamageLevelCount()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Places the frame's origin at the screen centre, which is why every hotspot offset is shifted
    * by half the canvas size.
    */
   private void drawCentered(Graphics graphics, int frame) {
      this.uiSprites.getFrame(frame).draw(graphics, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
   }

   /**
    * Cuts row towerType from a name strip and centres it in box 0. Strip 0 is used when menuIndex
    * is 1, for type 0 when money covers its price, and for types 1 to 5 when
    * GameState.cursor.towerOpen[towerType - 1] is set and money covers the price; every other case
    * uses strip 1.
    */
   private void drawTowerName(Graphics graphics) {
      int imageWidth = this.nameImages[0].getWidth();
      int rowHeight = this.nameImages[0].getHeight() / GameTable.typeNames.length;
      int x = this.hotspots[0].x + GameState.canvasWidth / 2;
      int y = this.hotspots[0].y + GameState.canvasHeight / 2;
      int offsetX = this.hotspots[0].width - imageWidth >> 1;
      int offsetY = this.hotspots[0].height - rowHeight >> 1;
      if(this.menuIndex == 1) {
         Renderer.drawRegionSafe(graphics, this.nameImages[0], x + offsetX, y + offsetY, 0, this.towerType * rowHeight, imageWidth, rowHeight, 0);
      } else if(this.towerType == 0) {
         if(GameState.money >= GameTable.prices[this.towerType]) {
            Renderer.drawRegionSafe(graphics, this.nameImages[0], x + offsetX, y + offsetY, 0, this.towerType * rowHeight, imageWidth, rowHeight, 0);
         } else {
            Renderer.drawRegionSafe(graphics, this.nameImages[1], x + offsetX, y + offsetY, 0, this.towerType * rowHeight, imageWidth, rowHeight, 0);
         }
      } else if(GameState.cursor.towerOpen[this.towerType - 1] && GameState.money >= GameTable.prices[this.towerType]) {
         Renderer.drawRegionSafe(graphics, this.nameImages[0], x + offsetX, y + offsetY, 0, this.towerType * rowHeight, imageWidth, rowHeight, 0);
      } else {
         Renderer.drawRegionSafe(graphics, this.nameImages[1], x + offsetX, y + offsetY, 0, this.towerType * rowHeight, imageWidth, rowHeight, 0);
      }

   }

   // Scrolls the tower stats text from right to left inside its box
   private void drawInfoBar(Graphics graphics) {
      int x = this.hotspots[1].x + GameState.canvasWidth / 2;
      int y = this.hotspots[1].y + GameState.canvasHeight / 2;
      int width = this.hotspots[1].width;
      int height = this.hotspots[1].height;
      this.clipRegion(graphics, this.hotspots[1].x, this.hotspots[1].y, width, height);
      // The offset grows 2 pixels per drawn frame and wraps once the text's right end has passed
      // the box's left edge: with a 100-pixel box and 150-pixel text it resets when scrollX
      // reaches 252.
      this.scrollX += 2;
      if(this.scrollX > width + GameState.font.stringWidth(this.infoText)) {
         this.scrollX = 0;
      }

      // setColor keeps only the low 24 bits, so -1 draws white.
      graphics.setColor(-1);
      graphics.drawString(this.infoText, x + width - this.scrollX, y, 0);
      graphics.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);
   }

   /**
    * Centres tower frame number frame inside hotspot slot, taking the frame's first box as the
    * sprite's size.
    */
   private void drawFrame(Graphics graphics, int slot, int frame) {
      int x = this.hotspots[slot].x + GameState.canvasWidth / 2;
      int y = this.hotspots[slot].y + GameState.canvasHeight / 2;
      int width = this.hotspots[slot].width;
      int height = this.hotspots[slot].height;
      ClipInfo[] boxes = this.towerSprites.getFrame(frame).getBoxes();
      int frameWidth = boxes[0].width;
      int frameHeight = boxes[0].height;
      this.towerSprites.getFrame(frame).draw(graphics, x + (width - frameWidth >> 1), y + (height - frameHeight >> 1));
   }

   /**
    * Draws the price of towerType from the right edge of box 2 using the gameplay number images.
    */
   private void drawPrice(Graphics graphics) {
      int x = this.hotspots[2].x + GameState.canvasWidth / 2;
      int y = this.hotspots[2].y + GameState.canvasHeight / 2;
      int width = this.hotspots[2].width;
      String text = new StringBuffer().append("").append(GameTable.prices[this.towerType]).toString();
      Renderer.drawNumberString(graphics, this.app.gameplayState.numberImages[2], 12, text, x + width, y, false, GameState.canvasWidth, GameState.canvasHeight);
   }

   /**
    * Wraps text to the width of dialog box 0 and centres the block vertically: a 60-pixel box with
    * 15-pixel lines and three lines starts (60 - 45) >> 1 = 7 pixels from the top. The clip keeps
    * overflowing lines inside the box.
    */
   private void drawMessage(Graphics graphics, String text) {
      this.uiSprites.getFrame(9).draw(graphics, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
      int top = this.dialogRects[0].y + GameState.canvasHeight / 2;
      int width = this.dialogRects[0].width;
      int height = this.dialogRects[0].height;
      this.clipRegion(graphics, this.dialogRects[0].x, this.dialogRects[0].y, width, height);
      graphics.setColor(-1);
      String[] lines = Util.wrapText(GameState.font, text, width);
      int lineHeight = GameState.font.getHeight() + 1;
      int centerX = GameState.canvasWidth >> 1;
      int offsetY = height - lineHeight * lines.length >> 1;

      for(int i = 0; i < lines.length; ++i) {
         // Each line is centred on the screen's horizontal middle.
         graphics.drawString(lines[i], centerX, top + offsetY + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

      graphics.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);
   }

   /**
    * One frame of logic for the current state. Each player branch ends with GameState.clearKeys so
    * a press is acted on once; the tutorial branches return before that and move the state on with
    * timer instead of keys.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         // tutorial: build the tower automatically after a short delay
         if(this.app.gameplayState.level.lessonRunning && this.app.gameplayState.stageNumber == 2) {
            if(this.timer > 0) {
               --this.timer;
               return;
            }

            this.purchaseTower();
            GameState.cursor.selectedLayer = null;
            // The newly inserted tower is element 0 of towers, so it becomes the selection.
            GameState.cursor.selectedLayer = (Plant)this.app.gameplayState.level.towers.elementAt(0);
            GameState.cursor.selectedLayer.selected = true;
            return;
         }

         if(GameState.isLeftPressed()) {
            --this.cursor;
            if(this.cursor < 0) {
               this.cursor = 0;
            }

            // Moving left scrolls back only while cursor is at most typeNames.length - 3, which is
            // 2. From cursor 4 and scroll 2, left presses give 3/2, then 2/1, then 1/0, then 0/0.
            if(this.cursor <= this.typeNames.length - 3) {
               --this.scroll;
               if(this.scroll < 0) {
                  this.scroll = 0;
               }
            }

            this.towerType = this.cursor + 1;
            this.updateInfoText();
         } else if(GameState.isRightPressed()) {
            ++this.cursor;
            if(this.cursor > this.typeNames.length - 1) {
               this.cursor = this.typeNames.length - 1;
            }

            // Moving right scrolls once cursor reaches 2, clamped at 2. From 0/0, right presses
            // give 1/0, 2/1, 3/2, 4/2, so cursor - scroll stays between 0 and 2 and the
            // highlighted slot is always one of the three drawn.
            if(this.cursor >= 2) {
               ++this.scroll;
               if(this.scroll > this.typeNames.length - 3) {
                  this.scroll = this.typeNames.length - 3;
               }
            }

            this.towerType = this.cursor + 1;
            this.updateInfoText();
         } else if(GameState.isConfirmPressed()) {
            // towerOpen is indexed by towerType - 1, so types 1 to 5 map to entries 0 to 4, and a
            // closed type is refused before its price is looked at.
            if(!GameState.cursor.towerOpen[this.towerType - 1]) {
               SceneLoader.queueMessage("Tháp này đã không được mở", true);
            } else if(GameState.money < GameTable.prices[this.towerType]) {
               // early stages outside classic play top the money up instead of refusing
               if(!GameState.playingClassic && GameMain.instance.gameplayState.stageNumber <= 3) {
                  SceneLoader.queueMessage("Không giới hạn tiền từ bản demo", true);
                  GameState.money = 9999;
                  this.purchaseTower();
               } else {
                  SceneLoader.queueMessage("thiếu tiền", true);
               }
            } else {
               this.purchaseTower();
            }
         } else if(GameState.isRightSoftKeyPressed()) {
            // The back key leaves without buying and returns straight to gameplay, not to the
            // action menu.
            this.app.setGameState(this.app.gameplayState, -1, true, true, false);
         }

         GameState.clearKeys();
         break;
      case 1:
         // Tutorial upgrade timeline from timer 20: wait 10 frames, upgrade the building's damage
         // at 10, wait 9 more frames, then hand over to the tutorial screen in state 16.
         if(this.app.gameplayState.level.lessonRunning && this.app.gameplayState.stageNumber == 2) {
            if(this.timer > 10) {
               --this.timer;
               return;
            }

            if(this.timer == 10) {
               this.building.upgradeDamage();
               this.app.gameplayState.level.lessonTowerUpgraded = true;
               --this.timer;
            }

            if(this.timer < 10 && this.timer > 0) {
               --this.timer;
               return;
            }

            this.app.tutorialScreen = new TutorialScreen(this.app);
            this.app.setGameState(this.app.tutorialScreen, -1, true, true, false);
            this.app.tutorialScreen.setState(16);
            return;
         }

         // Up and down wrap: up from row 0 goes to row 2, down from row 2 to row 0.
         if(GameState.isUpPressed()) {
            --this.selectedRow;
            if(this.selectedRow < 0) {
               this.selectedRow = this.statNames.length - 1;
            }
         } else if(GameState.isDownPressed()) {
            ++this.selectedRow;
            if(this.selectedRow > this.statNames.length - 1) {
               this.selectedRow = 0;
            }
         } else if(GameState.isConfirmPressed()) {
            switch(this.selectedRow) {
            // The damage row hands everything to building.upgradeDamage; the range and speed rows
            // below check, charge and raise the level here.
            case 0:
               this.building.upgradeDamage();
               break;
            case 1:
               // A cost of zero or less means the stat cannot be upgraded for this tower, and a
               // level at the count means it is maxed; both leave money untouched.
               if(this.building.getRangeUpgradeCost() <= 0) {
                  SceneLoader.queueMessage("Điều này không thể được nâng cấp", true);
                  GameState.clearKeys();
                  break;
               }

               if(this.building.rangeLevel >= this.building.getRangeLevelCount()) {
                  SceneLoader.queueMessage("Có tiên tiến nhất", true);
                  GameState.clearKeys();
                  break;
               }

               if(GameState.money < this.building.getRangeUpgradeCost()) {
                  if(GameState.playingClassic || GameMain.instance.gameplayState.stageNumber > 3) {
                     SceneLoader.queueMessage("thiếu tiền", true);
                     GameState.clearKeys();
                     break;
                  }

                  SceneLoader.queueMessage("Không giới hạn tiền từ bản demo", true);
                  GameState.money = 9999;
               }

               // Both cost reads come before rangeLevel is incremented, so the money taken and the
               // amount added to investedValue belong to the same level. investedValue sets the
               // sale amount shown in state 4 and carries into a rebuilt tower.
               GameState.money -= this.building.getRangeUpgradeCost();
               this.building.investedValue += this.building.getRangeUpgradeCost();
               ++this.building.rangeLevel;
               // The level is clamped so it can never pass getRangeLevelCount.
               if(this.building.rangeLevel >= this.building.getRangeLevelCount()) {
                  this.building.rangeLevel = this.building.getRangeLevelCount();
               }

               // The building refreshes its range-level base frame and animation after the range
               // level changes.
               this.building.updateAnimState();
               SceneLoader.queueMessage("nâng cấp thành công", true);
               break;
            case 2:
               if(this.building.getAttackSpeedUpgradeCost() <= 0) {
                  SceneLoader.queueMessage("Điều này không thể được nâng cấp", true);
                  GameState.clearKeys();
                  break;
               }

               if(this.building.attackSpeedLevel >= this.building.getAttackSpeedLevelCount()) {
                  SceneLoader.queueMessage("Có tiên tiến nhất", true);
                  GameState.clearKeys();
                  break;
               }

               if(GameState.money < this.building.getAttackSpeedUpgradeCost()) {
                  if(GameState.playingClassic || GameMain.instance.gameplayState.stageNumber > 3) {
                     SceneLoader.queueMessage("thiếu tiền", true);
                     GameState.clearKeys();
                     break;
                  }

                  SceneLoader.queueMessage("Không giới hạn tiền từ bản demo", true);
                  GameState.money = 9999;
               }

               // Same charge-then-increment order as the range row, with the level clamped to
               // getAttackSpeedLevelCount.
               GameState.money -= this.building.getAttackSpeedUpgradeCost();
               this.building.investedValue += this.building.getAttackSpeedUpgradeCost();
               ++this.building.attackSpeedLevel;
               if(this.building.attackSpeedLevel >= this.building.getAttackSpeedLevelCount()) {
                  this.building.attackSpeedLevel = this.building.getAttackSpeedLevelCount();
               }

               SceneLoader.queueMessage("nâng cấp thành công", true);
            }
         } else if(GameState.isRightSoftKeyPressed()) {
            // Back from the upgrade panel returns to the action menu rather than to gameplay;
            // setState(6) also puts menuIndex back on row 0.
            this.setState(6);
         }

         GameState.clearKeys();
         break;
      case 2:
         // Only stage 11 automates the shield dialog; in other lessons the player's keys are read
         // as usual even though render hides the dialog.
         if(this.app.gameplayState.level.lessonRunning && this.app.gameplayState.stageNumber == 11) {
            if(this.timer > 0) {
               --this.timer;
               return;
            }

            this.building.buildShield(true);
            this.app.gameplayState.level.lessonShieldBuilt = true;
            this.app.setGameState(this.app.gameplayState, -1, true, true, false);
            return;
         }

         // Confirm calls buildShield with true, the same argument as the lesson path, and this
         // method changes no state after it; back returns to the action menu.
         if(GameState.isConfirmPressed()) {
            this.building.buildShield(true);
         } else if(GameState.isRightSoftKeyPressed()) {
            this.setState(6);
         }

         GameState.clearKeys();
         break;
      case 3:
         // setState(3) leaves timer as it was; on the lesson path state 6 switches here only after
         // counting timer down to 0, so the repair runs on the first update in this state.
         if(this.app.gameplayState.level.lessonRunning && this.app.gameplayState.stageNumber == 11) {
            if(this.timer > 0) {
               --this.timer;
               return;
            }

            this.building.repair();
            this.app.gameplayState.level.lessonTowerRepaired = true;
            this.app.setGameState(this.app.gameplayState, -1, true, true, false);
            return;
         }

         // Confirm acts on whichever target setState stored; with neither set it does nothing.
         if(GameState.isConfirmPressed()) {
            if(this.building != null) {
               // Health at the type's full value from maxHealths means there is nothing to repair.
               // The screen then closes instead of charging.
               if(this.building.health >= GameTable.maxHealths[this.building.kind]) {
                  SceneLoader.queueMessage("Độ bền là đầy đủ", true);
                  this.app.setGameState(this.app.gameplayState, -1, true, true, false);
               } else {
                  this.building.repair();
               }
            } else if(this.repairTarget != null) {
               Monster monster = this.repairTarget;
               // Same top-up rule as buying, with the fixed price of 800: outside classic play on
               // stages up to 3, money becomes 9999 and then 9199 after the charge.
               if(GameState.money < 800) {
                  if(!GameState.playingClassic && GameMain.instance.gameplayState.stageNumber <= 3) {
                     SceneLoader.queueMessage("Không giới hạn tiền từ bản demo", true);
                     GameState.money = 9999;
                  } else {
                     SceneLoader.queueMessage("thiếu tiền", true);
                     GameState.clearKeys();
                     GameState.clearKeys();
                     return;
                  }
               }

               GameState.money -= 800;
               // The monster returns to its own maxHealth, and the screen goes straight back to
               // gameplay instead of the menu.
               monster.health = monster.maxHealth;
               SceneLoader.queueMessage("sửa chữa thành công", true);
               GameMain.instance.setGameState(GameMain.instance.gameplayState, -1, true, true, false);
            }
         } else if(GameState.isRightSoftKeyPressed()) {
            // Back returns to the action menu for a plant but straight to gameplay for a monster.
            if(this.building != null) {
               this.setState(6);
            } else if(this.repairTarget != null) {
               this.app.setGameState(this.app.gameplayState, -1, true, true, false);
            }
         }

         GameState.clearKeys();
         break;
      case 4:
         // The sale is automated in any running lesson, and on the stage 1 path timer is already 0
         // when state 6 hands over.
         if(this.app.gameplayState.level.lessonRunning) {
            if(this.timer > 0) {
               --this.timer;
               return;
            }

            this.app.gameplayState.level.lessonTowerSold = true;
            // lessonTowerSold is set before selling, and in both branches cleanupObjects runs
            // right after sell and before gameplay resumes.
            this.building.sell();
            this.app.gameplayState.level.cleanupObjects();
            this.app.setGameState(this.app.gameplayState, -1, true, true, false);
            return;
         }

         if(GameState.isConfirmPressed()) {
            this.building.sell();
            this.app.gameplayState.level.cleanupObjects();
            this.app.setGameState(this.app.gameplayState, -1, true, true, false);
         } else if(GameState.isRightSoftKeyPressed()) {
            this.setState(6);
         }

         GameState.clearKeys();
         break;
      case 5:
         // Any running lesson buys automatically once the 15-frame delay set by setState(5) has
         // run out.
         if(this.app.gameplayState.level.lessonRunning) {
            if(this.timer > 0) {
               --this.timer;
               return;
            }

            this.purchaseDefault();
            GameState.cursor.selectedLayer = null;
            GameState.cursor.selectedLayer = (Plant)this.app.gameplayState.level.towers.elementAt(0);
            GameState.cursor.selectedLayer.selected = true;
            return;
         }

         if(GameState.isConfirmPressed()) {
            // towerType is 0 in this state, so the check uses type 0's price and follows the same
            // top-up rule as state 0.
            if(GameState.money < GameTable.prices[this.towerType]) {
               if(!GameState.playingClassic && GameMain.instance.gameplayState.stageNumber <= 3) {
                  SceneLoader.queueMessage("Không giới hạn tiền từ bản demo", true);
                  GameState.money = 9999;
                  this.purchaseDefault();
               } else {
                  SceneLoader.queueMessage("thiếu tiền", true);
               }
            } else {
               this.purchaseDefault();
            }
         } else if(GameState.isRightSoftKeyPressed()) {
            this.app.setGameState(this.app.gameplayState, -1, true, true, false);
         }

         GameState.clearKeys();
         break;
      case 6:
         // tutorial: step the menu cursor to the taught entry, then open it
         if(this.app.gameplayState.level.lessonRunning) {
            // Stage 1 timeline from timer 15: 10 frames of waiting down to 5, then one row down
            // every 3 frames until the last row (4), then 5 more frames, then the sale dialog of
            // state 4; timer is not touched while the cursor steps.
            if(this.app.gameplayState.stageNumber == 1) {
               if(!this.app.gameplayState.level.lessonTowerSold) {
                  if(this.timer > 5) {
                     --this.timer;
                     return;
                  }

                  if(this.menuIndex < this.actionNames.length - 1) {
                     ++this.timerTick;
                     if(this.timerTick >= 3) {
                        this.timerTick = 0;
                        ++this.menuIndex;
                     }

                     return;
                  }

                  if(this.timer <= 5 && this.timer > 0) {
                     --this.timer;
                     return;
                  }

                  this.setState(4);
                  return;
               }
            } else if(this.app.gameplayState.stageNumber == 2) {
               if(!this.app.gameplayState.level.lessonTowerUpgraded) {
                  if(this.timer > 5) {
                     --this.timer;
                     return;
                  }

                  if(this.menuIndex < 1) {
                     ++this.timerTick;
                     if(this.timerTick >= 3) {
                        this.timerTick = 0;
                        ++this.menuIndex;
                     }

                     return;
                  }

                  if(this.timer <= 5 && this.timer > 0) {
                     --this.timer;
                     return;
                  }

                  this.setState(1);
                  return;
               }

               if(!this.app.gameplayState.level.lessonTowerRebuilt) {
                  if(this.timer > 0) {
                     --this.timer;
                     return;
                  }

                  this.setState(0);
               }
            } else if(this.app.gameplayState.stageNumber == 11) {
               if(!this.app.gameplayState.level.lessonShieldBuilt) {
                  if(this.timer > 5) {
                     --this.timer;
                     return;
                  }

                  if(this.menuIndex < 2) {
                     ++this.timerTick;
                     if(this.timerTick >= 3) {
                        this.timerTick = 0;
                        ++this.menuIndex;
                     }

                     return;
                  }

                  if(this.timer <= 5 && this.timer > 0) {
                     --this.timer;
                     return;
                  }

                  this.setState(2);
                  return;
               }

               if(!this.app.gameplayState.level.lessonTowerRepaired) {
                  if(this.timer > 5) {
                     --this.timer;
                     return;
                  }

                  if(this.menuIndex < 3) {
                     ++this.timerTick;
                     if(this.timerTick >= 3) {
                        this.timerTick = 0;
                        ++this.menuIndex;
                     }

                     return;
                  }

                  if(this.timer <= 5 && this.timer > 0) {
                     --this.timer;
                     return;
                  }

                  this.setState(3);
               }
            }

            // Every lesson path returns here, so menu keys are never read while a lesson runs,
            // even after all its flags are set.
            return;
         }

         // Up and down wrap across the five rows, so up from row 0 lands on row 4.
         if(GameState.isUpPressed()) {
            --this.menuIndex;
            if(this.menuIndex < 0) {
               this.menuIndex = this.actionNames.length - 1;
            }
         } else if(GameState.isDownPressed()) {
            ++this.menuIndex;
            if(this.menuIndex > this.actionNames.length - 1) {
               this.menuIndex = 0;
            }
         } else if(GameState.isConfirmPressed()) {
            switch(this.menuIndex) {
            case 0:
               // Rebuild needs both the rebuildUnlocked flag and unlocked[0]; the other rows need
               // only their own unlocked entry, the same flag that picks the strip in drawMenu.
               if(!GameState.cursor.rebuildUnlocked) {
                  SceneLoader.queueMessage("Re - xây dựng tính năng chưa mở", true);
                  break;
               }

               if(!GameState.cursor.unlocked[0]) {
                  SceneLoader.queueMessage("Không thể xây dựng tòa tháp cao", true);
                  break;
               }

               this.setState(0);
               break;
            case 1:
               if(!GameState.cursor.unlocked[1]) {
                  SceneLoader.queueMessage("Tính năng này chưa mở", true);
                  break;
               }

               this.setState(1);
               break;
            case 2:
               if(!GameState.cursor.unlocked[2]) {
                  SceneLoader.queueMessage("Tính năng này chưa mở", true);
                  break;
               }

               this.setState(2);
               break;
            case 3:
               if(!GameState.cursor.unlocked[3]) {
                  SceneLoader.queueMessage("Tính năng này chưa mở", true);
                  break;
               }

               this.setState(3);
               break;
            case 4:
               if(!GameState.cursor.unlocked[4]) {
                  SceneLoader.queueMessage("Tính năng này chưa mở", true);
                  break;
               }

               this.setState(4);
            }
         } else if(GameState.isRightSoftKeyPressed()) {
            this.app.setGameState(this.app.gameplayState, -1, true, true, false);
         }

         GameState.clearKeys();
      }

   }

   /**
    * Replaces the selected plant with a new tower of towerType at the same position. The new tower
    * inherits the old one's invested value and, when useSavedLevel is set, its upgrade flag and
    * damageLevel.
    */
   public final void purchaseTower() {
      // fixed tower types for the tutorial stages
      if(GameState.playingDemo) {
         // In demo play the level's stageCount overrides the chosen type: 1 gives type 2, 2 gives
         // type 1, 3 gives type 3, and other counts keep the choice.
         if(this.app.gameplayState.level.stageCount == 1) {
            this.towerType = 2;
         } else if(this.app.gameplayState.level.stageCount == 2) {
            this.towerType = 1;
         } else if(this.app.gameplayState.level.stageCount == 3) {
            this.towerType = 3;
         }
      }

      // Money is deducted here without any check. Callers must first test the price, or top the
      // money up to 9999, before calling this.
      GameState.money -= GameTable.prices[this.towerType];
      // The switch back to gameplay is requested before the new plant is built; this method still
      // reads the old plant afterwards through GameState.cursor.selectedLayer, which it never
      // clears.
      this.app.setGameState(this.app.gameplayState, -1, true, true, false);
      Plant plant = new Plant(this.app.gameplayState.level);
      plant.load(this.towerType);
      plant.setInvestedValue(GameTable.prices[this.towerType]);
      // The second setInvestedValue overrides the table price with the invested value of the plant being
      // replaced, so that amount carries over to the rebuilt tower. Keep it after the first call,
      // or the carried amount is lost.
      plant.setInvestedValue(((Plant)GameState.cursor.selectedLayer).investedValue);
      plant.setAction(0);
      // The new tower takes the old plant's cell column and row, so it stands exactly where the
      // replaced plant stood.
      plant.setPosition(GameState.cursor.selectedLayer.cellColumn, GameState.cursor.selectedLayer.cellRow);
      plant.updateScreenPos();
      // savedDamageLevel only applies when the upgrade flag was set. Otherwise the rebuilt tower
      // starts at damageLevel 0.
      if(GameState.cursor.useSavedLevel) {
         plant.upgradeFlag = this.upgradeFlag;
         if(plant.upgradeFlag) {
            plant.damageLevel = this.savedDamageLevel;
         } else {
            plant.damageLevel = 0;
         }
      }

      // Stale objects are cleaned up before the new plant is inserted, so insertSorted runs on the
      // current towers list.
      this.app.gameplayState.level.cleanupObjects();
      // insertSorted keeps the towers list ordered. The tutorial branches in update then
      // read the new plant as element 0.
      GameLevel.insertSorted(this.app.gameplayState.level.towers, plant);
   }

   /**
    * Buys towerType at the cursor cell without replacing anything. Unlike purchaseTower it records
    * only the table price, keeps no earlier levels and inserts without calling cleanupObjects; in
    * demo play the type is forced to 0. Callers must check or top up money first, since the
    * deduction here is unconditional.
    */
   public final void purchaseDefault() {
      if(GameState.playingDemo) {
         this.towerType = 0;
      }

      GameState.money -= GameTable.prices[this.towerType];
      this.app.setGameState(this.app.gameplayState, -1, true, true, false);
      Plant plant = new Plant(this.app.gameplayState.level);
      plant.load(this.towerType);
      plant.setInvestedValue(GameTable.prices[this.towerType]);
      plant.setAction(0);
      plant.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);
      plant.updateScreenPos();
      GameLevel.insertSorted(this.app.gameplayState.level.towers, plant);
   }

   /**
    * Taps are turned into the same key codes the keyboard path sends, so all behaviour stays in
    * update. Hit box indices follow the order they were built in setState.
    */
   public final void onClick(int x, int y) {
      // In states 1 and 6 a tap on a row first only moves the highlight there, and a second tap on
      // the already highlighted row sends key code -5. Other targets send -3, -4, -6 or -7 in the
      // order setState built them, and since boxes are tested in index order the first hit wins.
      switch(this.state) {
      case 0:
         if(Util.pointInRect(x, y, this.hitBoxes[0])) {
            this.app.keyPressed(-3);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[1])) {
            this.app.keyPressed(-4);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[2])) {
            this.app.keyPressed(-6);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[3])) {
            this.app.keyPressed(-7);
            return;
         }
         break;
      case 1:
         if(Util.pointInRect(x, y, this.hitBoxes[0])) {
            if(this.selectedRow != 0) {
               this.selectedRow = 0;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[1])) {
            if(this.selectedRow != 1) {
               this.selectedRow = 1;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[2])) {
            if(this.selectedRow != 2) {
               this.selectedRow = 2;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[3])) {
            this.app.keyPressed(-6);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[4])) {
            this.app.keyPressed(-7);
            return;
         }
         break;
      case 2:
         if(Util.pointInRect(x, y, this.hitBoxes[0])) {
            this.app.keyPressed(-6);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[1])) {
            this.app.keyPressed(-7);
            return;
         }
         break;
      case 3:
         if(Util.pointInRect(x, y, this.hitBoxes[0])) {
            this.app.keyPressed(-6);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[1])) {
            this.app.keyPressed(-7);
            return;
         }
         break;
      case 4:
         if(Util.pointInRect(x, y, this.hitBoxes[0])) {
            this.app.keyPressed(-6);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[1])) {
            this.app.keyPressed(-7);
            return;
         }
         break;
      case 5:
         if(Util.pointInRect(x, y, this.hitBoxes[0])) {
            this.app.keyPressed(-6);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[1])) {
            this.app.keyPressed(-7);
            return;
         }
         break;
      case 6:
         if(Util.pointInRect(x, y, this.hitBoxes[0])) {
            if(this.menuIndex != 0) {
               this.menuIndex = 0;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[1])) {
            if(this.menuIndex != 1) {
               this.menuIndex = 1;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[2])) {
            if(this.menuIndex != 2) {
               this.menuIndex = 2;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[3])) {
            if(this.menuIndex != 3) {
               this.menuIndex = 3;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[4])) {
            if(this.menuIndex != 4) {
               this.menuIndex = 4;
               return;
            }

            this.app.keyPressed(-5);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[5])) {
            this.app.keyPressed(-6);
            return;
         }

         if(Util.pointInRect(x, y, this.hitBoxes[6])) {
            this.app.keyPressed(-7);
         }
      }

   }

   /**
    * Lifting the touch clears all keys, so a key code injected by onClick does not stay pressed
    * after the touch ends.
    */
   public final void onRelease() {
      GameState.clearKeys();
   }

   /**
    * This screen has nothing to restore or save, so both stream methods are empty.
    */
   public final void readFrom(DataInputStream stream) {}

   public final void writeTo(InputEvent event) {}
}
