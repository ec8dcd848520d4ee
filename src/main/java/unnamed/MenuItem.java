package unnamed;

import vallevel.Framework;

/**
 * A focusable menu line with a label, optional subtext, optional icons 120 and 121, and an
 * animated marker while highlighted.
 */
public final class MenuItem extends Widget {

    public int labelId;
    public String text;
    public int fontSize;
    public boolean highlighted;
    public boolean animated;
    public boolean hasLeftIcon;
    public boolean hasRightIcon;
    public String subtext;

    public MenuItem(int txtRef, int subtxt, int x, int y, int keycode, boolean animated, boolean hasLeftIcon, boolean hasRightIcon) {
        super(x, y, 0, 0, keycode);
        initWithLabel(txtRef, subtxt, animated);
        // Set after init, so the constructor's icon flags override those setSubtextLabel applied.
        this.hasLeftIcon = hasLeftIcon;
        this.hasRightIcon = hasRightIcon;
    }

    public MenuItem(String staticString, int txtRef, int subtxt, int x, int y, int keycode, boolean animated, boolean hasLeftIcon, boolean hasRightIcon) {
        super(x, y, 0, 0, keycode);
        this.initWithText(staticString, txtRef, subtxt, animated);
        this.hasLeftIcon = hasLeftIcon;
        this.hasRightIcon = hasRightIcon;
    }

    private void initWithLabel(int label, int subtext, boolean animated) {
        this.focusable = true;
        this.labelId = label;
        this.text = Strings.get(this.labelId);
        this.setSubtextLabel(subtext, false, false);
        fontSize = 3;
        // Size is measured once at font size 3. setHighlighted changes fontSize without
        // re-measuring.
        this.width = Graphics.stringWidth(fontSize, text);
        this.height = Graphics.fontHeight(fontSize);
        this.animated = animated;
    }

    private void initWithText(String text, int id, int subtext, boolean animated) {
        this.focusable = true;
        this.labelId = id;
        this.text = text;
        this.setSubtextLabel(subtext, false, false);
        fontSize = 3;
        this.width = Graphics.stringWidth(fontSize, this.text);
        this.height = Graphics.fontHeight(fontSize);
        this.animated = animated;
    }

    public final void paint(Graphics g) {
        g.setFont(fontSize);
        int xo = 0;
        
        if (!hasLeftIcon && !hasRightIcon) {
            if (this.subtext != null) {
                g.drawString(text, x, y, 24);
                g.drawString(subtext, x, y, 20);
                xo = -width - 0;
            } else {
                // Ids -7 to -1 on a rotated 192-wide screen are drawn at half of
                // TimedEventScreen.getHeight().
                if (Framework.rotation > 0 && 192 == Framework.screenWidth && -8 < this.labelId && this.labelId < 0) {
                    g.drawString(text, TimedEventScreen.getHeight() >> 1, y, anchor);
                } else if (Config.blinkText && this.text.equals(Strings.get(11))) {
                    // Blinking label: hidden for part of each ten-frame cycle
                    if (Config.blinkCounter > 7) {
                        g.drawString("", x, y, anchor);
                    } else {
                        g.drawString(text, x, y, anchor);
                    }
            
                    // Reset before the increment, so the counter runs 1 to 10 and the text is
                    // hidden at 8, 9 and 10. The counter is shared, so every blinking item painted
                    // advances it.
                    if (Config.blinkCounter >= 10) {
                        Config.blinkCounter = 0;
                    }
                    Config.blinkCounter++;
                } else {
                    g.drawString(text, x, y, anchor);
                }
                // Moves from the anchor point back to the text start: full width with bit 8, half
                // with bit 1, none otherwise.
                xo = -((anchor & 8) != 0 ? width : (anchor & 1) != 0 ? width / 2 : 0);
            }
        } else {
            g.drawString(text, x, y, 24);

            int subtxtlen = Graphics.stringWidth(fontSize, subtext) + 2;
            int an = Graphics.imageWidth(120) + 2;
            // Subtraction binds before the shift, so this centres the icon. Height 20 and icon
            // height 12 give 4.
            int offset = height - Graphics.imageHeight(120) >> 1;

            if (hasLeftIcon) {
                g.drawImage(120, 2 + x, y + offset, 20);
            }

            g.drawString(subtext, 2 + x + an, y, 20);

            if (hasRightIcon) {
                g.drawImage(121, 2 + x + subtxtlen + an, y + offset, 20);
            }
            xo = -width - 0;
        }

        if (this.highlighted && this.animated) {
            // Ten shared frames, two per image, cover images 422 to 426. Frame 7 shows 425.
            Platform.animFrame = (Platform.animFrame + 1) % 10;

            if (Framework.rotation > 0 && 192 == Framework.screenWidth && -8 < this.labelId && this.labelId < 0) {
                // The shift halves the whole difference, centring text plus marker across
                // TimedEventScreen.getHeight().
                g.drawImage(422 + Platform.animFrame / 2, TimedEventScreen.getHeight() - Graphics.stringWidth(fontSize, text) - Graphics.imageWidth(422 + Platform.animFrame / 2) >> 1, y + height, 33);
            } else {
                g.drawImage(422 + Platform.animFrame / 2, x + xo, ((anchor & 0x20) != 0) ? y : y + height, 40);
            }
        }
    }

    public final void setSubtextLabel(int id, boolean leftIcon, boolean rightIcon) {
        // Id 0 leaves the subtext and both icon flags unchanged.
        if (id != 0) {
            this.hasLeftIcon = leftIcon;
            this.hasRightIcon = rightIcon;
            this.subtext = Strings.get(id);
        }
    }

    public final void setLabel(int id) {
        this.setSubtextLabel(id, false, false);
    }

    public final void setHighlighted(boolean val) {
        this.highlighted = val;
        fontSize = (this.highlighted) ? 2 : 3;
    }
}
