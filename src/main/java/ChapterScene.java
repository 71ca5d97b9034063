/*
 * Runs a chapter interlude screen. open reads the chapter's block from /bin/chapter.txt, builds
 * the single instance in current, loads the title image, background, talking figure, wrapped text
 * and music, then switches the game into mode 0 with state 4. Each frame, paint draws the
 * background (a sliding tiled image or the animated cover with water), the figure and the fading
 * title, and then the scrolling text once the fade is over. handleKey and handlePointer call
 * close, which frees cover resources and caches, may queue the next map and spawn point, returns
 * to mode 1 and runs the active script. The static cover fields and methods are shared state that
 * other callers can also drive.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChapterScene {
	/**
	 * Non-null only between a successful open and close; handleKey ignores input while it is null.
	 */
	static ChapterScene current;
	private boolean hasCover=false;//是否有封面
	private Image contentImage;//内容图
	private byte moveType;//背景内容图类型0为不移动，1为移动
	private String title;//标题图
	private byte[] titleData;//标题图数据
	private short titleY;//标题图Y坐标
	private Animation avPlayer;//对话人物
	private short[] avPos;//对话人物位置
	/**
	 * Wrapped text lines; a line that is exactly "#" is not drawn but still takes one line height,
	 * so it works as a spacer.
	 */
	private String[] lines;
	private byte contentShowType;//内容类型:1为滚动字幕,0为无
	private short[] contentRect;//内容区域
	private short textY;//文字顶部坐标
	private byte scrollSpeed=1;//滚动速度控制
	/**
	 * Extra pixels per frame added to the scroll, 5 while DOWN or FIRE is held and otherwise 0.
	 */
	private byte extraScroll;
	private int textColor=0xffff00;//字体颜色
	private int scrollOffset=0;
	/**
	 * Map id and spawn point for the scene that follows; close uses it only when it has at least
	 * two entries.
	 */
	private short[] nextScene;
	private boolean fadingIn=true;//标题是否在渐变
	/**
	 * Drops by 16 on each fade step: 255, 239 … 15, then 0, which ends the fade after 16 steps,
	 * one every third frame.
	 */
	private short fadeAlpha=255;
	private Image fadedImage;
	/**
	 * x,y of the three background tiles, kept across calls until clearCoverState nulls them.
	 */
	private static int[][] coverPositions = null;
	private static boolean[] coverFlip;
	static Image waterImage = null;
	private static SpriteRenderer waterRenderer;
	static Animation coverBack;

	public final void paint(Graphics g) {
		// Starts from a full-screen clip so a clip left over from an earlier draw cannot cut off
		// the background.
		g.setClip(0,0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
		UiRenderer.fillScreen(g, 0xdcd17f);
		if (hasCover) {//有封面
			drawCover(g,null,false,null,false,true);//绘制封面
			if (DeviceInfo.model.equals("N7370")){
				boolean ok=lines!=null && contentRect!=null;
				// Same end test as the scroll below, so the white box is dropped once the text has
				// scrolled away.
				if (ok && textY<contentRect[1]-lines.length*GameUtil.lineHeight) {
					ok=false;
				}
				if (ok) {
					int oldX = g.getClipX();
					int oldY = g.getClipY();
					int oldWidth = g.getClipWidth();
					int oldHeight = g.getClipHeight();
					g.setClip(0,0,GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
					// The box reaches 10 px above and 10 px below the text area.
					UiRenderer.fillRect(g, contentRect[0],
							contentRect[1] - 10, contentRect[2],contentRect[3] + 20, 0xffffff);
					g.setClip(oldX,oldY,oldWidth,oldHeight);
				}
			}
		} else {
			drawScrollingImage(g,contentImage,0,moveType,1);
		}
		if (avPlayer!=null) {//有对话人物
			avPlayer.paint(g);
			// The figure's animation advances only on even frames, at half the paint rate.
			if (GameCanvas.instance.frameCount%2 == 0) {
				avPlayer.update(true);
			}
		}
		
		if (titleData!=null) {//有标题
			if (GameCanvas.instance.frameCount%3==0 && fadingIn) {//渐变				
				byte[] bytes = new byte[titleData.length];
				// Works on a copy so titleData keeps its original bytes for the next fade step.
				System.arraycopy(titleData, 0, bytes, 0, titleData.length);
				ImageTinter.applyAlpha(bytes, null, fadeAlpha<<24);
				if (fadeAlpha>16) {
					fadeAlpha-=16;
				} else {
					fadeAlpha=0;
					fadingIn=false;
				}
				// The image is rebuilt only on fade steps; between steps the last fadedImage is
				// drawn again.
				fadedImage = Image.createImage(bytes, 0, bytes.length);
			}
			if (fadedImage!=null) {
				g.drawImage(fadedImage,GameCanvas.instance.getWidth()/2,titleY,Graphics.HCENTER | Graphics.TOP);
			}			
		}
		
		// Text waits until the title fade is finished, or shows at once when there is no title.
		if ((titleData!=null&&!fadingIn)||titleData==null) {//标题渐变结束或无标题时显示字幕
			if (contentShowType==0) {
				//类型:没有
			} else if (contentShowType==1 && lines!=null && contentRect!=null) {//1:滚动
				if (DrawUtil.isKeyDown(GameCanvas.instance.keyStates,Canvas.DOWN) || DrawUtil.isKeyDown(GameCanvas.instance.keyStates,Canvas.FIRE)) {//按住加速字幕
					extraScroll=5;	
				} else {
					extraScroll=0;		
				}
				
				g.setClip(contentRect[0],contentRect[1],contentRect[2],contentRect[3]);
				for (int i = 0; lines !=null && i < lines.length; i ++) {
					if (!lines[i].equals("#")) {//跳过#行
						if (DeviceInfo.model.equals("N7370")) {
							g.setColor(0x1272b6);
							// Bottom-anchored and inset by 30 px, matching the 60 px narrower wrap
							// width chosen in open.
							g.drawString(lines[i],contentRect[0]+30,textY+i*GameUtil.lineHeight,Graphics.BOTTOM | Graphics.LEFT);
						} else {
							DrawUtil.drawOutlined(g,lines[i],contentRect[0],textY+i*GameUtil.lineHeight,textColor,0,Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				g.setClip(0,0,GameCanvas.instance.screenWidth,GameCanvas.instance.screenHeight);
				// Moves up 1 px per frame, or 6 px while a speed-up key is held.
				textY-=scrollSpeed+extraScroll;
				// True once textY is above the rect top by the full text height. Example: rect top
				// 10, five lines of 16 px, so the prompt appears when textY < -70.
				if (textY<contentRect[1]-lines.length*GameUtil.lineHeight) {
					DrawUtil.drawOutlined(g,"按确定键继续",GameCanvas.instance.getWidth()/2,GameCanvas.instance.getHeight()-2,0xff4d00,0xffffff,Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					if (DeviceInfo.model.equals("L6")||DeviceInfo.model.equals("L7")||DeviceInfo.model.equals("E398")||DeviceInfo.model.equals("E2")||DeviceInfo.model.equals("V8")) {
						DrawUtil.drawOutlined(g,"跳过",2,GameCanvas.instance.getHeight()-2,0xff4d00,0xffffff,Graphics.BOTTOM | Graphics.LEFT);
					} else {
						DrawUtil.drawOutlined(g,"跳过",GameCanvas.instance.getWidth()-2,GameCanvas.instance.getHeight()-2,0xff4d00,0xffffff,Graphics.BOTTOM | Graphics.RIGHT);	
					}
				}
			}
		}
		// On these models an overlay is drawn over the whole cover scene, last so it sits on top.
		if (hasCover && 
				(DeviceInfo.model.equals("N73")||
				DeviceInfo.model.equals("E6")||
				DeviceInfo.model.equals("N5800"))) {
			OverlayRenderer.draw(g,0,0,GameCanvas.instance.getWidth(),GameCanvas.instance.getHeight(), false);
		}

	}

	/**
	 * Only the scrolling-text type can close here. FIRE works only after the text has run out, and
	 * skipKey works at any time.
	 */
	public final void handleKey(int keyCode) {
		if (current!=null) {
			if (contentShowType==1&&lines!=null&&contentRect!=null) {//且滚字
				if (keyCode==Canvas.FIRE) {
					if (textY<contentRect[1]-lines.length*GameUtil.lineHeight) {
						close();
					}
				} else if (keyCode==KeyCodes.skipKey) {
					close();
				}
			}
		}
	}
	/**
	 * With isICS the world is suspended rather than clearing image caches and forcing garbage
	 * collection.
	 */
	public static void open(byte chapter,boolean isICS) {
		if (isICS) {
			GameCanvas.instance.world.suspend();
		} else {
			if (!DeviceInfo.model.equals("N7610")) {
				ImageLoader.clearCache();
			}
			if (DeviceInfo.needsGc) {
				GameCanvas.collectGarbage(200, true);
			}
		}
		
		ChapterScene.current = new ChapterScene();
		ChapterScene c = ChapterScene.current;
		Main.self.stopMusic();
		String path="/bin/chapter.txt";
			String text = DrawUtil.readText(path);
			// For chapter 3 the block lies between "chapter3:" and "chapter3End". A null result
			// means the chapter is missing and nothing is shown.
			String source = DrawUtil.substringBetween(text, new StringBuffer().append("chapter").append(chapter).append(":").toString(), new StringBuffer().append("chapter").append(chapter).append("End").toString());
			if (source != null) {
				c.title = DrawUtil.getValue(source, "title");
				// The title key must be present, since endsWith is called on the value; only .png
				// and .gf titles get image bytes, so other titles show no image.
				if(c.title.endsWith(".png")||c.title.endsWith(".gf")){
					c.titleData = ImageLoader.loadBytes(c.title, 1);//标题图载入
				}
				c.titleY = DrawUtil.getShort(source, "titleY");

				String pic = DrawUtil.getValue(source, "contentImg");
				c.moveType = DrawUtil.getByte(source, "move");
		
				// "useCoverBack" selects the animated cover with water instead of a static image;
				// no background is loaded when the device flag is off.
				if (pic != null && !pic.equals("") && DeviceInfo.showContentImage) {
					if (pic.equals("useCoverBack")) {//用封面
						c.hasCover = true;	
						initCover();
					} else {
						c.contentImage = loadImage(pic);
					}
				}
				
				String av=DrawUtil.getValue(source,"av");
				c.avPos=DrawUtil.getShorts(source, "avPos");
				if (av!=null && !av.equals("") && av.endsWith(".av")) {
					c.avPlayer=new Animation();
					c.avPlayer.load(av,new StringBuffer().append(GameUtil.getDirectory(av)).append("pics/").toString(),0);		
					// avPos must hold at least two values whenever a .av figure is given.
					c.avPlayer.setPosition(c.avPos[0],c.avPos[1]);
					c.avPlayer.setAction(3);
					c.avPlayer.looping = true;
				}//end av player
				String text2 = DrawUtil.substringBetween(source, "content:", "contentEnd");
				short[] contentPos = DrawUtil.getShorts(source, "contentPos");
				
				c.nextScene = DrawUtil.getShorts(source, "nextScene");
				String music=DrawUtil.getValue(source, "music");
				c.contentShowType=DrawUtil.getByte(source, "contentShowType");

				if (c.contentShowType!=0) {
					if (contentPos!=null) {//有指定位置
						if (contentPos.length>2) {//四边形
							c.contentRect=contentPos;
						} else {
							c.contentRect=new short[]{contentPos[0], contentPos[1], (short)(GameCanvas.instance.screenWidth-(contentPos[0]<<1)), (short)(GameCanvas.instance.screenHeight-GameUtil.lineHeight-contentPos[1])};
						}
					} else {//默认区域
						c.contentRect=new short[]{(short)10, (short)10, (short)(GameCanvas.instance.screenWidth-20), (short)(GameCanvas.instance.screenHeight-GameUtil.lineHeight-10)};
					}	

					// Text starts just below the bottom of the rect and scrolls upward into view.
					c.textY=(short)(c.contentRect[1]+c.contentRect[3]);
					
					if (DeviceInfo.model.equals("N7370")) {
						c.lines = DrawUtil.wrapText(text2, "\r\n", c.contentRect[2]-60);
					} else {
						c.lines = DrawUtil.wrapText(text2, "\r\n", c.contentRect[2]);
					}
				} 
					// Music starts for every chapter found, whatever its content type.
					Main.self.playMusic(music, -1,DeviceInfo.musicVolume);	

			}// 找到source
		// When no block was found, current is cleared and the game state is left as it was.
		if (source != null) {
			SceneManager.switchMode((byte)0);
			GameState.state = 4;
		} else {
			ChapterScene.current=null;
		}				
		AudioSystem.update();
	}
	
	private void close() {
		// Cover tiles and cover resources are freed before current is cleared and caches are
		// emptied.
		clearCoverState();
		releaseCover();
		OverlayRenderer.release();
		ChapterScene.current=null;
		
		if (!DeviceInfo.model.equals("N7610")) {
			ImageLoader.clearCache();
		}
		AudioSystem.update();
		if (DeviceInfo.needsGc) {
			GameCanvas.collectGarbage(200, true);
		}
		
		// The next map and spawn point are set before switchMode(1) so the scene change is picked
		// up on return.
		if (!Main.self.exiting&&(nextScene!=null&&nextScene.length>=2)) {//新场景
			GameCanvas.instance.world.mapId = (byte)nextScene[0];
			GameState.spawnPoint = (byte)nextScene[1];
			SceneManager.sceneChanged=true;
		}
		SceneManager.switchMode((byte)1);
		if(GameState.activeScript!=null) {
			GameState.activeScript.run(0);
		}
	}

	/**
	 * A touch in the 32x32 bottom-right corner acts as a skip key press.
	 */
	public final void handlePointer(int x,int y){
		if (DeviceInfo.model!=null && (DeviceInfo.model.equals("L6")||DeviceInfo.model.equals("L7")||DeviceInfo.model.equals("E398")||DeviceInfo.model.equals("E2")||DeviceInfo.model.equals("V8"))) {
			if (x>GameCanvas.instance.getWidth()-32 && y>GameCanvas.instance.getHeight()-32) {//跳过键
				handleKey(KeyCodes.altSkipKey);
			}
		} else {
			if (x>GameCanvas.instance.getWidth()-32 && y>GameCanvas.instance.getHeight()-32) {//跳过键
				handleKey(KeyCodes.skipKey);
			}
		}
	}
	/**
	 * .map paths are built by DrawUtil; every other path goes through ImageLoader.
	 */
	public static Image loadImage(String src){
		Image img = null;
		if(src.endsWith(".map")){
			img=DrawUtil.loadMapImage(src);
		}else{
			img = ImageLoader.load(src, 0);
		}
		return img;
	}
	/**
	 * Draws three copies of bg leftward from the right screen edge, the middle one drawn through
	 * drawFrame because coverFlip marks it. Example: screen 176 and image width 100 give tiles at
	 * x = 76, -24 and -124.
	 */
	public static void drawScrollingImage(Graphics g, Image bg, int y, int canMoveH, int type) {
		if (bg==null) {
			return;
		}
		int imgW = bg.getWidth();
		int imgH = bg.getHeight();
		int screenWidth = GameCanvas.instance.getWidth();
		if(coverPositions==null){
			coverPositions = new int[][]{{screenWidth - imgW,0},{screenWidth - (imgW<<1),0},{screenWidth - imgW*3,0}};
		}
		if(coverFlip==null){
			coverFlip = new boolean[]{false,true,false};
		}
		for (int j=0;j<coverPositions.length;j++){
			if(coverFlip[j]){
				DrawUtil.drawFrame(g, bg, imgW, imgH, 0, coverPositions[j][0], coverPositions[j][1], Graphics.TOP | Graphics.LEFT,2);
			}else{
				g.drawImage(bg, coverPositions[j][0], coverPositions[j][1], Graphics.TOP | Graphics.LEFT);
			}
		}
		// Every second frame, and only when canMoveH is 1, each tile slides 2 px right.
		if (GameCanvas.instance.frameCount%2==0&&canMoveH==1) {//move
			boolean removeBG=false;
			for (int j=0;j<coverPositions.length;j++){
				coverPositions[j][0]+=2;
				removeBG=false;
				// Once a tile passes the right edge, entry 0 (the rightmost tile) is dropped and a
				// new tile is added one width left of the last, flipped the opposite way. j-- then
				// revisits the index now holding the next tile.
				if(coverPositions[j][0]>screenWidth){
					removeBG=true;
				}
				if(removeBG){
					coverPositions=DrawUtil.remove(coverPositions,0);				
					int lastX = coverPositions[coverPositions.length-1][0]-imgW;
					coverPositions=DrawUtil.append(coverPositions,new int[]{lastX,0});	
					coverFlip = GameUtil.remove(coverFlip,0);
					boolean lastFlip = coverFlip[coverFlip.length-1];
					coverFlip = GameUtil.append(coverFlip,!lastFlip);
					j--;
				}
			}
		}
	}
	
	public static void clearCoverState(){
		coverPositions = null;
		coverFlip = null;
	}
	/**
	 * Water is reloaded on each call, but coverBack is built only once and kept until
	 * releaseCover; it sits at bottom centre, raised by the water image's height.
	 */
	public static void initCover(){
		waterImage = ImageLoader.load("/movie/moveWater.jpg", 0);
		waterRenderer = new SpriteRenderer();
		if(coverBack==null){
			coverBack = new Animation();
			String coverName = "/movie/coverBack.av";
			coverBack.load(coverName, new StringBuffer().append(GameUtil.getDirectory(coverName)).append("pics/").toString(),0);
			coverBack.setPosition(GameCanvas.instance.screenWidth/2, GameCanvas.instance.screenHeight - waterImage.getHeight());
		}
	}
	public static void drawCover(Graphics g,Animation coverFront,boolean drawFront,Animation coverMiddle,boolean drawMiddle,boolean withWater){
		if(coverBack!=null){
			coverBack.paint(g);
		}
		// The back animation advances every third frame only when no front or middle animation is
		// passed.
		if(coverFront==null&&coverMiddle==null){
			if (GameCanvas.instance.frameCount%3==0) {
				coverBack.update(true);
			}
		}
		if(coverFront!=null&&drawFront){
			coverFront.paint(g);	
		}
		
		if(coverMiddle!=null&&drawMiddle){
			coverMiddle.paint(g);	
		}
		
		if(waterImage!=null){
			// Water is drawn bottom-centred across the screen's lower edge.
			waterRenderer.draw(g,waterImage,false,3,1,3,0,0,waterImage.getWidth(),waterImage.getHeight(),GameCanvas.instance.screenWidth/2, GameCanvas.instance.screenHeight,Graphics.BOTTOM | Graphics.HCENTER);	
		}
	}
	/**
	 * Nulling these makes the next initCover load the water and build coverBack again.
	 */
	public static void releaseCover(){
		waterImage = null;
		waterRenderer = null;
		coverBack = null;
	}
}
