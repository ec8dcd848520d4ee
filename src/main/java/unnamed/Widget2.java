/*
 * Base UI element with empty lifecycle, command and key hooks, plus parent and sibling links,
 * bundled with static helpers for drawing, text layout and arithmetic. The drawing helpers all
 * work on a `Canvas2`: they cut sprites into tiles through clipping, tile rows and grids in
 * 32-pixel steps, and draw bars and scroll bars. `drawFrame` and `drawPanel` put back a
 * full-screen clip when they finish. `drawScrollBar` also records its arrow positions in `Menu`'s
 * static fields. Text helpers wrap a string to a pixel width and replace placeholders.
 */
package unnamed;

public class Widget2 {
    public Widget2 parent;
    public Widget2 nextSibling;
    public int stepInterval;

    public static java.util.Random random = new java.util.Random();
    public static int currentKey = 0;
    public static int keyCodeLeft = -6;
    public static int keyCodeRight = -7;
    public static int keyCodeBack = -8;

    public Widget2() {
        stepInterval = 100;
    }

    public void onCommand(int command) {}

    public void onSelectItem(int index) {}

    public void onKeyEvent(int keyCode) {}

    public int keyAt(int x, int y) {
        return 0;
    }

    public void paint(Canvas2 g) {}

    public void onStart() {}

    public void onStop() {}

    public void onEnter() {}

    public void onExit() {}

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /**
     * Returns null for an empty string. Example with 10 px per character and `maxWidth` 50: "aa bb
     * cc" is too wide, and the space scan stops at index 5 because "aa bb " is 60 px. The break
     * goes at the space before it (index 2), giving "aa", then "bb cc" fits in 50 px.
     */
    public static String[] wrapText(String text, int fontId, int maxWidth) {
        String[] lines = null;
        int start = 0;
        while (start < text.length()) {
            int newline = text.indexOf('\n', start);
            if (newline < 0) {
                // Without a newline, the segment runs to the last character, inclusive.
                newline = text.length() - 1;
            }
            if (Canvas2.stringWidth(fontId, text.substring(start, newline + 1)) > maxWidth) {
                // Find the last space that still fits, else break inside the word
                int candidate = start;
                while (candidate >= 0
                        && Canvas2.stringWidth(fontId, text.substring(start, candidate + 1)) <= maxWidth) {
                    candidate = text.indexOf(' ', candidate + 1);
                }
                int breakPos;
                if (candidate < 0) {
                    breakPos = text.lastIndexOf(' ');
                } else {
                    breakPos = text.lastIndexOf(' ', candidate - 1);
                }
                // No usable space after `start`, so the line is cut mid-word, growing while two
                // more characters would still be narrower than `maxWidth`.
                if (breakPos <= start) {
                    breakPos = start + 1;
                    while (Canvas2.stringWidth(fontId, text.substring(start, breakPos + 2)) < maxWidth) {
                        breakPos++;
                    }
                }
                newline = breakPos;
            }

            // The array grows by exactly one slot per emitted line.
            if (lines == null) {
                lines = new String[1];
            } else {
                String[] old = lines;
                lines = new String[lines.length + 1];
                System.arraycopy(old, 0, lines, 0, old.length);
            }

            // A break at '\n' drops the newline; a break at a space keeps it until `trim` removes
            // it. Carriage returns become spaces first.
            if (text.charAt(newline) == '\n') {
                lines[lines.length - 1] = text.substring(start, newline);
            } else {
                lines[lines.length - 1] = text.substring(start, newline + 1);
            }
            lines[lines.length - 1] = lines[lines.length - 1].replace('\r', ' ').trim();
            start = newline + 1;
        }
        return lines;
    }

    /**
     * Clips to a w×h window at (clipX, clipY) and shifts the sprite so its (srcX, srcY) pixel
     * lands at the window origin; the clip stays set afterwards.
     */
    public static void drawTile(Canvas2 g, int spriteId, int clipX, int clipY, int srcX, int srcY, int w, int h) {
        g.setClip(clipX, clipY, w, h);
        g.drawSprite(spriteId, clipX - srcX, clipY - srcY, 0);
    }

