import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class ImageTinter {
	static void applyAlpha(byte[] p0, Object p1, int p2) {
	}
}
