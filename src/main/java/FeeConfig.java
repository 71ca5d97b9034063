import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class FeeConfig {
	static int feeCap;
	static int feeStep;
}
