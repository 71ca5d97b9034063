import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class Skill {
	static int[][] iconRefs;
	static String[][] iconSheets;
	int id;
	int level;
	String describe(Hero p0, boolean p1) {
		return null;
	}
	boolean isMaxLevel() {
		return false;
	}
	void upgrade(Hero p0, boolean p1) {
	}
}
