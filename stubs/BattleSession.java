final class BattleSession {
	void startRecovery() {
	}
	void restoreAll() {
	}
	void rebuildBag() {
	}
	void onUnlock() {
	}
}
