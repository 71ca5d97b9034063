import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class OverlayRenderer {
	static void draw(Graphics p0, int p1, int p2, int p3, int p4, boolean p5) {
	}
	static void release() {
	}
}
