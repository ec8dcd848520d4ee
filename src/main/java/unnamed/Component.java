/*
 * Provides a base for screen components, with empty input and lifecycle hooks and parent/child
 * links, plus static helpers for math, random numbers, measured text wrapping, string substitution
 * and drawing menu pieces from numbered images. The drawing helpers set colour, fill mode and clip
 * fields on the given Graphics before each draw, so a caller's previous settings are not kept.
 * drawFrame and drawScrollTrack reset the clip to the screen area when they finish, while
 * drawFrameCell leaves its cell clip in place. All random numbers come from the one shared static
 * Random.
 */
package unnamed;

import java.util.Random;

public class Component {
    public Component parent;
    public Component child;
    public int width = 100;
    public static int count;
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int fireKey = -8;
    /**
     * Shared by every component; randomBelow and random draw from it.
     */
    public static Random random = new Random();



    /**
     * The hooks here have empty bodies, so calling one on a plain Component does nothing until a
     * subclass overrides it.
     */
    public void onKeyPressed(int keyCode) {

    }

    public void onKeyReleased(int keyCode) {

    }

    public void onKeyRepeated(int keyCode) {

    }

    public void paint(Graphics g) {

    }

    public void reset() {

    }

    public void update() {

    }

    public void onEnter() {

    }

    public void onExit() {

    }

    public static int min(int smalll, int big) {
        if (smalll < big)
            return smalll;
        return big;
    }

    public static int max(int big, int smallll) {
        if (big > smallll)
            return big;
        return smallll;
    }

    public static int abs(int number) {
        if (number < 0)
            return -number;
        return number;
    }

    //WRAPTEXT
    public static String[] wrapText(String string, int font, int maxLength) {
        // Stays null when string is empty, because the loop never runs, so callers get null rather
        // than an empty array.
        String[] ret = null;
        int start = 0;
        while (start < string.length()) {
            // Takes the segment up to and including the next newline, or up to the last character
            // when there is none.
            int idx = string.indexOf('\n', start);
            if (idx < 0)
                idx = string.length() - 1;
            String str = string.substring(start, idx + 1);

            // When the segment is too wide, space moves from one space to the next while the text
            // from start through that space still fits; it stops at the first space that
            // overflows, or at -1.
            if (Graphics.getTextWidth(font, str) > maxLength) {
                int space = start;
                while (space >= 0 && Graphics.getTextWidth(font, string.substring(start, space + 1)) <= maxLength)
                    space = string.indexOf(0x20, space + 1);
                // The break goes at the space before the overflowing one, or at the string's last
                // space if the scan ran off the end.
                if (space < 0)
                    idx = string.lastIndexOf(0x20);
                else
                    idx = string.lastIndexOf(0x20, space - 1);

                // With no space past start, the line is broken mid-word, growing idx one character
                // at a time while the text through idx + 1 stays narrower than maxLength.
                if (idx <= start) {
                    idx = start + 1;
                    while ((Graphics.getTextWidth(font, string.substring(start, idx + 2)) < maxLength))
                        idx++;
                }
            }
            // The array grows by one slot per line, copying the earlier lines across.
            if (ret == null) {
                ret = new String[1];
            } else {
                String[] lines = ret;
                ret = new String[lines.length + 1];
                System.arraycopy(lines, 0, ret, 0, lines.length);
            }
            // A newline is left out of the line; a space break is kept here and removed by the
            // trim below.
            if (string.charAt(idx) == '\n') {
                ret[ret.length - 1] = string.substring(start, idx);
            } else {
                ret[ret.length - 1] = string.substring(start, idx + 1);
            }
            // Carriage returns become spaces and are trimmed away with the surrounding spaces.
            ret[ret.length - 1] = ret[ret.length - 1].replace('\r', ' ').trim();
            // The next line starts after the newline or space that ended this one.
            start = idx + 1;
        }
        return ret;
    }

    // draws the part of an image at (offsetX, offsetY) into the clipped cell at (x, y)
    public static void drawFrameCell(final Graphics g, final int imageId, final int x, final int y, final int offsetX, final int offsetY, final int width, final int height) {
        // The clip limits the draw to one cell, and shifting the image by the offset brings the
        // wanted region under that cell.
        g.setClip(x, y, width, height);
        g.drawImage(imageId, x - offsetX, y - offsetY, 0);
    }

