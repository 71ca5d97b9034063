import javax.microedition.lcdui.Graphics;

// Stand-in for the battle engine, which is not rebuilt: a plain battle screen whose session
// (set only while a fight runs) does the plain step that each in-battle purchase asks for.
final class BattleScreen {
	BattleSession session;

	void paint(Graphics g) {
		UiRenderer.fillScreen(g, 0x401010);
		g.setColor(0xffffff);
		g.drawString("战斗中", 180, 300, Graphics.TOP | Graphics.HCENTER);
	}
}
