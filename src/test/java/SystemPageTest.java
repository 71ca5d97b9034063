/*
 * Opens menu page 5, 系统, after a new game and checks its entries by index (save, load, settings,
 * credits, help, leave), then the Storage rules behind them. The record store is the in-memory one
 * from EmulatorSetup, and storeFull makes every write fail. dump walks the saved state by
 * reflection, so a save followed by a load can be compared value by value. Purchase records are
 * saved apart from game slots and survive a new start.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The 系统 page of the menu (save, load, settings, credits, help, leave) and the RMS rules behind it.
public class SystemPageTest {
	private static Graphics g;
	private GameScreen screen;

	@BeforeClass
	public static void setUp() {
		EmulatorSetup.init();
		g = Image.createImage(360, 640).getGraphics();
	}

	@Before
	public void openSystemPage() {
		GameData.newGame();
		SmsPan.heroFlags = new byte[]{1, 0, 0};
		GameCanvas.instance.world.openMenu(5);
		screen = GameCanvas.instance.world.gameScreen;
	}

	// the menu item at index, chosen with FIRE, then a frame
	private void choose(int index) {
		for (int i = 0; i < index; i++) {
			// 6 is DOWN and 8 is FIRE.
			screen.handleKey(6);
		}
		screen.handleKey(8);
		GameCanvas.instance.paint(g);
	}

	@Test
	public void fireOnSlotOneSavesTheGame() {
		GameData.silver = 321;
		choose(0);
		screen.handleKey(8);
		GameCanvas.instance.paint(g);
		// The slot's text holds the silver amount after 银两.
		assertTrue(((String) Storage.slots[0]).indexOf("银两321") >= 0);
	}

	@Test
	public void aFullStoreKeepsTheSlotAndSaysTheSaveFailed() throws Exception {
		Object before = Storage.slots[0];
		GameData.silver = 654;
		EmulatorSetup.storeFull = true;
		choose(0);
		screen.handleKey(8);
		// Cleared at once so later tests can write. The slot object stays the same and the canvas
		// toast reads 存储失败.
		EmulatorSetup.storeFull = false;
		assertSame(before, Storage.slots[0]);
		Field toast = GameCanvas.class.getDeclaredField("toast");
		toast.setAccessible(true);
		assertEquals("存储失败", toast.get(null));
	}

	@Test
	public void readRecordLoadsTheSlotAndReturnsToTheMap() {
		GameData.silver = 77;
		Storage.save((byte) 0);
		GameData.silver = 1;
		choose(1);
		// FIRE on slot one restores the 77 saved above and returns to the map.
		screen.handleKey(8);
		assertEquals(77, GameData.silver);
		assertEquals(0, GameState.state);
	}

	@Test
	public void settingsToggleMusicAndKeepTheChoice() {
		boolean before = AudioSystem.musicOn;
		choose(2);
		// RIGHT (5) flips music. Storage.init reads the choice back, proving it was stored, and
		// LEFT (2) flips it again.
		screen.handleKey(5);
		GameCanvas.instance.paint(g);
		assertEquals(!before, AudioSystem.musicOn);
		AudioSystem.musicOn = before;
		Storage.init();
		assertEquals(!before, AudioSystem.musicOn);
		screen.handleKey(2);
		assertEquals(before, AudioSystem.musicOn);
	}

	@Test
	public void creditsOpenScrollAndClose() {
		choose(3);
		assertNotNull(UiRenderer.textPanel);
		// DOWN and UP scroll the credits panel; back closes and clears it.
		screen.handleKey(6);
		screen.handleKey(1);
		GameCanvas.instance.paint(g);
		screen.handleKey(KeyCodes.back);
		assertNull(UiRenderer.textPanel);
	}

	@Test
	public void helpTopicOpens() {
		choose(4);
		screen.handleKey(8);
		GameCanvas.instance.paint(g);
		assertEquals(25, GameScreen.state);
	}

	@Test
	public void leaveGameShowsTheCover() {
		choose(5);
		assertEquals(1, GameState.state);
		assertNull(GameCanvas.instance.world.gameScreen);
	}

	// every field of the saved parts, walked through arrays and objects
	private static String dump(Object o) throws Exception {
		// Leaf values print followed by a comma. Arrays and objects are wrapped in brackets, and
		// only instance fields are walked.
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) {
			return o + ",";
		}
		StringBuffer s = new StringBuffer("[");
		if (o.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(o); i++) {
				s.append(dump(Array.get(o, i)));
			}
		} else {
			Field[] fields = o.getClass().getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (!Modifier.isStatic(fields[i].getModifiers())) {
					s.append(dump(fields[i].get(o)));
				}
			}
		}
		return s.append("]").toString();
	}

	private static String game() throws Exception {
		return dump(new Object[]{GameData.party, GameData.items, GameData.materials, GameData.equipment, GameData.tasks,
			GameData.silver, GameData.reputation, GameData.forgeLevel, GameData.forgeTitle, GameData.feature17Unlocked,
			GameData.feature23Unlocked, GameCanvas.instance.world.mapId, GameState.spawnPoint});
	}

	@Test
	public void saveAndLoadRestoreEverySavedPart() throws Exception {
		Hero hero = GameData.party[1];
		hero.attrs[0] = 7;
		hero.attrs[3] = 55;
		hero.statPoints = 9;
		hero.skillPoints = 4;
		hero.expBonus = 2;
		hero.skills[0].level = 3;
		hero.equipped[1] = Equipment.create(2, 3);
		hero.equipped[1].restricted = !hero.equipped[1].restricted;
		GameData.items = new short[][]{{2, 5}, {1, 1}};
		GameData.materials = new int[][]{{1, 7}};
		GameData.equipment[2] = new Equipment[]{Equipment.create(3, 4)};
		GameData.tasks = new int[]{1, 3};
		GameData.silver = 1234;
		GameData.reputation = 56;
		GameData.forgeLevel = 2;
		GameData.forgeTitle = GameData.forgeTable[1];
		GameData.feature17Unlocked = true;
		GameData.feature23Unlocked = true;
		GameCanvas.instance.world.mapId = 4;
		GameState.spawnPoint = 2;
		// The snapshot is taken before saving. A new game and a different map and spawn make the
		// state differ, so equality after load shows that load restored it.
		String saved = game();
		Storage.save((byte) 0);
		GameData.newGame();
		GameCanvas.instance.world.mapId = 1;
		GameState.spawnPoint = 0;
		assertFalse(saved.equals(game()));
		assertTrue(Storage.load(0));
		assertEquals(saved, game());
	}

	@Test
	public void emptySlotLoadsNothing() {
		Hero[] party = GameData.party;
		choose(1);
		// Two DOWN presses reach slot three, which is empty. Back closes only its message, leaving
		// state 21, the party unchanged, and load(2) reporting false.
		screen.handleKey(6);
		screen.handleKey(6);
		screen.handleKey(8);
		GameCanvas.instance.keyPressed(KeyCodes.back); // closes the 没有存档数据 box, not the page
		assertEquals(21, GameScreen.state);
		assertSame(party, GameData.party);
		assertFalse(Storage.load(2));
	}

	@Test
	public void closedExtraSlotOpensThePurchasePrompt() {
		choose(0);
		screen.handleKey(6);
		// Slot two is closed, so FIRE opens purchase type 20 in state 7 and the slot stays null.
		screen.handleKey(8);
		assertEquals(20, SmsPan.instance.itemType);
		assertEquals(7, GameState.state);
		assertNull(Storage.slots[1]);
	}

	private static void setPurchases(int n, String[][] fees) {
		// Every value grows with n, so the sets for 0 and 1 differ in each field. For n = 1: spent
		// 12, luck 3, upgrades 2, flags {1,1,1} and 3 chances.
		SmsPan.totalSpent = 12 * n;
		SmsPan.luckBonus[2] = (short) (1 + 2 * n);
		SmsPan.upgradeCounts[1] = (byte) (2 * n);
		SmsPan.heroFlags = new byte[]{1, (byte) n, (byte) n};
		SmsPan.extraChances = (short) (3 * n);
		SmsPan.feature18Unlocked = n > 0;
		SmsPan.feePointTimes = fees;
	}

	@Test
	public void purchaseRecordsSurviveANewStart() {
		setPurchases(1, new String[][]{{"120", "1", "2", "", "", "2", "x", "2", "1", "t"}});
		Storage.saveShop();
		setPurchases(0, null);
		// Purchases are written with saveShop, zeroed in memory, then read back by init.
		Storage.init();
		assertEquals(12, SmsPan.totalSpent);
		assertEquals(3, SmsPan.luckBonus[2]);
		assertEquals(2, SmsPan.upgradeCounts[1]);
		assertEquals(1, SmsPan.heroFlags[2]);
		assertEquals(3, SmsPan.extraChances);
		assertTrue(SmsPan.feature18Unlocked);
		assertEquals("t", SmsPan.feePointTimes[0][9]);
		// Zero values are saved again so no purchases stay in the store for other tests.
		setPurchases(0, null);
		Storage.saveShop();
	}
}
