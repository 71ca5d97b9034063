import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class EquipBag {
	static int[] equipCounts;
	static int[][] iconRefs;
	static String[][] iconSheets;
	int id;
	static String[] names;
	int rank;
	static int[] rankColors;
	boolean restricted;
	static void addEquip(short p0, int p1) {
	}
	static EquipBag[] append(EquipBag[] p0, EquipBag p1) {
		return null;
	}
	int attackBonus() {
		return 0;
	}
	static boolean canEquip(Hero p0, EquipBag p1) {
		return false;
	}
	int defenseBonus() {
		return 0;
	}
	String description() {
		return null;
	}
	int lifeBonus() {
		return 0;
	}
	static EquipBag[] removeAt(EquipBag[] p0, int p1) {
		return null;
	}
	int spiritBonus() {
		return 0;
	}
}
