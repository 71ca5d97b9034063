import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A strip of count copies of an image region side by side, scrolled sideways step pixels every speed frames, wrapping.
final class SpriteRenderer {
	private int offset;
	private int frames;

	SpriteRenderer() {
	}

	// the strip (count * sw wide, sh high) is placed at x, y by the anchor; mirrored when flip
	void draw(Graphics g, Image img, boolean flip, int speed, int step, int count, int sx, int sy, int sw, int sh, int x, int y, int anchor) {
		int w = count * sw;
		x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
		y -= (anchor & Graphics.VCENTER) != 0 ? sh / 2 : (anchor & Graphics.BOTTOM) != 0 ? sh : 0;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, sh);
		for (int i = 0; i <= count; i++) {
			g.drawRegion(img, sx, sy, sw, sh, flip ? 2 : 0, x + offset - sw + i * sw, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(clipX, clipY, clipW, clipH);
		if (++frames % speed == 0) {
			offset = (offset + step) % sw;
		}
	}
}
