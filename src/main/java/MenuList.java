import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The shop's list: cells of text, an icon, or an icon and text, with counts, a cursor and scrolling by rows.
final class MenuList {
	// the height of a row
	static int rowHeight;
	// the width of a column (the whole row for text)
	int columnWidth;
	short cursor;
	// 1 text, 2 icons, 3 icon and text
	int layout;
	// 1: each cell shows its count
	int showCount;
	private int x;
	private int y;
	private int textHeight;
	private int columns = 1;
	private int rows;
	private int gap;
	private int top;
	private boolean wrap;
	private Vector items = new Vector();

	MenuList(short x, short y, short w, short h) {
		this.x = x;
		this.y = y;
		columnWidth = w - 6;
		// rowHeight is static, shared by every list. Each new list resets it and addTextImageItem
		// only grows it.
		rowHeight = GameUtil.lineHeight + 12;
	}

	void addText(String text, int index, short count, int colour) {
		addTextImageItem(text, null, 0, 0, (short) 0, index, count, colour);
	}

	void addImageItem(Image img, int frameW, int frameH, short frame, int index, short count, int colour) {
		// Every image item sets columnWidth, so the frame width of the last one added wins.
		columnWidth = frameW + 8;
		addTextImageItem(null, img, frameW, frameH, frame, index, count, colour);
	}

	void addTextImageItem(String text, Image img, int frameW, int frameH, short frame, int index, short count, int colour) {
		if (frameH + 8 > rowHeight) {
			rowHeight = frameH + 8;
		}
		// Each item is {text, image, {frameW, frameH, frame, count, colour}}.
		items.addElement(new Object[] {text, img, new int[] {frameW, frameH, frame, count, colour}});
	}

	// The text height inside a cell and the number of columns.
	void setSize(int textHeight, int columns) {
		this.textHeight = textHeight;
		this.columns = columns;
	}

	// The number of rows shown and the gap between cells.
	void setPosition(int rows, int gap) {
		this.rows = rows;
		this.gap = gap;
	}

	// Ends the adding; wrap: moving past either end goes round to the other.
	void finish(boolean wrap) {
		this.wrap = wrap;
		top = 0;
	}

	int getCount() {
		return items.size();
	}

	void moveUp() {
		move(-1);
	}

	void moveDown() {
		move(1);
	}

	private void move(int d) {
		int n = items.size();
		int c = cursor + d;
		if (c < 0) {
			// Past either end the cursor wraps or stays at the end. With no items it can end at
			// -1.
			c = wrap ? n - 1 : 0;
		} else if (c >= n) {
			c = wrap ? 0 : n - 1;
		}
		cursor = (short) c;
	}

	// Draws the rows around the cursor, each cell a UiRenderer.drawButton of style (the cursor's cell style 1 when focused).
	void drawList(Graphics g, byte style, boolean focus) {
		// Scrolls only as far as needed to show the cursor's row. For example, with 3 rows shown,
		// a cursor on row 5 from top 0 sets top to 3.
		int r = cursor / columns;
		if (r < top) {
			top = r;
		} else if (r >= top + rows) {
			top = r - rows + 1;
		}
		g.setFont(DrawUtil.font);
		for (int i = top * columns; i < items.size() && i < (top + rows) * columns; i++) {
			Object[] item = (Object[]) items.elementAt(i);
			int[] v = (int[]) item[2];
			int cw = columnWidth - gap;
			int ch = rowHeight - gap;
			int cx = x + 3 + i % columns * columnWidth;
			int cy = y + (i / columns - top) * rowHeight;
			int ty = cy + ((ch - textHeight) >> 1);
			UiRenderer.drawButton(g, cx, cy, cw, ch, focus && i == cursor ? 1 : style);
			int tx = cx + 6;
			if (item[1] != null) {
				DrawUtil.drawFrame(g, (Image) item[1], v[0], v[1], v[2], tx, cy + (ch >> 1), 6, 0);
				tx += v[0] + 4;
			}
			g.setColor(v[4]);
			if (item[0] != null) {
				// Anchor 20 is TOP|LEFT; the 24 below is TOP|RIGHT, so counts line up 6 pixels in
				// from the cell's right edge.
				g.drawString((String) item[0], tx, ty, 20);
			}
			if (showCount == 1) {
				g.drawString("x" + v[3], cx + cw - 6, ty, 24);
			}
		}
	}
}
