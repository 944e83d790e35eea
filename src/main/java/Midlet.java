/*
 * Runs the game: on first start it reads the progress word, seven ranks and ten 15 by 15 mark
 * grids from LevelStore, and from then on setCanvas maps each event string to the next screen.
 * Images are loaded in groups for the menu, each game mode, the zoomed-out view and each theme,
 * and cleanImg drops most of them between screens. One static Player plays MIDI music when sound
 * is on. loadLevel and saveLevel convert between the packed level word and the unlocked array, and
 * the mark grids go back to the store in the same order startApp reads them.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Midlet extends javax.microedition.midlet.MIDlet {
	
	Image topLeftImg;
	Image cursorImg;
	Image shrinkImg;
	Image turnImg;
	Image disappearImg;
	Image cellImg;
	Image topicImgA;
	Image topicImgB;
	Image topicImgC;
	Image topicImgD;
	Image editBackImg;
	Image arrowImg;
	Image arrowEditImg;

	
	Image barImg;
	Image barNumberImg;

	Image expectImg;

	Image gradeImg;
	Image keyImg;
	Image numberImg;
	Image coverImg;
	Image barMenuImg;
	Image menuImg;
	Image wenImg;
	Image boyImg;
	Image girlImg;
	Image hand1Img;
	Image hand2Img;
	Image faceB1Img;
	Image faceB2Img;
	Image faceG1Img;
	Image faceG2Img;
	Image frameImg;
	Image arrowKImg;
	Image pressHintImg;
	Image firstImg;
	Image signImg;
	
	
	private boolean started = false;
	/**
	 * Starts false, and playSound returns at once while it stays false.
	 */
	static boolean soundOn;
	/**
	 * Packed progress word: the low 4 bits are a count and bits 4 to 13 are one flag per unlocked
	 * entry; it is int 0 of store record 1.
	 */
	int level;
	/**
	 * board[m][i][j] holds ten 15 by 15 grids, 2550 cells, matching store record 2.
	 */
	byte[][][] board;
	/**
	 * True when that grid's cell [0][0] was nonzero as startApp read it.
	 */
	boolean[] hasMark;
	/**
	 * Ints 1 to 7 of store record 1.
	 */
	int[] ranks;
	byte[] flags;
	int pageIndex = 5;
	boolean[] unlocked;

	boolean altSkin;
	public static Player play;
	private String coverMidi;
	String winMidi;
	String lostMidi;
	String backMidi;
	private Display display;
	PuzzleCanvas boardCanvas;
	private MenuCanvas menuCanvas;
	private Midlet midlet;
	private InfoCanvas infoCanvas;
	private LevelStore store;
	private LoadingCanvas loadingCanvas;
	boolean paused;
	int theme = 1;
	/**
	 * Set to 1, 2 or 3 by the three mode events; it picks the images LoadingCanvas loads and
	 * whether the start event plays music.
	 */
	int gameMode;
	int dataFileNumber;
    /**
     * Fixed values rather than the display's size; LoadingCanvas centres its drawing with them.
     */
    public final int SCREEN_WIDTH =240;
    public final int SCREEN_HEIGHT = 320;
    
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    
    		
  
	
	public Midlet() {
		midlet = this;
		display = Display.getDisplay(this);
			
		try {

			// A failed load leaves the hint image null and is otherwise ignored.
			if (pressHintImg==null)	{
	    	pressHintImg = Image.createImage("/press.png");
	    }

		} catch(Exception e)  {
			
		}
	}

	public void startApp() {
		
		// startApp runs again on every resume from pause, so this flag keeps the saved state from
		// being read over the live one.
		if (!started) {
			new IntroCanvas(midlet,Display.getDisplay(midlet).getCurrent(),SCREEN_WIDTH,SCREEN_HEIGHT);
			
	
			started=true;
			store = new LevelStore();
			board = new byte[10][15][15];
			hasMark = new boolean[10];
			ranks = new int[7];
			unlocked = new boolean[10];
			// data[0] is the level word and data[1] to data[7] fill ranks in order.
			int[] data = store.loadLevelData();
			level = data[0];
			for (int i = 1; i < data.length; i++)
				ranks[i - 1] = data[i];
			byte[] temp = store.loadBoard();
			// index equals m*225 + i*15 + j, so grid 2 starts at byte 450; the save-marks event
			// writes in the same order.
			int index = 0;
			for (int m = 0; m < 10; m++){
				for (int i = 0; i < 15; i++){
					for (int j = 0; j < 15; j++){
						board[m][i][j] = temp[index++];
						System.out.print(board[m][i][j] + "  ");
						if (i == 0 && j == 0 && board[m][i][j] != 0)
							hasMark[m]=true;
					}
				}
			}

		}
		
	}

	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
	}
	
	/** 切换
	 * @param obj 当前触发事件的对象
	 * @param event 该事件的名称（用于断定该切换到哪个画布）
	 */public void setCanvas(Midlet midlet,PuzzleCanvas obj,String event) {
		
		// Each branch shows a screen or routes to another event; the start-game event and the
		// three mode events all pass through the loading event, so images exist before the puzzle
		// is shown.
		if (event.equals("start")) {
			// Music plays here only in gameMode 3, looping 100 times.
			if (gameMode == 3)
				playSound(backMidi,100);
			// This is the PuzzleCanvas that LoadingCanvas built while loading.
			display.setCurrent(midlet.boardCanvas);
		} else if (event.equals("开始游戏")) {
			menuCanvas = null;
			setCanvas(midlet,obj,"loading");
		} else if (event.equals("更多游戏")) {
			try {
				// If the request throws, the shutdown steps after it are skipped.
				platformRequest("http://games.example");
				Midlet.stopSound();
				destroyApp(true);
				notifyDestroyed();
				} catch (Exception e){
					
				}
		} 

		else if (event.equals("游戏帮助")) {
			if (infoCanvas != null)	{
				infoCanvas = null;
			}
			infoCanvas = new InfoCanvas(midlet,obj);
			infoCanvas.screenState = 1;
			display.setCurrent(infoCanvas);
		} else 
		if (event.equals("退出游戏")) {
			// A screenState of -1 after construction is changed to 0 before the menu is shown.
			menuCanvas = new MenuCanvas(midlet);
			if (menuCanvas.screenState == -1)
				menuCanvas.screenState = 0;
			display.setCurrent(menuCanvas);
		} else if (event.equals("关于")){
			if (infoCanvas != null)	{
				infoCanvas = null;
			}
			infoCanvas = new InfoCanvas(midlet,obj);
			infoCanvas.screenState = 0;
			display.setCurrent(infoCanvas);
		} else if (event.equals("排行榜")){
			// Writes level and ranks into record 1 in saveLevel's layout before opening the
			// ranking screen, and drops boardCanvas.
			int[] temps = new int[8];
			temps[0] = level;
			for (int i = 0; i < ranks.length; i++)	{
				temps[i + 1] = ranks[i];
			}
			store.saveLevelData(temps);
			loadGradeImg();
			if (boardCanvas != null)	{	
				boardCanvas = null;
			}
			if (infoCanvas != null)	{
				infoCanvas = null;
			}
			infoCanvas = new InfoCanvas(midlet,obj);
			infoCanvas.screenState = 2;
			display.setCurrent(infoCanvas);
		} else if (event.equals("loading")) {
			// A kept LoadingCanvas needs startTimer because its previous run cancelled its timer.
			if (loadingCanvas == null)
			     loadingCanvas = new LoadingCanvas(this);
			else
				loadingCanvas.startTimer();
			display.setCurrent(loadingCanvas);
		} else if (event.equals("开始")) {
			menuCanvas = new MenuCanvas(midlet);
			playSound(coverMidi,1);
			display.setCurrent(menuCanvas);
		} else if (event.equals("返回主菜单")) {
			// Stops music, frees the game images and the grade image, loads the menu set, and
			// restarts a kept MenuCanvas's timer before showing it.
			stopSound();
			cleanImg();
			loadMenuImg();
			if (gradeImg != null)	{
				gradeImg = null;
			}
			if (boardCanvas != null)	{	
				boardCanvas = null;
			}
			if (menuCanvas == null)	{	
				menuCanvas = new MenuCanvas(midlet);
			} else	{
				menuCanvas.startTimer();
			}
			display.setCurrent(menuCanvas);
			menuCanvas.repaint();
		} else if(event.equals("保存标记")){
			// Flattens board in the same m, i, j order startApp reads, giving the 2550 bytes of
			// record 2.
			byte[] temp = new byte[2550];
			int index = 0;
			for (int m = 0; m < 10; m++){
				for (int i = 0; i < 15; i++){
					for (int j = 0; j < 15; j++){
						temp[index++] = board[m][i][j];
						System.out.print(board[m][i][j] + "  ");
					}
				}
			}
			store.saveBoard(temp);
		} else if (event.equals("教学模式")) {
			gameMode = 2;
			menuCanvas = null;
			setCanvas(midlet,obj,"loading");
		} else if (event.equals("迷图模式")) {
			gameMode = 1;
			menuCanvas = null;
			setCanvas(midlet,obj,"loading");
		} else if (event.equals("计时模式")) {
			gameMode = 3;
			menuCanvas = null;
			setCanvas(midlet,obj,"loading");
		}

	}
	
	/**
	 * Draws the text four times in black, one pixel off each side, to outline it. It then draws it
	 * once on top, in red when highlight is set and white otherwise.
	 */
	public static void drawFont(Graphics g, String mes, int x,int y, int anchor,boolean highlight)	{		g.setColor(0, 0, 0);	
	g.drawString(mes, x - 1, y, anchor);
	g.drawString(mes, x + 1, y, anchor);	g.drawString(mes, x, y - 1, anchor);	g.drawString(mes, x, y + 1, anchor);		if (highlight) {	
	g.setColor(0xff0000);	}	else	{		g.setColor(0xffffff);	}		g.drawString(mes, x, y, anchor);	}

	public static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int FONT_SMALL_HEIGHT = FONT_SMALL.getHeight();
    /**
     * Width of one full-width character in the small system font.
     */
    public static final int FONT_SMALL_WIDTH = FONT_SMALL.stringWidth("的");
    
    /**
     * Only one player exists, and any previous one is closed before a new one starts. Does nothing
     * while midi is null or sound is off. The music paths stay null until loadGameImg sets them.
     */
    public void playSound(String midi,int loopCount){
		if (midi == null)
			return;
		if (!midlet.soundOn)
			return;
		// Closing the old player first keeps at most one Player open.
		if (play != null)
			play.close();
		// If the resource cannot be read the IOException is dropped silently, while a
		// MediaException prints a line; in both cases no music starts.
		try {
			InputStream in = midlet.getClass().getResourceAsStream(midi);
			// MMAPI needs realize and prefetch before start, and the loop count must be set before
			// the player is started.
			Midlet.play = Manager.createPlayer(in, "audio/midi");
			Midlet.play.realize();
			play.prefetch();
			play.setLoopCount(loopCount);
			play.start();
		} catch (java.io.IOException e) {
		} catch (MediaException e) {
			System.err.println("midi2 Wrong!!!!!!");
		}
	}
	
	static void stopSound()	{
		if (play == null)	{
			return;
		}
		// The reference is kept, so a later playSound closes this player again before replacing
		// it.
		play.close();
	}
	
	/**
	 * The music paths come after the images in one try, so a failed image load leaves them
	 * unassigned by this call and playSound may stay silent.
	 */
	public void loadGameImg(){
			try {
				wenImg = Image.createImage("/wen.png");
				
				arrowImg = Image.createImage("/arrow.png");
				
				numberImg = Image.createImage("/number.png");
				barNumberImg = Image.createImage("/bar_number.png");
				
				
				signImg = Image.createImage("/sign.png");
				
				coverMidi = "/cover.mid";
				winMidi = "/win.mid";
				lostMidi = "/lost.mid";
				backMidi = "/back.mid";

				
			} catch (java.io.IOException e) {
			}

	}
				
	public void loadMenuImg(){
		// Nulling first means a failed load leaves null, not an image from an earlier call; the
		// first failure skips the loads after it.
		coverImg = null;
		barMenuImg = null;
		menuImg = null;
		firstImg = null;
				try {
					coverImg = Image.createImage("/cover.png");
					barMenuImg = Image.createImage("/bar_menu.png");
					menuImg = Image.createImage("/menu.png");
					firstImg = Image.createImage("/first.png");
				} catch (java.io.IOException e) {
				}
	}
	
	public void loadTeachModeImg(){
		// All these fields are nulled before the checks, so every null test passes and each image
		// is reloaded in turn until an IOException stops the rest.
		keyImg = null;
		barImg = null;
		expectImg = null;
		
		boyImg = null;
		girlImg = null;
		hand1Img = null;
		hand2Img = null;
		faceB1Img = null;
		faceB2Img = null;
		faceG1Img = null;
		faceG2Img = null;
		frameImg = null;
		arrowKImg = null;
		pressHintImg = null;
		
		try {
			if(keyImg==null){
				keyImg = Image.createImage("/key.png");
			}
			if(barImg==null){
				barImg = Image.createImage("/bar.png");
			}
			if(expectImg==null){
				expectImg = Image.createImage("/expect.png");
			}
			if(boyImg==null)
				boyImg = Image.createImage("/boy.png");
			if(girlImg==null)
				girlImg = Image.createImage("/girl.png");
			if(hand1Img==null)
				hand1Img = Image.createImage("/hand1.png");
			if(hand2Img==null)
				hand2Img = Image.createImage("/hand2.png");
			if(faceB1Img==null)
				faceB1Img = Image.createImage("/face_b1.png");
			if(faceB2Img==null)
				faceB2Img = Image.createImage("/face_b2.png");
			if(faceG1Img==null)
				faceG1Img = Image.createImage("/face_g1.png");
			if(faceG2Img==null)
				faceG2Img = Image.createImage("/face_g2.png");
			if(frameImg==null)
				frameImg = Image.createImage("/kuang.png");
			if(arrowKImg==null)
				arrowKImg = Image.createImage("/arrow_k.png");
			if(pressHintImg==null)
				pressHintImg = Image.createImage("/press.png");
			
		} catch (java.io.IOException e) {
		}

	}

	/**
	 * Unlike the load methods, prints the failing path before returning null.
	 */
	public final Image createImage(String imageFile){
					
		Image image = null;
		
		try{
			image = Image.createImage(imageFile);
			
		}catch(IOException e){
			System.out.println(imageFile+"读取错误");
		}
	
		return image;
	}
	
	/**
	 * altSkin picks the cursor and shrink variants; a theme outside 1 to 4 leaves turnImg null.
	 */
	public void loadNormalViewImg(){
		topLeftImg = null;
		cursorImg = null;
		shrinkImg = null;
		cellImg = null;
		disappearImg = null;
		turnImg = null;
		try {
			topLeftImg = Image.createImage("/path.png");
			 if (altSkin) {
				 cursorImg = Image.createImage("/cursor.png");
					shrinkImg = Image.createImage("/shrink.png");
				}else {
					cursorImg = Image.createImage("/cursor2.png");
					shrinkImg = Image.createImage("/shrink2.png");
				}
				cellImg = Image.createImage("/cell.png");
				disappearImg = Image.createImage("/disappear.png");

				if (theme == 1){
					turnImg = Image.createImage("/turn1.png");
				}else if (theme == 2){
					turnImg = Image.createImage("/turn2.png");
				}else if (theme == 3){
					turnImg = Image.createImage("/turn3.png");
				}else if (theme == 4){
					turnImg = Image.createImage("/turn4.png");
				}
		} catch (java.io.IOException e) {
			
		}
	}
	
	/**
	 * LoadingCanvas calls this for every mode.
	 */
	public void loadEditModeImg(){
		editBackImg = null;
		arrowEditImg = null;
				try {
					editBackImg = Image.createImage("/back5.png");
					arrowEditImg = Image.createImage("/arrow_edit.png");
				} catch (java.io.IOException e) {
				}
	}
	
	/**
	 * Same as loadNormalViewImg, using the _b files.
	 */
	public void loadZoomedOutViewImg(){
		topLeftImg = null;
		cursorImg = null;
		shrinkImg = null;
		cellImg = null;
		disappearImg = null;
		turnImg = null;
		try {
			topLeftImg = Image.createImage("/path_b.png");
			 if (altSkin) {
				 cursorImg = Image.createImage("/cursor_b.png");
					shrinkImg = Image.createImage("/shrink_b.png");
				}else {
					cursorImg = Image.createImage("/cursor2_b.png");
					shrinkImg = Image.createImage("/shrink2_b.png");
				}
			 cellImg = Image.createImage("/cell_b.png");
				disappearImg = Image.createImage("/disappear_b.png");

				if (theme == 1){
					turnImg = Image.createImage("/turn1_b.png");
				}else if (theme == 2){
					turnImg = Image.createImage("/turn2_b.png");
				}else if (theme == 3){
					turnImg = Image.createImage("/turn3_b.png");
				}else if (theme == 4){
					turnImg = Image.createImage("/turn4_b.png");
				}
		} catch (java.io.IOException e) {
		}
	}
	
	/**
	 * Theme 4 loads only three backgrounds, so topicImgD stays null; a theme outside 1 to 4 leaves
	 * all four null.
	 */
	public void loadTopic(){
		topicImgA = null;
		topicImgB = null;
		topicImgC = null;
		topicImgD = null;
		if (theme == 1){
			try {
				topicImgA = Image.createImage("/back1_a.png");
				topicImgB = Image.createImage("/back1_b.png");
				topicImgC = Image.createImage("/back1_c.png");
				topicImgD = Image.createImage("/back1_d.png");
			} catch (java.io.IOException e) {
			}
		}else if (theme == 2){
			try {
				topicImgA = Image.createImage("/back2_a.png");
				topicImgB = Image.createImage("/back2_b.png");
				topicImgC = Image.createImage("/back2_c.png");
				topicImgD = Image.createImage("/back2_d.png");
			} catch (java.io.IOException e) {
			}
		}else if (theme == 3){
			try {
				topicImgA = Image.createImage("/back3_a.png");
				topicImgB = Image.createImage("/back3_b.png");
				topicImgC = Image.createImage("/back3_c.png");
				topicImgD = Image.createImage("/back3_d.png");
			} catch (java.io.IOException e) {
			}
		}else if (theme == 4){
			try {
				topicImgA = Image.createImage("/back4_a.png");
				topicImgB = Image.createImage("/back4_b.png");
				topicImgC = Image.createImage("/back4_c.png");
			} catch (java.io.IOException e) {
			}
		}
	}
	
	public void loadGradeImg(){
		try {
			gradeImg = Image.createImage("/grade.png");
		} catch (java.io.IOException e) {
		}	
	}
	
	/**
	 * The first n*10 of the 100 flags become 1, where n is level's low 4 bits; for level 0x53, n
	 * is 3, flags 0 to 29 become 1, and bits 0x10 and 0x40 then set unlocked[0] and unlocked[2].
	 */
	public void loadLevel(){
		for (int i = 0; i < 100; i++)	{
			if (i < (level & 0xf) * 10)	{
				flags[i] = 1;
			} else		{
				flags[i] = 0;
			}
		}
		// Unlock bits are read only when the count is at most 10, and no entry is cleared here; a
		// count above 10 also sets every flag, since n*10 then exceeds 100.
		if ((level & 0xf) <= 10)		{
			if ((level & 0x10) != 0)		{
				unlocked[0]=true;
			}
			if ((level & 0x20) != 0)	{
				unlocked[1]=true;
			}
			if ((level & 0x40) != 0)	{
				unlocked[2]=true;
			}
			if ((level & 0x80) != 0)	{
				unlocked[3]=true;
			}
			if ((level & 0x100) != 0)	{
				unlocked[4]=true;
			}
			if ((level & 0x200) != 0)		{
				unlocked[5]=true;
			}
			if ((level & 0x400) != 0)	{
				unlocked[6]=true;
			}
			if ((level & 0x800) != 0)	{
				unlocked[7]=true;
			}
			if ((level & 0x1000) != 0)	{
				unlocked[8]=true;
			}
			if ((level & 0x2000) != 0)	{
				unlocked[9]=true;
			}
		}
	}
	
	/**
	 * Keeps the low 4 bits and adds one mask per true unlocked entry, doubling from 0x10; count 3
	 * with unlocked[0] and unlocked[2] gives 3 + 0x10 + 0x40 = 0x53, which loadLevel decodes back,
	 * and the word is stored with the ranks as record 1.
	 */
	public void saveLevel(){
		level = (level & 0xf);
		
		int temp = 0x10;
		for (int i = 0; i < 10; i++) {
			if (unlocked[i]) {
				level += temp;
			}
			temp = (temp << 1);
		}
		int[] temps = new int[8];
		temps[0] = level;
		for (int i = 0; i < ranks.length; i++)	{
			temps[i + 1] = ranks[i];
		}
		store.saveLevelData(temps);
	}



	
	/**
	 * Keeps the five images from loadGameImg and also gradeImg; the main-menu event clears
	 * gradeImg itself.
	 */
	public void cleanImg(){
	   coverImg = null;
	   barMenuImg = null;
	   menuImg = null;
	   firstImg = null;
	   keyImg = null;
	   barImg = null;
	   expectImg = null;
	   arrowEditImg = null;
	   boyImg = null;
	   girlImg = null;
	   hand1Img = null;
	   hand2Img = null;
	   faceB1Img = null;
	   faceB2Img = null;
	   faceG1Img = null;
	   faceG2Img = null;
	   frameImg = null;
	   arrowKImg = null;
	   pressHintImg = null;
	   topLeftImg = null;
	   cursorImg = null;
	   shrinkImg = null;
	   cellImg = null;
	   disappearImg = null;
	   turnImg = null;
	   editBackImg = null;
	   topicImgA = null;
	   topicImgB = null;
	   topicImgC = null;
	   topicImgD = null;
	}

	
}
