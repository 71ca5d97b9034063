import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class Main {
	boolean exiting;
	boolean loadRequested;
	byte loadSlot;
	static Main self;
	void continueGame() {
	}
	void playMusic(String p0, int p1, int p2) {
	}
	void showCover() {
	}
	void stopMusic() {
	}
}
