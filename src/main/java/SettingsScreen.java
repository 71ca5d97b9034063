import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class SettingsScreen {
	static void handleKey(int p0) {
	}
	static void paint(Graphics p0) {
	}
}
