import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class PopupBox {
	PopupBox() {
	}
	boolean active;
	int padding;
	int selectedOption;
	boolean canClose() {
		return false;
	}
	void enableAutoDismiss() {
	}
	byte handlePointer(int p0, int p1) {
		return 0;
	}
	void moveDown() {
	}
	void moveUp() {
	}
	void paint(Graphics p0) {
	}
	void setContent(String p0, byte p1) {
	}
	void setPosition(int p0, int p1) {
	}
	void setSize(int p0, int p1) {
	}
	void setText(String p0, int p1) {
	}
}
