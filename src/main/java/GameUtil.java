import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class GameUtil {
	static int lineHeight;
	static boolean[] append(boolean[] p0, boolean p1) {
		return null;
	}
	static int colorChannel(int p0, String p1) {
		return 0;
	}
	static void drawScrollBar(Graphics p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8) {
	}
	static void drawTextBlock(Graphics p0, String p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, boolean p9) {
	}
	static String getDirectory(String p0) {
		return null;
	}
	static boolean hasEntry(String[][] p0, short p1) {
		return false;
	}
	static boolean[] remove(boolean[] p0, int p1) {
		return null;
	}
}
