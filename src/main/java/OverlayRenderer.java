import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A light translucent veil over an area (named phones only); rebuilt when asked, dropped by release().
final class OverlayRenderer {
	private static Image veil;

	static void draw(Graphics g, int x, int y, int w, int h, boolean rebuild) {
		if (veil == null || rebuild) {
			int[] rgb = new int[w * h];
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] = 0x30FFFFFF;
			}
			veil = Image.createRGBImage(rgb, w, h, true);
		}
		g.drawImage(veil, x, y, Graphics.TOP | Graphics.LEFT);
	}

	static void release() {
		veil = null;
	}
}
