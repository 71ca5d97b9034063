import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class ImageLoader {
	static void clearCache() {
	}
	static Image load(String p0, int p1) {
		return null;
	}
	static byte[] loadBytes(String p0, int p1) {
		return null;
	}
	static void release(int p0) {
	}
}
