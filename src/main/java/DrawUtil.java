/*
 * Resources are read as UTF-8 text and picked apart in two ways: key=value lines found by getValue
 * and its typed wrappers, and labelled sections between a start marker and an end line, which
 * section cuts into trimmed {label, value} rows for the parse methods to convert. Drawing builds
 * on drawFrame, which cuts one cell from a row-major sheet; drawFrames, drawNumberSpaced and
 * loadMapImage all place cells through it.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

// Text resources and their key=value / section parsers, text wrapping, sprite-sheet and number drawing, small array helpers.
final class DrawUtil {
	/**
	 * The width checks in wrapText measure with this font, so a different font changes where lines
	 * break.
	 */
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	static String readText(String path) {
		byte[] data = ImageLoader.loadBytes(path, 0);
		try {
			// Null when the resource is missing or its bytes cannot be decoded as UTF-8.
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	static String substringBetween(String text, String start, String end) {
		int from = text.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		// The end is searched only after the start marker, so an end string that also appears
		// earlier is ignored; null if either is absent.
		int to = text.indexOf(end, from);
		return to < 0 ? null : text.substring(from, to);
	}

	static String getValue(String src, String key) {
		String k = key + "=";
		for (int i = src.indexOf(k); i >= 0; i = src.indexOf(k, i + 1)) {
			// Only a match at the very start or right after a newline counts, so key a in the text
			// xa=5, newline, a=7 skips the hit at 1 and returns 7.
			if (i == 0 || src.charAt(i - 1) == '\n') {
				int end = src.indexOf('\n', i);
				return src.substring(i + k.length(), end < 0 ? src.length() : end).trim();
			}
		}
		return null;
	}

	static short getShort(String src, String key) {
		String v = getValue(src, key);
		// A missing key gives 0; a present but non-numeric value throws NumberFormatException.
		return v == null ? 0 : Short.parseShort(v);
	}

	static byte getByte(String src, String key) {
		String v = getValue(src, key);
		return v == null ? 0 : Byte.parseByte(v);
	}

	static short[] getShorts(String src, String key) {
		String v = getValue(src, key);
		return v == null ? null : toShorts(v);
	}

	static short[] parseShortList(String text, String key) {
		return getShorts(text, key);
	}

	// the lines of section start ... end (end at a line start) as {label, rest}
	private static String[][] section(String text, String start, String end, String sep) {
		// The end marker must begin a line, and the body starts right after start, so pics:,
		// 0=a.png, 1=b.png, end on four lines gives lines "", 0=a.png, 1=b.png and rows {0,
		// a.png}, {1, b.png}.
		String body = substringBetween(text, start, "\n" + end);
		if (body == null) {
			return null;
		}
		String[] lines = split(body, '\n');
		Vector v = new Vector();
		for (int i = 0; i < lines.length; i++) {
			int at = lines[i].indexOf(sep);
			// Blank lines, such as the empty rest of the start line, are dropped; each row splits
			// at the first sep.
			if (lines[i].length() > 0) {
				v.addElement(new String[] {lines[i].substring(0, at).trim(), lines[i].substring(at + sep.length()).trim()});
			}
		}
		String[][] rows = new String[v.size()][];
		v.copyInto(rows);
		return rows;
	}

	static String[] parseSection(String text, String start, String end, String sep) {
		String[][] rows = section(text, start, end, sep);
		String[] r = rows == null ? null : new String[rows.length];
		for (int i = 0; r != null && i < r.length; i++) {
			// Only the value column is kept, in file order, so the labels do not decide the index.
			r[i] = rows[i][1];
		}
		return r;
	}

	static String[][] parseRecords(String text, String start, String end, String sep) {
		String[][] rows = section(text, start, end, sep);
		for (int i = 0; rows != null && i < rows.length; i++) {
			// Label and value are joined again and split on commas, so 3=a,b becomes {3, a, b}.
			rows[i] = split(rows[i][0] + "," + rows[i][1], ',');
		}
		return rows;
	}

	static short[] parseShorts(String text, String start, String end, String sep) {
		String[][] rows = section(text, start, end, sep);
		short[] r = rows == null ? null : new short[rows.length];
		for (int i = 0; r != null && i < r.length; i++) {
			r[i] = Short.parseShort(rows[i][1]);
		}
		return r;
	}

	static short[][] parseShortTable(String text, String start, String end, String sep) {
		String[][] rows = section(text, start, end, sep);
		short[][] r = rows == null ? null : new short[rows.length][];
		for (int i = 0; r != null && i < r.length; i++) {
			// Each value is a comma list, so 0=2,-5,10 gives {2, -5, 10}; a missing section gives
			// null, which lets Animation probe numbered sections until one is absent.
			r[i] = toShorts(rows[i][1]);
		}
		return r;
	}

	static byte parseByte(String s) {
		return Byte.parseByte(s);
	}

	static int parseShortValue(String s) {
		return Short.parseShort(s);
	}

	static int toInt(String s) {
		return Integer.parseInt(s);
	}

	private static short[] toShorts(String s) {
		String[] parts = split(s, ',');
		short[] r = new short[parts.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = Short.parseShort(parts[i]);
		}
		return r;
	}

	private static String[] split(String s, char c) {
		Vector v = new Vector();
		int from = 0;
		// Empty pieces are kept and each piece is trimmed, so "1, ,2" gives three pieces and an
		// empty string gives one empty piece.
		for (int at; (at = s.indexOf(c, from)) >= 0; from = at + 1) {
			v.addElement(s.substring(from, at).trim());
		}
		v.addElement(s.substring(from).trim());
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	// splits on the delimiter ("\r\n" also takes "\n"), then wraps each piece to width pixels of font
	static String[] wrapText(String text, String delimiter, int width) {
		if (delimiter.equals("\r\n")) {
			delimiter = "\n";
		}
		Vector v = new Vector();
		// Pieces are cut at each delimiter; text without the delimiter is one piece, and empty
		// text gives no lines.
		for (int from = 0, end = 0; end < text.length(); from = end + delimiter.length()) {
			end = text.indexOf(delimiter, from);
			if (end < 0) {
				end = text.length();
			}
			String piece = text.substring(from, end).trim();
			int start = 0;
			for (int i = 1; i < piece.length(); i++) {
				// Greedy: once characters start..i are wider than width, the line ends before i,
				// so each line keeps at least one character even when that one alone is too wide.
				if (font.substringWidth(piece, start, i + 1 - start) > width) {
					v.addElement(piece.substring(start, i));
					start = i;
				}
			}
			v.addElement(piece.substring(start));
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	// frame index of a sheet laid out row-major in frameW x frameH cells, with a Sprite transform
	static void drawFrame(Graphics g, Image img, int frameW, int frameH, int frame, int x, int y, int anchor, int transform) {
		int cols = img.getWidth() / frameW;
		// Column is frame % cols and row frame / cols: a 64-pixel-wide sheet of 16-pixel cells has
		// 4 columns, so frame 6 is cut at 32, 16.
		g.drawRegion(img, frame % cols * frameW, frame / cols * frameH, frameW, frameH, transform, x, y, anchor);
	}

	// the frames side by side, gap pixels apart, the whole row placed by the anchor
	static void drawFrames(Graphics g, Image img, int frameW, int frameH, short[] frames, int x, int y, int gap, int anchor) {
		int step = frameW + gap;
		// The row is all cells plus the gaps between them: 3 cells of 8 with gap 2 give 28, and
		// HCENTER shifts x left by 14.
		int total = frames.length * step - gap;
		x -= (anchor & Graphics.HCENTER) != 0 ? total / 2 : (anchor & Graphics.RIGHT) != 0 ? total : 0;
		// Horizontal bits become LEFT because x is already the row's left edge; the vertical bits
		// pass through.
		anchor = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER) | Graphics.LEFT;
		for (int i = 0; i < frames.length; i++) {
			drawFrame(g, img, frameW, frameH, frames[i], x + i * step, y, anchor, 0);
		}
	}

	static void drawNumber(Graphics g, int value, int x, int y, Image digits, int w, int h, int anchor) {
		drawNumberSpaced(g, value, x, y, digits, w, h, 0, 0, anchor);
	}

	// digit d is frame firstFrame + d, a minus sign frame 10
	static void drawNumberSpaced(Graphics g, int value, int x, int y, Image digits, int w, int h, int gap, int firstFrame, int anchor) {
		String s = String.valueOf(value);
		short[] frames = new short[s.length()];
		for (int i = 0; i < frames.length; i++) {
			// With firstFrame 0, the value -42 gives frames {10, 4, 2}.
			frames[i] = (short) (s.charAt(i) == '-' ? 10 : firstFrame + s.charAt(i) - '0');
		}
		drawFrames(g, digits, w, h, frames, x, y, gap, anchor);
	}

	static void drawOutlined(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
		g.setColor(outlineColor);
		for (int i = 0; i < 4; i++) {
			// d is -1 for i 0 and 1 and +1 for 2 and 3; even i moves x, odd i moves y, giving
			// copies left, up, right and down before the text goes on top.
			int d = (i & 2) - 1;
			g.drawString(text, x + (i % 2 == 0 ? d : 0), y + (i % 2 == 1 ? d : 0), anchor);
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	static boolean isKeyDown(int keyStates, int action) {
		// action is a bit position, so action 3 tests the bit worth 8.
		return (keyStates & (1 << action)) != 0;
	}

	// point {x, y, ..} inside area {x, y, w, h}
	static boolean isInArea(short[] point, short[] area) {
		// The left and top edges count as inside, the right and bottom edges as outside.
		return point[0] >= area[0] && point[0] < area[0] + area[2] && point[1] >= area[1] && point[1] < area[1] + area[3];
	}

	static boolean contains(byte[] values, byte value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return true;
			}
		}
		return false;
	}

	static Object[] add(Object[] rows, Object row, Object[] grown) {
		if (rows != null) {
			// grown must be exactly one longer than rows, or length 1 when rows is null; rows
			// fills the front and row takes the last slot.
			System.arraycopy(rows, 0, grown, 0, rows.length);
		}
		grown[grown.length - 1] = row;
		return grown;
	}

	static int[][] append(int[][] rows, int[] row) {
		return (int[][]) add(rows, row, new int[rows == null ? 1 : rows.length + 1][]);
	}

	static String[][] appendRow(String[][] rows, String[] row) {
		return (String[][]) add(rows, row, new String[rows == null ? 1 : rows.length + 1][]);
	}

	static int[][] remove(int[][] rows, int index) {
		return (int[][]) cut(rows, index, new int[rows.length - 1][]);
	}

	// rows without its element index, copied into shrunk (one shorter)
	static Object[] cut(Object[] rows, int index, Object[] shrunk) {
		System.arraycopy(rows, 0, shrunk, 0, index);
		// Elements after index move down one: for 4 rows and index 1, rows 2 and 3 land at 1 and
		// 2.
		System.arraycopy(rows, index + 1, shrunk, index, shrunk.length - index);
		return shrunk;
	}

	// a .map file: tiles=sheet path, size=tileW,tileH,columns,rows, data=tile indexes row by row
	static Image loadMapImage(String path) {
		String text = readText(path);
		// The tile sheet is cached in pool 0.
		Image tiles = ImageLoader.load(getValue(text, "tiles"), 0);
		short[] size = getShorts(text, "size");
		short[] data = getShorts(text, "data");
		// The image is tileW * columns by tileH * rows; tile i goes to column i % columns, row i /
		// columns.
		Image img = Image.createImage(size[0] * size[2], size[1] * size[3]);
		Graphics g = img.getGraphics();
		for (int i = 0; i < data.length; i++) {
			drawFrame(g, tiles, size[0], size[1], data[i], i % size[2] * size[0], i / size[2] * size[1], Graphics.TOP | Graphics.LEFT, 0);
		}
		return img;
	}
}
