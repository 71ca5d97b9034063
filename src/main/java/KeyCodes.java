// The key codes that the screens compare with: the two soft keys come as their own codes,
// every other key as its game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8).
final class KeyCodes {
	static int confirm = -6;
	static int back = -7;
	static int skipKey = back;
	static int altSkipKey = confirm;
}
