final class BattleScreen {
	BattleSession session;
}
