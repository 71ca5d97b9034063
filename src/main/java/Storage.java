/*
 * Keeps the game in RMS record stores, and read() takes each store's data from record 1. init()
 * runs at startup and loads the slot summaries, the music flag and the shop's purchase state.
 * saveShop() writes that shop state back in the same field order init() reads it, and flush() and
 * load() are the same kind of pair for a whole game slot. Saving a game takes two calls:
 * selectSlot() picks the slot, then flush() writes it and clears the choice; save() does both.
 * Lists are stored as a short count followed by the entries, with -1 meaning a null list, which
 * the readers turn back into null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// RMS storage: the save slots ("slot0".. one record store each), the shop's purchase records ("shop") and the settings.
final class Storage {
	// per slot: null when empty, else the summary line drawSlots shows
	static Object[] slots;
	// the slot that flush() writes the game to, -1 none
	private static int pendingSlot = -1;

	static void init() {
		// drawSlots indexes SmsPan.heroFlags by slot number, so this count must match the three
		// entries of heroFlags.
		slots = new Object[3];
		// slot 1 always open, the others after service 20
		SmsPan.heroFlags = new byte[]{1, 0, 0};
		// One try covers all three reads. An IOException part way keeps the fields already read
		// and skips the rest.
		try {
			for (int i = 0; i < slots.length; i++) {
				DataInputStream in = read("slot" + i);
				if (in != null) {
					// Only the leading summary line is read here; load() reads the rest of the
					// slot.
					slots[i] = in.readUTF();
				}
			}
			DataInputStream in = read("settings");
			if (in != null) {
				// SettingsScreen writes this record as a single byte of 1 or 0, which readBoolean
				// reads as true or false.
				AudioSystem.musicOn = in.readBoolean();
			}
			in = read("shop");
			if (in != null) {
				// From here on, the field order must match saveShop() exactly.
				SmsPan.totalSpent = in.readInt();
				for (int i = 0; i < 3; i++) {
					SmsPan.statBonus[i] = in.readShort();
					SmsPan.luckBonus[i] = in.readShort();
				}
				// readFully fills the arrays that already exist, so their lengths decide how many
				// bytes are consumed. They must be the same lengths as when the record was saved.
				in.readFully(SmsPan.upgradeCounts);
				in.readFully(SmsPan.heroFlags);
				SmsPan.talentLevel = in.readShort();
				SmsPan.extraChances = in.readShort();
				SmsPan.feature5Unlocked = in.readBoolean();
				SmsPan.feature6Unlocked = in.readBoolean();
				SmsPan.feature11Bought = in.readBoolean();
				SmsPan.feature14Unlocked = in.readBoolean();
				SmsPan.feature18Unlocked = in.readBoolean();
				SmsPan.statBonusActive = in.readBoolean();
				SmsPan.luckBonusActive = in.readBoolean();
				SmsPan.shopUpgraded = in.readBoolean();
				SmsPan.boxUnlocked = in.readBoolean();
				int rows = in.readShort();
				// A count of -1 restores a null table.
				SmsPan.feePointTimes = rows < 0 ? null : new String[rows][];
				for (int i = 0; i < rows; i++) {
					// Each row is preceded by its own length, stored as one byte.
					String[] row = SmsPan.feePointTimes[i] = new String[in.readByte()];
					for (int j = 0; j < row.length; j++) {
						row[j] = in.readUTF();
					}
				}
			}
		} catch (IOException e) {
		}
	}

	// keeps the purchase records of SmsPan
	static void saveShop() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// Written in the order init() reads it back.
			out.writeInt(SmsPan.totalSpent);
			for (int i = 0; i < 3; i++) {
				out.writeShort(SmsPan.statBonus[i]);
				out.writeShort(SmsPan.luckBonus[i]);
			}
			out.write(SmsPan.upgradeCounts);
			out.write(SmsPan.heroFlags);
			out.writeShort(SmsPan.talentLevel);
			out.writeShort(SmsPan.extraChances);
			out.writeBoolean(SmsPan.feature5Unlocked);
			out.writeBoolean(SmsPan.feature6Unlocked);
			out.writeBoolean(SmsPan.feature11Bought);
			out.writeBoolean(SmsPan.feature14Unlocked);
			out.writeBoolean(SmsPan.feature18Unlocked);
			out.writeBoolean(SmsPan.statBonusActive);
			out.writeBoolean(SmsPan.luckBonusActive);
			out.writeBoolean(SmsPan.shopUpgraded);
			out.writeBoolean(SmsPan.boxUnlocked);
			String[][] rows = SmsPan.feePointTimes;
			out.writeShort(rows == null ? -1 : rows.length);
			for (int i = 0; rows != null && i < rows.length; i++) {
				// Row lengths are stored as one signed byte, so they read back unchanged from 0 to
				// 127.
				out.writeByte(rows[i].length);
				for (int j = 0; j < rows[i].length; j++) {
					out.writeUTF(rows[i][j]);
				}
			}
		} catch (IOException e) {
		}
		write("shop", bytes.toByteArray());
	}

	// chooses the slot that the next flush() writes the game to
	static void selectSlot(int slot) {
		// Nothing is written until flush().
		pendingSlot = slot;
	}

	static boolean save(byte slot) {
		selectSlot(slot);
		return flush();
	}

	// slot 1 as the player counts
	static void saveDefault() {
		// Index 0 is the slot drawSlots labels 记录1.
		save((byte) 0);
	}

	// writes the whole game to the chosen slot; false when nothing was stored
	static boolean flush() {
		// flush() resets pendingSlot after every call, so a second flush without a new selectSlot
		// returns false.
		if (pendingSlot < 0) {
			return false;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Hero[] party = GameData.party;
		byte mapId = GameCanvas.instance.world.mapId;
		// The summary is stored first so init() can show it without parsing the rest. For example,
		// level 5 on map 3 with 120 silver gives "等级5  地图3  银两120".
		String summary = "等级" + party[0].attrs[0] + "  地图" + mapId + "  银两" + GameData.silver;
		try {
			// The field order must match load().
			out.writeUTF(summary);
			out.writeByte(mapId);
			out.writeByte(GameState.spawnPoint);
			out.writeByte(party.length);
			for (int i = 0; i < party.length; i++) {
				Hero hero = party[i];
				out.writeByte(hero.id);
				writeInts(out, hero.attrs);
				out.writeInt(hero.statPoints);
				out.writeInt(hero.skillPoints);
				out.writeInt(hero.expBonus);
				out.writeByte(hero.skills.length);
				for (int j = 0; j < hero.skills.length; j++) {
					out.writeShort(hero.skills[j].id);
					out.writeShort(hero.skills[j].level);
				}
				writeEquipment(out, hero.equipped);
			}
			short[][] items = GameData.items;
			out.writeShort(items == null ? -1 : items.length);
			for (int i = 0; items != null && i < items.length; i++) {
				out.writeShort(items[i][0]);
				out.writeShort(items[i][1]);
			}
			int[][] materials = GameData.materials;
			out.writeShort(materials == null ? -1 : materials.length);
			for (int i = 0; materials != null && i < materials.length; i++) {
				out.writeInt(materials[i][0]);
				out.writeInt(materials[i][1]);
			}
			// The number of equipment lists is stored in a single byte.
			out.writeByte(GameData.equipment.length);
			for (int i = 0; i < GameData.equipment.length; i++) {
				writeEquipment(out, GameData.equipment[i]);
			}
			writeInts(out, GameData.tasks);
			out.writeInt(GameData.silver);
			out.writeInt(GameData.reputation);
			out.writeByte(GameData.forgeLevel);
			// A null title is stored as a zero-length string, and load() turns that back into
			// null.
			out.writeUTF(GameData.forgeTitle == null ? "" : GameData.forgeTitle);
			out.writeBoolean(GameData.feature17Unlocked);
			out.writeBoolean(GameData.feature23Unlocked);
		} catch (IOException e) {
		}
		// The in-memory summary changes only when the record was stored, so drawSlots reflects
		// what is in RMS.
		boolean written = write("slot" + pendingSlot, bytes.toByteArray());
		if (written) {
			slots[pendingSlot] = summary;
		}
		// Cleared even when the write fails.
		pendingSlot = -1;
		return written;
	}

	// restores the game of a slot (the map is entered by the caller); false when the slot is empty
	static boolean load(int slot) {
		DataInputStream in = read("slot" + slot);
		if (in == null) {
			return false;
		}
		try {
			// The summary line is skipped here because init() already holds it.
			in.readUTF();
			// GameData is reset first, so any field the slot does not store keeps its new-game
			// value.
			GameData.newGame();
			GameCanvas.instance.world.mapId = in.readByte();
			GameState.spawnPoint = in.readByte();
			Hero[] party = new Hero[in.readByte()];
			for (int i = 0; i < party.length; i++) {
				Hero hero = party[i] = Hero.create(in.readByte());
				hero.attrs = readInts(in);
				hero.statPoints = in.readInt();
				hero.skillPoints = in.readInt();
				hero.expBonus = in.readInt();
				hero.skills = new Skill[in.readByte()];
				for (int j = 0; j < hero.skills.length; j++) {
					hero.skills[j] = new Skill(in.readShort(), in.readShort());
				}
				hero.equipped = readEquipment(in);
			}
			// The party is installed only after every hero has been read.
			GameData.party = party;
			int count = in.readShort();
			GameData.items = count < 0 ? null : new short[count][];
			for (int i = 0; i < count; i++) {
				GameData.items[i] = new short[]{in.readShort(), in.readShort()};
			}
			count = in.readShort();
			GameData.materials = count < 0 ? null : new int[count][];
			for (int i = 0; i < count; i++) {
				GameData.materials[i] = new int[]{in.readInt(), in.readInt()};
			}
			GameData.equipment = new Equipment[in.readByte()][];
			for (int i = 0; i < GameData.equipment.length; i++) {
				GameData.equipment[i] = readEquipment(in);
			}
			GameData.tasks = readInts(in);
			GameData.silver = in.readInt();
			GameData.reputation = in.readInt();
			GameData.forgeLevel = in.readByte();
			String title = in.readUTF();
			GameData.forgeTitle = title.length() == 0 ? null : title;
			GameData.feature17Unlocked = in.readBoolean();
			GameData.feature23Unlocked = in.readBoolean();
		} catch (IOException e) {
			// By this point GameData has already been reset and partly filled, so a false result
			// still leaves the game changed.
			return false;
		}
		return true;
	}

	// the slot list of the 存储记录 (mode 0) and 读取记录 (mode 1) pages
	static void drawSlots(Graphics graphics, int mode, byte cursor) {
		int width = GameCanvas.instance.getWidth();
		// For example, a lineHeight of 16 gives rows 48 high, placed at 51, 107 and 163.
		int rowHeight = GameUtil.lineHeight * 2 + 16;
		DrawUtil.drawOutlined(graphics, mode == 0 ? "存储记录" : "读取记录", width / 2, 14, 15398676, 16737024, 17);
		for (int i = 0; i < slots.length; i++) {
			int y = 51 + i * (rowHeight + 8);
			UiRenderer.drawInsetPanel(graphics, 20, y, width - 40, rowHeight);
			// The slot number is shown counted from 1, with 未开放 added while its heroFlags entry is
			// 0. The second line is the summary, or 空 for an empty slot.
			String[] lines = {"记录" + (i + 1) + (SmsPan.heroFlags[i] == 0 ? "（未开放）" : ""), slots[i] == null ? "空" : (String) slots[i]};
			for (int j = 0; j < 2; j++) {
				int lineY = y + 6 + j * (GameUtil.lineHeight + 4);
				// The row under the cursor is drawn outlined; the other rows are drawn in plain
				// dark text.
				if (i == cursor) {
					DrawUtil.drawOutlined(graphics, lines[j], 32, lineY, 15398676, 16737024, 20);
				} else {
					graphics.setColor(1973790);
					graphics.drawString(lines[j], 32, lineY, 20);
				}
			}
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		out.writeShort(values == null ? -1 : values.length);
		for (int i = 0; values != null && i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int count = in.readShort();
		// A negative count yields null and skips the loop.
		int[] values = count < 0 ? null : new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	// a list of pieces, null entries kept (worn slots) and a null list kept (empty bag slot)
	private static void writeEquipment(DataOutputStream out, Equipment[] list) throws IOException {
		out.writeShort(list == null ? -1 : list.length);
		for (int i = 0; list != null && i < list.length; i++) {
			// Id 0 marks an empty position, so only real pieces are followed by their rank and
			// restricted flag. This relies on real pieces having positive ids.
			out.writeShort(list[i] == null ? 0 : list[i].id);
			if (list[i] != null) {
				out.writeByte(list[i].rank);
				out.writeBoolean(list[i].restricted);
			}
		}
	}

	private static Equipment[] readEquipment(DataInputStream in) throws IOException {
		int count = in.readShort();
		Equipment[] list = count < 0 ? null : new Equipment[count];
		for (int i = 0; i < count; i++) {
			int id = in.readShort();
			// Reads rank and flag only for the positions that writeEquipment filled.
			if (id > 0) {
				list[i] = Equipment.create(id, in.readByte());
				list[i].restricted = in.readBoolean();
			}
		}
		return list;
	}

	// the first record of a store, null when there is none
	static DataInputStream read(String name) {
		RecordStore store = null;
		try {
			// With false a missing store is not created; the exception is caught and null is
			// returned.
			store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		} finally {
			// getRecord returns its own byte array, so the stream still works after the store is
			// closed here.
			close(store);
		}
	}

	// false when the record could not be stored
	static boolean write(String name, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			// The first write to a store adds its record, and later writes replace record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(store);
		}
	}

	/**
	 * Errors while closing are ignored, so they never change the result of read or write.
	 */
	private static void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
