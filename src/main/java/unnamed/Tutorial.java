/*
 * A three-state Screen. State 0 plays a scripted dialogue with typewriter text, changing
 * backgrounds, portraits, a name label and a flashing fade, and starts gameplay after the last
 * line. States 1 and 2 show a wrapped closing message and return to the main menu on confirm.
 * setState prepares each state, update reads the keys once per tick and advances the script, and
 * render draws from the same fields. Text placement is shared through GameState.dialogBoxes, which
 * must match the UI frame in use before text is wrapped or drawn. loadImages must run before
 * render, because every state paints the background player.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Tutorial implements Screen {
    private GameMain game;
    public int state;
    private Player background;
    /**
     * The frame of the background player drawn behind each state.
     */
    private int backgroundIndex;
    private Player portrait;
    private int portraitAction;
    /**
     * Selects the portrait file, the UI frame whose boxes place the text and the name label. The
     * shown code only sets it to 0 or 1, matching the two labels.
     */
    private int sceneIndex;
    /**
     * Index into dialogues for the line being typed out.
     */
    private int textIndex;
    private final String[] dialogues = new String[] {
        "Ah , ho\u00e0n ch\u1ec9nh.",
        "Ah ... ... T\u00f4i th\u1ef1c s\u1ef1 l\u00e0 m\u1ed9t ki\u1ec7t t\u00e1c , \u0111\u1ec3 xem c\u00e1ch c\u00e1c h\u1ec7 th\u1ed1ng n\u0103ng l\u01b0\u1ee3ng m\u1eb7t tr\u1eddi l\u00e0 l\u1edbp h\u1ecdc \u0111\u1ea7u ti\u00ean ( c\u01b0\u1eddi ).",
        "\u2026\u2026",
        "V\u00e2ng ! L\u00e0 m\u1ed9t ngh\u1ec7 s\u0129 h\u00e0ng \u0111\u1ea7u c\u1ee7a h\u1ec7 m\u1eb7t tr\u1eddi c\u1ee7a t\u00f4i, th\u1eadm ch\u00ed anh ch\u00e0ng c\u00f3 th\u1ec3 b\u1ecb b\u1eaft n\u1ea1t !",
        "Quy\u1ebft \u0111\u1ecbnh , b\u00e0i h\u1ecdc ti\u1ebfp theo b\u1ea1n ng\u00e0y h\u00f4m nay!",
        "\u201cshabu\u201dNh\u1eefng \u00e2m thanh s\u01a1n",
        "Haha , s\u1ee3 h\u00e3i, v\u00e0 cho ph\u00e9p b\u1ea1n b\u1eaft n\u1ea1t t\u00f4i .R\u1ea5t t\u1ed1t t\u00e2m tr\u1ea1ng, gi\u1ea5c ng\u1ee7 b\u1ea3n th\u00e2n m\u00ecnh.",
        "M\u1eb7c d\u00f9 c\u1eadu b\u00e9 \u0111\u00e3 \u0111i v\u00e0o gi\u1ea5c ng\u1ee7 m\u00e3n , nh\u01b0ng nh\u1eefng g\u00ec x\u1ea3y ra ti\u1ebfp theo b\u1eb1ng c\u00e1ch v\u1ebd b\u1ea7u tr\u1eddi, \u0111\u00e2y l\u00e0 c\u00e1ch \u00f4ng kh\u00f4ng th\u1ec3 d\u1ef1 \u0111o\u00e1n.",
        "",
        "Danzaibuxiao , th\u1ef1c s\u1ef1 gi\u1ea3 m\u1ea1o \u0111\u1ec3 \u0111\u00e1nh l\u1eeba t\u00f4i t\u01b0\u1edfng t\u01b0\u1ee3ng trong l\u1edbp h\u1ecdc c\u1ee7a t\u00f4i .Damn, ph\u1ea3i cho anh ta bi\u1ebft x\u1ea5u c\u1ee7a t\u00f4i, t\u00f4i ch\u1ecbu thua .",
        "Nh\u01b0ng t\u00f4i c\u0169ng s\u1eed d\u1ee5ng m\u1ed9t s\u1ed1 tr\u1ee3 gi\u00fap ."
    };
    /**
     * The current dialogue wrapped to the width of dialogue box 0, shown linesPerPage lines at a
     * time.
     */
    private String[] lines;
    /**
     * Frames left in the flash. While it is above zero, update ignores input.
     */
    private int fadeTimer;
    /**
     * When true, the scene frame, portrait and name label are drawn. When false, only frame 3 is
     * drawn, and its boxes place the text.
     */
    private boolean showFrame;
    private final String[] labels = new String[] {
        "con trai",
        "nh\u1ecfC"
    };
    /**
     * Closing lines for states 1 and 2, wrapped 20 pixels inside each side of the canvas.
     */
    private String[] messages;
    /**
     * Index of the first line on the current page. It moves forward by linesPerPage when the page
     * turns and returns to 0 for each new dialogue.
     */
    private int lineOffset;
    private static int linesPerPage = 2;
    /**
     * The typewriter count of characters shown on the current page. It is static, so its value
     * outlasts setState and is shared by every Tutorial instance.
     */
    private static int charsShown;

    public Tutorial(GameMain gameMain) {
        game = gameMain;
    }

    /**
     * Also called when the script ends, before gameplay starts.
     */
    public final void releaseImages() {
        if(background != null) {
            background.release();
        }
        background = null;
        if(portrait != null) {
            portrait.release();
        }
        portrait = null;
    }

    /**
     * Only the background is loaded here. The portrait player comes from setState(0) and from the
     * scene change in update.
     */
    public final void loadImages() {
        background = new Player("/CG.bin");
    }

    /**
     * Resets the screen for a state. In state 0 the script restarts at dialogue 0 and the portrait
     * player for scene 0 is loaded. lineOffset and charsShown are not reset here.
     */
    public final void setState(int newState) {
        state = newState;
        switch(state) {
            case 0:
                backgroundIndex = 0;
                sceneIndex = 0;
                textIndex = 0;
                // Loads scene 0's portrait file.
                portrait = new Player((new StringBuffer()).append("/F0").append(sceneIndex).append(".bin").toString());
                portraitAction = 0;
                // The clip rectangles of the scene frame place the UI. Box 0 is the dialogue text
                // box and box 1 is the name label.
                GameState.dialogBoxes = GameState.uiImage.getFrame(sceneIndex).getBoxes();
                showFrame = true;
                // Wraps to the width of box 0, so this must run after GameState.dialogBoxes has been set.
                lines = Util.wrapText(GameState.font, dialogues[textIndex], GameState.dialogBoxes[0].width);
                return;

            case 1:
                backgroundIndex = 3;
                if(GameState.playingClassic) {
                    // The message depends on whether classic mode was being played, and it is
                    // wrapped to the canvas width minus 40.
                    messages = Util.wrapText(GameState.font, "Xin ch\372c m\u1EEBng! Ch\u1EBF \u0111\u1ED9 c\u1ED5 \u0111i\u1EC3n l\u00E0 gi\u1EA3i ph\u00F3ng m\u1EB7t b\u1EB1ng !", GameState.canvasWidth - 40);
                } else {
                    messages = Util.wrapText(GameState.font, "Xin ch\372c m\u1EEBng! Tr\u00f2 ch\u01A1i c\u00F3 gi\u1EA3i ph\u00F3ng m\u1EB7t b\u1EB1ng , ph\u01B0\u01A1ng th\u1EE9c c\u1ED5 \u0111i\u1EC3n \u0111\u01B0\u1EE3c b\u1EADt !", GameState.canvasWidth - 40);
                }
                return;

            case 2:
                backgroundIndex = 4;
                // With playingClassic set, messages stays as it was. render then skips the message
                // text for state 2.
                if(!GameState.playingClassic) {
                    messages = Util.wrapText(GameState.font, "tr\u00f2 ch\u01A1i kh\u00F4ng th\u00E0nh c\u00F4ng", GameState.canvasWidth - 40);
                }
                return;
        }
    }

    public final void render(Graphics g) {
        g.setFont(GameState.font);
        // Frame 4 of the UI image and then the UI player are drawn centred under every state,
        // before the state's own layers.
        GameState.uiImage.getFrame(4).draw(g, GameState.canvasWidth >> 1, GameState.screenHeight >> 1);
		// The UI player is set to action 0 before each draw.
		GameState.uiImage.playAction(0,-1); 
        GameState.uiImage.draw(g, GameState.canvasWidth >> 1, GameState.screenHeight >> 1);
        switch(state) {
            case 0:
                paintBackground(g);
                if(showFrame) {
                    // The scene's UI frame goes under the portrait so that the portrait stays on
                    // top.
                    GameState.uiImage.getFrame(sceneIndex).draw(g, GameState.canvasWidth >> 1, GameState.screenHeight >> 1);
                    portrait.playAction(portraitAction, -1);
                    portrait.draw(g, GameState.canvasWidth >> 1, GameState.screenHeight >> 1);
                } else {
                    GameState.uiImage.getFrame(3).draw(g, GameState.canvasWidth >> 1, GameState.screenHeight >> 1);
                }
                // Box coordinates are relative to the screen centre. The clip keeps the typed
                // text inside the dialogue box, and the next full-screen clip restores normal
                // drawing.
                g.setClip(GameState.dialogBoxes[0].x + GameState.canvasWidth / 2, GameState.dialogBoxes[0].y + GameState.screenHeight / 2, GameState.dialogBoxes[0].width, GameState.dialogBoxes[0].height);
                paintText(g, GameState.dialogBoxes[0].x + GameState.canvasWidth / 2, GameState.dialogBoxes[0].y + GameState.screenHeight / 2);
                g.setClip(0, 0, GameState.canvasWidth, GameState.screenHeight);
                if(showFrame) {
                    int labelX = GameState.dialogBoxes[1].x + GameState.canvasWidth / 2;
                    int labelY = GameState.dialogBoxes[1].y + GameState.screenHeight / 2;
                    // Centres the label inside box 1, using the font's own width and height.
                    int padX = (GameState.dialogBoxes[1].width - game.font.getGlyphWidth()) / 2;
                    int padY = (GameState.dialogBoxes[1].height - game.font.getGlyphHeight()) / 2;
                    // The label drawn belongs to the current scene.
                    game.font.drawText(g, labels[sceneIndex], labelX + padX, labelY + padY, 0);
                }
                // The screen alternates white and black while the timer runs. Starting from 6, the
                // values 6 and 3 paint white and 5, 4, 2 and 1 paint black.
                if(fadeTimer > 0) {
                    if(fadeTimer % 3 == 0) {
                        g.setColor(0xffffff);
                    } else {
                        g.setColor(0);
                    }
                    g.fillRect(0, 0, GameState.canvasWidth, GameState.screenHeight);
                }
                break;

            case 1:
                paintBackground(g);
                paintMessages(g);
                break;

            case 2:
                paintBackground(g);
                if(GameState.playingClassic) {
                    break;
                }
                paintMessages(g);
                break;
        }
    }

    private void paintBackground(Graphics g) {
        // The background is drawn centred on the screen. Which picture appears depends only on
        // backgroundIndex.
        background.getFrame(backgroundIndex).draw(g, GameState.canvasWidth >> 1, GameState.screenHeight >> 1);
    }

    private void paintMessages(Graphics g) {
        int lineHeight = GameState.fontHeight + 2;
        int centerX = GameState.canvasWidth >> 1;
        // Stacks the lines upward from the bottom edge, leaving one spare line of space below.
        // Each line is centred horizontally and hangs from its top.
        int top = GameState.screenHeight - messages.length * lineHeight - lineHeight;
        g.setColor(0xffffff);
        for(int i = 0; i < messages.length; i++) {
            g.drawString(messages[i], centerX, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Draws the current page one character at a time, up to linesPerPage lines starting at
     * lineOffset. Each call reveals one more character than the last, so the text types out at one
     * character per rendered frame.
     */
    private void paintText(Graphics g, int x, int y) {
        // Because the count rises before drawing, the first call after a reset shows one
        // character. Once the count exceeds the page length, the whole page shows.
        charsShown++;
        g.setColor(0xffffff);
        int startX = x;
        int lineHeight = g.getFont().getHeight();
        // the shown-character count covers only the current page
        int drawn = 0;
        for(int k = 0; k < lineOffset; k++) {
            lines[k].length();
        }

        textLoop:
        for(int line = lineOffset; line < lines.length && line < lineOffset + linesPerPage; line++) {
            for(int i = 0; i < lines[line].length(); i++) {
                char c = lines[line].charAt(i);
                // Characters are placed by each one's own width rather than with drawString, so
                // the cut-off can fall anywhere inside a line.
                g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                x += g.getFont().charWidth(c);
                if(++drawn == charsShown) {
                    break textLoop;
                }
            }

            // Returns to the box's left edge for the next line.
            x = startX;
            y += lineHeight;
        }

    }

    public final void update() {
        switch(state) {
            case 0:
                // Input is ignored during the flash. When the flash ends, the script jumps to
                // dialogue 9 and switches to scene 1's portrait, boxes and wrapped text.
                if(fadeTimer > 0) {
                    if(--fadeTimer <= 0) {
                        fadeTimer = 0;
                        if((textIndex = 9) == 9) {
                            showFrame = true;
                            sceneIndex = 1;
                            // The old portrait is released before the new one is loaded.
                            if(portrait != null) {
                                portrait.release();
                                portrait = null;
                            }
                            portrait = new Player("/F0" + sceneIndex + ".bin");
                            portraitAction = 0;
                            // Boxes are taken from the new scene frame before rewrapping, because
                            // the wrap width comes from box 0.
                            GameState.dialogBoxes = GameState.uiImage.getFrame(sceneIndex).getBoxes();
                            lines = Util.wrapText(GameState.font, dialogues[textIndex], GameState.dialogBoxes[0].width);
                        }
                    }
                    break;
                }
                // The first press completes the partly typed page. The next press turns the page,
                // or on the last page moves to the next dialogue.
                if(GameState.isFirePressed() || GameState.isDownPressed()) {
                    // The page length adds the next line because linesPerPage is 2. For example,
                    // lines of 20 and 15 characters give 35.
                    int pageLength = lines[lineOffset].length();
                    if(lines.length > lineOffset + 1) {
                        pageLength += lines[lineOffset + 1].length();
                    }
                    if(charsShown < pageLength) {
                        charsShown = pageLength;
                    } else if(lineOffset + linesPerPage >= lines.length) {
                        lineOffset = 0;
                        // Each new dialogue index sets its own background, frame visibility and
                        // text boxes. Turning frame 3 on or off also swaps dialogBoxes, so later
                        // wraps use that frame's box.
                        if(++textIndex == 1) {
                            backgroundIndex = 3;
                        } else if(textIndex == 2) {
                            backgroundIndex = 2;
                        } else if(textIndex == 3) {
                            backgroundIndex = 1;
                        } else
                        if(textIndex == 4) {
                            backgroundIndex = 1;
                        } else if(textIndex == 5) {
                            backgroundIndex = 1;
                            showFrame = false;
                            GameState.dialogBoxes = GameState.uiImage.getFrame(3).getBoxes();
                        } else
                        if(textIndex == 6) {
                            sceneIndex = 0;
                            GameState.dialogBoxes = GameState.uiImage.getFrame(sceneIndex).getBoxes();
                            backgroundIndex = 2;
                            // Dialogue 6 returns to scene 0 with a different portrait action.
                            portraitAction = 3;
                            showFrame = true;
                        } else if(textIndex == 7) {
                            showFrame = false;
                            GameState.dialogBoxes = GameState.uiImage.getFrame(3).getBoxes();
                        } else
                        if(textIndex == 8) {
                            // Dialogue 8 starts the six-frame flash. The flash's end in the branch
                            // above moves the script on.
                            fadeTimer = 6;
                        } else if(textIndex == 10) {
                            fadeTimer = 0;
                        } else if(textIndex > dialogues.length - 1) {
                            textIndex = dialogues.length - 1;
                            GameState.playingClassic = false;
                            releaseImages();
                            game.gameplayState.startGame();
                            game.gameplayState.loadLevel();
                        }
                        // Rewrapping needs the dialogBoxes set above. The bound keeps the index inside
                        // the 11 dialogues.
                        if (textIndex < 11) {
                            lines = Util.wrapText(GameState.font, dialogues[textIndex], GameState.dialogBoxes[0].width);
                        }
                        charsShown = 0;
                    } else {
                        // Starting the next page from zero makes it type out again.
                        charsShown = 0;
                        lineOffset += linesPerPage;
                    }
                } else if(GameState.isLeftSoftKeyPressed()) {
                    if(lineOffset + linesPerPage >= lines.length) {
                        lineOffset = 0;
                        if(++textIndex == 1) {
                            backgroundIndex = 3;
                        } else if(textIndex == 2) {
                            backgroundIndex = 2;
                        } else if(textIndex == 3) {
                            backgroundIndex = 1;
                        } else if(textIndex == 4) {
                            backgroundIndex = 1;
                        } else
                        if(textIndex == 5) {
                            backgroundIndex = 1;
                            showFrame = false;
                            GameState.dialogBoxes = GameState.uiImage.getFrame(3).getBoxes();
                        } else if(textIndex == 6) {
                            sceneIndex = 0;
                            GameState.dialogBoxes = GameState.uiImage.getFrame(sceneIndex).getBoxes();
                            backgroundIndex = 2;
                            portraitAction = 3;
                            showFrame = true;
                        } else
                        if(textIndex == 7) {
                            showFrame = false;
                            GameState.dialogBoxes = GameState.uiImage.getFrame(3).getBoxes();
                        } else if(textIndex == 8) {
                            fadeTimer = 6;
                        } else if(textIndex == 10) {
                            fadeTimer = 0;
                        } else if(textIndex > dialogues.length - 1) {
                            textIndex = dialogues.length - 1;
                            GameState.playingClassic = false;
                            releaseImages();
                            game.gameplayState.startGame();
                            game.gameplayState.loadLevel();
                        }
                        if (textIndex < 11) {
                            lines = Util.wrapText(GameState.font, dialogues[textIndex], GameState.dialogBoxes[0].width);
                        }
                        charsShown = 0;
                    } else {
                        charsShown = 0;
                        lineOffset += linesPerPage;
                    }
                }
                // Keys are cleared each tick, so a single press acts only once.
                GameState.clearKeys();
                break;

            case 1:
                if(GameState.isConfirmPressed() || GameState.isRightSoftKeyPressed()) {
                    // Leaving clears the level's objects. Finishing stage 25 unlocks classic mode
                    // and saves that flag.
                    game.gameplayState.level.clearObjects();
                    if (game.gameplayState.stageNumber == 25) {
                        GameState.classicUnlocked = true;
                        GameState.saveClassic();
                    }
                    // The menu opens in state 3 when save slot 0 holds valid data, and otherwise
                    // in state 2. The menu images are reloaded in both cases.
                    if(GameState.slotValid[0]) {
                        game.setGameState(game.mainMenu, -1, true, true, true);
                        game.mainMenu.state = 3;
                        game.mainMenu.loadImages();
                    } else {
                        game.setGameState(game.mainMenu, -1, true, true, true);
                        game.mainMenu.state = 2;
                        game.mainMenu.loadImages();
                    }
                }
                GameState.clearKeys();
                break;

            case 2:
                // This follows the same exit as state 1, but without the stage 25 unlock.
                if(GameState.isConfirmPressed() || GameState.isRightSoftKeyPressed()) {
                    game.gameplayState.level.clearObjects();
                    if(GameState.slotValid[0]) {
                        game.setGameState(game.mainMenu, -1, true, true, true);
                        game.mainMenu.state = 3;
                        game.mainMenu.loadImages();
                    } else {
                        game.setGameState(game.mainMenu, -1, true, true, true);
                        game.mainMenu.state = 2;
                        game.mainMenu.loadImages();
                    }
                }
                GameState.clearKeys();
                break;
        }
    }

    /**
     * This screen does nothing on touch and reads or writes no saved data.
     */
    public final void onClick(int x, int y) {
    }

    public final void onRelease() {
    }

    public final void readFrom(DataInputStream dataInputStream) {
    }

    public final void writeTo(InputEvent event) {
    }
}
