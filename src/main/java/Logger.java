import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class Logger {
	static void log(Object[] p0, String p1) {
	}
}
