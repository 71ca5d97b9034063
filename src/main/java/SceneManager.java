// Switches between story mode (0) and the map (1); a changed scene enters map world.mapId at GameState.spawnPoint.
final class SceneManager {
	static boolean sceneChanged;
	static byte mode;

	static void switchMode(byte newMode) {
		mode = newMode;
		if (newMode == 1) {
			World world = GameCanvas.instance.world;
			world.suspended = false;
			if (sceneChanged) {
				sceneChanged = false;
				GameState.current = world.mapId;
			}
			GameState.state = 0;
		}
	}
}
