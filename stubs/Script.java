final class Script {
	void run(int step) {
	}
}
