/*
 * Runs the main menu and its sub-pages as one integer state machine. update reads key presses,
 * changes state and swaps in the clip boxes each page needs, and render draws whatever state is
 * current. Menu entries are states 2 to 9 and cycle with the direction keys; confirm opens a
 * sub-page or hands control to the game through GameMain. Render indexes the shared boxes array,
 * so any state change that needs another layout loads the matching sprite frame's boxes first.
 * loadImages loads the players and images lazily, and releaseImages drops them before gameplay
 * starts.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Screen {

	private GameMain game;
	/**
	 * Current screen: 0 hands off to the splash screen, 2 to 9 are menu entries, 11 and above are
	 * sub-pages; update and render both switch on it.
	 */
	public int state;
	private Player background;
	/**
	 * Frame 0 is drawn for the menu, 1 for the sound page, 2 for the text pages, 3 for the
	 * dialogs, and 4 or 5 briefly after a move; each frame's boxes give that page's layout.
	 */
	private Player menuSprites;                          
	/**
	 * Frames drawn since the last menu move; the highlight frame shows only while this is below 2.
	 */
	private int count;
	/**
	 * 0 after moving up or left or after loadImages, 1 after moving down or right; render picks
	 * frame 4 or 5 from it.
	 */
	private int moveDirection;
	/**
	 * Rectangles of the sprite frame the current state uses, as offsets from the screen centre,
	 * because every frame is drawn at the centre.
	 */
	private ClipInfo[] boxes;
	/**
	 * Strip of nine equal rows, one caption per row; render uses a ninth of its height as the row
	 * height.
	 */
	private Image labelImage;
	
	/**
	 * Working copy of the music setting while the sound page is open.
	 */
	private boolean sound;
	/**
	 * Wrapped lines of the help or about page, in display order.
	 */
	private String[] pageLines;
	/**
	 * Pixels the text has scrolled up; render adds one per frame, and a negative value places the
	 * text below the box top.
	 */
	private int scrollOffset;
	
	/**
	 * Set to true only on the exit dialog's confirm and never reset here, so it holds for the rest
	 * of the session.
	 */
	private boolean exitConfirmed=false;
	
	private Image promoImage;	
	private Image exitImage;

	/**
	 * Keeps only the game reference; nothing is loaded until loadImages runs.
	 */
	public MainMenu(GameMain instance) {
		this.game=instance;    	
	}
	public final void pause(){}	
	/**
	 * Players are created only when null, so returning from a sub-page reuses them. The counters
	 * and boxes are reset on every call, which gives the menu its frame 0 layout and replays the
	 * highlight for the next two frames.
	 */
	public final void loadImages(){
		if(background==null) background=new Player("/tf240.bin");
		if(menuSprites==null) menuSprites=new Player("/UI6.bin");
		
		count=0;
		moveDirection=0;
		boxes=null;
		boxes=menuSprites.getFrame(0).getBoxes();
		
		
		if(labelImage==null) labelImage=Util.loadImage("/mainmenu.png");
		
		
	}
	
	/**
	 * Builds the about page: the text is split at each '|', each piece is wrapped to the width of
	 * the first box of frame 2, and the wrapped lines are flattened in order into pageLines. The
	 * boxes are loaded first because the wrap width comes from them.
	 */
	private void loadAboutText(){
		boxes=null;
		boxes=menuSprites.getFrame(2).getBoxes();

		final String aboutText="Tr\u00f2 ch\u01a1i phi\u00ean b\u1ea3n :|" +
				"1.0|Cung c\u1ea5p d\u1ecbch v\u1ee5 :|Example Studio|D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng :|000-0000000|d\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng " +
				"EMAIL:|support@studio.example";
		final String[] pieces=Util.split(aboutText,"|");
		final Vector<String> lines=new Vector<String>();
		for (int i=0;i<pieces.length;i++){
			String[] wrapped=Util.wrapText(GameConfig.font,pieces[i],boxes[0].width);
			for(int j=0;j<wrapped.length;j++){
				lines.addElement(wrapped[j]);
			}
		}
		pageLines=new String[lines.size()];
		lines.copyInto(pageLines);
		// Starting at 0 puts the first line at the top of the box.
		scrollOffset=0;
	}

	/**
	 * Switches the layout to frame 3, which the exit question and the new-game warning both use.
	 */
	private void loadDialogBoxes(){
		boxes=null;
		boxes=menuSprites.getFrame(3).getBoxes();
		
	}
	/**
	 * Only one of the two promo images is held at a time. render for state 19 picks the image by
	 * exitConfirmed, so this must run after exitConfirmed changes.
	 */
	private void loadPromoImage(){
		promoImage=null;
		exitImage=null;
		if(!exitConfirmed){
			promoImage=Util.loadImage("/last.png");				
		}else{
			exitImage=Util.loadImage("/exit.png");
		}
	}

	/**
	 * Handles one frame of input for the current state. Every path reaches GameState.clearKeys,
	 * the locked classic entry through its own call before it returns, so a press is cleared once
	 * this update has used it.
	 */
	public final void update()
	{
		
	 switch(state)
	 {
	
	    case 0:
	    	// State 0 only hands off to the splash screen and resets that screen to its first
	    	// state.
	    	game.setGameState(game.splashScreen,-1,true,true,false);
	    	game.splashScreen.setState(0);
	    	break;
	    case 1:
	         break;
	    case 2:
	    case 3:
	    case 4:
	    case 5:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    	
	    	// Left or up is tested first, so if both directions are down in one frame the
	    	// selection moves back. Example: from state 2, left gives 1, which wraps to 9.
	    	if(GameState.isLeftPressed() || GameState.isUpPressed())
	    	 {
	    	 	state--;    	 	
	    	 	if(state<2) state=9;		    	 		    	 	
	    	 	count=0;
	    	 	moveDirection=0;
	    	 	break;
	    	 }
	    	 if(GameState.isRightPressed() || GameState.isDownPressed())
	    	 {
	    	 	// From 9, right gives 10, which wraps to 2. This break leaves the outer switch, so
	    	 	// a confirm in the same frame is ignored.
	    	 	state++;    	 	
	    	 	if(state >9) state=2;
	    	 	count=0;
	    	 	moveDirection=1;
	    	 	break;
	    	 }
	    	 if(!GameState.isConfirmPressed()) break;
	    	 switch(state)
	    	 {
	    	 	
	    	    case 2:
	    	    	// With a valid save in slot 0, the warning page (state 18) comes first;
	    	    	// otherwise the tutorial starts at once in demo mode.
	    	    	if(GameState.slotValid[0])
	    			{
	    		     loadDialogBoxes();
	    		     state=18;
	    		     scrollOffset=0;
	    			}
	    		    else 
	    		    {    			
	         	 GameState.playingDemo=true;
	    			 game.storyScreen=new Tutorial(game);   	    			
	    			 game.setGameState(game.storyScreen,-1,true,true,true);
	    			 game.storyScreen.setState(0);
	    		    }
	        	 break;
	    	    case 3:
	    	    	GameState.playingClassic=false;  	    	
	    	    	// releaseImages() drops the menu resources before loading the save. Render for entry
	    	    	// states would fail on null players if this screen were drawn again without
	    	    	// loadImages().
	    	    	if(GameState.slotValid[0])
	    			{
	    	    	  GameState.playingDemo=false;
	    	    	  releaseImages();
	    	    	  SceneLoader.loadGame(game,0);   
	    	    	  game.gameplayState.loadLevel();
	    	    	
	    			} 
	    			else SceneLoader.queueMessage("kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef",true);
	    			break;
	    	    	
	    	    case 4:
	    	    	// Classic mode stays blocked until classicUnlocked is set; this path returns
	    	    	// early, so it clears the keys itself.
	    	    	if(!GameState.classicUnlocked) { SceneLoader.queueMessage("T\u1ef1 \u0111\u1ed9ng m\u1edf sau khi gi\u1ea3i ph\u00f3ng m\u1eb7t b\u1eb1ng",true); GameState.clearKeys(); return;}
	    	         
	    			GameState.playingDemo=false;
	    			GameState.playingClassic=true;
	    			
	    			// Menu resources are dropped before the game starts, as when continuing a
	    			// save.
	    			releaseImages();
	    		     game.gameplayState.startGame(); 		     
	    			game.gameplayState.loadLevel();
	        	 break;
	    			
	            case 5:
	    		    // Promo page; while exitConfirmed is false, back from it returns to entry 5.
	    		    loadPromoImage();
	    		    state=19;
	    			break;
	            case 6:
	    			boxes=null;
	    			// The sound page uses frame 1: boxes 0 and 1 hold the label and the value, and
	    			// boxes 2 and 3 hold the arrows.
	    			boxes=menuSprites.getFrame(1).getBoxes(); 
	    			
	    			// The live setting is copied so that left and right edit only the copy.
	    			sound=GameState.musicEnabled;
	    			state=16;
	        	 break;
	            case 7:
	    			boxes=null;
	    			boxes=menuSprites.getFrame(2).getBoxes(); 
	    			final String helpText="\u64cd\u4f5c\u8bf4\u660e|" +
	    			"\u65b9\u5411\u952e\u4e0a\uff08\u6216\u6570\u5b57\u952e2\uff09\uff1a\u5149\u6807\u5411\u4e0a\u79fb\u52a8|" +
	    			"\u65b9\u5411\u952e\u4e0b\uff08\u6216\u6570\u5b57\u952e8\uff09\uff1a\u5149\u6807\u5411\u4e0b\u79fb\u52a8|" +
	    			"\u65b9\u5411\u952e\u5de6\uff08\u6216\u6570\u5b57\u952e4\uff09\uff1a\u5149\u6807\u5411\u5de6\u79fb\u52a8|" +
	    			"\u65b9\u5411\u952e\u53f3\uff08\u6216\u6570\u5b57\u952e6\uff09\uff1a\u5149\u6807\u5411\u53f3\u79fb\u52a8|" +
	    			"\u5bfc\u822a\u952e\u4e2d\u95f4\u952e\uff08\u6216\u6570\u5b57\u952e5\uff09\uff1a\u786e\u8ba4\u9009\u62e9/\u6253\u5f00\u5efa\u8bbe\u83dc\u5355|" +
	    			"*\u952e\uff1a\u5f00/\u5173\u8840\u69fd\u663e\u793a|" +
	    			"#\u952e\uff1a\u4f7f\u7528\u98de\u706b\u6d41\u661f|" +
	    			"\u5de6\u4fa7\u8f6f\u952e\uff1a\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355|" +
	    			"\u53f3\u4fa7\u8f6f\u952e\uff1a\u53d6\u6d88/\u8fd4\u56de||" +
	    			"\u9632\u5fa1\u5854\u529f\u80fd\u4ecb\u7ecd|" +
	    			"\u57fa\u7840\u578b\u9632\u5fa1\u5854\uff1a\u5355\u4f53\u5730\u9762\u653b\u51fb|" +
	    			"\u5bf9\u7a7a\u578b\u9632\u5fa1\u5854\uff1a\u5bf9\u7a7a\u4e2d\u654c\u4eba\u5355\u4f53\u653b\u51fb|" +
	    			"\u5f3a\u653b\u578b\u9632\u5fa1\u5854\uff1a\u8303\u56f4\u578b\u5730\u9762\u653b\u51fb|" +
	    			"\u7f13\u901f\u578b\u9632\u5fa1\u5854\uff1a\u8303\u56f4\u578b\u5bf9\u6240\u6709\u654c\u4eba\u6709\u51cf\u901f\u6548\u679c|" +
	    			"\u9ad8\u70ed\u578b\u9632\u5fa1\u5854\uff1a\u8303\u56f4\u578b\u5730\u9762\u653b\u51fb|" +
	    			"\u7206\u70b8\u578b\u9632\u5fa1\u5854\uff1a\u8303\u56f4\u578b\u5730\u9762\u653b\u51fb|" +
	    			"\u7ecf\u5178\u6a21\u5f0f\uff1a|" +
	    			"\u5408\u7406\u5efa\u8bbe\u5404\u79cd\u70ae\u5854\u6765\u6d88\u706d\u4e0d\u65ad\u6d8c\u5165\u7684\u50f5\u5c38\uff0c\u53ea\u6709\u6253\u8d25\u4e24\u4e2a\u5934\u76ee\u540e\u624d\u7b97\u901a\u8fc7\u3002" +
	    			"\u7ecf\u5178\u6a21\u5f0f\u4e0d\u80fd\u4f7f\u7528\u98de\u706b\u6d41\u661f\u3002";
	    			
	    			// The help page is built like the about page: pieces split at '|', each
	    			// wrapped to the first box's width, then flattened into pageLines.
	    			final String[] pieces=Util.split(helpText,"|");
	    			final Vector<String> lines=new Vector<String>();
	    			for (int i=0;i<pieces.length;i++){
	    				String[] wrapped=Util.wrapText(GameConfig.font,pieces[i],boxes[0].width);
	    				for(int j=0;j<wrapped.length;j++){
	    					lines.addElement(wrapped[j]);		    					
	    				}
	    			}
	    			pageLines=new String[lines.size()];
	    			lines.copyInto(pageLines);
	    			scrollOffset=0;
	    			// State 11 scrolls this text; leaving it returns to entry 7.
	    			state=11;
	        	 break;
	            case 8:
	        	    // About page, state 12; leaving it returns to entry 8.
	        	    loadAboutText();
	    			state=12;
	        	 break;
	            case 9:
	        	    // Exit question, state 13; back returns to entry 9.
	        	    loadDialogBoxes();
	    			state=13;		    		
	        	 break;  			    			
	    	  default: break;
	    	 }
	    	 break;
	    	 
	    case 10:
	    	break;
	    case 11:
	    	// If any direction key is down in the same frame, the exit keys are ignored for that
	    	// frame.
	    	if(GameState.isUpPressed() || GameState.isLeftPressed() ||GameState.isDownPressed()||GameState.isRightPressed()) break;
	    	 if(GameState.isFirePressed()||GameState.isConfirmPressed()
	    	 ||GameState.isRightSoftKeyPressed())
	    	 {
	    		// loadImages restores the frame 0 boxes that menu rendering needs after the text
	    		// page replaced them.
	    		loadImages();
	    	 	state=7;
	    	 }
	    	break;
	    case 12:
	    	 if(GameState.isConfirmPressed()|| GameState.isRightSoftKeyPressed())
	    	 {
	    		loadImages();
	    	 	state=8;
	    	 }
	    	break;
	    case 13:
	    	 if(GameState.isConfirmPressed())
	    	 {
	    		// From the exit dialog, confirm goes to the promo page with exitConfirmed set. After
	    		// that, back on the promo page exits instead of returning to the menu.
	    		this.exitConfirmed=true;
	    		loadPromoImage();
	    	 	state=19;
	    	 }
	    	 else 
	    	 if(GameState.isRightSoftKeyPressed())
	    	 {
	    		loadImages();
	    	 	state=9;
	    	 }
	    	break;
	    case 14:
	    	 // Nothing in update moves to states 14 or 17; they are entered through setState.
	    	 // Confirm returns to the first entry and back exits the game.
	    	 if(GameState.isConfirmPressed())
	    	 {
	    		loadImages();
	    	 	state=2;
	    	 }
	    	 else 
	    	 if(GameState.isRightSoftKeyPressed())
	    	 {
	    		GameMain.instance.exitGame();
	    	 }
	    	break;
	    case 16:
	    	 if(GameState.isLeftPressed() || GameState.isRightPressed())
	    	 {
	    		 // Left and right only flip the local copy. GameState.musicEnabled changes only on
	    		 // confirm, so back discards the change.
	    		 sound=!sound;
	    		
	    	 } 
	    	 else
	    	 if(GameState.isConfirmPressed())
	    	 {
	    		 // Confirm commits the copy and starts or stops the music at once to match.
	    		 GameState.musicEnabled=sound;
	    			if(GameState.musicEnabled) game.playMusic();
	    			else game.stopMusic();
	    		loadImages();
	    	 	state=6;
	    	 }
	    	 else if(GameState.isRightSoftKeyPressed())
	    	 {
	    		// Back leaves GameState.musicEnabled untouched.
	    		loadImages();
	    	 	state=6;
	    	 }
	    	break;
	    case 17:
	    	 if(GameState.isConfirmPressed())
	    	 {
	    		loadImages();
	    	 	state=2;
	    	 }
	    	 else 
	    	 if(GameState.isRightSoftKeyPressed())
	    	 {
	    		GameMain.instance.exitGame();
	    	 }
	    	break;
	    	
	    // Confirm starts the tutorial in the same way entry 2 does when no save exists; back
	    // returns to entry 2.
	    case 18:
	    	 if(GameState.isConfirmPressed())
	    	 {
	    		
	    		GameState.playingDemo=true;
	    		game.storyScreen=new Tutorial(game);   	    			
				game.setGameState(game.storyScreen,-1,true,true,true);
				game.storyScreen.setState(0);
	    	 }
	    	 else if(GameState.isRightSoftKeyPressed())
	    	 {
	    		loadImages();
	    	 	state=2;
	    	 }
	    	break;
	    case 19:
	    	 if(GameState.isConfirmPressed())
	    	 {
	    		 // Stops music, asks the platform to open the external page, then exits. If the
	    		 // request throws ConnectionNotFoundException, the trace is printed and exitGame
	    		 // is skipped, so the screen stays on this page.
	    		 try {
	    			
					game.stopMusic();
	               MainLet.instance.platformRequest("http://go.channel.example/gcomm1/portal/spchannel.do?url=http://games.channel.example/wap/s.do?j=3channel");

					GameMain.instance.exitGame();
				} catch ( ConnectionNotFoundException e) {
					e.printStackTrace();
				}
	    	 }
	    	 else 
	    	 if(GameState.isRightSoftKeyPressed())
	    	 {	if(exitConfirmed)
	    		GameMain.instance.exitGame();
	    	 	else
	    	 	{
	    	 		loadImages();
	    	 		state=5;
	    	 	}
	    	 }
	    	 break;
	    		    	
	 }
	 GameState.clearKeys();
		} 
	/**
	 * Box coordinates are offsets from the screen centre, so half the screen size is added.
	 * Example: on a 240 by 320 screen, a box at (-100, -60) clips from (20, 100).
	 */
	private void setBoxClip(Graphics g,int x,int y,int w,int h){
		g.setClip(GameState.screenWidth/2+x,GameState.screenHeight/2+y,w,h);	
	}
	
	/**
	 * Draws the current state. The text pages and the warning advance scrollOffset here, so they
	 * scroll one pixel per render call.
	 */
	public final void render(Graphics g) 
	{ 
	 switch(state)
	 {
	    case 0:
	    case 1:
	    case 10:
	    	
	         break;
	    case 2:
	    case 3:
	    case 4:
	    case 5:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	         
	    	// The background animation advances only on frames drawn for a menu entry.
	    	background.advance();
   		    background.draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
	    	menuSprites.getFrame(0).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
	    	  
			int labelWidth=labelImage.getWidth();
			int labelHeight=labelImage.getHeight()/9;
			int imgX=boxes[0].x+GameState.screenWidth/2;
			int imgY=boxes[0].y+GameState.screenHeight/2;
			// These offsets centre one caption row inside the first box.
			int labelOffsetX=(boxes[0].width-labelWidth)/2;
			int labelOffsetY=(boxes[0].height-labelHeight)/2;
			// row of the menu image for the current entry
			int row=0;
			// Maps entries to caption rows: states 2 to 4 give rows 0 to 2, state 5 gives row 8,
			// and states 6 to 9 give rows 3 to 6. Example: state 7 gives 5, which is above 3, so
			// row 4.
			if(state-2 <3) row=state-2;
			else if(state-2==3) row=8;
			else if(state-2>3) row=state-3;
			Renderer.drawRegionSafe(g,labelImage,imgX+labelOffsetX,imgY+labelOffsetY,0,labelHeight*row,labelWidth,labelHeight,0);
			// count stops at 2, so the highlight appears for two frames after each move or reload.
			if(count<2)
			{ 
				if(moveDirection==0) 
				{
					menuSprites.getFrame(4).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
					
				}
		 		else if(moveDirection==1)
		 		{
		 			menuSprites.getFrame(5).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
		 		}
		 		    count++;    		
				}
	    	break;
	    case 11:
	    	menuSprites.getFrame(2).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
	    	// Clipping to the text box hides lines that have scrolled outside it.
	    	setBoxClip(g,boxes[0].x,boxes[0].y,boxes[0].width,boxes[0].height);
	    	scrollOffset++;	    	
	    	// Once the offset passes the total text height, the last line has left the top.
	    	// Resetting to minus the box height brings the first line back in at the bottom edge.
	    	// Example: 12 lines of 16 px give 192, and at 193 the offset becomes minus the box
	    	// height.
	    	if(scrollOffset>pageLines.length*GameState.fontHeight)
	    	{
	    		scrollOffset=-boxes[0].height;
	    	}
	    	int helpX=boxes[0].x+GameState.screenWidth/2;
	    	int helpY=boxes[0].y+GameState.screenHeight/2; 
	    	g.setColor(0XFFFFFF);
	    	// Each line is drawn at its own row minus the shared offset, so the lines move
	    	// together.
	    	for(int i=0;i<pageLines.length;i++){
	    		g.drawString(pageLines[i],helpX,helpY+i*GameState.fontHeight-scrollOffset,0);
	    	}
	    	// The clip is reset to the full screen so later drawing is not cut off.
	    	g.setClip(0,0,GameState.screenWidth,GameState.screenHeight);
	    	break;
	    case 12:
	    	// Scrolls the about lines in the same way as the help page.
	    	menuSprites.getFrame(2).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
	    	setBoxClip(g,boxes[0].x,boxes[0].y,boxes[0].width,boxes[0].height);
	    	scrollOffset++;	    	
	    	if(scrollOffset>pageLines.length*GameState.fontHeight)
	    	{
	    		scrollOffset=-boxes[0].height;
	    	}
	    	int aboutX=boxes[0].x+GameState.screenWidth/2;
	    	int aboutY=boxes[0].y+GameState.screenHeight/2; 
	    	g.setColor(0XFFFFFF);
	    	for(int i=0;i<pageLines.length;i++){
	    		g.drawString(pageLines[i],aboutX,aboutY+i*GameState.fontHeight-scrollOffset,0);
	    	}
	    	g.setClip(0,0,GameState.screenWidth,GameState.screenHeight);
	    	break;
	    case 13:
	    	menuSprites.getFrame(3).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
	    	int textY=boxes[0].y+GameState.screenHeight/2;
	    	int boxWidth=boxes[0].width;
	    	int boxHeight=boxes[0].height;
	    	
	    	setBoxClip(g,boxes[0].x,boxes[0].y,boxWidth,boxHeight);
	    	g.setColor(0xFFFFFFFF);
	    	// The question is wrapped to the box width again on every frame.
	    	final String[] question=Util.wrapText(GameState.font,"Cho d\u00f9 \u0111\u1ec3 tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i ?",boxWidth);
	    	final int lineHeight=GameState.font.getHeight()+1;
	    	final int centerX=GameState.screenWidth>>1;
	    	// Shift binds more loosely than subtraction, so this is half the spare height.
	    	// Example: a 60 px box with two 13 px lines gives (60-26)>>1 = 17, which centres the
	    	// block.
	    	int topMargin=boxHeight-lineHeight*question.length>>1;
	    	for(int i=0;i<question.length;i++){
	    		g.drawString(question[i],centerX,textY+topMargin+i*lineHeight,Graphics.TOP | Graphics.HCENTER);
	    	}   
	    	g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	    	
	    	
	    	
	    	break;
	      
	    case 14:
	    	g.setColor(0);
	    	g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	    	g.setColor(0XFFFFFF);
	    	Renderer.drawText(g,"Tr\u00f2 ch\u01a1i \u0111\u01b0\u1ee3c h\u01a1n !",GameState.screenWidth>>1,GameState.screenHeight>>1,Graphics.BOTTOM | Graphics.HCENTER);
	    	Renderer.drawText(g,"Quay tr\u1edf l\u1ea1i tr\u00ecnh \u0111\u01a1n",0,GameState.screenHeight,Graphics.BOTTOM | Graphics.LEFT);
	    	Renderer.drawText(g,"tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i",GameState.screenWidth,GameState.screenHeight,Graphics.BOTTOM | Graphics.RIGHT);
	    	break;
	    case 15:
			break;
	    case 16:
	    	menuSprites.getFrame(1).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
	    	// Each label is centred in its box by halving the spare width and height.
	    	String label="\u00e2m thanh:";
	    	int boxX=boxes[0].x+GameState.screenWidth/2;
	    	int boxY=boxes[0].y+GameState.screenHeight/2;
	    	int padX=(boxes[0].width-GameState.font.stringWidth(label))/2;
	    	int padY=(boxes[0].height-GameState.fontHeight)/2;
			g.setColor(0xFFFFFF);
	    	g.drawString(label,boxX+padX,boxY+padY,0);
	    	
	    	label=sound?"m\u1edf":"\u0110\u00f3ng";
	    	boxX=boxes[1].x+GameState.screenWidth/2;
	    	boxY=boxes[1].y+GameState.screenHeight/2;
	    	padX=(boxes[1].width-GameState.font.stringWidth(label))/2;
	    	padY=(boxes[1].height-GameState.fontHeight)/2;
	    	g.drawString(label,boxX+padX,boxY+padY,0);
	    	
	    	g.setColor(0xFF0000);
	    	boxX=boxes[2].x+GameState.screenWidth/2;
	    	boxY=boxes[2].y+GameState.screenHeight/2;
	    	// Red triangles ten pixels wide point left in box 2 and right in box 3.
	    	g.fillTriangle(boxX,boxY+5, boxX+10,boxY, boxX+10,boxY+10);
	    	boxX=boxes[3].x+GameState.screenWidth/2;
	    	boxY=boxes[3].y+GameState.screenHeight/2;
	    	g.fillTriangle(boxX+10,boxY+5, boxX,boxY, boxX,boxY+10);
	    	break;
	    case 17:
	    	g.setColor(0);
	    	g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	    	g.setColor(0XFFFFFF);
	    	Renderer.drawText(g,"K\u1ebft th\u00fac tr\u00f2 ch\u01a1i",GameState.screenWidth/2,GameState.screenHeight/2,Graphics.BOTTOM | Graphics.HCENTER);
	    	Renderer.drawText(g,"Quay tr\u1edf l\u1ea1i tr\u00ecnh \u0111\u01a1n",0,GameState.screenHeight,Graphics.BOTTOM | Graphics.LEFT);
	    	Renderer.drawText(g,"tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i",GameState.screenWidth,GameState.screenHeight,Graphics.BOTTOM | Graphics.RIGHT);
	    	break;
	    case 18:
	        menuSprites.getFrame(3).draw(g,GameState.screenWidth>>1,GameState.screenHeight>>1);
	    	setBoxClip(g,boxes[0].x,boxes[0].y,boxes[0].width,boxes[0].height);

	    	// The warning is wrapped again every frame and scrolls like the text pages; the wrap
	    	// point is its own wrapped line count.
	    	final String[] warning=Util.wrapText(GameState.font,"Ch\u1ecdn c\u00e1c tr\u00f2 ch\u01a1i m\u1edbi s\u1ebd x\u00f3a c\u00e1c kho l\u01b0u tr\u1eef ban \u0111\u1ea7u , ti\u1ebfp t\u1ee5c kh\u00f4ng?",boxes[0].width);
	    	
	    	scrollOffset++;	    	
	    	if(scrollOffset>warning.length*GameState.fontHeight)
	    	{
	    		scrollOffset=-boxes[0].height;
	    	}
	    	int warningX=boxes[0].x+GameState.screenWidth/2;
	    	int warningY=boxes[0].y+GameState.screenHeight/2; 
	    	g.setColor(0XFFFFFF);
	    	for(int i=0;i<warning.length;i++){
	    		g.drawString(warning[i],warningX,warningY+i*GameState.fontHeight-scrollOffset,0);
	    	}
	    	g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	    	break;
	    case 19:
	    	g.setColor(0);
	    	g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	    	// Draws whichever image loadPromoImage loaded; the other one is null.
	    	if(!exitConfirmed) g.drawImage(promoImage, GameState.screenWidth>>1, GameState.screenHeight>>1,Graphics.VCENTER | Graphics.HCENTER);	
	    	else g.drawImage(exitImage, GameState.screenWidth>>1, GameState.screenHeight>>1,Graphics.VCENTER | Graphics.HCENTER);
	    	g.setColor(0XFFFFFF);
	    	g.setFont(GameState.font);
	    	// These lines sit at fixed y positions of 60, 90 and 120, whatever the screen height.
	    	g.drawString("Tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n",GameState.screenWidth>>1,60,Graphics.TOP | Graphics.HCENTER);
	    	g.drawString("Do trong c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i",GameState.screenWidth>>1,90,Graphics.TOP | Graphics.HCENTER);
	    	g.drawString("www.studio.example",GameState.screenWidth>>1,120,Graphics.TOP | Graphics.HCENTER);
	    	// The right-hand label follows exitConfirmed, matching what back does in update.
	    	if(!exitConfirmed){
	    		g.drawString("x\u00e1c \u0111\u1ecbnh",0,GameState.screenHeight,Graphics.BOTTOM|Graphics.LEFT);
	    		g.drawString("Quay tr\u1edf l\u1ea1i",GameState.screenWidth,GameState.screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
	    	}
	    	else
	    	{
	    	    g.drawString("x\u00e1c \u0111\u1ecbnh",0,GameState.screenHeight,Graphics.BOTTOM|Graphics.LEFT);
	    	    g.drawString("Tho\u00e1t",GameState.screenWidth,GameState.screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
	    	}
	    	break;
	       
	 }
	}
	
	/**
	 * The Screen hooks for events, touch and saved data are empty; this menu acts only on the keys
	 * polled in update.
	 */
	public final void writeTo(InputEvent e){}
	
	public final void onClick(int x, int y){}
	
	/**
	 * Sets the screen directly. The caller must pair entry states with the matching boxes loaded,
	 * since render indexes boxes for them.
	 */
	public final void setState(int newState){
		state=newState;
	}
	public final void onRelease() {}	
	
	public final void readFrom(DataInputStream dis) {}

	/**
	 * After this, render for any state that uses the players or boxes would fail until loadImages()
	 * runs again.
	 */
	public final void releaseImages() {
		// Each player is released before its reference is dropped; the null checks let this method
		// run twice in a row.
		if(background!=null) background.release();
		background=null;
		if(menuSprites!=null) menuSprites.release();
		menuSprites=null;
		boxes=null;
		labelImage=null;	
		promoImage=exitImage=null;

	
	}
	
}
