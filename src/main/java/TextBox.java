import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Coloured text (<0xRRGGBB>…</> tags) broken into lines at a delimiter and to a width, drawn a page at a time.
final class TextBox {
	private StringBuffer text = new StringBuffer();
	private Vector runs = new Vector();
	private String plain = "";
	private int[] colours;
	private Vector lines = new Vector();
	private int width;

	TextBox() {
	}

	TextBox(String text, int width, int colour) {
		setText(text, "|", width, colour);
	}

	static TextBox create(String text, int width) {
		return new TextBox(text, width, 1973790);
	}

	// Adds text drawn in colour outside its tags, followed by the delimiter when there is one.
	void append(String s, int colour, String delimiter) {
		if (delimiter != null) {
			s += delimiter;
		}
		text.append(s);
		runs.addElement(s);
		runs.addElement(new Integer(colour));
	}

	void clear() {
		text.setLength(0);
		runs.removeAllElements();
		lines.removeAllElements();
	}

	StringBuffer getText() {
		return text;
	}

	int lineCount() {
		return lines.size();
	}

	void setText(String s, String delimiter, int width, int colour) {
		clear();
		append(s, colour, null);
		wrap(delimiter, width, colour);
	}

	// Lays the text out in lines no wider than width; text appended with colour 0 takes colour.
	void wrap(String delimiter, int width, int colour) {
		this.width = width;
		StringBuffer sb = new StringBuffer();
		colours = new int[text.length()];
		for (int r = 0; r < runs.size(); r += 2) {
			String s = (String) runs.elementAt(r);
			int base = ((Integer) runs.elementAt(r + 1)).intValue();
			if (base == 0) {
				base = colour;
			}
			int c = base;
			for (int i = 0; i < s.length(); i++) {
				if (s.startsWith("<0x", i) && i + 9 < s.length() && s.charAt(i + 9) == '>') {
					c = Integer.parseInt(s.substring(i + 3, i + 9), 16);
					i += 9;
				} else if (s.startsWith("</>", i)) {
					c = base;
					i += 2;
				} else {
					colours[sb.length()] = c;
					sb.append(s.charAt(i));
				}
			}
		}
		plain = sb.toString();
		lines.removeAllElements();
		int start = 0;
		int w = 0;
		for (int i = 0; i <= plain.length();) {
			if (i == plain.length() || plain.startsWith(delimiter, i)) {
				if (i < plain.length() || i > start) {
					lines.addElement(new int[] {start, i});
				}
				i += delimiter.length();
				start = i;
				w = 0;
			} else {
				int cw = DrawUtil.font.charWidth(plain.charAt(i));
				if (w + cw > width && i > start) {
					lines.addElement(new int[] {start, i});
					start = i;
					w = 0;
				}
				w += cw;
				i++;
			}
		}
	}

	// Draws pageSize lines from line scroll, one GameUtil.lineHeight apart; centred puts each line in the middle of w.
	static void paint(Graphics g, TextBox box, int x, int y, int w, int h, short scroll, short pageSize, boolean centred) {
		Font f = DrawUtil.font;
		g.setFont(f);
		for (int n = scroll; n < box.lines.size() && n < scroll + pageSize; n++) {
			int[] line = (int[]) box.lines.elementAt(n);
			int lx = x + (w - (centred ? f.substringWidth(box.plain, line[0], line[1] - line[0]) : box.width)) / 2;
			int ly = y + (n - scroll) * GameUtil.lineHeight;
			for (int a = line[0], b; a < line[1]; a = b) {
				for (b = a + 1; b < line[1] && box.colours[b] == box.colours[a]; b++) {
				}
				g.setColor(box.colours[a]);
				g.drawSubstring(box.plain, a, b - a, lx, ly, 20);
				lx += f.substringWidth(box.plain, a, b - a);
			}
		}
	}
}
