import javax.microedition.lcdui.Graphics;

// A box of wrapped text: a notice (type 0, 确定), a yes/no question (type 1, 是/否) or a plain scrolling panel (setText).
final class PopupBox {
	boolean active = true;
	int padding = 10;
	// 1 when 是 is chosen in a yes/no box, else 0
	int selectedOption;
	private int x;
	private int y;
	private int w;
	private int h;
	private int type;
	private int scroll;
	private int rows;
	private int ticks;
	private boolean autoDismiss;
	private TextBox text;

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void setSize(int w, int h) {
		this.w = w;
		this.h = h;
	}

	void setContent(String s, byte type) {
		this.type = type;
		selectedOption = type;
		layout(s);
	}

	// A plain text panel with padding pixels of margin, no buttons.
	void setText(String s, int padding) {
		this.padding = padding;
		type = 2;
		layout(s);
	}

	private void layout(String s) {
		text = new TextBox(s, w - (padding << 1), 1973790);
		rows = (h - padding - (type < 2 ? GameUtil.lineHeight : 0)) / GameUtil.lineHeight;
		scroll = 0;
	}

	// The box closes itself a while after it is first drawn.
	void enableAutoDismiss() {
		autoDismiss = true;
	}

	boolean canClose() {
		return scroll + rows >= text.lineCount();
	}

	// Scrolls the text up, then chooses 是.
	void moveUp() {
		if (scroll > 0) {
			scroll--;
		} else if (type == 1) {
			selectedOption = 1;
		}
	}

	// Scrolls the text down, then chooses 否.
	void moveDown() {
		if (!canClose()) {
			scroll++;
		} else if (type == 1) {
			selectedOption = 0;
		}
	}

	// The button row: 1 on 确定 or 是 (choosing it), 2 on 否, 0 elsewhere.
	byte handlePointer(int px, int py) {
		if (type > 1 || px < x || px > x + w || py < y + h - (padding >> 1) - GameUtil.lineHeight || py > y + h) {
			return 0;
		}
		if (type == 0 || px < x + (w >> 1)) {
			selectedOption = type;
			return 1;
		}
		return 2;
	}

	void paint(Graphics g) {
		if (autoDismiss && ++ticks > 60) {
			active = false;
		}
		if (!active) {
			return;
		}
		int lh = GameUtil.lineHeight;
		UiRenderer.drawButton(g, x, y, w, h, type < 2 ? 1 : 0);
		TextBox.paint(g, text, x + padding, y + (padding >> 1), w - (padding << 1), rows * lh, (short) scroll, (short) rows, false);
		if (type < 2) {
			int by = y + h - (padding >> 1) - lh;
			for (int i = 0; i <= type; i++) {
				int bx = x + (type == 0 ? w >> 1 : (w >> 2) + i * (w >> 1));
				if (type == 1 && selectedOption == 1 - i) {
					UiRenderer.drawRectOutline(g, bx - lh, by, lh << 1, lh, 0xFF0000);
				}
				g.setColor(1973790);
				g.drawString(type == 0 ? "确定" : i == 0 ? "是" : "否", bx, by, 17);
			}
		}
	}
}
