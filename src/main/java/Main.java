/*
 * Starts the game once: startApp sets up storage, the canvas and the cover only when no canvas
 * exists yet, then starts the frame loop thread, which runs until destroyApp sets exiting.
 * continueGame leaves the cover only when loading the requested slot succeeds. Music calls go to
 * AudioSystem.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: makes the one canvas, shows the cover and runs the loop; plays the music.
public final class Main extends MIDlet {
	static Main self;
	boolean exiting;
	boolean loadRequested;
	byte loadSlot;

	public Main() {
		self = this;
	}

	protected void startApp() {
		if (GameCanvas.instance == null) {
			startGame();
			Display.getDisplay(this).setCurrent(GameCanvas.instance);
			new Thread(GameCanvas.instance).start();
		}
	}

	void startGame() {
		Storage.init();
		new GameCanvas();
		showCover();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		exiting = true;
		stopMusic();
	}

	void showCover() {
		ChapterScene.initCover();
		GameState.state = 1;
	}

	void continueGame() {
		if (loadRequested && Storage.load(loadSlot)) {
			loadRequested = false;
			ChapterScene.releaseCover();
			SceneManager.sceneChanged = true;
			SceneManager.switchMode((byte) 1);
		}
	}

	void playMusic(String name, int loops, int volume) {
		AudioSystem.play(name, loops, volume);
	}

	void stopMusic() {
		AudioSystem.stop();
		// Forgetting the tune keeps a later resume or update from starting it again.
		AudioSystem.music = null;
	}
}