    // draws a frame from the 3x3 cells of image 84 and fills its interior
    public static void drawFrame(Graphics g, final int x, final int y, final int width, final int height) {
        final int frameImage = 84;
        int spanX = Graphics.getImageWidth(frameImage);
        int spanY = Graphics.getImageHeight(frameImage);
        int cellWidth;
        // Each cell is a third of the image, at least 1 pixel so the edge loops always advance.
        if ((cellWidth = spanX / 3) <= 0) {
            cellWidth = 1;
        }
        int cellHeight;
        if ((cellHeight = spanY / 3) <= 0) {
            cellHeight = 1;
        }
        spanX = width - 2 * cellWidth;
        spanY = height - 2 * cellHeight;
        // Edges are tiled in whole cells. For example, with 8-pixel cells and width 50, spanX is
        // 34 and tiles start at offsets 0, 8, 16, 24 and 32, so the last one runs under the right
        // corner.
        for (int offset = 0; offset < spanX; offset += cellWidth) {
            drawFrameCell(g, frameImage, x + offset + cellWidth, y, cellWidth, 0, cellWidth, cellHeight);
            drawFrameCell(g, frameImage, x + offset + cellWidth, y + height - cellHeight, cellWidth, 2 * cellHeight, cellWidth, cellHeight);
        }
        for (int offset = 0; offset < spanY; offset += cellHeight) {
            drawFrameCell(g, frameImage, x, y + offset + cellHeight, 0, cellHeight, cellWidth, cellHeight);
            drawFrameCell(g, frameImage, x + width - cellWidth, y + offset + cellHeight, 2 * cellWidth, cellHeight, cellWidth, cellHeight);
        }
        // The corners are drawn after the edges so they cover any edge tile that runs past its
        // span.
        drawFrameCell(g, frameImage, x, y, 0, 0, cellWidth, cellHeight);
        drawFrameCell(g, frameImage, x + width - cellWidth, y, 2 * cellWidth, 0, cellWidth, cellHeight);
        drawFrameCell(g, frameImage, x, y + height - cellHeight, 0, 2 * cellHeight, cellWidth, cellHeight);
        drawFrameCell(g, frameImage, x + width - cellWidth, y + height - cellHeight, 2 * cellWidth, 2 * cellHeight, cellWidth, cellHeight);
        g.setClip(0, 0, GameScreen.getHeight(), GameScreen.getWidth());
        // The interior is filled only when the borders leave room between them.
        if (spanX > 0 && spanY > 0) {
            g.fillColor = 10878988;
            g.fillMode = 1;
            g.fillRect(x + cellWidth, y + cellHeight, spanX, spanY);
        }
    }

    public static void drawWedge(Graphics g, int cx, int cy, int r, int barHeight, int color) {
        g.strokeColor = color;
        g.fillColor = color;
        g.fillMode = 3;
        // x steps from r toward zero and ends after drawing column 0, so column r itself is not
        // drawn.
        int x = r;
        do {
            if (x > 0) {
                x--;
            } else {
                x++;
            }

            // Column half-height grows with distance from cx. For example, r = 4 and barHeight = 8
            // give y = 3 at x = 3, a 7-pixel column, down to a single pixel at x = 0.
            int y = x * (barHeight / 2) / r;
            g.fillRect(cx + x, cy - y, 1, 2 * y + 1);
        } while (x != 0);
    }

    public static int randomBelow(final int n) {
        // Masking to 24 bits keeps the value non-negative before the modulo, so a positive n gives
        // 0 to n - 1; n = 0 throws ArithmeticException.
        return (random.nextInt() & 0xffffff) % n;
    }

    public static int random(final int n) {
        return randomBelow(n);
    }

    //DRAW SLIDER
    public static void drawSlider(Graphics g, int x, int y, int len, int value, int step, int max) {
        g.strokeColor = 13795205;
        g.fillColor = 13795205;
        g.fillRect(x - 1, y, 5, len);
        g.fillColor = 8629;
        g.fillRect(x, y + 1, 3, len - 2);
        // The thumb starts at value's share of the inner length. For example, with len 52, max 10,
        // value 5 and step 1, it starts at y + 26 and k is 30 - 25 = 5 pixels.
        int j = y + 1 + value * (len - 2) / max;
        int k = (value + step) * (len - 2) / max - value * (len - 2) / max;
        // On the last step the thumb is stretched to reach the bottom of the track.
        if (value + step >= max)
            k = y + len - j;
        g.fillColor = 13795205;
        g.fillRect(x, j, 3, k);
    }

// MENU DRAWING FUNCS
    public static void drawTitleBar(Graphics g, int x, int columns, int y) {
        int width = columns * 32;

        // Filler tiles run leftward from x - 64 until they pass the left edge, then the left cap
        // goes at x - 32.
        for (int i = x - 64; i > -32; i -= 32)
            g.drawImage(8, i, y, 3);
        g.drawImage(9, x - 32, y, 3);

        for (int i = x; i < x + width; i += 32)
            g.drawImage(10, i, y, 3);
        g.drawImage(11, x + width, y, 3);
    }

