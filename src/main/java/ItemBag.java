import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class ItemBag {
	static int bagId;
	static Hero[] bagItems;
}
