// Where the game is: the screen shown (state: 1 cover, 0 map, 2 menu, 3 battle, 4 chapter, 7 shop), the map and its entry.
final class GameState {
	static byte state;
	static byte current;
	static byte spawnPoint;
	static Object scene;
	static Animation player;
	static Script activeScript;
	static GameFlow gameFlow = new GameFlow();
}
