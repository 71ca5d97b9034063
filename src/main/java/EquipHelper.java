// Loads the data tables of /bin/data.txt (icons, heroes, skills, items, materials, equipment, forge titles) and the menu's key hints.
final class EquipHelper {
	static String[] helpItems;
	static String[] helpTexts;
	// one bottom-line hint per menu state, as GameScreen.paint reads them
	static String[] hints;
	static String[] taskNames;
	static String[] taskTexts;

	// the tables once, the hints again after the menu dropped them
	static void reload() {
		if (hints != null && Hero.table != null) {
			return;
		}
		String text = DrawUtil.readText("/bin/data.txt");
		hints = DrawUtil.parseSection(text, "hint:", "end", "=");
		if (Hero.table != null) {
			return;
		}
		// {path, frame width, frame height}, shared by all the icon tables
		String[][] sheets = DrawUtil.parseRecords(text, "icon:", "end", "=");
		Skill.iconSheets = sheets;
		EquipBag.iconSheets = sheets;
		GameData.equipTable = sheets;
		Hero.table = DrawUtil.parseRecords(text, "hero:", "end", "=");
		Skill.table = DrawUtil.parseRecords(text, "skill:", "end", "=");
		Skill.iconRefs = icons(Skill.table, 4);
		String[][] rows = DrawUtil.parseRecords(text, "item:", "end", "=");
		GameData.itemNames = column(rows, 1);
		GameData.itemTypes = numbers(rows, 2);
		GameData.itemValues = numbers(rows, 3);
		GameData.equipIndex = icons(rows, 4);
		GameData.itemDescs = column(rows, 6);
		rows = DrawUtil.parseRecords(text, "stuff:", "end", "=");
		GameData.materialNames = column(rows, 1);
		GameData.materialIndex = icons(rows, 2);
		GameData.materialDescs = column(rows, 4);
		EquipBag.table = DrawUtil.parseRecords(text, "equip:", "end", "=");
		EquipBag.names = column(EquipBag.table, 1);
		EquipBag.iconRefs = icons(EquipBag.table, 9);
		GameData.forgeTable = DrawUtil.parseSection(text, "forge:", "end", "=");
	}

	private static String[] column(String[][] rows, int column) {
		String[] result = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			result[i] = rows[i][column];
		}
		return result;
	}

	private static int[] numbers(String[][] rows, int column) {
		int[] result = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			result[i] = Integer.parseInt(rows[i][column]);
		}
		return result;
	}

	// {sheet, frame} of each row, from its columns column and column + 1
	private static int[][] icons(String[][] rows, int column) {
		int[][] result = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new int[]{Integer.parseInt(rows[i][column]), Integer.parseInt(rows[i][column + 1])};
		}
		return result;
	}

	static void release() {
		hints = null;
		helpItems = null;
		helpTexts = null;
		taskNames = null;
		taskTexts = null;
		Hero.table = null;
		Skill.table = null;
		Skill.iconRefs = null;
		Skill.iconSheets = null;
		EquipBag.table = null;
		EquipBag.names = null;
		EquipBag.iconRefs = null;
		EquipBag.iconSheets = null;
		GameData.itemNames = null;
		GameData.itemDescs = null;
		GameData.itemTypes = null;
		GameData.itemValues = null;
		GameData.equipTable = null;
		GameData.equipIndex = null;
		GameData.materialNames = null;
		GameData.materialDescs = null;
		GameData.materialIndex = null;
		GameData.forgeTable = null;
	}

	static void openCredits() {
		UiRenderer.showTextPanel(DrawUtil.getValue(DrawUtil.readText("/bin/data.txt"), "credits"), false, false);
	}
}
