// Stand-in for a map script of the map engine, which is not rebuilt; no script is ever active.
final class Script {
	void run(int step) {
	}
}
