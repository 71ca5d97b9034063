// A party member: level, experience, life, mana, points, skills and the equipment worn in the 8 slots.
final class Hero {
	// hero table rows: {id, name, portrait, life, mana, attack, defence, then the same four gained per level}
	static String[][] table;
	// where the base life, mana, attack and defence live in attrs
	private static final int[] BASE = {4, 6, 7, 8};
	int id;
	// 0 level, 1 exp, 2 exp for next level, 3 life, 4 base life, 5 mana, 6 base mana, 7 base attack, 8 base defence,
	// 11-14 attack/defence/life/spirit bonus from points, 21-24 points given
	int[] attrs;
	Equipment[] equipped;
	int expBonus;
	String name;
	String portrait;
	int skillPoints;
	Skill[] skills;
	int statPoints;

	static Hero create(int id) {
		Hero hero = new Hero();
		String[] row = table[id - 1];
		hero.id = id;
		hero.name = row[1];
		hero.portrait = row[2];
		// 25 slots, so the points given (21-24) fit.
		hero.attrs = new int[25];
		hero.attrs[0] = 1;
		// Exp for the next level is level x 100, the same rule levelUp uses.
		hero.attrs[2] = 100;
		for (int i = 0; i < 4; i++) {
			hero.attrs[BASE[i]] = Integer.parseInt(row[3 + i]);
		}
		// A new hero starts with full life and mana.
		hero.attrs[3] = hero.attrs[4];
		hero.attrs[5] = hero.attrs[6];
		hero.equipped = new Equipment[8];
		hero.statPoints = 5;
		hero.skillPoints = 3;
		hero.skills = new Skill[0];
		for (int i = 0; i < Skill.table.length; i++) {
			if (Integer.parseInt(Skill.table[i][1]) == id) {
				Skill[] skills = new Skill[hero.skills.length + 1];
				System.arraycopy(hero.skills, 0, skills, 0, hero.skills.length);
				// Skill ids are table row + 1. Only the hero's first skill starts at level 1; the
				// others start at 0.
				skills[hero.skills.length] = new Skill(i + 1, hero.skills.length == 0 ? 1 : 0);
				hero.skills = skills;
			}
		}
		return hero;
	}

	private int worn(int kind) {
		int sum = 0;
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null) {
				sum += equipped[i].bonus(kind);
			}
		}
		return sum;
	}

	int attack() {
		return attrs[7] + attrs[11] + worn(0);
	}

	int defense() {
		return attrs[8] + attrs[12] + worn(1);
	}

	int maxLife() {
		return attrs[4] + attrs[13] + worn(2);
	}

	int maxMana() {
		return attrs[6] + attrs[14] + worn(3);
	}

	int attackPoints() {
		return attrs[21];
	}

	int defensePoints() {
		return attrs[22];
	}

	int lifePoints() {
		return attrs[23];
	}

	int spiritPoints() {
		return attrs[24];
	}

	// the same heroes in a new array
	static Hero[] copyArray(Hero[] heroes) {
		if (heroes == null) {
			return null;
		}
		Hero[] copy = new Hero[heroes.length];
		System.arraycopy(heroes, 0, copy, 0, heroes.length);
		return copy;
	}

	// one level more (up to SmsPan.maxLevelLimit unless service 18 lifted it): stronger, healed, 5 领悟点 plus expBonus, 2 技能点
	void levelUp() {
		if (attrs[0] >= SmsPan.maxLevelLimit && !SmsPan.feature18Unlocked) {
			return;
		}
		attrs[0]++;
		// Leftover exp carries over once. For example, level 1 with 130/100 becomes level 2 with
		// 30/200.
		if (attrs[1] >= attrs[2]) {
			attrs[1] -= attrs[2];
		}
		attrs[2] = attrs[0] * 100;
		for (int i = 0; i < 4; i++) {
			// The per-level gains sit in columns 7-10, in the same order as BASE.
			attrs[BASE[i]] += Integer.parseInt(table[id - 1][7 + i]);
		}
		statPoints += 5 + expBonus;
		skillPoints += 2;
		// Heals after the gains so the new maxima are used.
		attrs[3] = maxLife();
		attrs[5] = maxMana();
	}
}
