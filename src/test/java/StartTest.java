import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The program's start: the cover, 开始游戏 into chapter 1, the chapter to the map.
public class StartTest {
	private static Graphics g;

	@BeforeClass
	public static void setUp() {
		EmulatorSetup.init();
		g = Image.createImage(360, 640).getGraphics();
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			GameCanvas.instance.paint(g);
		}
	}

	@Test
	public void coverStartsChapterOneAndItsEndLeadsToTheMap() {
		Main.self.showCover();
		frames(3);
		assertEquals(1, GameState.state);
		GameCanvas.instance.keyPressed(KeyCodes.confirm);
		assertEquals(4, GameState.state);
		assertNotNull(ChapterScene.current);
		assertEquals(3, GameData.party.length);
		frames(5);
		GameCanvas.instance.keyPressed(KeyCodes.skipKey);
		assertNull(ChapterScene.current);
		assertEquals(0, GameState.state);
		assertEquals(3, GameState.current);
		assertEquals(1, GameState.spawnPoint);
		frames(2);
		GameCanvas.instance.keyPressed(Canvas.KEY_NUM1);
		assertEquals(2, GameState.state);
		frames(2);
		GameCanvas.instance.keyPressed(KeyCodes.back);
		frames(1);
		assertEquals(0, GameState.state);
	}
}