    public static void drawLogo(Graphics g) {
        g.drawImage(76, 0, GameScreen.getWidth(), 36);
    }

    public static void drawItemGrid(Graphics g, int x, int columns, int y, int rows, int[] items) {
        int width = columns * 32;
        int height = rows * 41;

        // Rows are stacked upward from y, 41 pixels apart, so row 0 is the bottom one, and items
        // is read row by row and needs rows * columns entries.
        y -= 23;

        for (int i = 0; i < rows; i++) {
            g.drawImage(i == 0 ? 20 : 23, x - 32, y - i * 41, 3);
            g.drawImage(25, x + width, y - i * 41, 3);
        }

        g.drawImage(21, x - 32, y - height, 3);
        g.drawImage(24, x + width, y - height, 3);
        g.drawImage(26, x + width - 32, y - height, 3);

        for (int i = 0; i < columns - 1; i++)
            g.drawImage(27, x + i * 32, y - height, 3);

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                g.drawImage(items[j + i * columns], x + j * 32, y - i * 41, 3);
            }
        }
    }

    public static void drawScrollTrack(Graphics g, int pixelPos, int viewCount, int nonViewCount) {
        if (viewCount < nonViewCount) {
            int x = pixelPos - Graphics.getImageWidth(86) / 2;
            int step = Graphics.getImageHeight(86);
            // viewCount and nonViewCount are used as the top and bottom y of the track, which is
            // tiled with image 86 centred on pixelPos and clipped to that range.
            g.setClip(x, viewCount, Graphics.getImageWidth(86), nonViewCount - viewCount);

            for (int y = viewCount; y < nonViewCount; y += step) {
                g.drawImage(86, x, y, 20);
            }

            g.setClip(0, 0, GameScreen.getHeight(), GameScreen.getWidth());
        }
    }

    public static boolean isLargeStyle(int style) {
        return style == 32 || style == 16;
    }

    public static boolean isStyleSixteen(int style) {
        return style == 16;
    }

    public static boolean isStyleOne(int style) {
        return style == 1;
    }

    public static boolean isStyleTwo(int style) {
        return style == 2;
    }

    public static boolean isStyleFour(int style) {
        return style == 4;
    }

    public static boolean isStyleEight(int style) {
        return style == 8;
    }

    public static int getSmallSpacing() {
        return 8 / 2;
    }

    public static int getLargeSpacing() {
        return 8;
    }

    public static int getAnchorOffset(int anchor) {
        // Anchor 8 measures from GameScreen.getHeight() minus 2 and the right margin; any other
        // value measures 2 plus the left margin.
        return anchor == 8 ? GameScreen.getHeight() - (8 / 4 + Layout.rightMargin) : 8 / 4 + Layout.leftMargin;
    }

    public static final int applyAnchor(final int n, final int n2, final int n3) {
        // Flag 32 subtracts the whole size and flag 2 half of it, with 32 taking precedence. For
        // example, n = 100 and n2 = 40 give 60 or 80.
        if ((n3 & 32) == 0x20) {
            return n - n2;
        }
        if ((n3 & 0x2) == 0x2) {
            return n - n2 / 2;
        }
        return n;
    }

    public static String replaceWithNumber(final String s, final String s2, final int n) {
        // For example, replaceWithNumber("Level %", "%", 3) gives "Level 3".
        return replace2(s, s2, Integer.toString(n));
    }

    public static String replace2(final String s, final String s2, final String str) {
        String string = s;

        // Each pass searches again from the start of the string, so every occurrence is replaced.
        // s2 must be non-empty and str must not contain s2 for the loop to end. For example,
        // replace2("a%b%", "%", "x") gives "axbx".
        while (string.indexOf(s2) >= 0) {
            final int index = string.indexOf(s2);
            String substring = "";
            if (index > 0) {
                substring = substring + string.substring(0, index);
            }
            String str2 = substring + str;
            if (index + s2.length() < string.length()) {
                str2 += string.substring(index + s2.length());
            }

            string = str2;
        }

        return string;
    }

}
