/*
 * Static drawing helpers for a MIDP canvas. They draw filled and outlined rectangles, panels and
 * buttons built from nested outline rings with corner cells cut from images that ImageLoader
 * supplies, and tiled paper or background fills, along with a progress bar and a grid layout.
 * Several routines save the Graphics clip, narrow it so edge tiles cannot spill over, and restore
 * it before returning. Three effects keep state in static fields across frames: a particle field,
 * a growing white fade overlay and a single text panel. That state lasts until releaseParticles,
 * stopFade or hideTextPanel clears it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
    /**
     * Parallel particle arrays: index i in particleImages, particleVelX, particleVelY, particleX
     * and particleY all describe the same particle. All five are allocated together, 200 entries
     * each, on the first drawParticles call, and nulled together by releaseParticles.
     */
    private static Image[] particleImages;
    /**
     * Largest horizontal step magnitude handed to GameData.randomRange when a particle's sideways
     * velocity is chosen.
     */
    private static byte particleDrift = 2;
    /**
     * Upper bound handed to GameData.randomRange, with 1 as the lower bound, for each particle's
     * downward step per call.
     */
    private static byte particleFallSpeed = 1;
    private static byte[] particleVelX;
    private static byte[] particleVelY;
    private static short[] particleX;
    private static short[] particleY;
    /**
     * Fade state: drawFade only acts while fadeEnabled is true, and fadeAlpha climbs from the 20
     * set by startFade up to a cap of 255.
     */
    private static boolean fadeEnabled = false;
    private static short fadeAlpha;
    private static Image fadeImage = null;
    /**
     * Holds the pixel buffer of the most recent fade tile built by createFadeImage.
     */
    private static int[] fadePixels;
    /**
     * The single shared text panel; null means none is showing, and showTextPanel builds it
     * lazily.
     */
    static PopupBox textPanel;

    public static void fillScreen(Graphics g, int color) {
        fillRect(g, 0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight(), color);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawRectOutline(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        // Graphics.drawRect covers width+1 by height+1 pixels, so subtracting 1 makes the outline
        // fill exactly w by h pixels.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawColorLine(Graphics g, int x0, int y0, int x1, int y1, int color) {
        g.setColor(color);
        g.drawLine(x0, y0, x1, y1);
    }

    /**
     * The line positions are fixed for a 360-pixel-wide layout and mirrored around 360; x and
     * width only pick the branch. Both branches draw two rows, y and y+1.
     */
    public static void drawBarEdges(Graphics g, int x, int width, int y) {
        // A span of 32 or more gets graded end segments at 22–25, 26–31 and 32–37 on each side
        // plus a middle line from 38 to 322. A shorter span gets one plain two-row line from 22 to
        // 338.
        if (Math.abs(width - x) >= 32) {
            drawColorLine(g, 22, y, 25, y, 14275769);
            drawColorLine(g, 360 - 22, y, 360 - 25, y, 14275769);
            drawColorLine(g, 22, y + 1, 25, y + 1, 15328201);
            drawColorLine(g, 360 - 22, y + 1, 360 - 25, y + 1, 15328201);
            drawColorLine(g, 26, y, 31, y, 12959914);
            drawColorLine(g, 360 - 26, y, 360 - 31, y, 12959914);
            drawColorLine(g, 26, y + 1, 31, y + 1, 15591894);
            drawColorLine(g, 360 - 26, y + 1, 360 - 31, y + 1, 15591894);
            drawColorLine(g, 32, y, 37, y, 9999749);
            drawColorLine(g, 360 - 32, y, 360 - 37, y, 9999749);
            drawColorLine(g, 32, y + 1, 37, y + 1, 15657947);
            drawColorLine(g, 360 - 32, y + 1, 360 - 37, y + 1, 15657947);
            drawColorLine(g, 38, y, 360 - 38, y, 7565412);
            drawColorLine(g, 38, y + 1, 360 - 38, y + 1, 16118759);
        } else {
            drawColorLine(g, 22, y, 360 - 22, y, 7565412);
            drawColorLine(g, 22, y + 1, 360 - 22, y + 1, 16118759);
        }
    }

    public static void drawBorderedBox(Graphics g, int x, int y, int w, int h) {
        // Always drawn at the origin; x and y are not used.
        drawBackgroundByType(g, 0, 0, w, h, (byte) 0);
        // The four outer lines stop one pixel short of each end, so the corner pixels stay open.
        // This rounds the outer edge before the nested outlines and corner cells are drawn over
        // it.
        g.setColor(6970447);
        g.drawLine(0, 1, 0, (h - 1) - 1);
        g.drawLine(1, 0, (w - 1) - 1, 0);
        g.drawLine(w - 1, 1, w - 1, (h - 1) - 1);
        g.drawLine(1, h - 1, (w - 1) - 1, h - 1);
        // Nested one-pixel rings, inset 1 to 4 pixels. Each ring shrinks by 2 in width and height
        // so that it stays centred.
        UiRenderer.drawRectOutline(g, 1, 1, w - 2, h - 2, 16447724);
        UiRenderer.drawRectOutline(g, 2, 2, w - 4, h - 4, 16447724);
        UiRenderer.drawRectOutline(g, 3, 3, w - 6, h - 6, 15982652);
        UiRenderer.drawRectOutline(g, 4, 4, w - 8, h - 8, 11441276);
        Image frame = ImageLoader.load("/gf/border3.png", 0);
        // Corner cells 0, 1, 3 and 2 of border3.png are placed at the top-left, top-right,
        // bottom-right and bottom-left corners. The anchor values 20, 24, 40 and 36 are the
        // Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|RIGHT and BOTTOM|LEFT constants.
        DrawUtil.drawFrame(g, frame, 16, 16, 0, 0, 0, 20, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 1, w, 0, 24, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 3, w, h, 40, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 2, 0, h, 36, 0);
    }

    public static void drawInsetPanel(Graphics g, int x, int y, int w, int h) {
        fillRect(g, x, y, w, h, 16050370);
        drawRectOutline(g, x, y, w, h, 11440998);
    }

    public static void drawFramedPanel(Graphics g, int x, int y, int width, int length, int thickness) {
        // The style is fixed at 2, so the interior is always tiled with background type 2
        // (infoBg1.png).
        int style = 2;
        if (style == 0) {
            fillRect(g, x, y, width, length, 16309898);
        } else if (style == 1) {
            drawBackgroundByType(g, x, y, width, length, (byte) 0);
        } else if (style == 2) {
            drawBackgroundByType(g, x, y, width, length, (byte) 2);
        }
        // Same construction as drawBorderedBox but offset by x and y: an outer line with open
        // corners, four inset rings and then corner cells, this time from border1.png.
        g.setColor(6970447);
        g.drawLine(x, y + 1, x, y + (length - 1) - 1);
        g.drawLine(x + 1, y, x + (width - 1) - 1, y);
        g.drawLine(x + (width - 1), y + 1, x + (width - 1), y + (length - 1) - 1);
        g.drawLine(x + 1, y + (length - 1), x + (width - 1) - 1, y + (length - 1));
        UiRenderer.drawRectOutline(g, x + 1, y + 1, width - 2, length - 2, 16775135);
        UiRenderer.drawRectOutline(g, x + 2, y + 2, width - 4, length - 4, 6970447);
        UiRenderer.drawRectOutline(g, x + 3, y + 3, width - 6, length - 6, 16775135);
        UiRenderer.drawRectOutline(g, x + 4, y + 4, width - 8, length - 8, 11441276);
        Image frame = ImageLoader.load("/gf/border1.png", 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 0, x, y, 20, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 1, x + width, y, 24, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 3, x + width, y + length, 40, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 2, x, y + length, 36, 0);
    }

    /**
     * Type 0, 1 or 2 picks the image to tile. Any other type leaves bg null, and drawTiledImage
     * then fills the area with a flat colour instead. The returned value is the height passed in.
     */
    public static short drawBackgroundByType(Graphics g, int x, int y, int width, int length, byte type) {
        Image bg = null;
        if (type == 0) {
            bg = ImageLoader.load("/gf/beijing.png", 0);
        } else if (type == 1) {
            bg = ImageLoader.load("/gf/infoBg.png", 0);
        } else if (type == 2) {
            bg = ImageLoader.load("/gf/infoBg1.png", 0);
        }
        return drawTiledImage(g, bg, x, y, width, length);
    }

    /**
     * The 28-by-28 defaults are only used when img is null. Image sizes are cast to byte, so this
     * routine expects tiles no larger than 127 pixels on a side.
     */
    public static short drawTiledImage(Graphics g, Image img, int x, int y, int width, int height) {
        byte imgWidth = 28;
        byte imgHeight = 28;
        if (img != null) {
            imgWidth = (byte)img.getWidth();
            imgHeight = (byte)img.getHeight();
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The clip is narrowed to the target area so the last partial row and column of tiles are
        // cut off, and the caller's clip is restored at the end.
        g.setClip(x, y, width, height);
        if (img != null) {
            // The counts round up. For example, width 100 with 28-pixel tiles gives 100/28 = 3
            // with remainder 16, so 4 columns are drawn and the fourth is clipped to 16 pixels.
            short cols = (short)(width / imgWidth);
            if (width % imgWidth > 0) {
                ++cols;
            }
            short rows = (short)(height / imgHeight);
            if (height % imgHeight > 0) {
                ++rows;
            }
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    // Anchor 20 is Graphics.TOP|LEFT, so each tile's top-left corner sits on the
                    // grid point.
                    g.drawImage(img, x + j * imgWidth, y + i * imgHeight, 20);
                }
            }
        } else {
            g.setColor(15983242);
            g.fillRect(x, y, width, height);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        return (short)height;
    }

    /**
     * Draws topicbg.png at the origin, then draws it again one image-width to the right through
     * DrawUtil.drawFrame. It returns the image height so callers can lay out content below the
     * bar.
     */
    public static int drawTopBar(Graphics g) {
        Image top = ImageLoader.load("/gf/topicbg.png", 0);
        int imgWidth = top.getWidth();
        int imgHeight = top.getHeight();
        g.drawImage(top, 0, 0, 20);
        DrawUtil.drawFrame(g, top, imgWidth, imgHeight, 0, imgWidth, 0, 20, 2);
        return imgHeight;
    }

    /**
     * Styles 0, 2 and 3 use border.png corners over tiled background types 0, 1 and 2. Style 1
     * uses border2.png over a solid fill and changes the outer and third ring colours. The
     * interior is inset one pixel so the outer ring is not painted over. It returns height for the
     * caller's layout.
     */
    public static int drawButton(Graphics g, int x, int y, int width, int height, int style) {
        Image frame = null;
        if (style == 0) {
            frame = ImageLoader.load("/gf/border.png", 0);
            drawBackgroundByType(g, x + 1, y + 1, width - 2, height - 2, (byte) 0);
        } else if (style == 1) {
            frame = ImageLoader.load("/gf/border2.png", 0);
            fillRect(g, x + 1, y + 1, width - 2, height - 2, 13417611);
        } else if (style == 2) {
            frame = ImageLoader.load("/gf/border.png", 0);
            drawBackgroundByType(g, x + 1, y + 1, width - 2, height - 2, (byte) 1);
        } else if (style == 3) {
            frame = ImageLoader.load("/gf/border.png", 0);
            drawBackgroundByType(g, x + 1, y + 1, width - 2, height - 2, (byte) 2);
        }
        int borderColor = 6970447;
        int topLeftColor = 16245152;
        int colorB = 9007967;
        if (style == 1) {
            borderColor = 8940882;
            colorB = 10720616;
        }
        UiRenderer.drawRectOutline(g, x, y, width, height, borderColor);
        UiRenderer.drawRectOutline(g, x + 1, y + 1, width - 2, height - 2, topLeftColor);
        UiRenderer.drawRectOutline(g, x + 2, y + 2, width - 4, height - 4, colorB);
        DrawUtil.drawFrame(g, frame, 16, 16, 0, x, y, 20, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 1, x + width, y, 24, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 3, x + width, y + height, 40, 0);
        DrawUtil.drawFrame(g, frame, 16, 16, 2, x, y + height, 36, 0);
        return height;
    }

    /**
     * The paper is built by hand from fixed 16-pixel margins: solid fills for the body, the bottom
     * band and the right band, with lines along the edges. It then places paper.png cells 3, 1 and
     * 4 near the corners. lineCount does not affect the result.
     */
    public static void drawPaperFrame(Graphics g, int x, int y, int width, int height, int lineCount) {
        Image paper = ImageLoader.load("/gf/paper.png", 0);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        fillRect(g, x, y, width - 16, height - 16, 15984320);
        g.setColor(11772274);
        g.drawLine(x + 16, y, x + width - 16, y);
        fillRect(g, x + 16, y + height - 1 - 16, width - 32, 16, 15984320);
        g.setColor(11772274);
        g.drawLine(x + 16, y + height - 1, x + width - 16, y + height - 1);
        g.setColor(11772274);
        g.drawLine(x, y + 16, x, y + height - 16);
        fillRect(g, x + width - 1 - 16, y + 16, 16, height - 32, 15984320);
        g.setColor(11772274);
        g.drawLine(x + width - 1, y + 16, x + width - 1, y + height - 32);
        g.setColor(11772274);
        g.drawLine(x, y, x + 16, y);
        g.drawLine(x, y, x, y + 16);
        DrawUtil.drawFrame(g, paper, 16, 16, 3, x + width, y, 24, 0);
        fillRect(g, x + width - 16, y + height - 16, 16, 16, 15984320);
        g.setColor(11772274);
        g.drawLine(x + width - 1, y + height - 1 - 16, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1 - 16, y + height - 1, x + width - 1, y + height - 1);
        DrawUtil.drawFrame(g, paper, 16, 16, 1, x, y + height, 36, 0);
        DrawUtil.drawFrame(g, paper, 16, 16, 4, x + width, y + height - 16, 40, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Works on a 32-pixel grid from paper01.png. The interior (width-64 by height-64) is tiled
     * with cell 5, then the side, top and bottom edge runs are drawn, then the corners. The width
     * and height must exceed 64 for the interior clip and tile counts to be positive.
     */
    public static void drawPaperBackground(Graphics g, int x, int y, int width, int height) {
        Image paper = ImageLoader.load("/gf/paper01.png", 0);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The count rounds up. For example, width 200 leaves 136 interior pixels, 136/32 = 4 with
        // remainder 8, so 5 columns are drawn.
        short cols = (short)((width - 64) / 32);
        if ((width - 64) % 32 > 0) {
            ++cols;
        }
        short rows = (short)((height - 64) / 32);
        if ((height - 64) % 32 > 0) {
            ++rows;
        }
        g.setClip(x + 32, y + 32, width - 64, height - 64);
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                DrawUtil.drawFrame(g, paper, 32, 32, 5, x + 32 + j * 32, y + 32 + i * 32, 20, 0);
            }
        }
        // The clip keeps the full screen width but only the interior band vertically, so the left
        // (cell 4) and right (cell 7) edge tiles of the last partial row cannot run into the
        // bottom corners.
        g.setClip(0, y + 32, GameCanvas.instance.getWidth(), height - 64);
        for (int i = 0; i < rows; ++i) {
            DrawUtil.drawFrame(g, paper, 32, 32, 4, x, y + 32 + i * 32, 20, 0);
            DrawUtil.drawFrame(g, paper, 32, 32, 7, x + width - 1, y + 32 + i * 32, 24, 0);
        }
        // Along the top, cells 1 and 2 alternate. Along the bottom, columns 0, 1 and 2 use cells
        // 9, 10 and 6, and every later column uses cell 10.
        byte[] topBottomTiles = {1, 2};
        byte idx = 0;
        g.setClip(x + 32, 0, width - 64, GameCanvas.instance.getHeight());
        for (int j = 0; j < cols; ++j) {
            DrawUtil.drawFrame(g, paper, 32, 32, topBottomTiles[idx], x + 32 + j * 32, y, 20, 0);
            if (++idx > 1) {
                idx = 0;
            }
            int bottomTile = 10;
            switch (j) {
                case 0: {
                    bottomTile = 9;
                    break;
                }
                case 1: {
                    bottomTile = 10;
                    break;
                }
                case 2: {
                    bottomTile = 6;
                    break;
                }
            }
            DrawUtil.drawFrame(g, paper, 32, 32, bottomTile, x + 32 + j * 32, y + height - 1, 36, 0);
        }
        // The caller's clip is restored before the corners are drawn, so the corner cells 0, 3, 11
        // and 8 are not cut off by the interior clips used above.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        DrawUtil.drawFrame(g, paper, 32, 32, 0, x, y, 20, 0);
        DrawUtil.drawFrame(g, paper, 32, 32, 3, x + width - 1, y, 24, 0);
        DrawUtil.drawFrame(g, paper, 32, 32, 11, x + width - 1, y + height - 1, 40, 0);
        DrawUtil.drawFrame(g, paper, 32, 32, 8, x, y + height - 1, 36, 0);
    }

    /**
     * Same layered approach as drawPaperBackground but on a 16-pixel grid from paper0.png. The
     * fill uses cell 4, the top and bottom edges use cells 1 and 7, the left and right edges use
     * cells 3 and 5, and the corners use cells 0, 2, 8 and 6. A shift left by 4 multiplies by 16.
     */
    public static void drawPaperPattern(Graphics g, int x, int y, int width, int height) {
        Image paper = ImageLoader.load("/gf/paper0.png", 0);
        short cols = (short)(width / 16);
        if (width % 16 > 0) {
            ++cols;
        }
        short rows = (short)(height / 16);
        if (height % 16 > 0) {
            ++rows;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The fill is clipped 16 pixels short on the right and bottom so the edge tiles drawn next
        // cover that strip.
        g.setClip(x, y, width - 16, height - 16);
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                DrawUtil.drawFrame(g, paper, 16, 16, 4, x + (j << 4), y + (i << 4), 20, 0);
            }
        }
        // On the N7370 the right and bottom edges are shifted in by one pixel
        int edgeOffset = 0;
        if (DeviceInfo.model.equals("N7370")) {
            ++edgeOffset;
        }
        g.setClip(x, y, width - 16, height);
        // The edge loops start at 1 because position 0 on each edge belongs to a corner cell.
        for (int i = 1; i < cols; ++i) {
            DrawUtil.drawFrame(g, paper, 16, 16, 1, x + (i << 4), y, 20, 0);
            DrawUtil.drawFrame(g, paper, 16, 16, 7, x + (i << 4), y + height - edgeOffset, 36, 0);
        }
        g.setClip(x, y, width, height - 16);
        for (int i = 1; i < rows; ++i) {
            DrawUtil.drawFrame(g, paper, 16, 16, 3, x, y + (i << 4), 20, 0);
            DrawUtil.drawFrame(g, paper, 16, 16, 5, x + width - edgeOffset, y + (i << 4), 24, 0);
        }
        // The corners are drawn with the clip opened to the whole screen, and the caller's clip is
        // restored afterwards.
        g.setClip(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
        DrawUtil.drawFrame(g, paper, 16, 16, 0, x, y, 20, 0);
        DrawUtil.drawFrame(g, paper, 16, 16, 2, x + width - edgeOffset, y, 24, 0);
        DrawUtil.drawFrame(g, paper, 16, 16, 8, x + width - edgeOffset, y + height - edgeOffset, 40, 0);
        DrawUtil.drawFrame(g, paper, 16, 16, 6, x, y + height - edgeOffset, 36, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The track is fixed at x 52 to 259 around row y; x and width do not move it. maxValue must be
     * non-zero because the fill length divides by it.
     */
    public static void drawProgressBar(Graphics g, int type, int value, int maxValue, int x, int y, int width) {
        g.setColor(6314550);
        g.drawLine(54, y - 6, 257, y - 6);
        g.drawLine(53, y - 5, 53, y - 5);
        g.drawLine(258, y - 5, 258, y - 5);
        g.drawLine(52, y - 4, 52, y - 4);
        g.drawLine(259, y - 4, 259, y - 4);
        g.setColor(4341023);
        g.drawLine(52, y - 3, 52, y - 2);
        g.drawLine(259, y - 3, 259, y - 2);
        g.drawLine(53, y - 1, 53, y - 1);
        g.drawLine(258, y - 1, 258, y - 1);
        g.drawLine(54, y - 0, 257, y - 0);
        g.setColor(16316664);
        g.drawLine(54, y - 5, 257, y - 5);
        g.drawLine(54, y - 4, 54, y - 2);
        g.drawLine(257, y - 4, 257, y - 2);
        g.drawLine(54, y - 1, 257, y - 1);
        g.setColor(1579032);
        // A 204-pixel-wide, 3-pixel-tall dark channel from x 54 to 257 that the coloured fill
        // overlays.
        g.fillRect(54, y - 4, 204, 3);
        int barColor = 15811869;
        int barShadeColor = 11411474;
        Image numberImage = null;
        // Type 1 and type 2 each pick their own bar colours and digit sheet; any other type keeps
        // the defaults and num02.png.
        if (type == 1) {
            barColor = 3841506;
            barShadeColor = 1333125;
            numberImage = ImageLoader.load("/gf/num03.png", 0);
        } else if (type == 2) {
            barColor = 2807094;
            barShadeColor = 1478942;
            numberImage = ImageLoader.load("/gf/num05.png", 0);
        }
        if (numberImage == null) {
            numberImage = ImageLoader.load("/gf/num02.png", 0);
        }
        // Values above maxValue are clamped so the bar never extends past 204 pixels. For example,
        // value 30 of 120 gives 30*204/120 = 51 pixels. A negative value gives a negative width,
        // and Graphics.fillRect draws nothing for that.
        int actualValue = value;
        if (actualValue > maxValue) {
            actualValue = maxValue;
        }
        g.setColor(barColor);
        g.fillRect(54, y - 4, actualValue * 204 / maxValue, 2);
        g.setColor(barShadeColor);
        g.fillRect(54, y - 2, actualValue * 204 / maxValue, 1);
        // Right-aligned "value/max" text above the bar
        DrawUtil.drawNumber(g, maxValue, 259, y - 14, numberImage, 6, 7, 24);
        // Layout of the text: maxValue ends at x 259, the separator cell 11 sits digits*6 pixels
        // to its left, and the value ends one 6-pixel cell further left. With a digit count of 3,
        // the separator ends at 241 and the value ends at 235.
        byte digits = GameScreen.digitCount(maxValue);
        DrawUtil.drawFrame(g, numberImage, 6, 7, 11, 259 - digits * 6, y - 14, 24, 0);
        DrawUtil.drawNumber(g, actualValue, 259 - 6 * (digits + 1), y - 14, numberImage, 6, 7, 24);
    }

    /**
     * Spreads rows by columns cells evenly inside an 8-pixel margin. It returns {margin,
     * columnGap, rowGap, rowHeight} for callers to position content. Rows and columns must both be
     * at least 2, because each gap divides by one less than the count. Every value is cast to
     * byte, so it must stay within -128 to 127.
     */
    public static byte[] layoutGrid(Graphics g, int x, int y, int width, int height, int rows, int columns, int cellWidth, int cellHeight, int mode, boolean drawBorder) {
        // For example, width 200 with 3 columns of 56 gives (200 - 16 - 168) / 2 = 8 pixels
        // between columns.
        byte columnGap = (byte)((width - 16 - cellWidth * columns) / (columns - 1));
        byte rowHeight = (byte)cellHeight;
        // Mode 0 reserves 11 extra pixels per row and draws nothing, so it only computes the
        // layout. Mode 1 paints each cell as a filled box with an outline.
        if (mode == 0) {
            rowHeight += 11;
        }
        byte rowGap = (byte)((height - 16 - rowHeight * rows) / (rows - 1));
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                short cellX = (short)(x + 8 + j * (cellWidth + columnGap));
                short cellY = (short)(y + 8 + i * (rowHeight + rowGap));
                if (mode == 0) {
                } else if (mode == 1) {
                    UiRenderer.fillRect(g, cellX, cellY, cellWidth, rowHeight, 8942432);
                    UiRenderer.drawRectOutline(g, cellX, cellY, cellWidth, rowHeight, 4863004);
                }
            }
        }
        return new byte[] {8, columnGap, rowGap, rowHeight};
    }

    /**
     * The first call only allocates and scatters the 200 particles and draws nothing. Each later
     * call draws every particle, then moves it and respawns it once it leaves the box. Direction 0
     * means no sideways drift, 1 drift either way, 2 leftward only and 3 rightward only. Width and
     * length must be non-zero because they are used as modulus divisors.
     */
    public static void drawParticles(Graphics g, int x, int y, int width, int length, int count, int mode, int direction) {
        if (particleImages == null) {
            particleImages = new Image[200];
            particleVelX = new byte[200];
            particleVelY = new byte[200];
            particleX = new short[200];
            particleY = new short[200];
            for (int i = 0; i < particleImages.length; ++i) {
                // Taking the absolute value of nextInt() % n gives a value from 0 to n-1, so the
                // variant is 1 or 2.
                byte variant = (byte)(1 + Math.abs(GameCanvas.random.nextInt() % 2));
                particleImages[i] = ImageLoader.load("/gf/guangqiu" + variant + ".gf", 1);
                // The initial positions fall inside the box. With width 100, the offset is 0 to
                // 99, so x lands from x+1 to x+100.
                particleX[i] = (short)(x + width - Math.abs(GameCanvas.random.nextInt() % width));
                particleY[i] = (short)(y + length - Math.abs(GameCanvas.random.nextInt() % length));
                if (direction == 0) {
                    particleVelX[i] = 0;
                } else if (direction == 1) {
                    particleVelX[i] = (byte)GameData.randomRange(GameCanvas.random, -particleDrift, particleDrift);
                } else if (direction == 2) {
                    particleVelX[i] = (byte)GameData.randomRange(GameCanvas.random, -particleDrift, -1);
                } else if (direction == 3) {
                    particleVelX[i] = (byte)GameData.randomRange(GameCanvas.random, 1, particleDrift);
                }
                particleVelY[i] = (byte)GameData.randomRange(GameCanvas.random, 1, particleFallSpeed);
            }
        } else {
            for (int i = 0; i < particleImages.length; ++i) {
                g.drawImage(particleImages[i], particleX[i], particleY[i], 20);
                // Vertical motion is applied on every call, but sideways motion only on even
                // frameCount values, which halves the drift rate.
                particleY[i] += particleVelY[i];
                if (GameCanvas.instance.frameCount % 2 == 0) {
                    particleX[i] += particleVelX[i];
                }
                // Particles are recycled when they pass the left or right edge or fall below the
                // bottom; rising above the top does not trigger a respawn.
                if (particleX[i] < x || particleX[i] > x + width || particleY[i] > y + length) {
                    if (direction == 0) {
                        particleVelX[i] = 0;
                        particleX[i] = (short)(x + Math.abs(GameCanvas.random.nextInt() % width));
                        // Respawns start up to 19 pixels above the box so particles slide in from
                        // the top instead of popping up inside it.
                        particleY[i] = (short)(y - Math.abs(GameCanvas.random.nextInt() % 20));
                    } else {
                        if (direction == 1) {
                            particleVelX[i] = (byte)GameData.randomRange(GameCanvas.random, -particleDrift, particleDrift);
                            particleX[i] = (short)(x + Math.abs(GameCanvas.random.nextInt() % width));
                            particleY[i] = (short)(y - Math.abs(GameCanvas.random.nextInt() % 20));
                        } else if (direction == 2) {
                            particleVelX[i] = (byte)GameData.randomRange(GameCanvas.random, -particleDrift, -1);
                            // For directions 2 and 3, about half the respawns come from the top
                            // band and the rest enter from the side the drift moves away from: the
                            // right edge for leftward drift, the left edge for rightward drift.
                            if (Math.abs(GameCanvas.random.nextInt() % 100) < 50) {
                                particleX[i] = (short)(x + Math.abs(GameCanvas.random.nextInt() % width));
                                particleY[i] = (short)(y - Math.abs(GameCanvas.random.nextInt() % 20));
                            } else {
                                particleX[i] = (short)(x + width);
                                particleY[i] = (short)(y + Math.abs(GameCanvas.random.nextInt() % length));
                            }
                        } else if (direction == 3) {
                            particleVelX[i] = (byte)GameData.randomRange(GameCanvas.random, 1, particleDrift);
                            if (Math.abs(GameCanvas.random.nextInt() % 100) < 50) {
                                particleX[i] = (short)(x + Math.abs(GameCanvas.random.nextInt() % width));
                                particleY[i] = (short)(y - Math.abs(GameCanvas.random.nextInt() % 20));
                            } else {
                                particleX[i] = (short)x;
                                particleY[i] = (short)(y + Math.abs(GameCanvas.random.nextInt() % length));
                            }
                        }
                    }
                    particleVelY[i] = (byte)GameData.randomRange(GameCanvas.random, 1, particleFallSpeed);
                }
            }
        }
    }

    /**
     * Dropping the arrays makes the next drawParticles call rebuild and rescatter the whole field.
     */
    public static void releaseParticles() {
        particleImages = null;
        particleVelX = null;
        particleVelY = null;
        particleX = null;
        particleY = null;
    }

    /**
     * Builds a 48-by-48 tile of one ARGB colour, with alpha in the top byte and the R, G and B
     * channels taken from color. drawTiledImage repeats the tile to cover any area. The pixel
     * buffer is also kept in fadePixels. drawFade only passes alpha values from 0 to 254.
     */
    public static Image createFadeImage(int width, int height, int color, int alpha) {
        int rows = 48;
        int cols = 48;
        int[] pixels;
        if (alpha >= 0 && alpha <= 255) {
            int[] buffer = new int[cols * rows];
            int red = GameUtil.colorChannel(color, "R");
            int green = GameUtil.colorChannel(color, "G");
            int blue = GameUtil.colorChannel(color, "B");
            int k = 0;
            while (k < buffer.length) {
                buffer[k] = (alpha << 24) + (red << 16) + (green << 8) + blue;
                ++k;
            }
            pixels = buffer;
        } else {
            pixels = null;
        }
        UiRenderer.fadePixels = pixels;
        return Image.createRGBImage(pixels, 48, 48, true);
    }

    public static void startFade() {
        UiRenderer.fadeEnabled = true;
        UiRenderer.fadeAlpha = 20;
    }

    public static void drawFade(Graphics g) {
        if (UiRenderer.fadeEnabled) {
            // The tile is rebuilt only on even frames while alpha is below 255. Once alpha reaches
            // 255, the last tile built keeps being drawn unchanged.
            if (UiRenderer.fadeAlpha >= 0 && UiRenderer.fadeAlpha < 255 && GameCanvas.instance.frameCount % 2 == 0) {
                UiRenderer.fadeImage = UiRenderer.createFadeImage(48, 48, 16777215, UiRenderer.fadeAlpha);
            }
            // Alpha rises by a random step from GameData.randomRange(1, 6) each frame and is
            // capped at 255. The tile drawn this frame was built from the value before the
            // increase.
            if ((UiRenderer.fadeAlpha += GameData.randomRange(GameCanvas.random, 1, 6)) > 255) {
                UiRenderer.fadeAlpha = 255;
            }
            if (UiRenderer.fadeImage != null) {
                // The tile is repeated across the whole screen; until the first even frame after
                // startFade, fadeImage may still be null and nothing is drawn.
                UiRenderer.drawTiledImage(g, UiRenderer.fadeImage, 0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
            }
        }
    }

    /**
     * Clearing fadeImage stops the overlay at once, and the next startFade restarts alpha from 20.
     */
    public static void stopFade() {
        UiRenderer.fadeEnabled = false;
        UiRenderer.fadeImage = null;
    }

    /**
     * Draws 50 grain specks at random screen positions, but only when currentState appears in
     * allowedStates and alpha is not negative. A null or empty allowedStates draws nothing.
     */
    public static void drawGrain(Graphics g, int alpha, byte[] allowedStates, int currentState) {
        int k = 0;
        boolean found = false;
        while (allowedStates != null && k < allowedStates.length) {
            if (allowedStates[k] == currentState) {
                found = true;
                break;
            }
            ++k;
        }
        if (alpha >= 0 && found) {
            int screenWidth = GameCanvas.instance.getWidth();
            int screenHeight = GameCanvas.instance.getHeight();
            Image grain = ImageLoader.load("/gf/grain.png", 0);
            for (int n = 0; n < 50; ++n) {
                // alpha goes to DrawUtil.drawFrame in the same argument slot the corner calls use
                // for the cell index. Anchor 3 is Graphics.HCENTER|VCENTER, so each speck is
                // centred on its random point.
                DrawUtil.drawFrame(g, grain, 10, 10, alpha,
                        (short)GameData.randomRange(GameCanvas.random, 0, screenWidth),
                        (short)GameData.randomRange(GameCanvas.random, 0, screenHeight),
                        3, 0);
            }
        }
    }

    /**
     * Uses the same membership test as drawGrain; mode is passed to fillScreen as the fill colour,
     * and a negative mode skips the fill.
     */
    public static void fillScreenIf(Graphics g, int mode, byte[] allowedStates, int currentState) {
        int k = 0;
        boolean found = false;
        while (allowedStates != null && k < allowedStates.length) {
            if (allowedStates[k] == currentState) {
                found = true;
                break;
            }
            ++k;
        }
        if (mode >= 0 && found) {
            UiRenderer.fillScreen(g, mode);
        }
    }

    /**
     * The panel sits below a band of lineHeight + 20 pixels and is centred horizontally with 7
     * pixels on each side. For example, screenWidth 240 gives panelWidth 226 and left 7. Position,
     * size and auto-dismiss are applied only when the panel is first created, so later calls
     * replace the text alone until hideTextPanel clears it.
     */
    public static void showTextPanel(String text, boolean showHero, boolean autoDismiss) {
        byte top = (byte)(GameUtil.lineHeight + 8 + 12);
        short panelWidth = (short)(GameCanvas.instance.screenWidth - 14);
        short panelHeight = (short)(GameCanvas.instance.screenHeight - (GameUtil.lineHeight << 2) - 17);
        byte left = (byte)((GameCanvas.instance.screenWidth - panelWidth) / 2);
        if (UiRenderer.textPanel == null) {
            UiRenderer.textPanel = new PopupBox();
            UiRenderer.textPanel.setPosition(left, top);
            UiRenderer.textPanel.setSize(panelWidth, panelHeight);
            if (autoDismiss) {
                UiRenderer.textPanel.enableAutoDismiss();
            }
        }
        UiRenderer.textPanel.setText(text, 4);
    }

    public static void hideTextPanel() {
        UiRenderer.textPanel = null;
    }
}
