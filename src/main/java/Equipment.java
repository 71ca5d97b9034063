// One piece of equipment (id, rank, restriction), plus the equipment table and the bag lists' helpers.
final class Equipment {
	// rows: {id, name, slot 0-7, level needed, attack, defence, life, spirit, restricted 0/1, sheet, frame, text}
	static String[][] table;
	static String[] names;
	static final String[] rankNames = {"普通", "精良", "稀有", "天赐"};
	static int[] rankColors = {0x1E1E1E, 0x008000, 0x0050FF, 0xA000C0};
	// pieces given by addEquip, per rank
	static int[] equipCounts = new int[4];
	// [id-1] = {icon sheet number, frame number}, both counted from 1
	static int[][] iconRefs;
	static String[][] iconSheets;
	int id;
	int rank;
	boolean restricted;

	// rank -1: a random rank (天赐 is more likely with each SmsPan.talentLevel)
	static Equipment create(int id, int rank) {
		Equipment piece = new Equipment();
		piece.id = id;
		if (rank < 0) {
			int roll = GameData.randomRange(GameCanvas.random, 1, 100);
			// The roll is 1-100. With talentLevel 0: 1-5 gives rank 4 (5%), 6-30 rank 3, 31-60
			// rank 2, and the rest rank 1. With talentLevel 2 the rank 4 threshold is 45, so rank
			// 3 can no longer come up.
			rank = roll <= 5 + SmsPan.talentLevel * 20 ? 4 : roll <= 30 ? 3 : roll <= 60 ? 2 : 1;
		}
		piece.rank = rank;
		piece.restricted = field(id, 8) == 1;
		return piece;
	}

	static int field(int id, int column) {
		// Ids count from 1, so the row is id-1. The cell is parsed again on every call.
		return Integer.parseInt(table[id - 1][column]);
	}

	static void addEquip(short id, int rank) {
		Equipment piece = create(id, rank);
		int slot = field(id, 2);
		GameData.equipment[slot] = append(GameData.equipment[slot], piece);
		// equipCounts is indexed by rank-1, so rank must be 1-4, or -1 for a random one.
		equipCounts[piece.rank - 1]++;
	}

	static Equipment[] append(Equipment[] list, Equipment piece) {
		// A null list gives a new list of one.
		return (Equipment[]) DrawUtil.add(list, piece, new Equipment[list == null ? 1 : list.length + 1]);
	}

	// the list without its element index; null when nothing is left
	static Equipment[] removeAt(Equipment[] list, int index) {
		return list.length == 1 ? null : (Equipment[]) DrawUtil.cut(list, index, new Equipment[list.length - 1]);
	}

	// the hero's level reaches the piece's level needed
	static boolean canEquip(Hero hero, Equipment piece) {
		// Only the level is compared here; restricted is not read.
		return hero.attrs[0] >= field(piece.id, 3);
	}

	// kind 0 attack, 1 defence, 2 life, 3 spirit: the table's value, x1 at rank 1 up to x2.5 at rank 4
	int bonus(int kind) {
		// Integer maths, (rank+1)/2 times the table value. A value of 10 gives 10, 15, 20, 25 for
		// ranks 1-4. A value of 7 at rank 2 gives 21/2 = 10.
		return field(id, 4 + kind) * (rank + 1) / 2;
	}

	int attackBonus() {
		return bonus(0);
	}

	int defenseBonus() {
		return bonus(1);
	}

	int lifeBonus() {
		return bonus(2);
	}

	int spiritBonus() {
		return bonus(3);
	}

	String description() {
		StringBuffer text = new StringBuffer(names[id - 1]).append("（").append(rankNames[rank - 1]).append("）|需要等级：")
			.append(field(id, 3));
		String[] kinds = {"攻击", "防御", "生命", "灵力"};
		String gap = "|";
		for (int i = 0; i < 4; i++) {
			// Zero bonuses are left out. The first bonus shown follows "|", the rest follow two
			// spaces.
			if (bonus(i) != 0) {
				text.append(gap).append(kinds[i]).append("+").append(bonus(i));
				gap = "  ";
			}
		}
		if (restricted) {
			text.append("|等级不足时不能穿戴");
		}
		return text.append("|").append(table[id - 1][11]).toString();
	}
}
