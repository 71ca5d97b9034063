// The fight in progress: the party fighting and the enemy group met.
final class Battle {
	/**
	 * The id of the enemy group this fight is against.
	 */
	static int enemyGroupId;
	static Hero[] party;
}
