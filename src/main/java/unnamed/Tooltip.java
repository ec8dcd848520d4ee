/*
 * Holds word-wrapped text and draws it either as a fixed box above softkey sprite 109 (draw) or as
 * a speech bubble above a given point (drawAt). setText feeds draw and setWrappedText feeds
 * drawAt, each with its own wrap width. The bubble path acts only when the game's hintsSetting is
 * 1. text is null until set, and drawing then does nothing.
 */
package unnamed;

public final class Tooltip
{

	public Tooltip(int font_index)
	{
		this.font_index = font_index;
		text = null;
	}

	public final void setText(String text_str)
	{
		text = Widget2.wrapText(text_str, font_index, 109);
	}

	public final void draw(Canvas2 graphics)
	{
		if(text != null)
		{
			int line_height = Canvas2.fontHeight(font_index);
			// A 125 px wide box placed 24 px in from the right of getScreenWidth, or just past
			// the right key offset when softkeys are reversed.
			int sx = GameCanvas2.getScreenWidth() - 125 - 24;
			if(AppConfig.softkeyReverse)
			{
				sx = AppConfig.rightKeyOffset + 2;
			}
			// Leaves 7 px of padding above and below the lines, matching the text start at sy + 7.
			// For example, 3 lines of 12 px give sh = 50.
			int sh = 14 + (line_height * text.length);
			// The box bottom sits one pixel into the band of sprite 109's height at the screen
			// bottom, directly above the sprite.
			int sy = (GameCanvas2.getScreenHeight() - Canvas2.imageHeight(109)) - sh + 1;

			graphics.setFont(font_index);

			graphics.strokeColor = 0;
			// These black lines lie one pixel beyond the filled rectangle's bottom and right
			// edges, forming a shadow along those sides.
			graphics.drawLine(sx + 1, sy + sh, sx + 1 + 124, sy + sh);
			graphics.drawLine(sx + 125, sy + 1, sx + 125, sy + sh);

			graphics.strokeColor = 16711680;

			graphics.color = 16777215;

			graphics.rectMode = 3;
			graphics.fillRect(sx, sy, 125, sh);
			if(!AppConfig.softkeyReverse)
			{
				graphics.drawSprite(109, GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset, GameCanvas2.getScreenHeight(), 40);
			}
			else
			{
				graphics.drawSprite(109, AppConfig.rightKeyOffset, GameCanvas2.getScreenHeight(), 36, 2);
			}
			for(int i = 0; i < text.length; i++)
			{
				// x = sx + 62 is the middle column of the 125 px box.
				graphics.drawString(text[i], sx + 62, sy + 7 + (i * line_height), 17);
			}
		}
	}

	/**
	 * Leaves the old text in place unless gameState.hintsSetting is 1.
	 */
	public final void setWrappedText(String text_str)
	{
		if(GameScreen.instance.gameState.hintsSetting == 1)
		{
			// The wrap width is image 325's width minus its height, plus 12.
			text = Widget2.wrapText(text_str, font_index, (Canvas2.imageWidth(325) - Canvas2.imageHeight(325)) + 12);
		}
	}

	public final void drawAt(Canvas2 graphics, int at, int at_v)
	{
		if(GameScreen.instance.gameState.hintsSetting == 1 && text != null)
		{
			int line_height = Canvas2.fontHeight(font_index);
			// The bubble starts 22 px left of the anchor and is 14 px wider than image 325. For
			// example, a width of 100 gives sw = 114. With sx = -10, overhang is 47, below 57, so
			// the clamp sets sx = 0 and overhang = 57.
			int sx = (at - 22);
			int sy = at_v;
			int sw = (Canvas2.imageWidth(325));
			sw += 14;
			int sh = Canvas2.imageHeight(326);

			int k = (text.length * line_height);
			int overhang = sx + (sw / 2);

			// Clamps the bubble between 0 and getScreenWidth; overhang holds the centre x used to
			// centre the lines.
			if(overhang < (sw / 2))
			{
				sx = 0;
				overhang = (sw / 2);
			}
			if((overhang + (sw / 2)) > GameCanvas2.getScreenWidth())
			{
				overhang = GameCanvas2.getScreenWidth() - (sw / 2);
				sx = GameCanvas2.getScreenWidth() - sw;
			}
			// Raises the top by image 326's height plus the text height so the bubble ends above
			// at_v.
			sy -= (sh + k);

			graphics.setFont(font_index);

			graphics.rectMode = 1;

			graphics.color = 16777215;

			graphics.drawRoundRect(sx, sy - 2, sw - 1, k + 1, 10, 10);

			graphics.rectMode = 2;

			graphics.strokeColor = 0;

			graphics.drawRoundRect(sx, sy - 2, sw, k + 2, 10, 10);

			// The pointer triangle is skipped when the first line equals string 198. Otherwise it
			// hangs below the bubble, shifted 6 px left when the bubble starts in the left half of
			// the screen and 6 px right otherwise.
			if(!text[0].equals(StringTable.getString(198)))
			{
				int xOff = sx < (GameCanvas2.getScreenWidth() / 2) ? -6 : 6;
				graphics.rectMode = 1;

				graphics.color = 16777215;

				graphics.drawTriangle((sx + (sw / 2)) - 3 + xOff, sy + k - 1, (sx + (sw / 2)) + 3 + xOff, sy + k - 1, (sx + (sw / 2)) + xOff, sy + k + 4);
				graphics.strokeColor = 0;

				graphics.drawLine((sx + (sw / 2)) - 3 + xOff, sy + k - 1, (sx + (sw / 2)) + xOff, sy + k + 4);
				graphics.drawLine((sx + (sw / 2)) + 3 + xOff, sy + k - 1, (sx + (sw / 2)) + xOff, sy + k + 4);
			}

			for(int i = 0; i < text.length; i++)
			{
				graphics.drawString(text[i], overhang, sy + (i * line_height), 17);
			}
		}
	}

	public String text[];
	public int font_index;

}
