/*
 * A screen that paints itself and reacts to a pointer at x, y.
 */
import javax.microedition.lcdui.Graphics;

interface Screen {
	void paintScreen(Graphics graphics);

	void onPointer(int x, int y);
}
