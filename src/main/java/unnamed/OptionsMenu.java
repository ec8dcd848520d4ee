/*
 * Shows a two-entry menu over its owner screen, with labels taken from string keys 115 and 116.
 * The constructor resolves each label and records the widest one for the layout. paint redraws the
 * owner, then the framed box, the labels and a pointer at the selected row, and sets busy. Key
 * handling moves the selection, applies it through the owner's setOption or simply returns to the
 * owner, and clears busy on leaving.
 */
package unnamed;

public final class OptionsMenu extends Component
{
  public Component owner;
  public String title;
  public String[] labels;
  public int selected;
  public int count2;
  /**
   * Widest label in font 1 plus 2 pixels; it sets the box width.
   */
  public int maxWidth;
  public int[] labelKeys;

  /**
   * True from the first paint until the menu is left.
   */
  public static boolean busy = false;
  public static int[] defaultKeys = { 115, 116 };

  public static OptionsMenu create(Component owner)
  {
    return new OptionsMenu(owner, defaultKeys, defaultKeys.length);
  }

  private OptionsMenu(Component screen, int[] labelKeys, int count) {
    owner = screen;
    count2 = count;
    selected = 0;
    maxWidth = 0;
    this.labelKeys = labelKeys;
    title = Strings.get(112);
    labels = new String[count];

    int width;

    for (int i = 0; i < count; i++) {
      labels[i] = Strings.get(labelKeys[i]);
      width = Graphics.measure(1, labels[i]);
      if (maxWidth < width) {
        maxWidth = width;
      }
    }
    maxWidth += 2;
  }

  public final void onKeyPressed(int keyCode)
  {
    if (keyCode == 64) {
      Platform.display.show(owner);
      busy = false;
      return;
    }if (isStyleSixteen(keyCode)) {
      // Confirming maps label key 115 to option 0 and 116 to option 1, so owner must be a
      // GameWorld. The owner is shown again either way.
      switch (labelKeys[selected]) {
      case 115:
        ((GameWorld)owner).setOption(0);
        busy = false;
        break;
      case 116:
        ((GameWorld)owner).setOption(1);
        busy = false;
      }

      Platform.display.show(owner);
      busy = false;
      return;
    }if (isStyleEight(keyCode)) {
      // Down stops at the last entry and up at the first, so selected stays within 0 to count2 -
      // 1.
      if (selected < count2 - 1) {
        selected += 1;
        return;
      }
    }else if (isStyleFour(keyCode) && selected > 0)
      selected -= 1;
  }

  public final void paint(Graphics context)
  {
    busy = true;
    // Tile 84 is treated as a 3 by 3 grid of border cells, each w by h, used for corners, edges
    // and fill.
    int aw = Graphics.getTileWidth(84);
    int ah = Graphics.getTileHeight(84);
    int w = aw / 3;
    int h = ah / 3;
    int x;
    int y;
    int fh = Graphics.getFontHeight(1);
    int fh2 = fh * count2;
    int tw2 = Graphics.measure(2, title);
    int w2 = tw2 * 2;
    int h2 = Graphics.getFontHeight(2);
    int w3 = maxWidth + 5 + w;
    // The box sits at the bottom-right of the screen, sized by the widest label and the row count,
    // with 25 pixels kept free below.
    x = TimedEventScreen.getWidth() - w3 - 3;
    y = TimedEventScreen.getHeight() - fh2 - h / 2 - 25;

    owner.paint(context);
    context.color = 10878988;
    context.lineWidth = 1;
    context.fillRect(x + w, y - h2 + h / 2, w2, h2 + h / 2);
    context.fillRect(x + w, y + h, w3, fh2);

    drawFrameCell(context, 84, x, y - h2 - h / 2, 0, 0, w, h);
    drawFrameCell(context, 84, x + w2, y - h2 - h / 2, 2 * w, 0, w, h);
    drawFrameCell(context, 84, x + w2, y - h2 + h / 2, 2 * w, h, w, h);
    int i;
    for (i = x + w; i < x + w2; i += w) {
      drawFrameCell(context, 84, i, y - h2 - h / 2, w, 0, w, h);
    }

    for (i = x + w2 + w - 4; i < TimedEventScreen.getWidth(); i += w) {
      drawFrameCell(context, 84, i, y, w, 0, w, h);
    }

    for (i = y - h2 + h / 2; i < TimedEventScreen.getHeight() - 25; i += h) {
      drawFrameCell(context, 84, x, i, 0, h, w, h);
    }

    drawFrameCell(context, 84, x, TimedEventScreen.getHeight() - 25, 0, 2 * h, w, h);

    for (i = x + w; i < TimedEventScreen.getWidth(); i += w) {
      drawFrameCell(context, 84, i, TimedEventScreen.getHeight() - 25, w, 2 * h, w, h);
    }

    context.setClip(0, 0, TimedEventScreen.getWidth(), TimedEventScreen.getHeight());

    context.setAnchor(2);
    context.drawString(title, x + w / 2, y - h2, 20);
    context.setAnchor(1);

    for (i = 0; i < count2; i++) {
      // The selected row is drawn 5 pixels further left than the others.
      context.drawString(labels[i], i == selected ? x + w + 3 : x + 5 + w + 3, y + h / 2 + i * fh, 20);
    }

    i = x + w;
    int i2 = y + (h + 7) / 2 + selected * fh;
    // The pointer is drawn twice, first one pixel down-right in another colour, then in place.
    drawWedge(context, i + 1, i2 + 1, -3, 7, 8629);
    drawWedge(context, i, i2, -3, 7, 16777215);

    int num = Component.getLargeSpacing();
    if (Config.useAltColor) {
      num = Component.getSmallSpacing();
    }
    Popup p = new Popup(183, 2, Component.getAnchorOffset(num), TimedEventScreen.getHeight() - 2, 0x20 | num);
    p.paint(context);

    context.drawTile(88, x, y - h2, 33);
  }
}
