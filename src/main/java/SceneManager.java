import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class SceneManager {
	static boolean sceneChanged;
	static void switchMode(byte p0) {
	}
}
