import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class MenuList {
	MenuList(short p0, short p1, short p2, short p3) {
	}
	int cellHeight;
	static int cellWidth;
	short cursor;
	int layout;
	int showCount;
	void addImageItem(Image p0, int p1, int p2, short p3, int p4, short p5, int p6) {
	}
	void addText(String p0, int p1, short p2, int p3) {
	}
	void addTextImageItem(String p0, Image p1, int p2, int p3, short p4, int p5, short p6, int p7) {
	}
	void drawList(Graphics p0, byte p1, boolean p2) {
	}
	void finish(boolean p0) {
	}
	int getCount() {
		return 0;
	}
	void moveDown() {
	}
	void moveUp() {
	}
	void setPosition(int p0, int p1) {
	}
	void setSize(int p0, int p1) {
	}
}
