import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class EquipHelper {
	static String[] helpItems;
	static String[] helpTexts;
	static String[] hints;
	static String[] taskNames;
	static String[] taskTexts;
	static void openCredits() {
	}
	static void release() {
	}
	static void reload() {
	}
}
