/*
 * Draws one selectable menu line: a label measured at font 3, an optional subtext, optional
 * sprites 121 and 122 around the subtext, and a marker while an animated item is highlighted. Both
 * constructors go through initWithLabel or initWithText for text, subtext and size, then set the
 * icon flags. draw picks one of three layouts and records in xo how far left of posX the label
 * starts, which then places the marker. setHighlighted swaps the font and gates the marker.
 */
package unnamed;

import vallevel.Framework;

/**
 * A focusable menu line with a label, optional subtext, optional icons 121 and 122, and an
 * animated marker while highlighted.
 */
public final class MenuItem extends Widget {

    /**
     * String-table id of the label; draw checks it against -7 to -1. initWithText stores the
     * caller's id here without looking it up.
     */
    public int labelId;
    public String text;
    /**
     * 3 normally and 2 while highlighted; draw passes it to g.setFont on every call.
     */
    public int fontSize;
    public boolean highlighted;
    public boolean animated;
    public boolean hasLeftIcon;
    public boolean hasRightIcon;
    /**
     * Null until a non-zero id reaches setSubtextLabel; when set, and with no icons, draw uses the
     * two-string layout.
     */
    public String subtext;

    public MenuItem(int txtRef, int subtxt, int x, int y, int keycode, boolean animated, boolean hasLeftIcon, boolean hasRightIcon) {
        super(x, y, 0, 0, keycode);
        initWithLabel(txtRef, subtxt, animated);
        // Assigned after initWithLabel because setSubtextLabel inside it clears both flags
        // whenever the subtext id is non-zero; this order lets the constructor arguments win.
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
        this.selectable = true;
        this.labelId = label;
        this.text = StringTable.getString(this.labelId);
        this.setSubtextLabel(subtext, false, false);
        fontSize = 3;
        // Width and height are measured once, at font 3; setHighlighted changes only fontSize, so
        // these keep the font-3 values.
        this.sizeW = Canvas2.stringWidth(fontSize, text);
        this.sizeH = Canvas2.fontHeight(fontSize);
        this.animated = animated;
    }

    private void initWithText(String text, int id, int subtext, boolean animated) {
        this.selectable = true;
        this.labelId = id;
        // The given string is shown as is; id is kept only for the labelId checks in draw.
        this.text = text;
        this.setSubtextLabel(subtext, false, false);
        fontSize = 3;
        this.sizeW = Canvas2.stringWidth(fontSize, this.text);
        this.sizeH = Canvas2.fontHeight(fontSize);
        this.animated = animated;
    }

    public final void draw(Canvas2 g) {
        g.setFont(fontSize);
        int xo = 0;
        
        if (!hasLeftIcon && !hasRightIcon) {
            if (this.subtext != null) {
                g.drawString(text, posX, posY, 24);
                g.drawString(subtext, posX, posY, 20);
                // The marker starts a full label width left of posX, matching the label drawn with
                // anchor 24.
                xo = -sizeW - 0;
            } else {
                // Ids -7 to -1 on a rotated screen in mode 192 are drawn at half of
                // GameCanvas2.getScreenWidth().
                if (Framework.screenOrientation > 0 && 192 == Framework.curr_event && -8 < this.labelId && this.labelId < 0) {
                    g.drawString(text, GameCanvas2.getScreenWidth() >> 1, posY, alignMode);
                } else if (AppConfig.blinkText && this.text.equals(StringTable.getString(11))) {
                    // Blinking label: hidden for part of each ten-frame cycle
                    if (AppConfig.blinkCounter > 7) {
                        g.drawString("", posX, posY, alignMode);
                    } else {
                        g.drawString(text, posX, posY, alignMode);
                    }
            
                    // Trace from 1: counter values 1 to 7 show the text and 8, 9 and 10 hide it;
                    // at 10 it resets to 0 and the increment makes it 1. That gives seven shown
                    // and three hidden frames, and the counter advances only while this item is
                    // drawn.
                    if (AppConfig.blinkCounter >= 10) {
                        AppConfig.blinkCounter = 0;
                    }
                    AppConfig.blinkCounter++;
                } else {
                    g.drawString(text, posX, posY, alignMode);
                }
                // Bit 8 of alignMode shifts the marker left by the full width and bit 1 by half,
                // otherwise not at all; sizeW 60 with bit 1 set gives xo = -30.
                xo = -((alignMode & 8) != 0 ? sizeW : (alignMode & 1) != 0 ? sizeW / 2 : 0);
            }
        } else {
            g.drawString(text, posX, posY, 24);

            // Subtext width plus a two-pixel gap, so the right icon lands just after the subtext.
            int subtxtlen = Canvas2.stringWidth(fontSize, subtext) + 2;
            int an = Canvas2.imageWidth(121) + 2;
            // Shift binds looser than subtraction, so this is (sizeH - icon height) / 2, centring
            // the icon in the text row; sizeH 16 with a 10-pixel icon gives 3.
            int offset = sizeH - Canvas2.imageHeight(121) >> 1;

            if (hasLeftIcon) {
                g.drawSprite(121, 2 + posX, posY + offset, 20);
            }

            // The subtext starts after a two-pixel margin plus the icon width and gap, reserved
            // even when hasLeftIcon is false.
            g.drawString(subtext, 2 + posX + an, posY, 20);

            if (hasRightIcon) {
                g.drawSprite(122, 2 + posX + subtxtlen + an, posY + offset, 20);
            }
            xo = -sizeW - 0;
        }

        // GameScreen.animFrame is static, so every highlighted animated item drawn in a frame
        // advances the same counter.
        if (this.highlighted && this.animated) {
            // Ten shared frames, two per image, cover images 423 to 427. Frame 7 shows 426.
            GameScreen.animFrame = (GameScreen.animFrame + 1) % 10;

            if (Framework.screenOrientation > 0 && 192 == Framework.curr_event && -8 < this.labelId && this.labelId < 0) {
                // The shift halves the whole difference, centring text plus marker across
                // GameCanvas2.getScreenWidth().
                g.drawSprite(423 + GameScreen.animFrame / 2, GameCanvas2.getScreenWidth() - Canvas2.stringWidth(fontSize, text) - Canvas2.imageWidth(423 + GameScreen.animFrame / 2) >> 1, posY + sizeH, 33);
            } else {
                // With alignMode bit 0x20 the marker sits at posY, otherwise one text height lower
                // at posY + sizeH.
                g.drawSprite(423 + GameScreen.animFrame / 2, posX + xo, ((alignMode & 0x20) != 0) ? posY : posY + sizeH, 40);
            }
        }
    }

    /**
     * Id 0 changes nothing, leaving the subtext and both icon flags as they were; any other id
     * replaces the subtext with its string-table text and sets the icon flags from the arguments.
     */
    public final void setSubtextLabel(int id, boolean leftIcon, boolean rightIcon) {
        if (id != 0) {
            this.hasLeftIcon = leftIcon;
            this.hasRightIcon = rightIcon;
            this.subtext = StringTable.getString(id);
        }
    }

    /**
     * Replaces the subtext, not text, and clears both icons; StateNode uses it to show a changed
     * option value.
     */
    public final void setLabel(int id) {
        this.setSubtextLabel(id, false, false);
    }

    public final void setHighlighted(boolean val) {
        this.highlighted = val;
        // Only fontSize changes here; sizeW and sizeH stay at the values measured at construction.
        fontSize = (this.highlighted) ? 2 : 3;
    }
}
