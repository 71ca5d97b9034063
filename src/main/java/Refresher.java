import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class Refresher {
	static Object[] slots;
	static void drawSlots(Graphics p0, int p1, byte p2) {
	}
	static void flush() {
	}
	static void refresh() {
	}
	static void save(byte p0) {
	}
	static void saveDefault() {
	}
	static void setState(int p0) {
	}
}
