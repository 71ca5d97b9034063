import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class SmsSender {
	static void send(String p0, String p1, int p2, SmsPan p3) {
	}
}
