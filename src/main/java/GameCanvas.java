import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class GameCanvas extends javax.microedition.lcdui.Canvas {
	protected void paint(Graphics g) {
	}
	static int bottomBarHeight;
	static short[] cancelArea;
	short frameCount;
	BattleScreen gameScreen;
	static GameCanvas instance;
	int keyStates;
	static short[] okArea;
	static Random random;
	int screenHeight;
	int screenWidth;
	World world;
	static void collectGarbage(int p0, boolean p1) {
	}
	static void drawBackKey(Graphics p0) {
	}
	static void drawConfirmKey(Graphics p0) {
	}
	static void showDialog(String p0, int p1, int p2) {
	}
	static void showMessageBox(String p0, int p1, int p2, int p3, int p4, short p5) {
	}
	static void showToast(String p0) {
	}
	static void showToast(String p0, int p1) {
	}
}
