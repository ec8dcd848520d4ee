/*
 * Text widget sized from its font and label at construction, with the label either taken from
 * StringTable or given directly. draw paints the label. When the trimmed label starts with < and
 * ends with >, draw also records two arrow boxes of arrowWidth at the ends of the text. hitTest
 * then maps a point to 52 for the left box or 54 for the right. draw resets hasRegions on each
 * call, so hitTest only sees the boxes of the latest draw and returns 0 after a hidden or plain
 * draw.
 */
package unnamed;

import vallevel.Framework;

public final class MenuButton extends Widget {
    public String label;
    public int font;
    public static boolean hideMenus;
    /**
     * Set only through the six-argument constructor. Such a button is neither drawn nor
     * hit-testable while hideMenus is set.
     */
    public boolean menuOnly;
    public boolean hasRegions;
    /**
     * Boxes are stored as {left, top, right, bottom} in the same coordinates as posX and posY, and
     * draw fills them.
     */
    public int[] leftRegion;
    public int[] rightRegion;
    public static int arrowWidth;

    public MenuButton(final int n, final int n2, final int n3, final int n4, final int n5) {
        super(n3, n4, 0, 0, n5);
        this.hasRegions = false;
        this.leftRegion = new int[] { 0, 0, 0, 0 };
        this.rightRegion = new int[] { 0, 0, 0, 0 };
        this.menuOnly = false;
        this.font = n2;
        this.label = StringTable.getString(n);
        super.sizeW = Canvas2.stringWidth(n2, this.label);
        super.sizeH = Canvas2.fontHeight(n2);
    }

    public MenuButton(final String label, final int font, final int n, final int n2, final int n3) {
        super(n, n2, 0, 0, n3);
        this.hasRegions = false;
        this.leftRegion = new int[] { 0, 0, 0, 0 };
        this.rightRegion = new int[] { 0, 0, 0, 0 };
        this.menuOnly = false;
        this.font = font;
        this.label = label;
        super.sizeW = Canvas2.stringWidth(font, this.label);
        super.sizeH = Canvas2.fontHeight(font);
    }

    public MenuButton(final int n, final int n2, final int n3, final int n4, final int n5, final boolean menuOnly) {
        super(n3, n4, 0, 0, n5);
        this.hasRegions = false;
        this.leftRegion = new int[] { 0, 0, 0, 0 };
        this.rightRegion = new int[] { 0, 0, 0, 0 };
        this.menuOnly = menuOnly;
        this.font = n2;
        this.label = StringTable.getString(n);
        super.sizeW = Canvas2.stringWidth(n2, this.label);
        super.sizeH = Canvas2.fontHeight(n2);
    }

    public final void draw(final Canvas2 canvas) {
        this.hasRegions = false;
        if (this.menuOnly && MenuButton.hideMenus) {
            return;
        }
        canvas.setFont(this.font);
        // In landscape on these modes, the button with string 181 is moved to the screen-height
        // coordinate and the scene hit area is updated to match its text box.
        if (Framework.screenOrientation > 0 && (192 == Framework.curr_event || 1 == Framework.curr_event || 15 == Framework.curr_event)) {
            if (this.label.equals(StringTable.getString(181))) {
                super.posY = GameCanvas2.getScreenHeight();
                if (15 == Framework.curr_event) {
                    final Label scene = (Label)GameScreen.currentScene;
                    scene.builder.hitAreas[0][1] = super.posY - Canvas2.fontHeight(this.font);
                    scene.builder.hitAreas[0][3] = super.posY;
                }
                else {
                    final GameInfo scene = (GameInfo)GameScreen.currentScene;
                    scene.menu.hitAreas[0][1] = super.posY - Canvas2.fontHeight(this.font);
                    scene.menu.hitAreas[0][3] = super.posY;
                }
            }
        }
        canvas.drawString(this.label, super.posX, super.posY, super.alignMode);
        try {
            if (this.label.trim().startsWith("<") && this.label.trim().endsWith(">")) {
                this.hasRegions = true;
                final int stringWidth = Canvas2.stringWidth(this.font, this.label);
                final int fontHeight = Canvas2.fontHeight(this.font);
                // Horizontal placement follows the align bits: with 0x8 posX is the right end of
                // the text, with 0x1 its centre, and otherwise its left end. Centred at posX 120
                // with a width of 100, the left box spans 70 to 90 and the right box 150 to 170.
                if ((super.alignMode & 0x8) == 0x8) {
                    this.rightRegion[2] = super.posX;
                    this.rightRegion[0] = super.posX - MenuButton.arrowWidth;
                    this.leftRegion[0] = super.posX - stringWidth;
                    this.leftRegion[2] = this.leftRegion[0] + MenuButton.arrowWidth;
                }
                else if ((super.alignMode & 0x1) == 0x1) {
                    this.leftRegion[0] = super.posX - (stringWidth >> 1);
                    this.leftRegion[2] = this.leftRegion[0] + MenuButton.arrowWidth;
                    this.rightRegion[2] = super.posX + (stringWidth >> 1);
                    this.rightRegion[0] = this.rightRegion[2] - MenuButton.arrowWidth;
                }
                else {
                    this.leftRegion[0] = super.posX;
                    this.leftRegion[2] = this.leftRegion[0] + MenuButton.arrowWidth;
                    this.rightRegion[2] = super.posX + stringWidth;
                    this.rightRegion[0] = this.rightRegion[2] - MenuButton.arrowWidth;
                }
                // Vertically, 0x20 puts posY at the bottom of the text, 0x2 or 0x40 at its middle,
                // and otherwise at its top. Both boxes share the result.
                if ((super.alignMode & 0x20) == 0x20) {
                    this.leftRegion[3] = super.posY;
                    this.leftRegion[1] = super.posY - fontHeight;
                }
                else if ((super.alignMode & 0x2) == 0x2 || (super.alignMode & 0x40) == 0x40) {
                    this.leftRegion[1] = super.posY - (fontHeight >> 1);
                    this.leftRegion[3] = this.leftRegion[1] + fontHeight;
                }
                else {
                    this.leftRegion[1] = super.posY;
                    this.leftRegion[3] = super.posY + fontHeight;
                }
                this.rightRegion[1] = this.leftRegion[1];
                this.rightRegion[3] = this.leftRegion[3];
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int hitTest(final int n, final int n2) {
        if (!this.hasRegions) {
            return 0;
        }
        // Each box is widened by 15 on both sides and by 10 above and below. The left box is
        // tested first, so overlapping padded boxes favour it. For a label 60 wide centred at 120,
        // the padded boxes span 75 to 125 and 115 to 165, and the shared strip returns 52.
        if (n >= this.leftRegion[0] - 15 && n2 >= this.leftRegion[1] - 10 && n <= this.leftRegion[2] + 15 && n2 <= this.leftRegion[3] + 10) {
            return 52;
        }
        if (n >= this.rightRegion[0] - 15 && n2 >= this.rightRegion[1] - 10 && n <= this.rightRegion[2] + 15 && n2 <= this.rightRegion[3] + 10) {
            return 54;
        }
        return 0;
    }

    static {
        MenuButton.arrowWidth = 20;
    }
}
