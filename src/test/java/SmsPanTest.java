/*
 * Drives SmsPan, the SMS shop built from /02.txt, the way the canvas does. key passes a key to the
 * open shop and paints a frame, and shop opens purchase list 1 and walks to a category and row.
 * Private fields such as stage, filterType, sending and popupOpen are read by reflection to follow
 * the shop. In these runs stage 0 is the list, 1 the confirmation prompt, 2 a finished purchase
 * and 3 a refused one. Each test starts a new game with spending and fee records cleared, and the
 * bag capacity is restored afterwards because some tests lower it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The SMS shop of /02.txt: browsing, the refused SMS, silver purchases, paid SMS, the fee records and notes.
public class SmsPanTest {
	private static final int FIRE = 8, DOWN = 6;
	private static Graphics g;
	private static short capacity;

	@BeforeClass
	public static void setUp() {
		EmulatorSetup.init();
		g = Image.createImage(360, 640).getGraphics();
		capacity = GameData.itemCapacity;
	}

	@Before
	public void newParty() {
		GameData.newGame();
		GameState.state = 0;
		SmsPan.totalSpent = 0;
		SmsPan.feePointTimes = null;
		SmsPan.curSendInfo = null;
	}

	@After
	public void capacity() {
		GameData.itemCapacity = capacity;
	}

	// a key as the canvas delivers it, then a frame (painting the list tells the shop which row is chosen)
	private static void key(int k) {
		SmsPan.instance.onKey(k);
		// A key can close the shop and null the instance, so the frame is painted only while it is
		// open.
		if (SmsPan.instance != null) {
			SmsPan.instance.paintScreen(g);
		}
	}

	// the shop of /02.txt, inside category number `category` (0 道具, 1 装备, 2 特殊服务), `down` rows down
	private static void shop(int category, int down) {
		SmsPan.openPurchase(1);
		SmsPan.instance.paintScreen(g);
		for (int i = 0; i < category; i++) {
			key(DOWN);
		}
		key(FIRE);
		for (int i = 0; i < down; i++) {
			key(DOWN);
		}
	}

	private static Object get(String name) throws Exception {
		Field f = SmsPan.class.getDeclaredField(name);
		f.setAccessible(true);
		// Reads a private instance field of the shop that is open now.
		return f.get(SmsPan.instance);
	}

	private static String prompt() throws Exception {
		return ((TextBox) get("promptText")).getText().toString();
	}

	private static int items(int id) {
		for (int i = 0; i < GameData.items.length; i++) {
			// The first cell with this id gives the count; an id not in the bag gives 0.
			if (GameData.items[i][0] == id) {
				return GameData.items[i][1];
			}
		}
		return 0;
	}

	@Test
	public void browsingAndTheRefusedSms() throws Exception {
		shop(0, 1);
		assertEquals(7, GameState.state);
		assertEquals((short) 1, get("filterType"));
		int potions = items(1);
		key(FIRE);
		assertEquals((byte) 1, get("stage"));
		assertTrue(prompt().indexOf("需发送1条收费短信，2元/条，合计2元") > 0);
		key(FIRE);
		// Sending runs on another thread and is polled for up to 100 × 20 ms. The emulator refuses
		// the SMS, so the stage ends at 3 with no potion and nothing spent.
		for (int i = 0; i < 100 && ((Boolean) get("sending")).booleanValue(); i++) {
			Thread.sleep(20);
		}
		assertEquals((byte) 3, get("stage"));
		assertEquals(potions, items(1));
		assertEquals(0, SmsPan.totalSpent);
		// Back steps out one level each time: refused back to list, list back to categories, then
		// the shop closes and state 0 returns.
		key(KeyCodes.back);
		assertEquals((byte) 0, get("stage"));
		key(KeyCodes.back);
		assertEquals((short) 0, get("filterType"));
		key(KeyCodes.back);
		assertNull(SmsPan.instance);
		assertEquals(0, GameState.state);
	}

	@Test
	public void silverPaysOrIsRefusedForTooLittleOrAFullBag() throws Exception {
		GameData.silver = 150;
		int potions = items(1);
		shop(0, 0);
		key(FIRE);
		// The price is 100 silver, so 150 becomes 50 and one potion is added.
		assertTrue(prompt().indexOf("花费银两：100") > 0);
		key(FIRE);
		assertEquals((byte) 2, get("stage"));
		assertEquals(50, GameData.silver);
		assertEquals(potions + 1, items(1));
		key(KeyCodes.back);
		// With 50 silver left, a second buy only raises a popup and stays on the list; FIRE closes
		// it.
		key(FIRE);
		assertEquals(Boolean.TRUE, get("popupOpen"));
		assertEquals((byte) 0, get("stage"));
		key(FIRE);
		assertEquals(Boolean.FALSE, get("popupOpen"));
		GameData.silver = 1000;
		// A capacity equal to the count means a full bag, so the buy is refused with silver and
		// potions unchanged.
		GameData.itemCapacity = GameData.itemCount();
		key(FIRE);
		key(FIRE);
		assertEquals(Boolean.TRUE, get("popupOpen"));
		assertEquals(1000, GameData.silver);
		assertEquals(potions + 1, items(1));
	}

	@Test
	public void aPaidSmsAppliesAServiceAndLeavingOffersToSave() throws Exception {
		short bonus = SmsPan.statBonus[2];
		shop(2, 0);
		key(FIRE);
		// Result 0 stands for a sent SMS. The service raises statBonus[2] by 1, spending grows by
		// one fee step, and the fee records stay null.
		SmsPan.instance.onSendResult(0);
		assertEquals((byte) 2, get("stage"));
		assertEquals(bonus + 1, SmsPan.statBonus[2]);
		assertEquals(FeeConfig.feeStep, SmsPan.totalSpent);
		assertNull(SmsPan.feePointTimes);
		key(KeyCodes.back);
		key(KeyCodes.back);
		key(KeyCodes.back);
		assertEquals(Boolean.TRUE, get("popupOpen"));
		key(DOWN);
		// Leaving raises a save popup. The touch point, one and a half lines below the middle,
		// chooses saving, which closes the shop and fills slot 0.
		SmsPan.instance.onPointer(90, 320 + GameUtil.lineHeight * 3 / 2 + 5);
		assertNull(SmsPan.instance);
		assertNotNull(Storage.slots[0]);
	}

	@Test
	public void textWrapsAtTheDelimiterAndTheWidthLeavingTagsOut() {
		// The colour tag takes no width, so 一二三 fill one line, 四 wraps to the next, and | starts 五
		// on a third.
		TextBox box = new TextBox("<0xFF0000>一二三四</>|五", DrawUtil.font.charWidth('一') * 3, 0);
		assertEquals(3, box.lineCount());
	}

	@Test
	public void aPaidSmsOnThePromptGivesThreeForcedEquipChances() {
		short chances = SmsPan.extraChances;
		SmsPan.openPurchase(21);
		SmsPan.instance.paintScreen(g);
		SmsPan.instance.onSendResult(0);
		// A sent SMS on the type-21 prompt adds 3 forced-equip chances, closes the shop and
		// returns state 2.
		assertEquals(chances + 3, SmsPan.extraChances);
		assertEquals(2, GameState.state);
		assertNull(SmsPan.instance);
		assertEquals(FeeConfig.feeStep, SmsPan.totalSpent);
	}

	private static String[] record(String code, String sent, String needed) {
		// Field 0 holds the fee point code, 1 the sent mark and 8 the count needed.
		return new String[] {code, sent, "2", "", "", "1066", "text", "2", needed, "tail"};
	}

	@Test
	public void feeRecordsCountAndOnlyFinishedOnesFromHundredGo() {
		SmsPan.feePointTimes = new String[][] {record("1", "1", "1"), record("105", "0", "2"), record("106", "0", "1")};
		// A listed code is marked sent ("1") and returned. Code 107, not listed, gives null until
		// curSendInfo holds it, and is then appended, making 4 records.
		assertEquals("1", SmsPan.updateFeeRecord((short) 105)[1]);
		assertEquals("1", SmsPan.updateFeeRecord((short) 106)[1]);
		assertNull(SmsPan.updateFeeRecord((short) 107));
		SmsPan.curSendInfo = record("107", "0", "1");
		assertEquals("1", SmsPan.updateFeeRecord((short) 107)[1]);
		assertEquals(4, SmsPan.feePointTimes.length);
		// Codes of 100 and above whose sent count has reached the count needed are dropped: 106
		// and 107 go. Code 105 stays at 1 of 2 sent, and code 1 stays because it is below 100; the
		// pending record is cleared.
		SmsPan.clearFeePointSendingTime();
		assertEquals(2, SmsPan.feePointTimes.length);
		assertEquals("1", SmsPan.feePointTimes[0][0]);
		assertEquals("105", SmsPan.feePointTimes[1][0]);
		assertNull(SmsPan.curSendInfo);
	}

	@Test
	public void smsNoteShowsTheFeeAndTheCap() {
		SmsPan.totalSpent = 4;
		String note = SmsPan.buildSmsNote((short) 103);
		// With 4 spent, the note shows one 2-yuan message and the 30-yuan cap.
		assertTrue(note.indexOf("需发送1条收费短信，2元/条，合计2元") > 0);
		assertTrue(note.indexOf("您已消费4元，本游戏上限30元") > 0);
		SmsPan.curSendInfo = null;
		SmsPan.totalSpent = FeeConfig.feeCap;
		// Once spending reaches feeCap every fee point is free, and building the note sets no
		// pending record.
		assertTrue(SmsPan.buildSmsNote((short) 103).indexOf("现在所有的计费点都是免费的") > 0);
		assertNull(SmsPan.curSendInfo);
	}

	@Test
	public void aServiceAlreadyBoughtIsRefused() throws Exception {
		GameData.feature17Unlocked = true;
		shop(2, 3);
		key(FIRE);
		// Service 17 is already unlocked, so the prompt marks it (已开放). Confirming is refused with
		// nothing sent or spent.
		assertTrue(prompt().indexOf("(已开放)") > 0);
		key(FIRE);
		assertEquals((byte) 3, get("stage"));
		assertEquals(Boolean.FALSE, get("sending"));
		assertEquals(0, SmsPan.totalSpent);
	}

	// the counts ([1]) of the bag's {id, count} cells
	private static int sum(Object rows) {
		int n = 0;
		// Array reflection works for both short[][] items and int[][] materials.
		for (int i = 0; rows != null && i < Array.getLength(rows); i++) {
			n += Array.getInt(Array.get(rows, i), 1);
		}
		return n;
	}

	@Test
	public void lotteryAddsWhatItLists() {
		SmsPan.loadConfig(DrawUtil.readText("/02.txt"));
		for (int round = 0; round < 4; round++) {
			int silver = GameData.silver, items = sum(GameData.items), equipment = GameData.equipmentCount();
			int materials = sum(GameData.materials);
			int[] listed = new int[4];
			// The first |-separated part is skipped. A part starting 银两： adds its number of
			// silver; any other part counts one item, piece or material by its first character.
			String[] lines = SmsPan.rollRewards(false).split("\\|");
			for (int i = 1; i < lines.length; i++) {
				if (lines[i].startsWith("银两：")) {
					listed[0] += Integer.parseInt(lines[i].substring(3));
				}
				// The first character maps to 0 to 3 in 银道装材; silver parts add 0 here, having been
				// summed above.
				listed["银道装材".indexOf(lines[i].charAt(0))] += lines[i].startsWith("银") ? 0 : 1;
			}
			assertEquals(silver + listed[0], GameData.silver);
			assertEquals(items + listed[1], sum(GameData.items));
			assertEquals(equipment + listed[2], GameData.equipmentCount());
			assertEquals(materials + listed[3], sum(GameData.materials));
		}
	}
}
