import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class MathUtil {
	static int ceilDiv(int p0, byte p1) {
		return 0;
	}
	static int divMod(short p0, byte p1, int p2) {
		return 0;
	}
	static void drawBag(Graphics p0, int p1, int p2, int p3, short p4, int p5, byte p6, byte p7, byte p8, short p9, int p10, int p11) {
	}
}
