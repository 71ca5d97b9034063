// The fight in progress: the party fighting and the enemy group met.
final class ItemBag {
	static int bagId;
	static Hero[] bagItems;
}
