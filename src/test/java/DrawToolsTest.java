/*
 * Checks the text helpers of DrawUtil: key and section parsing, and line wrapping. It also checks
 * that ImageTinter.applyAlpha scales a PNG's tRNS alpha values and rewrites the chunk's CRC. The
 * last test checks the position and flip state that ChapterScene keeps for its scrolling cover
 * images.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.zip.CRC32;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class DrawToolsTest {
	@BeforeClass
	public static void setUp() {
		EmulatorSetup.init();
	}

	@Test
	public void keyValuesAndSectionsParse() {
		// The text uses CRLF line ends, spaces around a value and a blank line inside the menu
		// section.
		String text = "subtitle=no\r\ntitle= /gf/t.png \r\nlist=3,-4, 5\r\nmenu:\r\n1=0,商店,x\r\n\r\n2=1,药品\r\nend\r\nbuyCount:\r\na=7\r\nend\r\npayType:\r\np=1,30\r\nend\r\nnote:\r\nn=甲,乙=丙\r\nend\r\n";
		assertEquals("/gf/t.png", DrawUtil.getValue(text, "title"));
		// A key that only appears as the tail of another key is not found.
		assertNull(DrawUtil.getValue(text, "itle"));
		assertEquals(0, DrawUtil.getShort(text, "absent"));
		assertArrayEquals(new short[] {3, -4, 5}, DrawUtil.getShorts(text, "list"));
		assertArrayEquals(new short[] {3, -4, 5}, DrawUtil.parseShortList(text.replace('\r', ' '), "list"));
		// The result runs from after the first start marker up to the first end marker, blank line
		// included.
		assertEquals("0,商店,x\r\n\r\n2=1,药品\r\n", DrawUtil.substringBetween(text, "1=", "end"));
		assertNull(DrawUtil.substringBetween(text, "menu:", "nothing"));
		String[][] menu = DrawUtil.parseRecords(text, "menu:", "end", "=");
		// The blank line produces no record, so there are two.
		assertEquals(2, menu.length);
		assertArrayEquals(new String[] {"1", "0", "商店", "x"}, menu[0]);
		assertArrayEquals(new String[] {"2", "1", "药品"}, menu[1]);
		assertTrue(GameUtil.hasEntry(menu, (short) 1));
		assertFalse(GameUtil.hasEntry(menu, (short) 2));
		assertArrayEquals(new short[] {7}, DrawUtil.parseShorts(text, "buyCount:", "end", "="));
		// Only the first separator splits off the key, so the value keeps its comma and its later
		// =.
		assertArrayEquals(new String[] {"甲,乙=丙"}, DrawUtil.parseSection(text.replace('\r', ' '), "note:", "end", "="));
		assertArrayEquals(new short[] {1, 30}, DrawUtil.parseShortTable(text, "payType:", "end", "=")[0]);
		assertNull(DrawUtil.parseSection(text, "help:", "end", "="));
	}

	@Test
	public void wrapTextSplitsAndWraps() {
		String longLine = "一二三四五六七八九十一二三四五六七八九十";
		// One pixel over seven characters, so the twenty-character line breaks into lines of 7, 7
		// and 6.
		int width = DrawUtil.font.stringWidth("一二三四五六七") + 1;
		String[] lines = DrawUtil.wrapText("甲乙|#|" + longLine, "|", width);
		assertEquals("甲乙", lines[0]);
		assertEquals("#", lines[1]);
		assertEquals(5, lines.length);
		assertEquals(longLine, lines[2] + lines[3] + lines[4]);
		assertEquals(7, lines[2].length());
		// A lone newline also ends a line here, not only the CRLF delimiter.
		assertArrayEquals(new String[] {"a", "#", "b"}, DrawUtil.wrapText("a\n#\r\nb", "\r\n", 300));
	}

	@Test
	public void applyAlphaRewritesTrnsAndItsCrc() {
		byte[] png = ImageLoader.loadBytes("/gf/title1.png", 1);
		int at = 8;
		// Walks the chunks after the 8-byte signature. Each chunk is a 4-byte length, a 4-byte
		// type, its data and a 4-byte CRC, so the next one starts 12 bytes past the data length.
		while (!new String(png, at + 4, 4).equals("tRNS")) {
			at += 12 + ((png[at] & 0xFF) << 24 | (png[at + 1] & 0xFF) << 16 | (png[at + 2] & 0xFF) << 8 | png[at + 3] & 0xFF);
		}
		// Only the low byte of the length is used, so the tRNS data must be shorter than 128
		// bytes.
		int len = png[at + 3];
		for (int fade = 0; fade <= 255; fade += 85) {
			byte[] bytes = (byte[]) png.clone();
			ImageTinter.applyAlpha(bytes, null, fade << 24);
			for (int i = 0; i < len; i++) {
				// Each alpha is scaled by (255 - fade) / 255; for example, 255 at fade 85 becomes
				// 170.
				assertEquals((png[at + 8 + i] & 0xFF) * (255 - fade) / 255, bytes[at + 8 + i] & 0xFF);
			}
			CRC32 crc = new CRC32();
			// The CRC covers the chunk type and its data.
			crc.update(bytes, at + 4, len + 4);
			int stored = (bytes[at + 8 + len] & 0xFF) << 24 | (bytes[at + 9 + len] & 0xFF) << 16 | (bytes[at + 10 + len] & 0xFF) << 8 | bytes[at + 11 + len] & 0xFF;
			assertEquals((int) crc.getValue(), stored);
			Image img = Image.createImage(bytes, 0, bytes.length);
			int[] rgb = new int[img.getWidth() * img.getHeight()];
			img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			int maxAlpha = 0;
			for (int i = 0; i < rgb.length; i++) {
				maxAlpha = Math.max(maxAlpha, rgb[i] >>> 24);
			}
			// Holds only if the image has at least one fully opaque pixel.
			assertEquals(255 - fade, maxAlpha);
		}
	}

	@Test
	public void scrollingImageMovesAndWrapsToTheLeftWithFlipAlternating() throws Exception {
		ChapterScene.clearCoverState();
		Graphics g = Image.createImage(360, 640).getGraphics();
		Image img = Image.createImage(120, 10);
		for (int frame = 0; frame < 130; frame++) {
			GameCanvas.instance.frameCount = (short) frame;
			ChapterScene.drawScrollingImage(g, img, 0, 1, 1);
		}
		// {240, 120, 0} moved right; the first left the screen and came back at the left end, one image width on
		int[][] pos = (int[][]) field("coverPositions");
		assertEquals(3, pos.length);
		assertTrue(pos[0][0] > pos[1][0] && pos[0][0] <= 360);
		// The two images still on screen stay exactly one image width apart.
		assertEquals(pos[1][0] - 120, pos[2][0]);
		assertArrayEquals(new boolean[] {true, false, true}, (boolean[]) field("coverFlip"));
		// The cover state is static, so it is cleared again for any later test.
		ChapterScene.clearCoverState();
	}

	private static Object field(String name) throws Exception {
		Field f = ChapterScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
