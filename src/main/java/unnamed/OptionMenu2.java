/*
 * Shows a menu box over parent2's frame and returns control to parent2 when closed. The
 * constructor resolves the item labels and measures the widest one. paint and keyAt then repeat
 * the same layout arithmetic, so a change to one must be mirrored in the other. Touch input
 * reaches onCommand as key codes from keyAt: the first tap on a row selects it, and a tap on the
 * selected row returns 53. menuOpen is set on every paint and cleared whenever onCommand leaves
 * the menu.
 */
package unnamed;

/**
 * Two-item overlay menu drawn over parent2. Selecting an item calls selectAction on parent2, so
 * parent2 must be a Level.
 */
public final class OptionMenu2 extends Widget2
{
    /**
     * String ids that also act as action keys in onCommand: 115 runs selectAction(0) and 116 runs
     * selectAction(1).
     */
    public static int[] ITEM_IDS = {115, 116};
    public Widget2 parent2;
    public String title;
    /**
     * Width of the widest label in font 1, plus 2.
     */
    public int labelWidth;
    public int itemCount;
    public int itemIds[];
    public String labels[];
    public int selectedIndex;

    /**
     * Static, so it is shared by all instances.
     */
    public static boolean menuOpen = false;

    public static OptionMenu2 create(Widget2 parent) {
        return new OptionMenu2(parent, ITEM_IDS, ITEM_IDS.length);
    }

