// A hero's skill and its level, plus the skill table: {id, hero, name, top level, sheet, frame, mana, power per level, text}.
final class Skill {
	static String[][] table;
	// [id-1] = {icon sheet number, frame number}, both counted from 1; iconSheets[n-1] = {path, frame width, frame height}
	static int[][] iconRefs;
	static String[][] iconSheets;
	int id;
	int level;

	Skill(int id, int level) {
		this.id = id;
		this.level = level;
	}

	private int field(int column) {
		return Integer.parseInt(table[id - 1][column]);
	}

	// the bottom-line text, or with full the 加点确认 text: level, cost, power now and next, the points needed
	String describe(Hero hero, boolean full) {
		String[] row = table[id - 1];
		if (!full) {
			return row[2] + " " + level + "级：" + row[8];
		}
		StringBuffer text = new StringBuffer(row[2]).append("|等级：").append(level).append("/").append(row[3])
			.append("|消耗灵力：").append(field(6)).append("|威力：").append(field(7) * level).append("|").append(row[8]);
		if (isMaxLevel()) {
			text.append("|<0xFF0000>技能已经达到顶级！</>");
		} else {
			text.append("|下一级威力：").append(field(7) * (level + 1)).append("|升级需要技能点：").append(level + 1)
				.append("（现有").append(hero.skillPoints).append("）");
		}
		return text.toString();
	}

	boolean isMaxLevel() {
		return level >= field(3);
	}

	// one level more; at the top only as the bonus level of service 11 (bonus, or SmsPan.feature11Bought)
	void upgrade(Hero hero, boolean bonus) {
		if (level < field(3) || level == field(3) && (bonus || SmsPan.feature11Bought)) {
			level++;
		}
	}
}
