import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class SpriteRenderer {
	SpriteRenderer() {
	}
	void draw(Graphics p0, Image p1, boolean p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12) {
	}
}
