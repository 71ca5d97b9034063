/*
 * Drives the map menu pages through GameScreen.handleKey, painting a frame before each key, and
 * checks hero points, skills, equipment, bag and tasks against GameData. Before each test a new
 * game starts and the bought SMS services are reset to none. The status page is then opened and
 * closed, so every test begins on the first hero. Tests read and write static state
 * (GameScreen.state, GameData, SmsPan) directly, so each one depends on that reset for a fresh
 * start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The menu pages 状态, 技能, 装备, 背包, 任务 opened from the map, and the game data rules they rest on.
public class GameScreenTest {
	/**
	 * The MIDP Canvas game-action values for up, left, right, down and fire, passed straight to
	 * handleKey.
	 */
	private static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;
	private static Graphics g;
	private GameScreen screen;
	private Hero hero;

	@BeforeClass
	public static void setUp() {
		EmulatorSetup.init();
		g = Image.createImage(360, 640).getGraphics();
	}

	@Before
	public void newGame() {
		GameData.newGame();
		// Reset here so services bought in one test do not carry into the next.
		SmsPan.extraChances = 0;
		SmsPan.feature11Bought = false;
		SmsPan.feature18Unlocked = false;
		hero = GameData.party[0];
		// leaving the menu puts it back on the first hero
		open(0);
		keys(KeyCodes.back);
	}

	private void open(int page) {
		GameCanvas.instance.world.openMenu(page);
		// openMenu places the page object in world.gameScreen, so it is read after the call.
		screen = GameCanvas.instance.world.gameScreen;
	}

	// the answer no to the dialog on screen
	private static void closeDialog() {
		GameCanvas.instance.keyPressed(KeyCodes.back);
	}

	private void keys(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			// A frame is painted before each key, as the canvas does between key presses.
			screen.paint(g);
			screen.handleKey(keys[i]);
		}
	}

	@Test
	public void statusPageGivesPointsAndKeepsThem() {
		open(0);
		int attack = hero.attack(), life = hero.maxLife();
		// FIRE picks the hero, and RIGHT twice adds two attack points. DOWN twice reaches life,
		// RIGHT adds one point and FIRE keeps them. Spending 3 of the 5 starting points leaves 2,
		// with each attack point giving +2 attack and the life point +10 maximum life.
		keys(FIRE, RIGHT, RIGHT, DOWN, DOWN, RIGHT, FIRE);
		assertEquals(2, hero.attackPoints());
		assertEquals(1, hero.lifePoints());
		assertEquals(attack + 4, hero.attack());
		assertEquals(life + 10, hero.maxLife());
		assertEquals(2, hero.statPoints);
		keys(KeyCodes.back, KeyCodes.back);
		assertNull(GameCanvas.instance.world.gameScreen);
		assertEquals(2, GameData.party[0].attackPoints());
	}

	@Test
	public void pointsTakenBackCancelledAndNoneLeft() {
		open(0);
		// Three RIGHT presses and four LEFT presses: the points go back to zero and the extra LEFT
		// takes nothing below it, so all 5 remain.
		keys(FIRE, RIGHT, RIGHT, RIGHT, LEFT, LEFT, LEFT, LEFT);
		assertEquals(5, hero.statPoints);
		// Points added and then cancelled with back return the page to state 0 and are not kept.
		keys(UP, RIGHT, RIGHT, KeyCodes.back);
		assertEquals(0, GameScreen.state);
		assertEquals(5, hero.statPoints);
		assertEquals(0, hero.spiritPoints());
		assertEquals(0, hero.attrs[14]);
		// With no points left, RIGHT on the spirit row adds nothing.
		hero.statPoints = 0;
		keys(FIRE, RIGHT, FIRE);
		assertEquals(0, hero.spiritPoints());
		// left from the first hero goes to the third
		keys(KeyCodes.back, LEFT, FIRE, RIGHT, FIRE);
		assertEquals(1, GameData.party[2].spiritPoints());
		assertEquals(4, GameData.party[2].statPoints);
	}

	@Test
	public void skillPageUpgradesTheChosenSkill() {
		open(1);
		keys(FIRE, DOWN, FIRE, FIRE);
		assertEquals(1, hero.skills[8].level);
		// UP and RIGHT reach skill 1. FIRE opens the confirm state 9, and a second FIRE upgrades
		// it and returns to state 7.
		keys(UP, RIGHT, FIRE);
		assertEquals(9, GameScreen.state);
		keys(FIRE);
		assertEquals(7, GameScreen.state);
		assertEquals(1, hero.skills[1].level);
		assertEquals(1, hero.skillPoints);
	}

	@Test
	public void skillCostAndTop() {
		open(1);
		hero.skillPoints = 1;
		// With one point, skill 0 stays at level 1 and the point is kept, so this upgrade costs
		// more than one.
		keys(FIRE, FIRE, FIRE);
		assertEquals(1, hero.skills[0].level);
		assertEquals(1, hero.skillPoints);
		hero.skillPoints = 100;
		hero.skills[0].level = 4;
		// Level 4 to 5 costs 5 points (100 → 95), and level 5 is the top, marked 顶级 in the
		// description.
		keys(FIRE, FIRE);
		assertEquals(5, hero.skills[0].level);
		assertEquals(95, hero.skillPoints);
		assertTrue(hero.skills[0].describe(hero, true).indexOf("顶级") > 0);
		// Trying again at the top raises a dialog, which is answered no; level and points stay the
		// same.
		keys(FIRE, FIRE);
		closeDialog();
		assertEquals(5, hero.skills[0].level);
		assertEquals(95, hero.skillPoints);
		// service 11: a skill reaching the top gains one level more, once
		SmsPan.feature11Bought = true;
		hero.skills[1].level = 4;
		// With service 11, the upgrade from level 4 goes straight to 6, and a later upgrade call
		// still leaves 6.
		keys(KeyCodes.back, RIGHT, FIRE, FIRE);
		assertEquals(6, hero.skills[1].level);
		hero.skills[1].upgrade(hero, true);
		assertEquals(6, hero.skills[1].level);
	}

	@Test
	public void equipPageUnequipsWearsAndSwaps() {
		open(2);
		int attack = hero.attack();
		// Unequipping the weapon empties slot 0 and gives state 11. Attack drops by 10, and the
		// piece joins the slot-0 bag list, which now holds 2.
		keys(FIRE, FIRE, FIRE);
		assertEquals(11, GameScreen.state);
		assertNull(hero.equipped[0]);
		assertEquals(attack - 10, hero.attack());
		assertEquals(2, GameData.equipment[0].length);
		keys(FIRE, DOWN, FIRE);
		assertEquals(1, hero.equipped[0].id);
		assertEquals(1, GameData.equipment[0].length);
		// Swapping to piece 2 puts piece 1 back in the bag; attack ends 23 above the start.
		keys(FIRE, DOWN, DOWN, FIRE, FIRE);
		assertEquals(2, hero.equipped[0].id);
		assertEquals(1, GameData.equipment[0][0].id);
		assertEquals(attack + 23, hero.attack());
		keys(DOWN, DOWN, FIRE);
		assertEquals(11, GameScreen.state);
		// A slot with nothing left in the bag is a null list, not an empty array.
		assertNull(GameData.equipment[2]);
	}

	@Test
	public void restrictedEquipmentIsForcedOnlyWithAChance() {
		Equipment.addEquip((short) 3, 1);
		open(2);
		// Choosing the restricted piece opens the SMS purchase of type 21 in state 7, and the old
		// weapon stays on.
		keys(FIRE, FIRE, DOWN, DOWN, FIRE, DOWN, FIRE);
		assertEquals(7, GameState.state);
		assertEquals(21, SmsPan.instance.itemType);
		assertEquals(1, hero.equipped[0].id);
		// The shop is closed by hand and state 2 restored so the menu takes keys again.
		SmsPan.instance = null;
		GameState.state = 2;
		SmsPan.extraChances = 1;
		// With one chance in hand, the same choice raises the confirm dialog of state 13 instead.
		keys(FIRE);
		assertEquals(13, GameScreen.state);
		// 是 on the canvas's dialog wears it
		GameCanvas.instance.keyPressed(KeyCodes.confirm);
		assertEquals(11, GameScreen.state);
		closeDialog();
		// Forcing the piece on uses the chance and clears its restricted flag.
		assertEquals(3, hero.equipped[0].id);
		assertFalse(hero.equipped[0].restricted);
		assertEquals(0, SmsPan.extraChances);
		// from the bag the same: index 2 is the piece in slot 1, after the two weapons
		GameData.equipment[1][0] = Equipment.create(5, 1);
		SmsPan.extraChances = 1;
		assertTrue(Equipment.canEquip(hero, GameData.equipment[0][1]));
		assertFalse(Equipment.canEquip(hero, GameData.equipment[1][0]));
		// Index 2 counts past the two slot-0 weapons to the slot-1 piece. Forcing it with true
		// spends the chance and empties that bag list.
		assertNotNull(GameScreen.swapEquipmentAt(2, true));
		assertEquals(5, hero.equipped[1].id);
		assertNull(GameData.equipment[1]);
	}

	@Test
	public void locateEquipmentCountsSlotAfterSlot() {
		Equipment.addEquip((short) 9, 2);
		Equipment.addEquip((short) 6, 2);
		// Each result is {slot, position in that slot's list}. Counting runs slot by slot over
		// non-empty lists, so the fourth piece (index 3) lies in slot 5, and index 4 is past the
		// end and gives null.
		assertArrayEquals(new short[]{0, 0}, GameScreen.locateEquipment(0));
		assertArrayEquals(new short[]{1, 0}, GameScreen.locateEquipment(1));
		assertArrayEquals(new short[]{2, 0}, GameScreen.locateEquipment(2));
		assertArrayEquals(new short[]{5, 0}, GameScreen.locateEquipment(3));
		assertNull(GameScreen.locateEquipment(4));
		assertEquals(4, GameData.equipmentCount());
		// wearing from the bag: 布衣 leaves the count
		open(3);
		// Wearing piece 4 from the bag takes it out, so index 1 now falls in slot 2 and the count
		// drops from 4 to 3.
		keys(FIRE, DOWN, FIRE, RIGHT, FIRE, FIRE);
		assertEquals(4, hero.equipped[1].id);
		assertArrayEquals(new short[]{2, 0}, GameScreen.locateEquipment(1));
		assertEquals(3, GameData.equipmentCount());
	}

	@Test
	public void bagUsesViewsAndDiscards() {
		open(3);
		hero.attrs[3] = 10;
		// Using the potion raises life from 10 to 70 and leaves 4 potions.
		keys(FIRE, FIRE, FIRE, FIRE);
		assertEquals(70, hero.attrs[3]);
		assertEquals(4, GameData.items[0][1]);
		keys(FIRE, FIRE);
		assertEquals(hero.maxLife(), hero.attrs[3]);
		// Another option, two rows down in the item's menu, takes the count from 4 to 2.
		keys(FIRE, DOWN, DOWN, FIRE);
		assertEquals(2, GameData.items[0][1]);
		keys(FIRE, DOWN, FIRE);
		assertEquals(18, GameScreen.state);
		// The materials page is reached from the item page two rows down, and its options empty
		// the material stack.
		keys(KeyCodes.back, KeyCodes.back, KeyCodes.back, DOWN, DOWN, FIRE, FIRE, DOWN, FIRE);
		assertEquals(1, GameData.materials[0][1]);
		keys(FIRE, DOWN, FIRE);
		assertEquals(0, GameData.materialCount());
	}

	@Test
	public void itemKindsLastOneAndCapacities() {
		open(3);
		// item 5 (type 3) has no 使用, item 6 (type 4) only 查看
		keys(FIRE, FIRE, RIGHT, RIGHT, FIRE, FIRE);
		assertEquals(18, GameScreen.state);
		assertEquals(5, GameData.items[2][0]);
		keys(KeyCodes.back, DOWN, FIRE);
		assertEquals(16, GameScreen.state);
		assertEquals(3, GameData.itemCount());
		assertEquals(6, GameData.items[2][0]);
		keys(FIRE, DOWN, FIRE);
		assertEquals(18, GameScreen.state);
		keys(KeyCodes.back, KeyCodes.back);
		for (int i = 0; i < 20; i++) {
			keys(DOWN);
		}
		// DOWN moves by a row of 12 cells and stops on the last row, keeping column 2. For a
		// capacity of 36, that is cell 26.
		assertEquals((GameData.itemCapacity / 12 - 1) * 12 + 2, screen.itemCursor);
		keys(KeyCodes.back, DOWN, DOWN, FIRE);
		for (int i = 0; i < 20; i++) {
			keys(DOWN);
		}
		assertEquals((GameData.materialCapacity / 12 - 1) * 12, screen.itemCursor);
		// Adding a held id stacks onto its cell (5 + 2 = 7); a new id takes a new cell.
		GameData.addItem((short) 1, 2);
		GameData.addItem((short) 8, 1);
		assertEquals(7, GameData.items[0][1]);
		assertEquals(8, GameData.items[3][0]);
	}

	@Test
	public void taskPageListsAndShowsTasks() {
		GameData.tasks = new int[]{1, 3};
		open(4);
		keys(DOWN, DOWN, FIRE);
		assertEquals(19, GameScreen.state);
		// Task ids start at 1, so a name is found at id − 1.
		assertEquals("清除山道上的妖兽", DataTables.taskNames[GameData.tasks[1] - 1]);
		keys(DOWN, UP, KeyCodes.back);
		assertEquals(4, GameScreen.state);
		GameData.tasks = null;
		// With no tasks, FIRE leaves the list page in state 4.
		keys(FIRE);
		assertEquals(4, GameScreen.state);
	}

	@Test
	public void everyStatePaints() {
		open(0);
		// Each of the states 0 to 19 must paint without throwing.
		for (int state = 0; state < 20; state++) {
			GameScreen.state = (byte) state;
			screen.paint(g);
		}
	}

	@Test
	public void levelUpGrantsPointsUpToTheCap() {
		hero.expBonus = 1;
		int life = hero.maxLife();
		// One level up gives level 2, 6 stat points on top of the 5, 5 skill points, and life 20
		// above the old maximum.
		hero.levelUp();
		assertEquals(2, hero.attrs[0]);
		assertEquals(5 + 6, hero.statPoints);
		assertEquals(5, hero.skillPoints);
		assertEquals(life + 20, hero.attrs[3]);
		hero.attrs[0] = SmsPan.maxLevelLimit;
		// At maxLevelLimit the level stays put unless service 18 is unlocked, which allows one
		// more.
		hero.levelUp();
		assertEquals(SmsPan.maxLevelLimit, hero.attrs[0]);
		SmsPan.feature18Unlocked = true;
		hero.levelUp();
		assertEquals(SmsPan.maxLevelLimit + 1, hero.attrs[0]);
	}
}
