/*
 * Runs the program's start through GameCanvas, painting frames and pressing keys as a device
 * would, and checks GameState and the ChapterScene it opens. Covered: the cover (state 1), a new
 * game into chapter 1 (state 4), scrolling with DOWN held, leaving by FIRE, the skip key or a
 * touch, and a chapter number the file lacks. The canvas and game state come from EmulatorSetup
 * and are shared with the other test classes.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The program's start and the chapter cutscene as the canvas runs it: the cover, 开始游戏 into chapter 1,
// scrolling text, speed-up, continue, skip, the map after it.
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
		// Confirm on the cover starts a new game with a party of three and opens chapter 1.
		GameCanvas.instance.keyPressed(KeyCodes.confirm);
		assertEquals(4, GameState.state);
		assertNotNull(ChapterScene.current);
		assertEquals(3, GameData.party.length);
		frames(5);
		// Skipping lands on map 3 at spawn point 1. KEY_NUM1 then gives state 2, and back returns
		// to 0 after a frame.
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

	@Test
	public void textScrollsFasterWhileDownIsHeldAndFireContinuesAtTheEnd() {
		GameCanvas canvas = GameCanvas.instance;
		ChapterScene.open((byte) 1, false);
		assertEquals(4, GameState.state);
		assertEquals("/music/chapter1.mid", AudioSystem.music);
		// 400 frames at normal speed do not reach the end of the text, so FIRE does not leave yet.
		// 150 more frames with DOWN held do reach it.
		frames(400);
		// getKeyCode turns a game action into this device's key code.
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
		assertNotNull("not at the end yet", ChapterScene.current);
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		frames(150);
		canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertNull(ChapterScene.current);
		assertEquals(0, GameState.state);
		assertEquals(3, canvas.world.mapId);
		assertEquals(3, GameState.current);
		assertEquals(1, GameState.spawnPoint);
	}

	@Test
	public void aScriptChapterOnTheCoverBackSuspendsTheMapAndTouchSkipsIt() {
		// Opening over the cover back suspends the map. A touch at the bottom-right corner skips
		// the chapter, frees the images and resumes at map 5, spawn point 2.
		ChapterScene.open((byte) 2, true);
		assertTrue(GameCanvas.instance.world.suspended);
		assertNotNull(ChapterScene.coverBack);
		assertNotNull(ChapterScene.waterImage);
		frames(5);
		GameCanvas.instance.pointerPressed(355, 635);
		assertNull(ChapterScene.current);
		assertNull(ChapterScene.coverBack);
		assertFalse(GameCanvas.instance.world.suspended);
		assertEquals(5, GameState.current);
		assertEquals(2, GameState.spawnPoint);
	}

	@Test
	public void aCoverChapterWithNoTextPaintsOnTheN7370() throws Exception {
		ChapterScene scene = new ChapterScene();
		Field cover = ChapterScene.class.getDeclaredField("hasCover");
		cover.setAccessible(true);
		// hasCover is private and set by reflection, since this scene is built without open.
		cover.setBoolean(scene, true);
		ChapterScene.initCover();
		String model = DeviceInfo.model;
		DeviceInfo.model = "N7370";
		try {
			scene.paint(g);
		} finally {
			// Restored in finally so later tests see the real model even if paint throws.
			DeviceInfo.model = model;
			ChapterScene.releaseCover();
		}
	}

	@Test
	public void aChapterTheFileLacksChangesNothing() {
		GameState.state = 0;
		// Chapter 9 is not in the file, so no scene opens and state stays 0.
		ChapterScene.open((byte) 9, false);
		assertNull(ChapterScene.current);
		assertEquals(0, GameState.state);
	}
}
