/*
 * Draws UiRenderer effects into a 360×640 image and reads pixels back to check where they land and
 * how they change over frames. frame sets the canvas frame counter and clears the image to black
 * before each draw, and lit counts the non-black pixels inside a box. Covered: particles kept to
 * their area, a gray fade that rises to near white and stops, grain and fill drawn only in listed
 * states, and a text panel that scrolls to its end and can be reused.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class UiRendererTest {
	private final Image img = Image.createImage(360, 640);
	private final Graphics g = img.getGraphics();

	@BeforeClass
	public static void setUp() {
		EmulatorSetup.init();
	}

	// pixels not black inside x0..x1, y0..y1
	private int lit(int x0, int y0, int x1, int y1) {
		int[] p = new int[360 * 640];
		img.getRGB(p, 0, 360, 0, 0, 360, 640);
		int n = 0;
		for (int i = 0; i < p.length; i++) {
			int x = i % 360, y = i / 360;
			// The alpha byte is ignored; a pixel counts if it is not black and lies in the box,
			// inclusive at x0 and y0, exclusive at x1 and y1.
			n += (p[i] & 0xFFFFFF) != 0 && x >= x0 && x < x1 && y >= y0 && y < y1 ? 1 : 0;
		}
		return n;
	}

	private void frame(int f) {
		GameCanvas.instance.frameCount = (short) f;
		UiRenderer.fillScreen(g, 0);
	}

	@Test
	public void particlesStayInTheirAreaAndComeBack() {
		UiRenderer.releaseParticles();
		for (int f = 0; f < 200; f++) {
			frame(f);
			UiRenderer.drawParticles(g, 100, 200, 100, 150, 200, 0, 1);
			// area plus the 6-pixel images, and up to 19 pixels above where they come back
			assertEquals(lit(0, 0, 360, 640), lit(100, 181, 206, 356));
		}
		assertTrue(lit(0, 0, 360, 640) > 100);
		UiRenderer.releaseParticles();
	}

	@Test
	public void fadeGrowsToWhiteAndStops() {
		UiRenderer.startFade();
		int[] p = new int[1];
		int last = 0, settled = -1;
		for (int f = 0; f < 200; f++) {
			frame(f);
			UiRenderer.drawFade(g);
			img.getRGB(p, 0, 1, 200, 300, 1, 1);
			// The blue byte never falls. Low and middle 16 bits equal means red, green and blue
			// are the same, so the fade stays gray.
			assertTrue((p[0] & 0xFF) >= last);
			assertEquals(p[0] & 0xFFFF, p[0] >> 8 & 0xFFFF);
			last = p[0] & 0xFF;
			// The value at frame 150 is kept; the last frame must equal it, so the fade has
			// stopped growing by then.
			settled = f == 150 ? last : settled;
		}
		assertTrue(last > 240);
		assertEquals(settled, last);
		UiRenderer.stopFade();
	}

	@Test
	public void grainAndFillDrawOnlyInListedStates() {
		byte[] states = {2, 4};
		frame(0);
		UiRenderer.drawGrain(g, 0, states, 3);
		// State 3 is not in {2, 4}, so neither call draws. With state 4 grain appears, and with
		// state 2 the red fill reaches the bottom-right corner.
		UiRenderer.fillScreenIf(g, 0xFF0000, states, 3);
		assertEquals(0, lit(0, 0, 360, 640));
		UiRenderer.drawGrain(g, 0, states, 4);
		assertTrue(lit(0, 0, 360, 640) > 0);
		UiRenderer.fillScreenIf(g, 0xFF0000, states, 2);
		int[] p = new int[2];
		img.getRGB(p, 0, 2, 358, 639, 2, 1);
		assertEquals(0xFF0000, p[0] & 0xFFFFFF);
	}

	@Test
	public void textPanelHoldsItsText() {
		UiRenderer.hideTextPanel();
		StringBuffer sb = new StringBuffer("0");
		for (int i = 1; i < 60; i++) {
			sb.append('|').append(i);
		}
		UiRenderer.showTextPanel(sb.toString(), false, false);
		PopupBox panel = UiRenderer.textPanel;
		int moves = 0;
		// Moves are counted until the panel allows closing, which is once it has scrolled to its
		// end.
		for (; !panel.canClose(); moves++) {
			panel.moveDown();
		}
		// 60 lines in a panel of (640 - 4 lines - 17 - 4 padding) / line height rows
		assertEquals(60 - (640 - (GameUtil.lineHeight << 2) - 21) / GameUtil.lineHeight, moves);
		UiRenderer.showTextPanel("短", false, false);
		// The same panel object takes the new text, which is short enough to close at once.
		assertSame(panel, UiRenderer.textPanel);
		assertTrue(panel.canClose());
		UiRenderer.hideTextPanel();
		assertNull(UiRenderer.textPanel);
	}
}
