import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The 游戏设置 page of the 系统 menu: music on or off, kept in its own RMS record.
final class SettingsScreen {
	static void paint(Graphics graphics) {
		int centerX = GameCanvas.instance.getWidth() / 2;
		DrawUtil.drawOutlined(graphics, "游戏设置", centerX, 14, 15398676, 16737024, 17);
		graphics.setColor(1973790);
		graphics.drawString("音乐", centerX - 10, 120, 24);
		DrawUtil.drawOutlined(graphics, AudioSystem.musicOn ? "< 开 >" : "< 关 >", centerX + 10, 120, 15398676, 16737024, 20);
	}

	static void handleKey(int key) {
		// The only setting, so left, right and confirm all flip it.
		if (key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.FIRE || key == KeyCodes.confirm) {
			AudioSystem.musicOn = !AudioSystem.musicOn;
			// A one-byte record of 1 or 0, which Storage.init reads back with readBoolean.
			// update() then stops the music or starts it again.
			Storage.write("settings", new byte[]{(byte) (AudioSystem.musicOn ? 1 : 0)});
			AudioSystem.update();
		}
	}
}
