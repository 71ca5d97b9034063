import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class AudioSystem {
	static void resume() {
	}
	static void stop() {
	}
	static void update() {
	}
}