    /**
     * Image 85 is cut into a 3×3 grid of tiles (at least 1 px each). Edges are tiled between the
     * corners, and the corners are drawn last. With 10 px tiles and w 35, the top edge tiles at
     * x+10 and x+20 run to x+30, and the right corner at x+25 then covers the overlap.
     */
    public static void drawFrame(Canvas2 g, int x, int y, int w, int h) {
        int fw = Canvas2.imageWidth(85);
        int fh = Canvas2.imageHeight(85);
        int tileW = fw / 3;
        if (tileW <= 0) tileW = 1;
        int tileH = fh / 3;
        if (tileH <= 0) tileH = 1;

        int innerW = w - tileW * 2;
        int innerH = h - tileH * 2;

        for (int dx = 0; dx < innerW; dx += tileW) {
            drawTile(g, 85, x + dx + tileW, y, tileW, 0, tileW, tileH);
            drawTile(g, 85, x + dx + tileW, y + h - tileH, tileW, 2 * tileH, tileW, tileH);
        }
        for (int dy = 0; dy < innerH; dy += tileH) {
            drawTile(g, 85, x, y + dy + tileH, 0, tileH, tileW, tileH);
            drawTile(g, 85, x + w - tileW, y + dy + tileH, 2 * tileW, tileH, tileW, tileH);
        }

        drawTile(g, 85, x, y, 0, 0, tileW, tileH);
        drawTile(g, 85, x + w - tileW, y, 2 * tileW, 0, tileW, tileH);
        drawTile(g, 85, x, y + h - tileH, 0, 2 * tileH, tileW, tileH);
        drawTile(g, 85, x + w - tileW, y + h - tileH, 2 * tileW, 2 * tileH, tileW, tileH);

        // Restores a full-screen clip.
        g.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
        if (innerW > 0 && innerH > 0) {
            g.color = 0xA6000C;
            g.rectMode = 1;
            g.fillRect(x + tileW, y + tileH, innerW, innerH);
        }
    }

    /**
     * Draws 1-pixel columns from x+w−1 back to x, each 2·dy+1 tall and centred on y. With w 4 and
     * h 8, heights are 7, 5, 3, 1, giving a wedge narrowing toward x. A negative w mirrors it; w 0
     * throws `ArithmeticException`.
     */
    public static void drawBar(Canvas2 g, int x, int y, int w, int h, int color) {
        g.strokeColor = color;
        g.color = color;
        g.rectMode = 3;
        int dx = w;
        do {
            if (dx > 0) dx--; else dx++;
            int dy = dx * (h / 2) / w;
            g.fillRect(x + dx, y - dy, 1, 2 * dy + 1);
        } while (dx != 0);
    }

    /**
     * Masking keeps 24 non-negative bits, so the result is in [0, max) for positive max; max 0
     * throws `ArithmeticException`.
     */
    public static int nextRandom(int max) {
        return (random.nextInt() & 0x00FFFFFF) % max;
    }

    public static int randomBelow(int max) {
        return nextRandom(max);
    }

    public static void drawScrollBar(Canvas2 g, int x, int y, int h, int topIndex, int visibleCount, int totalCount) {
        g.strokeColor = 0xD27F85;
        g.color = 0xD27F85;
        g.fillRect(x - 1, y, 5, h);
        g.color = 0x21B5;
        g.fillRect(x, y + 1, 3, h - 2);

        // The thumb is proportional: h 102, total 20, top 5, visible 4 gives top y+26 and bottom
        // y+46. Total 0 throws `ArithmeticException`.
        int top = y + 1 + (h - 2) * topIndex / totalCount;
        int bottom = y + 1 + (h - 2) * (topIndex + visibleCount) / totalCount;
        int height = bottom - top;
        // When the visible range reaches the end, the thumb is stretched to the track's bottom so
        // integer rounding leaves no gap.
        if (topIndex + visibleCount >= totalCount) {
            height = y + h - top;
        }

        g.color = 0xD27F85;
        g.fillRect(x, top, 3, height);

        Menu.scrollBarShown = true;
        g.drawSprite(75, x + 6, y + h, 36, 5);
        g.drawSprite(75, x + 6, y, 20, 7);
        Menu.downArrowPos[0] = x + 6;
        Menu.downArrowPos[1] = y + h;
        Menu.upArrowPos[0] = x + 6;
        Menu.upArrowPos[1] = y;
    }

    public static void drawStatusBar(Canvas2 g) {
        g.drawSprite(77, 0, GameCanvas2.getScreenHeight(), 36);
    }

    /**
     * `endX` is a count of 32 px middle tiles. With x 100 and endX 3: sprite 8 at 36 and 4, sprite
     * 9 at 68, sprite 10 at 100, 132 and 164, sprite 11 at 196.
     */
    public static void drawTileRow(Canvas2 g, int x, int endX, int y) {
        int width = endX * 32;
        int startX = x - 64;
        while (startX > -32) {
            g.drawSprite(8, startX, y, 3);
            startX -= 32;
        }
        g.drawSprite(9, x - 32, y, 3);

        int tileX = x;
        while (tileX < x + width) {
            g.drawSprite(10, tileX, y, 3);
            tileX += 32;
        }
        g.drawSprite(11, x + width, y, 3);
    }

