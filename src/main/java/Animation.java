import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An .av animation: section pics: (picture names in the pics folder), then sections action0:, action1: ...
// of frames "n=picture,dx,dy" (the picture's top-left corner relative to the position).
final class Animation {
	boolean looping;
	private String path;
	private Image[] pics;
	private short[][][] actions;
	private int action;
	private int frame;
	private int x;
	private int y;

	Animation() {
	}

	// loads once per path (callers may call it every frame)
	void load(String avPath, String picsDir, int pool) {
		if (avPath.equals(path)) {
			return;
		}
		path = avPath;
		String text = DrawUtil.readText(avPath);
		String[] names = DrawUtil.parseSection(text, "pics:", "end", "=");
		pics = new Image[names.length];
		for (int i = 0; i < names.length; i++) {
			pics[i] = ImageLoader.load(picsDir + names[i], pool);
		}
		Vector v = new Vector();
		for (short[][] frames; (frames = DrawUtil.parseShortTable(text, "action" + v.size() + ":", "end", "=")) != null; ) {
			v.addElement(frames);
		}
		actions = new short[v.size()][][];
		v.copyInto(actions);
		action = frame = 0;
	}

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// an action the file lacks falls back to action 0
	void setAction(int action) {
		this.action = action < actions.length ? action : 0;
		frame = 0;
	}

	// one frame on when play; at the end back to the first frame when looping, else stays on the last
	void update(boolean play) {
		if (play && ++frame >= actions[action].length) {
			frame = looping ? 0 : frame - 1;
		}
	}

	void paint(Graphics g) {
		short[] f = actions[action][frame];
		g.drawImage(pics[f[0]], x + f[1], y + f[2], Graphics.TOP | Graphics.LEFT);
	}

	int getFrame() {
		return frame;
	}

	int getFrameCount() {
		return actions[action].length;
	}

	void setFrame(int frame) {
		this.frame = frame;
	}
}
