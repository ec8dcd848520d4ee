/*
 * Shows word-wrapped text in a widget, either tall enough for every line or limited to a number of
 * rows with a scroll bar and up/down scrolling.
 */
package unnamed;

public final class ScrollingTextBox extends Widget {
	public int font;
	public String[] lines;
	public int lineCount;
	public int visibleLines;
	public int scrollOffset;

	public ScrollingTextBox(String text, int font, int posX, int posY,
			int sizeW, int rows, int alignMode) {
		super(posX, posY, sizeW, 0, alignMode);
		this.font = font;
		this.scrollOffset = 0;
		// rows of -1 means "fit all lines"; any other value fixes the height and reserves the
		// scroll bar strip.
		if (rows != -1) {
			// Leave room for the scroll bar
			super.sizeW -= 9;
			super.posX++;
		}
		int fontHeight = Canvas2.fontHeight(this.font);
		lines = Widget2.wrapText(text, font, super.sizeW - 2);
		// If wrapping yields no array, lineCount stays 0 and nothing is drawn.
		if (lines != null) {
			lineCount = lines.length;
		}
		if (rows == -1) {
			super.sizeH = lineCount * fontHeight;
			visibleLines = lineCount;
		} else {
			super.sizeH = rows * fontHeight;
			visibleLines = Widget2.min(lineCount, rows);
		}
	}

	public final void draw(Canvas2 g) {
		int fontHeight = Canvas2.fontHeight(font);
		g.setFont(font);
		for (int i = 0; i < visibleLines; i++) {
			g.drawString(lines[i + scrollOffset], posX, posY + i * fontHeight,
					(alignMode & 0xD) | 0x10);
		}
		if (visibleLines < lineCount) {
			Widget2.drawScrollBar(g, posX + sizeW + 2, posY, sizeH,
					scrollOffset, visibleLines, lineCount);
		}
	}

	public final void update(int idx) {
		if (Widget2.isDownKey(idx)) {
			// The window stops at the last line. Example: 10 lines in 4 rows lets scrollOffset run
			// from 0 to 6.
			if (scrollOffset + visibleLines < lineCount) {
				++scrollOffset;
			}
		} else if (Widget2.isUpKey(idx)) {
			if (scrollOffset > 0) {
				--scrollOffset;
			}
		}
	}
}
