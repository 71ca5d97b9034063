// Resumes play after an interruption: enter(0) goes back to the map.
final class GameFlow {
	void enter(int mode) {
		SceneManager.switchMode((byte) 1);
	}
}
