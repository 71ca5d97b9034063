import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class Hero {
	int[] attrs;
	EquipBag[] equipped;
	int expBonus;
	String name;
	String portrait;
	int skillPoints;
	Skill[] skills;
	int statPoints;
	int attack() {
		return 0;
	}
	int attackPoints() {
		return 0;
	}
	static Hero[] copyArray(Hero[] p0) {
		return null;
	}
	int defense() {
		return 0;
	}
	int defensePoints() {
		return 0;
	}
	void levelUp() {
	}
	int lifePoints() {
		return 0;
	}
	int maxLife() {
		return 0;
	}
	int maxMana() {
		return 0;
	}
	int spiritPoints() {
		return 0;
	}
}
