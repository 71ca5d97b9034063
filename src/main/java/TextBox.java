import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class TextBox {
	TextBox() {
	}
	TextBox(String p0, int p1, int p2) {
	}
	void append(String p0, int p1, String p2) {
	}
	void clear() {
	}
	static TextBox create(String p0, int p1) {
		return null;
	}
	StringBuffer getText() {
		return null;
	}
	int lineCount() {
		return 0;
	}
	static void paint(Graphics p0, TextBox p1, int p2, int p3, int p4, int p5, short p6, short p7, boolean p8) {
	}
	void setText(String p0, String p1, int p2, int p3) {
	}
	void wrap(String p0, int p1, int p2) {
	}
}
