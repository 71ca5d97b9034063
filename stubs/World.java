import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Stand-in for the map engine (tile maps, NPCs and map scripts are not rebuilt): a plain map screen
// that shows the map and entry the player is on, and routes the keys that open the menu and the shop.
final class World {
	GameScreen gameScreen;
	byte mapId;
	boolean suspended;

	void suspend() {
		suspended = true;
	}

	void paint(Graphics g) {
		UiRenderer.fillScreen(g, 0x3a5f3a);
		g.setColor(0xffffff);
		g.drawString("地图 " + GameState.current + "  入口 " + GameState.spawnPoint, 180, 200, Graphics.TOP | Graphics.HCENTER);
		String[] hints = {"1 状态  2 技能  3 装备", "4 背包  5 任务  6 系统", "0 商城"};
		for (int i = 0; i < hints.length; i++) {
			g.drawString(hints[i], 180, 300 + i * 30, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// keys 1–6 open the menu at its pages 0–5, key 0 the shop
	void keyPressed(int keyCode) {
		if (keyCode == Canvas.KEY_NUM0) {
			SmsPan.openPurchase(1);
		} else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM6) {
			openMenu(keyCode - Canvas.KEY_NUM1);
		}
	}

	void openMenu(int page) {
		DataTables.reload();
		gameScreen = new GameScreen();
		GameScreen.heroes = GameData.party;
		gameScreen.mapId = GameState.current;
		gameScreen.backgroundImage = ImageLoader.load("/gf/menuTitle.png", 0);
		gameScreen.mainMenuItems = gameScreen.fullMainMenu;
		GameScreen.state = (byte) page;
		GameState.state = 2;
	}
}
