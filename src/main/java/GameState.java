import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class GameState {
	static Script activeScript;
	static byte current;
	static GameFlow gameFlow;
	static Animation player;
	static Object scene;
	static byte spawnPoint;
	static byte state;
}
