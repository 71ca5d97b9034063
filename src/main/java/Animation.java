import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class Animation {
	Animation() {
	}
	boolean looping;
	int getFrame() {
		return 0;
	}
	int getFrameCount() {
		return 0;
	}
	void load(String p0, String p1, int p2) {
	}
	void paint(Graphics p0) {
	}
	void setAction(int p0) {
	}
	void setFrame(int p0) {
	}
	void setPosition(int p0, int p1) {
	}
	void update(boolean p0) {
	}
}
