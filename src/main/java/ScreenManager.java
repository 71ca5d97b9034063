// Leaves the shop for the screen it was opened from.
final class ScreenManager {
	static Object pendingScreen;
	static byte returnState;

	static void goBack() {
		pendingScreen = null;
		SmsPan.instance = null;
		if (GameState.state == 7) {
			GameState.state = returnState;
		}
	}
}
