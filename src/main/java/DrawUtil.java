import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class DrawUtil {
	static Font font;
	static int[][] append(int[][] p0, int[] p1) {
		return null;
	}
	static String[][] appendRow(String[][] p0, String[] p1) {
		return null;
	}
	static boolean contains(byte[] p0, byte p1) {
		return false;
	}
	static void drawFrame(Graphics p0, Image p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8) {
	}
	static void drawFrames(Graphics p0, Image p1, int p2, int p3, short[] p4, int p5, int p6, int p7, int p8) {
	}
	static void drawNumber(Graphics p0, int p1, int p2, int p3, Image p4, int p5, int p6, int p7) {
	}
	static void drawNumberSpaced(Graphics p0, int p1, int p2, int p3, Image p4, int p5, int p6, int p7, int p8, int p9) {
	}
	static void drawOutlined(Graphics p0, String p1, int p2, int p3, int p4, int p5, int p6) {
	}
	static byte getByte(String p0, String p1) {
		return 0;
	}
	static short getShort(String p0, String p1) {
		return 0;
	}
	static short[] getShorts(String p0, String p1) {
		return null;
	}
	static String getValue(String p0, String p1) {
		return null;
	}
	static boolean isInArea(short[] p0, short[] p1) {
		return false;
	}
	static boolean isKeyDown(int p0, int p1) {
		return false;
	}
	static Image loadMapImage(String p0) {
		return null;
	}
	static byte parseByte(String p0) {
		return 0;
	}
	static String[][] parseRecords(String p0, String p1, String p2, String p3) {
		return null;
	}
	static String[] parseSection(String p0, String p1, String p2, String p3) {
		return null;
	}
	static short[] parseShortList(String p0, String p1) {
		return null;
	}
	static short[] parseShorts(String p0, String p1, String p2, String p3) {
		return null;
	}
	static short[][] parseShortTable(String p0, String p1, String p2, String p3) {
		return null;
	}
	static int parseShortValue(String p0) {
		return 0;
	}
	static String readText(String p0) {
		return null;
	}
	static int[][] remove(int[][] p0, int p1) {
		return null;
	}
	static String substringBetween(String p0, String p1, String p2) {
		return null;
	}
	static int toInt(String p0) {
		return 0;
	}
	static String[] wrapText(String p0, String p1, int p2) {
		return null;
	}
}
