final class World {
	GameScreen gameScreen;
	byte mapId;
	void suspend() {
	}
}