    /**
     * Rows are stacked upward 41 px apart from y−23. `cells` is read row-major at cx + ry·cols, so
     * it needs at least rows·cols entries. The first row uses left cap 20, the others 23.
     */
    public static void drawGrid(Canvas2 g, int x, int cols, int y, int rows, int[] cells) {
        int rowWidth = cols * 32;
        y -= 23;
        int rowHeight = rows * 41;

        for (int i = 0; i < rows; i++) {
            int ry = y - i * 41;
            g.drawSprite(i == 0 ? 20 : 23, x - 32, ry, 3);
            g.drawSprite(25, x + rowWidth, ry, 3);
        }

        g.drawSprite(21, x - 32, y - rowHeight, 3);
        g.drawSprite(24, x + rowWidth, y - rowHeight, 3);
        g.drawSprite(26, x + rowWidth - 32, y - rowHeight, 3);
        for (int i = 0; i < cols - 1; i++) {
            g.drawSprite(27, x + i * 32, y - rowHeight, 3);
        }

        for (int ry = 0; ry < rows; ry++) {
            int cy = y - ry * 41;
            for (int cx = 0; cx < cols; cx++) {
                g.drawSprite(cells[cx + ry * cols], x + cx * 32, cy, 3);
            }
        }
    }

    /**
     * Centres image 87 horizontally on x and tiles it down from `top`, clipped so the last tile
     * stops at `bottom`; nothing is drawn when top ≥ bottom.
     */
    public static void drawPanel(Canvas2 g, int x, int top, int bottom) {
        if (top < bottom) {
            int panelW = Canvas2.imageWidth(87);
            int left = x - panelW / 2;
            int h = Canvas2.imageHeight(87);
            g.setClip(left, top, panelW, bottom - top);
            for (int py = top; py < bottom; py += h) {
                g.drawSprite(87, left, py, 20);
            }
            g.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
        }
    }

    public static boolean isValidDepth(int depth) {
        return depth == 32 || depth == 16;
    }

    /**
     * Each of these tests matches a single bit value (16, 1, 2, 4, 8); 16 is also one of the two
     * values `isValidDepth` accepts.
     */
    public static boolean isFireKey(int depth) {
        return depth == 16;
    }

    public static boolean isLeftKey(int depth) {
        return depth == 1;
    }

    public static boolean isRightKey(int depth) {
        return depth == 2;
    }

    public static boolean isUpKey(int depth) {
        return depth == 4;
    }

    public static boolean isDownKey(int depth) {
        return depth == 8;
    }

    /**
     * Bit 8 aligns the right edge to x and wins over bit 1, which centres on x. `alignY` treats
     * bits 32 and 2 the same way.
     */
    public static int alignX(int x, int w, int anchor) {
        if ((anchor & 8) == 8) {
            return x - w;
        }
        if ((anchor & 1) == 1) {
            x -= w / 2;
        }
        return x;
    }

    /**
     * Anchor 8 gives the right-hand position; every other anchor gives the left-hand one.
     */
    public static int softKeyX(int anchor) {
        if (anchor == 8) {
            return GameCanvas2.getScreenWidth() - (2 + AppConfig.rightKeyOffset);
        }
        return AppConfig.leftKeyOffset + 2;
    }

    public static final int alignY(int y, int h, int anchor) {
        if ((anchor & 32) == 32) {
            return y - h;
        }
        if ((anchor & 2) == 2) {
            y -= h / 2;
        }
        return y;
    }

    /**
     * Example: ("Lv %d", "%d", 3) returns "Lv 3".
     */
    public static String replaceWithInt(String s, String find, int value) {
        return replaceAll(s, find, Integer.toString(value));
    }

    public static String replaceAll(String s, String find, String replacement) {
        int pos;
        // The search restarts at index 0 each pass, so text created by an earlier replacement is
        // searched again.
        while ((pos = s.indexOf(find)) >= 0) {
            String result = pos > 0 ? s.substring(0, pos) : "";
            result = new StringBuffer().append(result).append(replacement).toString();
            if (pos + find.length() < s.length()) {
                result = new StringBuffer().append(result).append(s.substring(pos + find.length())).toString();
            }
            s = result;
        }
        return s;
    }

    public static int leftAnchor() {
        return 4;
    }

    /**
     * Returns 8, the same bit that `alignX` and `softKeyX` treat as right-aligned.
     */
    public static int rightAnchor() {
        return 8;
    }
}