    private OptionMenu2(Widget2 parent2, int[] itemIds, int itemCount) {
        super();
        this.parent2 = parent2;
        this.itemCount = itemCount;
        selectedIndex = 0;
        labelWidth = 0;
        // Stores the caller's array itself, so with create this is ITEM_IDS.
        this.itemIds = itemIds;
        title = StringTable.getString(112);
        labels = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            labels[i] = StringTable.getString(itemIds[i]);
            int width = Canvas2.stringWidth(1, labels[i]);
            if (labelWidth < width) {
                labelWidth = width;
            }
        }
        labelWidth += 2;
    }

    public final int keyAt(int x, int y)
    {
        // A touch near the bottom-right corner, sized from string 183 in font 2, acts as the right
        // soft key.
        if (x >= (GameCanvas2.getScreenWidth() - Canvas2.stringWidth(2, StringTable.getString(183))) - 10 && y >= (GameCanvas2.getScreenHeight() - 2) - Canvas2.fontHeight(2) - 20) {
            return Widget2.keyCodeRight;
        }
        int iw = Canvas2.imageWidth(85);
        int ih = Canvas2.imageHeight(85);
        int bw = iw / 3;
        int bh = ih / 3;
        int dh = Canvas2.fontHeight(1);
        int dpadLabel = dh + 20;
        // Each row is fontHeight(1)+20 tall; for example, with a font height of 10, rows are 30 px
        // and a tap at yp+bh/2+45 fails the limit for row 0 (+30) and matches row 1 (+60).
        int borderHeight = dpadLabel * itemCount;
        // These two results are discarded.
        Canvas2.stringWidth(2, title);
        Canvas2.fontHeight(2);
        int menuWidth = bw + labelWidth + 5;
        int xp = (GameCanvas2.getScreenWidth() - menuWidth) - 3;
        int yp = (GameCanvas2.getScreenHeight() - borderHeight) - bh / 2 - 45;
        if (x >= xp + bw && y >= yp + bh / 2 && y <= yp + bh / 2 + itemCount * dpadLabel) {
            for (int i = 0; i < itemCount; i++) {
                if (y <= (yp + bh / 2 + (i + 1) * dpadLabel)) {
                    if (i == selectedIndex) {
                        return 53;
                    } else {
                        selectedIndex = i;
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    public final void onCommand(int command) {
        // Command 64 returns to parent2 without running any action.
        if (command == 64) 
        {
            GameScreen.instance.setScene(parent2);
            menuOpen = false;
        } else if (isFireKey(command)) {
            // An id outside 115 and 116 runs no action but still closes the menu.
            switch (itemIds[selectedIndex]) {
                case 115:
                    ((Level) parent2).selectAction(0);
                    menuOpen = false;
                    break;

                case 116:
                    ((Level) parent2).selectAction(1);
                    menuOpen = false;
                    break;

                default:
                    break;
            }
            GameScreen.instance.setScene(parent2);
            menuOpen = false;
        } else if (Widget2.isDownKey(command)) {
            // Up and down move the selection and stop at the first and last rows without wrapping.
            if (selectedIndex < (itemCount - 1)) {
                selectedIndex++;
            }
        } else if (Widget2.isUpKey(command)) {
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        }
    }

    public final void paint(Canvas2 g) {
        menuOpen = true;
        int iw = Canvas2.imageWidth(85);
        int ih = Canvas2.imageHeight(85);
        int bw = iw / 3;
        int bh = ih / 3;
        int dh = Canvas2.fontHeight(1);
        int dpadLabel = dh + 20;
        int borderHeight = dpadLabel * itemCount;
        int titleWidth = Canvas2.stringWidth(2, title);
        int tw = 2 * titleWidth;
        int titleHeight = Canvas2.fontHeight(2);
        int menuWidth = bw + labelWidth + 5;
        int xp = (GameCanvas2.getScreenWidth() - menuWidth) - 3;
        int yp = (GameCanvas2.getScreenHeight() - borderHeight) - bh / 2 - 45;
        
        // parent2 is drawn first so the menu overlays it.
        parent2.paint(g);
        g.color = 0xA6000C;
        g.rectMode = 0x01;
        
        // The title strip is twice the title's width.
        g.fillRect(xp + bw, yp - titleHeight + bh / 2, tw, titleHeight + bh / 2);
        g.fillRect((xp + bw), (yp + bh), menuWidth, borderHeight);

        // Image 85 is cut into a 3 by 3 grid of bw by bh cells; these three calls draw the corner
        // and side cells around the title strip.
        drawTile(g, 85, xp, yp - titleHeight - bh / 2, 0, 0, bw, bh);
        drawTile(g, 85, xp + tw, yp - titleHeight - bh / 2, 2 * bw, 0, bw, bh);
        drawTile(g, 85, xp + tw, yp - titleHeight + bh / 2, 2 * bw, bh, bw, bh);

        for (int x = xp + bw; x < xp + tw; x += bw) {
            drawTile(g, 85, x, yp - titleHeight - bh / 2, bw, 0, bw, bh);
        }

        // The top border runs from the title's right edge to the screen edge.
        for (int x = (xp + tw) + bw - 4; x < GameCanvas2.getScreenWidth(); x += bw) {
            drawTile(g, 85, x, yp, bw, 0, bw, bh);
        }
        
        // The left border runs down to 45 px above the screen bottom, where the bottom-left corner
        // and bottom border are drawn.
        for (int y = yp - titleHeight + bh / 2; y < GameCanvas2.getScreenHeight() - 45; y += bh) {
            drawTile(g, 85, xp, y, 0, bh, bw, bh);
        }

        drawTile(g, 85, xp, GameCanvas2.getScreenHeight() - 45, 0, 2 * bh, bw, bh);

        for (int x = xp + bw; x < GameCanvas2.getScreenWidth(); x += bw) {
            drawTile(g, 85, x, GameCanvas2.getScreenHeight() - 45, bw, 2 * bh, bw, bh);
        }

        g.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());

        g.setFont(2);
        g.drawString(title, xp + bw / 2, yp - titleHeight, 20);
        g.setFont(1);

        for (int i = 0; i < itemCount; i++) {
            // Unselected labels are drawn 5 px further right than the selected one.
            g.drawString(labels[i],
            (selectedIndex != i) ? (xp + 5 + bw + 3) : (xp + bw + 3),
            (yp + bh / 2 + i * dpadLabel) + 10, 20);
        }
        int xp2 = xp + bw;
        int yp2 = (yp + (bh + 7) / 2 + selectedIndex * dpadLabel) + 10;
        // The highlight marker for the selected row is drawn twice, offset by 1 px, with the
        // darker colour underneath and white on top.
        drawBar(g, xp2 + 1, yp2 + 1, -3, 7, 0x21B5);
        drawBar(g, xp2, yp2, -3, 7, 0xFFFFFF);

        // The soft key label sits at the right unless AppConfig.softkeyReverse moves it to the
        // left.
        int menuLabelAnchor = Widget2.rightAnchor();
        if (AppConfig.softkeyReverse) {
            menuLabelAnchor = Widget2.leftAnchor();
        }
        MenuButton menu2a;
        (
        menu2a = new MenuButton(183, 2, Widget2.softKeyX(menuLabelAnchor), GameCanvas2.getScreenHeight() - 2, 0x20 | menuLabelAnchor)).draw(g);
        g.drawSprite(89, xp, yp - titleHeight, 33);
    }

}
