// Stand-in for a running fight of the battle engine, which is not rebuilt.
final class BattleSession {
	int enemyGroup;

	// the player gives up: back to the cover
	void startRecovery() {
		GameCanvas.instance.battleScreen.session = null;
		Main.self.showCover();
	}

	// the fight goes on with the party restored
	void restoreAll() {
		GameState.state = 3;
	}

	// the enemies are replaced by group Battle.enemyGroupId, the fight is won, back to the map
	void replaceEnemies() {
		enemyGroup = Battle.enemyGroupId;
		GameCanvas.instance.battleScreen.session = null;
		SceneManager.switchMode((byte) 1);
	}

	// the fight goes on now that the level cap is lifted
	void onUnlock() {
		GameState.state = 3;
	}
}
