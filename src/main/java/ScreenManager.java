import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class ScreenManager {
	static Object pendingScreen;
	static void goBack() {
	}
}
