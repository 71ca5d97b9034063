/*
 * Runs the game's single screen. The run loop repaints about every 66 ms, and paint draws the
 * screen for GameState.state, then any dialog and toast on top. Keys go first to an open dialog,
 * otherwise to the screen of the current state; a touch on the bottom-left or bottom-right area
 * becomes a confirm or back key press. The dialog and toast helpers are static and rely on the
 * constructor having set instance. frameCount also serves as the clock for scrolling text.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The one full-screen canvas: the frame loop, the screen of each GameState.state, keys and touch, dialogs and toasts.
final class GameCanvas extends Canvas implements Runnable {
	static GameCanvas instance;
	static Random random = new Random();
	static int bottomBarHeight;
	static short[] okArea;
	static short[] cancelArea;
	short frameCount;
	int screenWidth;
	int screenHeight;
	int keyStates;
	World world = new World();
	BattleScreen battleScreen = new BattleScreen();
	private static PopupBox dialog;
	private static int dialogId;
	private static String toast;
	private static int toastFrames;
	private byte coverCursor;

	GameCanvas() {
		instance = this;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The bar is two lines plus 6 pixels high. The ok and cancel touch areas sit one line
		// above it, each 48 pixels wide, at the left and right edges.
		bottomBarHeight = (GameUtil.lineHeight << 1) + 6;
		short y = (short) (screenHeight - bottomBarHeight - GameUtil.lineHeight);
		okArea = new short[]{0, y, 48, (short) GameUtil.lineHeight};
		cancelArea = new short[]{(short) (screenWidth - 48), y, 48, (short) GameUtil.lineHeight};
	}

	public void run() {
		while (!Main.self.exiting) {
			long start = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			// Aims at 66 ms per frame, about 15 frames a second, which showToast's seconds * 15
			// relies on. A slow frame still sleeps 10 ms; for example, a 50 ms paint leaves a rest
			// of 16.
			long rest = 66 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 10 ? rest : 10);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		frameCount++;
		g.setClip(0, 0, screenWidth, screenHeight);
		if (GameState.state == 7) {
			SmsPan.instance.paintScreen(g);
		} else {
			// This is set on every frame except shop frames, so the shop state is never stored as
			// the state to return to.
			ScreenManager.returnState = GameState.state;
			// A menu state that has no menu screen falls back to the map.
			if (GameState.state == 2 && world.gameScreen == null) {
				GameState.state = 0;
			}
			if (GameState.state == 1) {
				paintCover(g);
			} else if (GameState.state == 2) {
				world.gameScreen.paint(g);
			} else if (GameState.state == 3) {
				battleScreen.paint(g);
			} else if (GameState.state == 4 && ChapterScene.current != null) {
				ChapterScene.current.paint(g);
			} else {
				world.paint(g);
			}
		}
		// The clip is reset because the screen painters may have narrowed it.
		g.setClip(0, 0, screenWidth, screenHeight);
		if (dialog != null) {
			dialog.paint(g);
		}
		// Counts down once per painted frame, so showToast(text, 1) shows for 15 frames.
		if (toastFrames > 0) {
			toastFrames--;
			int h = GameUtil.lineHeight + 10;
			UiRenderer.fillRect(g, 20, (screenHeight - h) / 2, screenWidth - 40, h, 0x1e1e1e);
			g.setColor(0xffffff);
			g.drawString(toast, screenWidth / 2, screenHeight / 2 - GameUtil.lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void paintCover(Graphics g) {
		UiRenderer.fillScreen(g, 0);
		ChapterScene.drawCover(g, null, false, null, false, true);
		String[] options = coverOptions();
		for (int i = 0; i < options.length; i++) {
			DrawUtil.drawOutlined(g, options[i], screenWidth / 2, screenHeight / 2 + i * (GameUtil.lineHeight + 12), i == coverCursor ? 0xff4d00 : 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// 继续游戏 is offered only when slot 1 holds a save
	private static String[] coverOptions() {
		return Storage.slots != null && Storage.slots[0] != null ? new String[]{"开始游戏", "继续游戏"} : new String[]{"开始游戏"};
	}

	private void coverKey(int key) {
		int count = coverOptions().length;
		if (key == UP || key == DOWN) {
			// UP and DOWN both move the cursor forward and wrap around; with two options the
			// cursor goes 0, 1, 0.
			coverCursor = (byte) ((coverCursor + 1) % count);
		} else if (key == FIRE || key == KeyCodes.confirm) {
			if (coverCursor == 0) {
				GameData.newGame();
				ChapterScene.open((byte) 1, false);
			} else {
				Main.self.loadRequested = true;
				Main.self.loadSlot = 0;
				Main.self.continueGame();
			}
			coverCursor = 0;
		}
	}

	protected void keyPressed(int keyCode) {
		// The soft keys keep their raw codes and other keys become game actions; a key with no
		// action gives 0 and sets no bit.
		int key = keyCode == KeyCodes.confirm || keyCode == KeyCodes.back ? keyCode : getGameAction(keyCode);
		if (key > 0) {
			keyStates |= 1 << key;
		}
		if (dialog != null) {
			dialogKey(key);
		} else if (GameState.state == 0 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			world.keyPressed(keyCode);
		} else if (GameState.state == 1) {
			coverKey(key);
		} else if (GameState.state == 2 && world.gameScreen != null) {
			world.gameScreen.handleKey(key);
		} else if (GameState.state == 4 && ChapterScene.current != null) {
			ChapterScene.current.handleKey(key);
		} else if (GameState.state == 7 && SmsPan.instance != null) {
			SmsPan.instance.onKey(key);
		}
	}

	protected void keyReleased(int keyCode) {
		int key = getGameAction(keyCode);
		if (key > 0) {
			keyStates &= ~(1 << key);
		}
	}

	protected void pointerPressed(int x, int y) {
		short[] point = {(short) x, (short) y};
		if (dialog != null) {
			int answer = dialog.handlePointer(x, y);
			if (answer != 0) {
				// An answer of 1 acts as confirm and any other nonzero answer as back; 0 means the
				// touch missed.
				dialogKey(answer == 1 ? KeyCodes.confirm : KeyCodes.back);
			}
		} else if (GameState.state == 7 && SmsPan.instance != null) {
			SmsPan.instance.onPointer(x, y);
		} else if (GameState.state == 4 && ChapterScene.current != null) {
			ChapterScene.current.handlePointer(x, y);
		} else if (DrawUtil.isInArea(point, okArea)) {
			keyPressed(KeyCodes.confirm);
		} else if (DrawUtil.isInArea(point, cancelArea)) {
			keyPressed(KeyCodes.back);
		}
	}

	// a yes/no dialog answers with selectedOption 1 for yes; dialog id 4 is the forced-equip question of GameScreen
	private static void dialogKey(int key) {
		if (key == UP) {
			dialog.moveUp();
		} else if (key == DOWN) {
			dialog.moveDown();
		} else if (key == FIRE || key == KeyCodes.confirm || key == KeyCodes.back) {
			// Back always answers no; FIRE or confirm answers yes only when option 1 is selected.
			boolean yes = key != KeyCodes.back && dialog.selectedOption == 1;
			// If option 0 is selected on a dialog that cannot close, the press moves the cursor
			// down instead of closing it.
			if (key != KeyCodes.back && dialog.selectedOption == 0 && !dialog.canClose()) {
				dialog.moveDown();
				return;
			}
			// The id is read before dialog is cleared. The result message then opens with id 0, so
			// it cannot trigger the swap again.
			int id = dialogId;
			dialog = null;
			if (yes && id == 4) {
				GameScreen screen = instance.world.gameScreen;
				String text;
				// In menu state 13 the swap is swapEquipment(1, true) and the menu returns to
				// state 11. Otherwise the piece at itemCursor is swapped and the menu goes to
				// state 16.
				if (GameScreen.state == 13) {
					text = screen.swapEquipment(1, true);
					GameScreen.state = 11;
				} else {
					text = GameScreen.swapEquipmentAt(screen.itemCursor, true);
					GameScreen.state = 16;
				}
				showDialog(text, 0, 0);
			}
		}
	}

	static void showDialog(String text, int type, int id) {
		// The box is four lines plus 10 pixels high, centred vertically with a 10-pixel margin on
		// each side; a line height of 16 gives 74.
		int h = (GameUtil.lineHeight << 2) + 10;
		showMessageBox(text, type, 10, instance.screenHeight / 2 - h / 2, instance.screenWidth - 20, (short) h);
		dialogId = id;
	}

	static void showMessageBox(String text, int type, int x, int y, int w, short h) {
		dialog = new PopupBox();
		dialog.setPosition(x, y);
		dialog.setSize(w, h);
		dialog.setContent(text, (byte) type);
		// showDialog sets its id after this reset, so a plain message box always has id 0.
		dialogId = 0;
	}

	static void showToast(String text) {
		showToast(text, 1);
	}

	static void showToast(String text, int seconds) {
		toast = text;
		// At 15 frames a second. A new toast replaces the one showing.
		toastFrames = seconds * 15;
	}

	static void drawConfirmKey(Graphics g) {
		DrawUtil.drawOutlined(g, "确定", okArea[0] + 2, okArea[1], 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
	}

	static void drawBackKey(Graphics g) {
		DrawUtil.drawOutlined(g, "返回", cancelArea[0] + cancelArea[2] - 2, cancelArea[1], 0xffffff, 0, Graphics.TOP | Graphics.RIGHT);
	}

	// frees memory on phones that need it: drops cached images and runs the garbage collector
	static void collectGarbage(int pause, boolean clearImages) {
		if (clearImages) {
			ImageLoader.clearCache();
		}
		System.gc();
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e) {
		}
	}
}
