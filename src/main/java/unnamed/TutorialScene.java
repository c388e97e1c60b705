/*
 * Runs a scripted tutorial over the live gameplay scene as a numbered sequence of steps. setStep
 * prepares each step: dialogue steps load a speech-box frame, a portrait player and word-wrapped
 * text; walk steps reset the move timer; hint steps set a prompt string. update advances dialogue
 * pages on key presses, walks the cursor one cell every two calls toward fixed or level-given
 * tiles, and fires tower actions on confirm. render always draws the gameplay state first, then
 * either the speech box with typewriter text or the hint box. loadImages must run before any
 * dialogue step, and the walk steps that end in finish hand control back to gameplay.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * What the scene does depends only on the step field. The switches in setStep, render and update
 * must agree on which numbers are dialogue steps, walk steps and hint steps, or one method will
 * touch state another left null.
 */
public final class TutorialScene implements Screen {

    /**
     * Owning game object, used for gameplayState (drawn under this scene and holding the level and
     * its towers), towerMenu and font.
     */
    private GameMain game;
    /**
     * Boxes of the current speech frame, taken from the same uiSprites frame that render draws.
     * Index 0 bounds the message text and index 1 the speaker name, both as offsets from screen
     * centre. It is null outside dialogue steps.
     */
    private ClipInfo[] regions;
    private int step;
    /**
     * Index into messages for the current dialogue step. Dialogue steps use 0 through 17 in rising
     * step order, so steps 0, 4 and 5 show messages 0, 1 and 2.
     */
    private int textIndex;
    /**
     * Dialogue texts, one per dialogue step. They are read only through textIndex in setStep.
     */
    private final String[] messages = {
        "Đầu tiên, lấy bàn chải màu vàng trong tay của bạn G D, trong đó vẽ một tháp G của D.",
        "Vì vậy, dễ dàng, không có gì khủng khiếp zombie gốc ~",
        "... Bạn quá nhẹ của nó, điều này chỉ là khởi đầu của sự cố ở phía sau ! ",
        "Oh , rất nhiều zombie xung quanh! Làm thế nào? để làm gì? ",
        "Bình tĩnh , bàn chải với màu xám G G D sẽ chỉ thay đổi nó thay đổi thành một cơn bão mạnh hơn Fort D nó!",
        "R- nỗi ám ảnh của không khí qua một D để tấn công , hãy cẩn thận !",
        "Quiet ... ... ma ?",
        "Đừng sợ của không khí đối phương với bàn chải màu xanh G G- không khí âm mưu loại D của D có thể được loại bỏ!",
        "Tôi không mong đợi !",
        "Tôi không mong đợi những gì ?",
        "Tôi không mong đợi để sớm biến thể zombie R D nó!",
        "Biến ?",
        "Có !",
        "Hãy cẩn thận , R zombie D nhanh chóng đổ xô đến sớm !",
        "Nhanh chóng với một cây bút màu tím D G G hãm loại D để vẽ một tòa tháp để ngăn chặn chúng từ di chuyển nó !",
        "Cuối cùng, một số kẻ thù đang đến ! Những thây ma là với tự hủy , sau khi vụ nổ sẽ gây hại lớn đến tháp !",
        "Làm thế nào điều này có thể được thực hiện?",
        "Tôi dạy cho bạn trong các tháp trên các lớp bảo vệ với G D nó!"};
    /**
     * Current message wrapped to region 0's width. render shows linesPerPage of these at a time,
     * starting at lineOffset. It is null outside dialogue steps.
     */
    private String[] lines;
    /**
     * Either 0 or 1. It selects the uiSprites frame render draws and the entry of names shown. In
     * every dialogue case setStep pairs frame 0 with the F00 portrait and speaker 0, and frame 1
     * with F02 and speaker 1.
     */
    private int speakerIndex;
    private final String[] names = {"con trai", "Soldier"};
    /**
     * Prompt for hint steps. setStep resets it to an empty string before handling any other step.
     */
    private String hint;
    /**
     * Tick counter shared by moveTowardX and moveTowardY. Each cursor move resets it to zero, so
     * the row walk starts with a fresh count once the column walk ends.
     */
    private int waitTicks;
    /**
     * Ticks spent on step 11's target tile. It is zeroed by setStep(11) and clamped at 25 by
     * update.
     */
    private int holdTicks;
    /**
     * Player holding the speech-box frames. Frame boxes supply regions, and frames are drawn by
     * index speakerIndex.
     */
    private Player uiSprites;
    /**
     * Portrait for the current dialogue step. setStep creates it, and the next setStep or
     * releaseImages releases it.
     */
    private Player portrait;
    /**
     * Action number passed to portrait.playAction on every render of a dialogue step.
     */
    private int portraitAction;
    /**
     * Index of the first line on the visible page. It grows by linesPerPage per page and returns
     * to 0 when a dialogue step ends.
     */
    private int lineOffset;

