// Loads the data tables of /bin/data.txt (icons, heroes, skills, items, materials, equipment, forge titles) and the menu's key hints.
final class DataTables {
	static String[] helpItems;
	static String[] helpTexts;
	// one bottom-line hint per menu state, as GameScreen.paint reads them
	static String[] hints;
	static String[] taskNames;
	static String[] taskTexts;

	// the tables once, the hints again after the menu dropped them
	static void reload() {
		// Hero.table stands for every table: they are loaded together, so one check covers them
		// all.
		if (hints != null && Hero.table != null) {
			return;
		}
		String text = DrawUtil.readText("/bin/data.txt");
		// The hints are read on every call that gets past the check above, so they come back even
		// while the tables stay loaded.
		hints = DrawUtil.parseSection(text, "hint:", "end", "=");
		if (Hero.table != null) {
			return;
		}
		// {path, frame width, frame height}, shared by all the icon tables
		String[][] sheets = DrawUtil.parseRecords(text, "icon:", "end", "=");
		Skill.iconSheets = sheets;
		Equipment.iconSheets = sheets;
		GameData.iconSheets = sheets;
		Hero.table = DrawUtil.parseRecords(text, "hero:", "end", "=");
		Skill.table = DrawUtil.parseRecords(text, "skill:", "end", "=");
		// A skill row keeps its icon in columns 4 and 5.
		Skill.iconRefs = icons(Skill.table, 4);
		String[][] rows = DrawUtil.parseRecords(text, "item:", "end", "=");
		// Item rows: 1 name, 2 type, 3 value, 4-5 icon, 6 text. Column 0 is not read here.
		GameData.itemNames = column(rows, 1);
		GameData.itemTypes = numbers(rows, 2);
		GameData.itemValues = numbers(rows, 3);
		GameData.itemIcons = icons(rows, 4);
		GameData.itemDescs = column(rows, 6);
		rows = DrawUtil.parseRecords(text, "stuff:", "end", "=");
		// Material rows: 1 name, 2-3 icon, 4 text.
		GameData.materialNames = column(rows, 1);
		GameData.materialIcons = icons(rows, 2);
		GameData.materialDescs = column(rows, 4);
		Equipment.table = DrawUtil.parseRecords(text, "equip:", "end", "=");
		Equipment.names = column(Equipment.table, 1);
		Equipment.iconRefs = icons(Equipment.table, 9);
		// The forge titles are a flat section, not records.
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
			// A non-numeric cell throws NumberFormatException and stops the load partway.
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

	/**
	 * Drops every table and the hints, so the next reload() reads the file again.
	 */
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
		Equipment.table = null;
		Equipment.names = null;
		Equipment.iconRefs = null;
		Equipment.iconSheets = null;
		GameData.itemNames = null;
		GameData.itemDescs = null;
		GameData.itemTypes = null;
		GameData.itemValues = null;
		GameData.iconSheets = null;
		GameData.itemIcons = null;
		GameData.materialNames = null;
		GameData.materialDescs = null;
		GameData.materialIcons = null;
		GameData.forgeTable = null;
	}

	static void openCredits() {
		// Reads the whole file again just for the credits value.
		UiRenderer.showTextPanel(DrawUtil.getValue(DrawUtil.readText("/bin/data.txt"), "credits"), false, false);
	}
}
