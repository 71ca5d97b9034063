import javax.microedition.lcdui.Graphics;

// Line height, resource folders, boolean-array helpers, colour channels, scroll bar and self-scrolling text block.
final class GameUtil {
	static int lineHeight = DrawUtil.font.getHeight();

	static String getDirectory(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	static boolean[] append(boolean[] values, boolean value) {
		boolean[] r = new boolean[values.length + 1];
		System.arraycopy(values, 0, r, 0, values.length);
		r[values.length] = value;
		return r;
	}

	static boolean[] remove(boolean[] values, int index) {
		boolean[] r = new boolean[values.length - 1];
		System.arraycopy(values, 0, r, 0, index);
		System.arraycopy(values, index + 1, r, index, r.length - index);
		return r;
	}

	// channel "R", "G" or "B" of 0xRRGGBB
	static int colorChannel(int rgb, String channel) {
		return rgb >> 16 - ("RGB".indexOf(channel) << 3) & 0xFF;
	}

	// a track of trackColor, width x height, with a thumb of thumbPercent of its height at positionPercent of the rest
	static void drawScrollBar(Graphics g, int x, int y, int height, int trackColor, int thumbColor, int thumbPercent, int positionPercent, int width) {
		g.setColor(trackColor);
		g.fillRect(x, y, width, height);
		int thumb = height * thumbPercent / 100;
		g.setColor(thumbColor);
		g.fillRect(x, y + (height - thumb) * positionPercent / 100, width, thumb);
	}

	// text wrapped to w ("|" breaks lines) and clipped to the box; text taller than the box rests pause
	// frames at the top, scrolls up speed pixels a frame, rests pause frames at the bottom, and starts again
	static void drawTextBlock(Graphics g, String text, int color, int x, int y, int w, int h, int pause, int speed, boolean outlined) {
		String[] lines = DrawUtil.wrapText(text, "|", w);
		int overflow = lines.length * lineHeight - h;
		int offset = 0;
		if (overflow > 0) {
			offset = (GameCanvas.instance.frameCount & 0x7FFF) % (overflow / speed + 2 * pause) - pause;
			offset = Math.min(Math.max(offset, 0) * speed, overflow);
		}
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			if (outlined) {
				DrawUtil.drawOutlined(g, lines[i], x, y + i * lineHeight - offset, color, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(lines[i], x, y + i * lineHeight - offset, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	// whether some row names id as its parent (field [1])
	static boolean hasEntry(String[][] rows, short id) {
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (Short.parseShort(rows[i][1]) == id) {
				return true;
			}
		}
		return false;
	}
}