    /**
     * Only stores the game; no resources load until loadImages.
     */
    public TutorialScene(GameMain game) {
        this.game = game;
    }

    /**
     * Releases both players and drops regions. loadImages must run again before setStep or
     * render use uiSprites.
     */
    public final void releaseImages() {
        if (uiSprites != null) {
            uiSprites.release();
        }
        uiSprites = null;
        if (portrait != null) {
            portrait.release();
        }
        portrait = null;
        regions = null;
    }

    /**
     * Loads only the speech-box sprites. Portraits are created per step in setStep, not here.
     */
    public final void loadImages() {
        uiSprites = new Player("/UI2.bin");
    }

    /**
     * Clears the previous step's text, regions, hint and portrait, then fills in what the new step
     * needs. Any step number not listed keeps those cleared values. Calling it again with the same
     * number releases and recreates the portrait and re-wraps the text.
     */
    public final void setStep(int step) {
        this.step = step;
        regions = null;
        lines = null;
        hint = "";
        if (portrait != null) {
            portrait.release();
        }
        portrait = null;
        // The dialogue steps need regions and portrait. render and update dereference them for
        // these same step numbers, so the three lists must stay identical.
        switch (this.step) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 33:
            case 34:
            case 35:
                // Each case picks a speech frame, portrait, message and speaker. For example, step
                // 0 takes frame 1, F02, action 0, messages[0] and speaker 1, while step 4 takes
                // frame 0, F00, action 3, messages[1] and speaker 0.
                switch (this.step) {
                    case 0:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 0;
                        // Wrapping uses region 0's width from the frame fetched on the line above,
                        // so regions must be assigned before this call.
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 4:
                        regions = uiSprites.getFrame(0).getBoxes();
                        portrait = new Player("/F00.bin");
                        portraitAction = 3;
                        textIndex = 1;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 0;
                        break;

                    case 5:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 2;
                        textIndex = 2;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 6:
                        regions = uiSprites.getFrame(0).getBoxes();
                        portrait = new Player("/F00.bin");
                        portraitAction = 4;
                        textIndex = 3;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 0;
                        break;

                    case 7:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 2;
                        textIndex = 4;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 13:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 5;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 14:
                        regions = uiSprites.getFrame(0).getBoxes();
                        portrait = new Player("/F00.bin");
                        portraitAction = 4;
                        textIndex = 6;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 0;
                        break;

                    case 15:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 2;
                        textIndex = 7;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 20:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 8;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 21:
                        regions = uiSprites.getFrame(0).getBoxes();
                        portrait = new Player("/F00.bin");
                        portraitAction = 0;
                        textIndex = 9;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 0;
                        break;

                    case 22:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 10;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;
                        
                    case 23:
                        regions = uiSprites.getFrame(0).getBoxes();
                        portrait = new Player("/F00.bin");
                        portraitAction = 4;
                        textIndex = 11;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 0;
                        break;
                    case 24:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 12;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 26:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 13;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 27:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 14;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 33:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 15;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;

                    case 34:
                        regions = uiSprites.getFrame(0).getBoxes();
                        portrait = new Player("/F00.bin");
                        portraitAction = 4;
                        textIndex = 16;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 0;
                        break;

                    case 35:
                        regions = uiSprites.getFrame(1).getBoxes();
                        portrait = new Player("/F02.bin");
                        portraitAction = 0;
                        textIndex = 17;
                        lines = SceneLoader.wrapText("D" + messages[textIndex], regions[0].width);
                        speakerIndex = 1;
                        break;
                }
                break;

            // Step 11 also zeroes holdTicks, since update waits 25 ticks on the tile before moving
            // on.
            case 11:
                waitTicks = 0;
                holdTicks = 0;
                break;

            case 1:
            case 3:
            case 8:
            case 10:
            case 12:
            case 16:
            case 18:
            case 19:
            case 25:
            case 28:
            case 30:
            case 32:
            case 36:
            case 38:
                // Walk steps start with waitTicks at 0, so moveTowardX makes the first cursor move
                // on the second update call.
                waitTicks = 0;
                break;

            // Hint steps leave regions, lines and portrait null. render uses only hint for them,
            // and update only polls confirm.
            case 2:
                hint = "Nhấn 5 xây dựng chính";
                break;

            case 9:
                hint = "Bấm 5 để thay đổi nó thành một loại bão";
                break;

            case 17:
                hint = "Bấm phím 5 để thay đổi nó thành một loại không khí";
                break;

            case 29:
                hint = "Bấm 5 để thay đổi nó thành một loại hãm";
                break;

            case 31:
                hint = "Các cây bút đỏ để rút ra những zombie flamethrower nhiệt loại có thể gây thiệt hại hơn !";
                break;

            case 37:
                hint = "Bấm 5 để thêm một lớp bảo vệ";
                break;
        }
    }

    /**
     * Draws the gameplay scene beneath the overlay on every call. Walk steps and any unlisted step
     * add nothing on top, so the cursor moving on the map is all that shows.
     */
    public final void render(Graphics g) {
        game.gameplayState.render(g);
        switch (step) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 33:
            case 34:
            case 35:
                // Draws the speech frame centred on the screen. Its index is speakerIndex, the
                // same frame setStep took regions from, so the boxes line up with the drawn frame.
                uiSprites.getFrame(speakerIndex).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
                portrait.playAction(portraitAction, -1);
                portrait.draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
                // Clips drawing to text region 0, offset by half the screen size (canvasWidth and
                // canvasHeight are used as width and height here). Without the clip, long lines would
                // spill outside the box. The clip is reset to the full screen after the loop.
                g.setClip(regions[0].x + (GameState.canvasWidth / 2), regions[0].y + (GameState.canvasHeight / 2), regions[0].width, regions[0].height);

                int x = regions[0].x + (GameState.canvasWidth / 2);
                int y = regions[0].y + (GameState.canvasHeight / 2);

                // charsShown grows by one on each render call, so the text types out one character
                // per frame. It is bumped before drawing, so the first frame after a reset shows
                // one character, the next two, and so on.
                charsShown++;

                g.setColor(0xFFFFFF); // default white
                int textX = x;
                int textY = y;
                // Line spacing comes from the Graphics object's current font, while the glyphs
                // below are measured with the same font through charWidth.
                int lineHeight = g.getFont().getHeight();
                int charOffset = 0;
                int drawn = 0;
                
                // Sums the lengths of every line on earlier pages, so charOffset becomes the
                // absolute character offset of the first character on this page. The colour lookup
                // below compares against that offset, not against a page-relative one.
                for (int i = 0; i < lineOffset; i++) {
                    charOffset += lines[i].length();
                }

                // pick the color that applies to the characters already passed
                if(charOffset <= GameState.colorOffsets[GameState.colorOffsets.length-1]){
                    for (int j = 0; j < GameState.colorOffsets.length; j++) {
                        // When charOffset is below colorOffsets[0], j is 0 and j-1 indexes -1, so
                        // the first boundary is expected to be 0 or less.
                        if(charOffset < GameState.colorOffsets[j]){
                            g.setColor(GameState.textColors[j-1]);
                            break;
                        }
                    }
                }else{
                    g.setColor(GameState.textColors[GameState.colorOffsets.length-1]);
                }

                // The label lets the typewriter limit stop both the line loop and the character
                // loop at once.
                textLoop:
                for (int j = lineOffset; j < lines.length 
                && j < lineOffset + linesPerPage; j++) {
                    for (int i = 0; i < lines[j].length(); i++) {

                        // Switches colour when the absolute offset lands exactly on a boundary, so
                        // a colour can change in the middle of a line. With a boundary at 12, the
                        // character at offset 12 and those after it take the colour at that index.
                        for (int k = 0; k < GameState.colorOffsets.length; k++) {
                            if(charOffset == GameState.colorOffsets[k]){
                                g.setColor(GameState.textColors[k]);
                                break;
                            }
                        }

                        char c = lines[j].charAt(i);

                        // Characters are drawn one at a time so the colour can change and drawing
                        // can stop mid-line. Each one advances textX by that character's width.
                        g.drawChar(c, textX, textY, Graphics.TOP | Graphics.LEFT);
                        textX += g.getFont().charWidth(c);
                        charOffset++;
                        drawn++;

                        // stop once the typewriter position is reached
                        if (drawn == charsShown) {
                            break textLoop;
                        }
                    }
                    // The next line starts at the box's left edge, one font height lower. The
                    // outer loop condition caps the page at linesPerPage lines.
                    textX = x;
                    textY += lineHeight;
                }
                g.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);

                x = regions[1].x + (GameState.canvasWidth / 2);
                y = regions[1].y + (GameState.canvasHeight / 2);

                // Centres the name in region 1 using a fixed glyph width. With region width 100,
                // glyph width 8 and "Soldier" (7 characters), x moves right by (100 - 56) / 2 =
                // 22.
                x += (regions[1].width - (game.font.getGlyphWidth() * names[speakerIndex].length())) / 2;
                // Centres the name vertically in region 1 the same way, using the font's glyph
                // height.
                y += (regions[1].height - game.font.getGlyphHeight()) / 2;

                game.font.drawText(g, names[speakerIndex], x, y, 0);
                break;
            case 2:
            case 9:
            case 17:
            case 29:
            case 31:
            case 37:
                // Draw tutorial hint box
                // Calculate available width for text (with padding)
                int padding = 20;
                int maxWidth = GameState.canvasWidth - (padding * 2);
                // The wrap width is 10 pixels narrower than the box, and the lines are centred,
                // which leaves about 5 pixels of margin on each side.
                String[] hintLines = Util.wrapText(GameState.font, hint, maxWidth - 10);
                
                // Calculate dimensions
                int boxWidth = maxWidth;
                // The extra 10 pixels give 5 above the text, matching textStartY, and 5 below.
                // With fontHeight 16 and two wrapped lines, the box is 42 pixels tall.
                int boxHeight = (GameState.fontHeight * hintLines.length) + 10;
                // Centres the box horizontally. With canvasWidth 240, maxWidth is 200 and boxX is 20.
                int boxX = (GameState.canvasWidth - boxWidth) >> 1;
                
                // Center vertically on screen
                int boxY = ((GameState.canvasHeight - boxHeight) >> 1);
                
                // Draw background box
                Renderer.fillRoundedBox(g, boxX, boxY, boxWidth, boxHeight, 
                    8046847, 1148086);
                
                // Draw text
                int textStartX = GameState.canvasWidth >> 1;
                int textStartY = boxY + 5;
                
                g.setFont(GameState.font);
                g.setColor(0xFFFFFFFF);
                
                for (int i = 0; i < hintLines.length; i++) {
                    int lineY = textStartY + (i * GameState.fontHeight);
                    g.drawString(hintLines[i], textStartX, lineY,
                        Graphics.TOP | Graphics.HCENTER);
                }
                break;
        }
    }

    /**
     * Returns true only when the cursor already stands in the target column. Otherwise it counts a
     * tick and moves one cell on every second call. From column 18 to target 21, moves happen on
     * calls 2, 4 and 6, and call 7 returns true.
     */
    private boolean moveTowardX(int target) {
        if (GameState.cursor.cellColumn != target) {
            waitTicks++;
            if (waitTicks >= 2) {
                waitTicks = 0;

                if (GameState.cursor.cellColumn < target) {
                    GameState.cursor.moveRight(game.gameplayState.level);
                } else if (GameState.cursor.cellColumn > target) {
                    GameState.cursor.moveLeft(game.gameplayState.level);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Row counterpart of moveTowardX, sharing waitTicks. The walk cases call it only after
     * moveTowardX returns true, so the cursor always finishes its column before changing row.
     */
    private boolean moveTowardY(int target) {
        if (GameState.cursor.cellRow != target) {
            waitTicks++;
            if (waitTicks >= 2) {
                waitTicks = 0;

                if (GameState.cursor.cellRow < target) {
                    GameState.cursor.moveDown(game.gameplayState.level);
                } else if (GameState.cursor.cellRow > target) {
                    GameState.cursor.moveUp(game.gameplayState.level);
                }
            }
            return false;
        }
        return true;
    }
    /**
     * Static, so the count is shared by all instances of this class. update resets it to 0 on each
     * page turn and step change, and render increments it.
     */
    private static int charsShown = 0;

    /**
     * Runs the current step's logic once per call. Dialogue steps react to keys, walk steps move
     * the cursor and then call setStep or finish, and hint steps act on confirm.
     */
    public final void update() {
        switch (this.step) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 33:
            case 34:
            case 35:
                // On a fire or down input, the first press completes the page and the next one
                // advances it. pageLength only sums the current line and the one after it, which
                // matches linesPerPage of 2.
                if (GameState.isFirePressed() || GameState.isDownPressed()) {
                    // first reveal the whole page, then move on
                    int pageLength = lines[lineOffset].length();
                    // A last page with a single line has no following line to add.
                    if (lines.length > lineOffset + 1) {
                        pageLength += lines[lineOffset + 1].length();
                    }

                    if (charsShown < pageLength) {
                        charsShown = pageLength;
                    } else if ((lineOffset + linesPerPage) >= lines.length) {
                        lineOffset = 0;
                        // Each of these five dialogue steps is followed by a walk step (1, 8, 16,
                        // 28 and 36). The level's pendingMove flag is raised as the step ends.
                        switch (step) {
                            case 0:
                            case 7:
                            case 15:
                            case 27:
                            case 35:
                                game.gameplayState.level.pendingMove = true;
                                break;
                        }
                        step++;
                        // setStep reloads lines, regions and portrait for the new step.
                        // charsShown is reset afterwards so the new text types out from its start.
                        setStep(step);
                        charsShown = 0;
                    } else {
                        charsShown = 0;
                        lineOffset += linesPerPage;
                    }
                } else if (GameState.isLeftSoftKeyPressed()) {
                    if ((lineOffset + linesPerPage) >= lines.length) {
                        lineOffset = 0;
                        switch (step) {
                            case 0:
                            case 7:
                            case 15:
                            case 27:
                            case 35:
                                game.gameplayState.level.pendingMove = true;
                                break;
                        }
                        step++;
                        setStep(step);
                        charsShown = 0;
                    } else {
                        charsShown = 0;
                        lineOffset += linesPerPage;
                    }
                }

                // Runs on every dialogue tick, whether or not a key was handled here.
                GameState.clearKeys();
                break;
            case 1:
                // Walks to column 21, row 6, then shows the build hint of step 2.
                if (!moveTowardX(21)) {
                    break;
                }

                if (!moveTowardY(6)) {
                    break;
                }

                // Once on the tile, the cursor's own cell is passed back through setPosition
                // before the next step begins.
                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                setStep(2);
                break;

            case 2:
                // A confirm only calls the menu's purchase here; this method does not change step
                // for step 2.
                if (GameState.isConfirmPressed()) {
                    game.towerMenu.purchaseDefault();
                }
                break;

            case 3:
                // Walks to column 23, row 9, then returns to normal play through finish.
                if (!moveTowardX(23)) {
                    break;
                }

                if (!moveTowardY(9)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                finish();
                break;

            case 8:
                if (!moveTowardX(21)) {
                    break;
                }

                if (!moveTowardY(6)) {
                    break;
                }

                // Steps 16 and 28 repeat this same select-the-tower sequence on their own tiles.
                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);
                // Clears the target before the search, so it stays null if no tower sits on the
                // reached tile.
                GameState.cursor.selectedLayer = null;

                // Deselects every tower first, so that at most the one on the current tile stays
                // selected as the target.
                for (int i = 0; i < game.gameplayState.level.towers.size(); i++) {
                    Plant plant = (Plant) game.gameplayState.level.towers.elementAt(i);
                    plant.selected = false;
                }

                for (int i = 0; i < game.gameplayState.level.towers.size(); i++) {
                    Plant plant = (Plant) game.gameplayState.level.towers.elementAt(i);
                    // Matches towers whose cellColumn and cellRow equal the current column and
                    // row. Only the first match becomes the target.
                    if (plant.cellColumn == GameState.cursor.cellColumn && plant.cellRow == GameState.cursor.cellRow) {
                        plant.selected = true;
                        GameState.cursor.selectedLayer = plant;
                        break;
                    }
                }

                // Step 9 then waits for confirm with the upgrade hint showing.
                setStep(9);
                break;

            case 9:
                if (GameState.isConfirmPressed()) {
                    // As with step 2, only the purchase is made here and the step is left
                    // unchanged.
                    game.towerMenu.purchaseTower();
                }
                break;

            case 10:
                if (!moveTowardX(23)) {
                    break;
                }

                if (!moveTowardY(9)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                finish();
                break;

            case 11:
                // Walks to column 13, row 0, then holds there for 25 ticks.
                if (!moveTowardX(13)) {
                    break;
                }

                if (!moveTowardY(0)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                holdTicks++;

                // Holds for 25 ticks after arriving before it continues. Clamping keeps
                // holdTicks from growing further.
                if (holdTicks >= 25) {
                    holdTicks = 25;

                    setStep(12);
                }
                break;

            case 12:
                // Unlike the fixed walks, the target comes from the level's targetTileX and
                // targetTileY.
                if (!moveTowardX(game.gameplayState.level.targetTileX)) {
                    break;
                }

                if (!moveTowardY(game.gameplayState.level.targetTileY)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                setStep(13);
                break;

            case 16:
                // Walks to column 15, row 2 and selects the tower there before hint step 17.
                if (!moveTowardX(15)) {
                    break;
                }

                if (!moveTowardY(2)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);
                GameState.cursor.selectedLayer = null;

                for (int i = 0; i < game.gameplayState.level.towers.size(); i++) {
                    Plant plant = (Plant) game.gameplayState.level.towers.elementAt(i);
                    plant.selected = false;
                }

                for (int i = 0; i < game.gameplayState.level.towers.size(); i++) {
                    Plant plant = (Plant) game.gameplayState.level.towers.elementAt(i);
                    if (plant.cellColumn == GameState.cursor.cellColumn && plant.cellRow == GameState.cursor.cellRow) {
                        plant.selected = true;
                        GameState.cursor.selectedLayer = plant;
                        break;
                    }
                }

                setStep(17);
                break;

            case 17:
                if (GameState.isConfirmPressed()) {
                    game.towerMenu.purchaseTower();
                }
                break;
            case 18:
                // Same target as step 11, but this walk ends the tutorial run through finish
                // instead of holding.
                if (!moveTowardX(13)) {
                    break;
                }

                if (!moveTowardY(0)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                finish();
                break;

            case 19:
                // Walks to the level's target tile, as step 12 does, then opens dialogue step 20.
                if (!moveTowardX(game.gameplayState.level.targetTileX)) {
                    break;
                }

                if (!moveTowardY(game.gameplayState.level.targetTileY)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                setStep(20);
                break;

            case 25:
                // Walks to column 8, row 23, then opens dialogue step 26.
                if (!moveTowardX(8)) {
                    break;
                }

                if (!moveTowardY(23)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                setStep(26);
                break;

            case 28:
                // Walks to column 10, row 18 and selects the tower there before hint step 29.
                if (!moveTowardX(10)) {
                    break;
                }

                if (!moveTowardY(18)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);
                GameState.cursor.selectedLayer = null;

                for (int i = 0; i < game.gameplayState.level.towers.size(); i++) {
                    Plant plant = (Plant) game.gameplayState.level.towers.elementAt(i);
                    plant.selected = false;
                }

                for (int i = 0; i < game.gameplayState.level.towers.size(); i++) {
                    Plant plant = (Plant) game.gameplayState.level.towers.elementAt(i);
                    if (plant.cellColumn == GameState.cursor.cellColumn && plant.cellRow == GameState.cursor.cellRow) {
                        plant.selected = true;
                        GameState.cursor.selectedLayer = plant;
                        break;
                    }
                }

                setStep(29);
                break;

            case 29:
                if (GameState.isConfirmPressed()) {
                    game.towerMenu.purchaseTower();
                }
                break;

            case 30:
                // Walks to column 5, row 19, then shows the hint text of step 31.
                if (!moveTowardX(5)) {
                    break;
                }

                if (!moveTowardY(19)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                setStep(31);
                break;

            case 31:
                if (GameState.isConfirmPressed()) {
                    // Step 31 only informs: confirm advances to the next walk without any
                    // purchase.
                    setStep(32);
                }
                break;

            case 32:
                // Walks to column 8, row 23, then returns to play through finish.
                if (!moveTowardX(8)) {
                    break;
                }

                if (!moveTowardY(23)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);
                finish();
                break;

            case 36:
                // Walks to column 5, row 17, then shows the shield hint of step 37.
                if (!moveTowardX(5)) {
                    break;
                }

                if (!moveTowardY(17)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);

                setStep(37);
                break;

            case 37:
                if (GameState.isConfirmPressed()) {
                    // Builds a shield on every tower before the scene leaves the hint step.
                    for (int i = 0; i < game.gameplayState.level.towers.size(); i++) {
                        Plant plant = (Plant) game.gameplayState.level.towers.elementAt(i);
                        plant.buildShield(true);
                    }

                    setStep(38);
                }
                break;
            case 38:
                // Final walk to column 8, row 23 before finish hands control back to gameplay.
                if (!moveTowardX(8)) {
                    break;
                }

                if (!moveTowardY(23)) {
                    break;
                }

                GameState.cursor.setPosition(GameState.cursor.cellColumn, GameState.cursor.cellRow);
                finish();
                break;
        }
    }

    /**
     * Returns to gameplay and clears the level's wavesHeld, so the level no longer holds its
     * waves when play resumes.
     */
    private void finish() {
        GameState.playingDemo = false;
        game.setGameState(game.gameplayState, -1, true, true, false);
        game.gameplayState.level.setWavesHeld(false);
    }

    /**
     * Screen callbacks with empty bodies. This scene reads input only by polling GameState in
     * update.
     */
    public final void readFrom(DataInputStream datainputstream) {
    }

    public final void writeTo(InputEvent event) {
    }

    public final void onClick(int x, int y) {
    }

    public final void onRelease() {

    }

    /**
     * Page size in lines, read by render and update. The pageLength sum in update adds only the
     * current line and the next one, so a different value here also needs that sum changed.
     */
    private static int linesPerPage = 2;
}
