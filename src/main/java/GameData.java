import java.util.Random;
import javax.microedition.lcdui.Graphics;

// The game in play: party, bag (items, equipment per slot, materials), tasks, money, forge title, flags; the item and material tables.
final class GameData {
	static Hero[] party;
	// {id, count}
	static short[][] items;
	static int[][] materials;
	// [slot][] pieces in the bag, a slot with none is null
	static Equipment[][] equipment;
	static int[] tasks;
	static int silver;
	static int reputation;
	static int forgeLevel;
	static String forgeTitle;
	static String[] forgeTable;
	static boolean feature17Unlocked;
	static boolean feature23Unlocked;
	// equipment slots (武器 衣服 帽子 鞋子 项链 戒指 护手 腰带)
	static int slotCount = 8;
	static short itemCapacity = 120;
	static short equipmentCapacity = 120;
	static short materialCapacity = 60;
	// item table by id-1: type (1 life, 2 mana, 3 not usable here, 4 only to look at), value, icon {sheet, frame}
	static String[] itemNames;
	static String[] itemDescs;
	static int[] itemTypes;
	static int[] itemValues;
	static String[][] iconSheets;
	static int[][] itemIcons;
	static String[] materialNames;
	static String[] materialDescs;
	static int[][] materialIcons;
	static long idleSince;

	// a new game: the party of three, a few items, some equipment, 500 silver and the first task
	static void newGame() {
		// The tables must be loaded before Hero.create, which reads Hero.table and Skill.table.
		// clearAll also resets equipCounts before addEquip counts the starting pieces.
		DataTables.reload();
		clearAll();
		party = new Hero[]{Hero.create(1), Hero.create(2), Hero.create(3)};
		// Worn, not in the bag, and not counted in equipCounts.
		party[0].equipped[0] = Equipment.create(1, 1);
		items = new short[][]{{1, 5}, {3, 3}, {5, 1}, {6, 1}};
		materials = new int[][]{{1, 2}};
		// The slot array must exist before addEquip files pieces into it.
		equipment = new Equipment[slotCount][];
		Equipment.addEquip((short) 2, 2);
		Equipment.addEquip((short) 4, 1);
		tasks = new int[]{1};
		silver = 500;
	}

	// forget the game
	static void clearAll() {
		party = null;
		items = null;
		materials = null;
		equipment = null;
		tasks = null;
		silver = 0;
		reputation = 0;
		forgeLevel = 0;
		forgeTitle = null;
		feature17Unlocked = false;
		feature23Unlocked = false;
		Equipment.equipCounts = new int[4];
	}

	static short itemCount() {
		// A null bag counts as empty.
		return (short) (items == null ? 0 : items.length);
	}

	static short materialCount() {
		return (short) (materials == null ? 0 : materials.length);
	}

	static short equipmentCount() {
		int n = 0;
		// Null slots count as zero pieces.
		for (int i = 0; equipment != null && i < equipment.length; i++) {
			n += equipment[i] == null ? 0 : equipment[i].length;
		}
		return (short) n;
	}

	private static int find(int[][] list, int id) {
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	private static int findItem(int id) {
		for (int i = 0; i < itemCount(); i++) {
			if (items[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	// count more of an item, in a new cell when the bag has none
	static void addItem(short id, int count) {
		int i = findItem(id);
		if (i < 0) {
			i = itemCount();
			// With a null bag, i is 0 and a one-cell array is made.
			items = (short[][]) DrawUtil.add(items, new short[]{id, 0}, new short[i + 1][]);
		}
		// The count is a short, so totals past 32767 wrap.
		items[i][1] += count;
	}

	static void addStuff(short id, int count) {
		int i = find(materials, id);
		if (i < 0) {
			materials = DrawUtil.append(materials, new int[]{id, 0});
			i = materials.length - 1;
		}
		materials[i][1] += count;
	}

	// one less of an item; its cell goes when none is left
	static void removeItem(short id) {
		int i = findItem(id);
		// Decrements first: taking the last one drops the cell. An id that is not in the bag
		// changes nothing.
		if (i >= 0 && --items[i][1] <= 0) {
			items = (short[][]) DrawUtil.cut(items, i, new short[items.length - 1][]);
		}
	}

	static void removeMaterial(int id) {
		int i = find(materials, id);
		if (i >= 0 && --materials[i][1] <= 0) {
			materials = DrawUtil.remove(materials, i);
		}
	}

	// the item gives each hero its life (type 1) or mana (type 2) back, up to the maximum, and one is spent
	static void useItem(Hero[] heroes, short id) {
		// Every type other than 1 restores mana.
		for (int i = 0; i < heroes.length; i++) {
			int[] attrs = heroes[i].attrs;
			if (itemTypes[id - 1] == 1) {
				attrs[3] = Math.min(attrs[3] + itemValues[id - 1], heroes[i].maxLife());
			} else {
				attrs[5] = Math.min(attrs[5] + itemValues[id - 1], heroes[i].maxMana());
			}
		}
		// One item serves the whole heroes array.
		removeItem(id);
	}

	// life and mana kept within the maxima (after points, equipment or levels changed them)
	static void refreshHeroes(Hero[] heroes) {
		for (int i = 0; heroes != null && i < heroes.length; i++) {
			Hero hero = heroes[i];
			hero.attrs[3] = Math.min(hero.attrs[3], hero.maxLife());
			hero.attrs[5] = Math.min(hero.attrs[5], hero.maxMana());
		}
	}

	// min to max, both included
	static int randomRange(Random random, int min, int max) {
		// The remainder lies in -(n-1)..n-1 and abs brings it to 0..n-1. For example,
		// randomRange(r, 1, 100) gives 1 + 0..99.
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}

	// the text at (x, y) within width, scrolling step pixels a frame when longer; outlined: drawn in color over outline
	static void drawMarquee(Graphics g, String text, int x, int y, int width, int color, int outlined, int outline, int step) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// clipRect intersects the current clip, which is restored at the end.
		g.clipRect(x, 0, width, GameCanvas.instance.getHeight());
		// The width includes a 20-pixel gap between the two copies.
		int textW = g.getFont().stringWidth(text) + 20;
		boolean scroll = textW - 20 > width;
		// Example: step 2, textW 120, frame 70 gives offset 140 % 120 = 20. The mask keeps the
		// offset non-negative after frameCount wraps.
		int offset = scroll ? (GameCanvas.instance.frameCount & 0x7FFF) * step % textW : 0;
		// A second copy follows the first, so the text wraps round as it scrolls out.
		for (int i = 0; i < (scroll ? 2 : 1); i++) {
			int textX = x - offset + i * textW;
			if (outlined != 0) {
				DrawUtil.drawOutlined(g, text, textX, y, color, outline, 20);
			} else {
				g.setColor(color);
				g.drawString(text, textX, y, 20);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	// back on the map: heroes within their maxima, idle time counted afresh
	static void leaveMenu() {
		refreshHeroes(party);
		resetIdleTimer();
	}

	static void resetIdleTimer() {
		idleSince = System.currentTimeMillis();
	}
}
