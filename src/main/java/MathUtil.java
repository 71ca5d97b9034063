import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Grid arithmetic and the bag grid of the 背包 page.
final class MathUtil {
	static int ceilDiv(int value, byte divisor) {
		// Example: 10 items in rows of 4 gives 13 / 4 = 3 rows. Meant for value >= 0.
		return (value + divisor - 1) / divisor;
	}

	// part 0: the row of index in a grid of cols columns, part 1: its column
	static int divMod(short index, byte cols, int part) {
		return part == 0 ? index / cols : index % cols;
	}

	// the bag of type 1 items, 2 equipment (slot after slot), 3 materials as rows x cols cells of 24 from row scroll on,
	// with icons, counts (right edge of the cell + countDx, top + countDy) and the cursor
	static void drawBag(Graphics g, int type, int x, int y, short width, int height, byte rows, byte scroll, byte cols, short cursor, int countDx, int countDy) {
		byte[] grid = UiRenderer.layoutGrid(g, x, y, width, height, rows, cols, 24, 24, 1, false);
		Image digits = ImageLoader.load("/gf/num04.png", 0);
		int count = type == 1 ? GameData.itemCount() : type == 2 ? GameData.equipmentCount() : GameData.materialCount();
		// Only the visible rows are drawn. With 5 columns and scroll 2, drawing starts at index
		// 10.
		for (int index = scroll * cols; index < (scroll + rows) * cols; index++) {
			int cellX = x + grid[0] + index % cols * (24 + grid[1]);
			int cellY = y + grid[0] + (index / cols - scroll) * (grid[3] + grid[2]);
			// Cells past the bag's count are left empty, but the cursor is still drawn there.
			if (index < count) {
				int[] ref;
				int number = 0;
				if (type == 1) {
					ref = GameData.itemIcons[GameData.items[index][0] - 1];
					number = GameData.items[index][1];
				} else if (type == 2) {
					short[] loc = GameScreen.locateEquipment(index);
					Equipment piece = GameData.equipment[loc[0]][loc[1]];
					ref = Equipment.iconRefs[piece.id - 1];
					g.setColor(Equipment.rankColors[piece.rank - 1]);
					g.drawRect(cellX, cellY, 23, 23);
				} else {
					ref = GameData.materialIcons[GameData.materials[index][0] - 1];
					number = GameData.materials[index][1];
				}
				// Sheet and frame numbers count from 1. The frame is centred in the 24-pixel cell.
				String[] sheet = GameData.iconSheets[ref[0] - 1];
				int w = Integer.parseInt(sheet[1]);
				int h = Integer.parseInt(sheet[2]);
				DrawUtil.drawFrame(g, ImageLoader.load(sheet[0], 1), w, h, ref[1] - 1, cellX + (24 - w) / 2, cellY + (24 - h) / 2, 20, 0);
				// A count of 1 is not drawn.
				if (number > 1) {
					DrawUtil.drawNumber(g, number, cellX + 24 + countDx, cellY + countDy, digits, 6, 7, 20);
				}
			}
			if (index == cursor) {
				g.setColor(0xFF6600);
				g.drawRect(cellX - 1, cellY - 1, 25, 25);
				g.drawRect(cellX - 2, cellY - 2, 27, 27);
			}
		}
	}
}
