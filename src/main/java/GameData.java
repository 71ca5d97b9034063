import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class GameData {
	static int[][] equipIndex;
	static EquipBag[][] equipment;
	static short equipmentCapacity;
	static String[][] equipTable;
	static boolean feature17Unlocked;
	static boolean feature23Unlocked;
	static int forgeLevel;
	static String[] forgeTable;
	static String forgeTitle;
	static short itemCapacity;
	static String[] itemDescs;
	static String[] itemNames;
	static short[][] items;
	static int[] itemTypes;
	static short materialCapacity;
	static String[] materialDescs;
	static String[] materialNames;
	static int[][] materials;
	static Hero[] party;
	static int reputation;
	static int silver;
	static int slotCount;
	static int[] tasks;
	static void addItem(short p0, int p1) {
	}
	static void addStuff(short p0, int p1) {
	}
	static void clearAll() {
	}
	static void drawMarquee(Graphics p0, String p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8) {
	}
	static short equipmentCount() {
		return 0;
	}
	static short itemCount() {
		return 0;
	}
	static void leaveMenu() {
	}
	static short materialCount() {
		return 0;
	}
	static int randomRange(Random p0, int p1, int p2) {
		return 0;
	}
	static void refreshHeroes(Hero[] p0) {
	}
	static void removeItem(short p0) {
	}
	static void removeMaterial(int p0) {
	}
	static void resetIdleTimer() {
	}
	static void useItem(Hero[] p0, short p1) {
	}
}
