import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class SmsInfoFactory {
	static SmsInfo create(String p0, String p1, String p2, String p3, String p4) {
		return null;
	}
}
