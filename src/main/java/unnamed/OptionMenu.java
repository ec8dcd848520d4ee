/*
 * A scrollable high-score list that copies names and scores from the current GameState when it is
 * built. It draws each row as a left-aligned name, a dotted leader and a right-aligned score. The
 * row whose index equals the saved rank uses font 2, and the others use font 3. update scrolls one
 * row per up or down key within the ten entries.
 */
package unnamed;

public final class OptionMenu extends Widget {
    /**
     * These arrays are static, so every instance shares one copy, and the most recent constructor
     * call fills them.
     */
    public static String[] labels = new String[10];
    public static String[] values = new String[10];
    public int scrollOffset;
    public int visibleRows;

    public OptionMenu(int x, int y, int width, int rows) {
        super(x, y, width, rows * Canvas2.fontHeight(3), 20);
        GameState state = GameScreen.instance.gameState;
        scrollOffset = 0;
        // At most 10 rows are shown. With fewer, draw adds a scroll bar and update can scroll.
        visibleRows = Widget2.min(10, rows);
        for (int i = 0; i < 10; i++) {
            labels[i] = state.names[i];
            values[i] = Integer.toString(state.scores[i]);
        }
    }

    public final void draw(Canvas2 g) {
        int rowH = Canvas2.fontHeight(3);
        // This offset centres the font-1 dots vertically in a font-3 row.
        int baseline = (rowH - Canvas2.fontHeight(1)) / 2;
        int highlightIndex = GameScreen.instance.gameState.rank;
        for (int i = 0; i < visibleRows; i++) {
            int idx = i + scrollOffset;
            int color = 3;
            int rowY = posY + i * rowH;
            if (highlightIndex == idx) {
                color = 2;
            }
            int wLabel = Canvas2.stringWidth(color, labels[idx]);
            int wValue = Canvas2.stringWidth(color, values[idx]);
            int wDot = Canvas2.stringWidth(1, ".");
            g.setFont(1);
            // Dots are placed one dot-width apart from the end of the name to the start of the
            // score. None are drawn when the two widths already fill the row.
            for (int x = posX + wLabel; x < posX + sizeW - wValue; x += wDot) {
                g.drawString(".", x, rowY + baseline, 20);
            }
            g.setFont(color);
            // Player-name labels are replaced with the text of the current language
            if (labels[idx].startsWith("You") || labels[idx].startsWith("Voc") || labels[idx].startsWith("T")) {
                labels[idx] = StringTable.getString(101);
            }
            g.drawString(labels[idx], posX, rowY, 20);
            g.drawString(values[idx], posX + sizeW - wValue, rowY, 20);
        }
        if (visibleRows < 10) {
            Widget2.drawScrollBar(g, posX + sizeW + 1, posY, sizeH, scrollOffset, visibleRows, 10);
        }
    }

    public final void update(int key) {
        if (Widget2.isDownKey(key)) {
            // scrollOffset stays between 0 and 10 minus visibleRows, which keeps idx in draw
            // inside the arrays.
            if (scrollOffset + visibleRows < 10) {
                scrollOffset++;
            }
        } else if (Widget2.isUpKey(key) && scrollOffset > 0) {
            scrollOffset--;
        }
    }
}
