// Hands out the next enemy-group id for a battle.
final class IdGenerator {
	private static int last;

	static int next() {
		return ++last;
	}
}
