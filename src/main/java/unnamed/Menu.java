/*
 * Holds the widgets of one menu screen in a fixed array of slots, lays new ones out vertically,
 * tracks which selectable item has focus, and turns key presses and taps into action codes. The
 * add* methods each take the first free slot, counted from the bottom when flag 32 is set and from
 * the top otherwise, and place the widget against the neighbouring slot. Focus moves by keys, taps
 * or selectById, and each move unhighlights the old MenuItem before it highlights the new one.
 * setScrollRange can make a run of items clip and scroll. draw recomputes the static
 * scrollBarShown and scrollShift that hitTest and AnimatedWidget read.
 */
package unnamed;

import vallevel.Framework;

public final class Menu
{
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Extra gap that computeY adds between an item and its neighbour; scrollBy raises it and every
     * insertItem clears it.
     */
    public int scrollOffset;
    public Widget[] items;
    public int itemCount;
    /**
     * Slot of the highlighted item, or -1 when none; the item in this slot is cast to MenuItem
     * wherever focus changes.
     */
    public int focusIndex;
    /**
     * handleKey returns cursorX for the left key and cursorY for the right key; setCursor sets
     * both.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Screen id: 0 draws no frame, and 192 selects the taller frame, the centred layout and the
     * selectedLevel update in hitTest.
     */
    public int mode;
    public boolean allowSelect;
    /**
     * Set only by setScrollRange, and only when an item in the range overflows the clip band.
     */
    public boolean scrolling;
    /**
     * Inclusive slot range that scrolls and is clipped; it is meaningful only after
     * setScrollRange.
     */
    public int firstVisible;
    public int lastVisible;
    /**
     * The clip band starts at the top of the first scrolled item and is clipHeight pixels tall.
     */
    public int clipTop;
    public int clipHeight;
    public int offsetY;
    /**
     * Anchor points of the scroll arrows. hitTest checks a 24-pixel box around each point, padded
     * by 8 pixels on every side.
     */
    public static int[] upArrowPos = {0, 0};
    public static int[] downArrowPos = {0, 0};
    public static boolean scrollBarShown = false;
    /**
     * Soft-key tap rectangles, each stored as {left, top, right, bottom, keyCode} and filled by
     * setSoftKeys.
     */
    public int[][] hitAreas = {{0, 0, 0, 0, Widget2.keyCodeLeft}, {0, 0, 0, 0, Widget2.keyCodeRight}};
    /**
     * Amount by which draw lifted the centred mode-192 frame (0 or negative). hitTest and
     * AnimatedWidget add it so that hit boxes and image 89 follow the frame.
     */
    public static int scrollShift = 0;

    public Menu(int left, int top, int width, int height, int count, boolean allowSelect)
    {
        setup(left, top, width, height, count, allowSelect);
    }

    // Standard menu frame
    public Menu(int mode, int count, boolean allowSelect)
    {
        // With selection allowed, the content area narrows by the width of image 423 on each side.
        // The 3 extra slots hold the title button at slot 1 and the two images at slots 0 and 2.
        if (allowSelect)
        {
            int shrink = Canvas2.imageWidth(423);
            setup(43 + shrink, 83, 154 - 2 * shrink, 157, count + 3, allowSelect);
        }
        else
        {
            setup(43, 83, 154, 157, count + 3, allowSelect);
        }

        this.mode = mode;

        // When GameInfo.active is set, slots 0 and 2 stay null, so later add* calls that fill from
        // the top take slot 0 and then slot 2 first.
        if (!GameInfo.active)
        {
            insertItem(new AnimatedWidget(88, 205, 82, 10, 1), 0);
        }

        insertItem(new MenuButton(mode, 2, 48, 82, 6), 1);

        if (!GameInfo.active)
        {
            insertItem(new AnimatedWidget(89, 35, 82, 3, 1), 2);
        }

        // Publishes the mode as the current event, which AnimatedWidget.draw compares with 192.
        Framework.curr_event = this.mode;
    }

    /**
     * All slots start null, so focus stays at -1 until the first selectable widget is inserted.
     */
    private void setup(int left, int top, int width, int height, int count, boolean allowSelect)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        scrollOffset = 0;
        itemCount = count;
        items = new Widget[count];
        focusIndex = -1;
        cursorX = 0;
        cursorY = 0;
        mode = 0;
        this.allowSelect = allowSelect;
        scrolling = false;
        offsetY = 0;
    }

    public final void shiftOffset(int delta)
    {
        offsetY += delta;
    }

    public final void setCursor(int x, int y)
    {
        cursorX = x;
        cursorY = y;
    }

    // Moves the scrolled items, clamped so the range stays inside the clip area
    private void shiftItems(int delta)
    {
        if (scrolling && delta != 0)
        {
            // Moving up stops once the last item's bottom reaches the clip bottom, and moving down
            // stops once the first item's top reaches the clip top. E.g. with a clip of 100..200
            // and delta -16, a last bottom of 230 gives max(-16, -30) = -16, but a last bottom of
            // 205 gives only -5.
            int clamped = delta < 0
                    ? Widget2.max(delta, clipTop + clipHeight - items[lastVisible].getBottom())
                    : Widget2.min(delta, clipTop - items[firstVisible].getTop());
            for (int i = firstVisible; i <= lastVisible; i++)
            {
                if (items[i] != null)
                {
                    items[i].posY += clamped;
                }
            }
        }
    }

    /**
     * Returns an action code for a tap at (x, y), checked in this order: a soft-key code; 50 or 56
     * for the up or down scroll arrow; 53 for a tap on the focused item; or a widget's own
     * non-zero hitTest result. A tap on another selectable item moves focus there and returns 0,
     * as do misses and exceptions.
     */
    public final int hitTest(int x, int y)
    {
        try
        {
            if (AppConfig.cheatsEnabled && GameInfo.active)
            {
                if (69 == Framework.curr_event // 69: the about page
                        && x >= GameScreen.hitAreas[0][0] && x <= 240
                        && y >= GameScreen.hitAreas[0][1] && y <= GameScreen.hitAreas[0][3])
                {
                    GameScreen.cheatCode = 26705920;
                }
            }

            // Check hit areas
            for (int i = 0; i < 2; i++)
            {
                // Soft-key boxes are padded 10 pixels sideways and 20 pixels vertically, and they
                // win over any item underneath.
                if (x >= hitAreas[i][0] - 10 && x <= hitAreas[i][2] + 10
                        && y >= hitAreas[i][1] - 20 && y <= hitAreas[i][3] + 20)
                {
                    return hitAreas[i][4];
                }
            }

            if (items == null)
                return 0;

            // Check scroll arrows
            if (scrollBarShown)
            {
                // For example, an up-arrow point of (200, 90) accepts x from 192 to 232 and y from
                // 82 to 122.
                if (x >= upArrowPos[0] - 8 && x <= upArrowPos[0] + 24 + 8
                        && y >= upArrowPos[1] - 8 && y <= upArrowPos[1] + 24 + 8)
                {
                    return 50;
                }
                // The down arrow's box grows upward from its point: a point of (200, 300) accepts
                // y from 268 to 308.
                if (x >= downArrowPos[0] - 8 && x <= downArrowPos[0] + 24 + 8
                        && y >= downArrowPos[1] - 24 - 8 && y <= downArrowPos[1] + 8)
                {
                    return 56;
                }
            }

            int selectableIdx = -1;
            for (int i = 0; i < items.length; i++)
            {
                if (items[i] != null)
                {
                    int result = items[i].hitTest(x, y);
                    if (result != 0)
                    {
                        // A widget's own result is returned only if it already has focus or is not
                        // selectable; otherwise the tap just moves focus.
                        if (i == focusIndex || !items[i].selectable)
                        {
                            return result;
                        }

                        if (focusIndex >= 0 && focusIndex < items.length)
                        {
                            ((MenuItem) items[focusIndex]).setHighlighted(false);
                            focusIndex = i;
                            ((MenuItem) items[i]).setHighlighted(true);
                            return 0;
                        }
                    }
                }

                if (items[i] != null && items[i].selectable)
                {
                    // Counts the selectable items up to and including this one, so selectedLevel
                    // maps to the item's position among the selectable items only.
                    selectableIdx++;
                    // In the centred layout, items are drawn lifted by scrollShift from the last
                    // draw, so their boxes are shifted by the same amount before testing.
                    if (Framework.screenOrientation > 0 && 192 == mode)
                    {
                        int scrollAdj = scrollShift;

                        if (y >= items[i].getTop() + scrollAdj
                                && y <= items[i].getBottom() + scrollAdj
                                && x >= items[i].getLeft() && x <= items[i].getRight())
                        {
                            if (focusIndex == i)
                            {
                                return 53;
                            }
                            ((MenuItem) items[focusIndex]).setHighlighted(false);
                            focusIndex = i;
                            ((MenuItem) items[i]).setHighlighted(true);
                            if (192 == mode)
                            {
                                // selectedLevel is 0x4e plus the item's rank among selectable
                                // items, counted from 0; e.g. the third selectable item gives
                                // 0x50.
                                GameInfo.selectedLevel = 0x4e + selectableIdx;
                            }
                            return 0;
                        }
                    }
                    else
                    {
                        if (y >= items[i].getTop() && y <= items[i].getBottom()
                                && x >= items[i].getLeft() && x <= items[i].getRight())
                        {
                            if (focusIndex == i)
                            {
                                return 53;
                            }
                            ((MenuItem) items[focusIndex]).setHighlighted(false);
                            focusIndex = i;
                            ((MenuItem) items[i]).setHighlighted(true);
                            if (192 == mode)
                            {
                                GameInfo.selectedLevel = 0x4e + selectableIdx;
                            }
                            return 0;
                        }
                    }
                }
            }

            return 0;
        }
        catch (Exception e)
        {
            // Any exception is printed and reported as a miss.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Up and down move focus to the previous or next selectable item and scroll the clipped range
     * by one line of font 1. Left and right return cursorX and cursorY at once, without passing
     * the key on. Every other key, and up and down as well, is then passed to each item's update.
     */
    public final int handleKey(int key)
    {
        if (Widget2.isUpKey(key))
        {
            selectPrevious();
            // Up moves the contents down (positive delta) to bring earlier items into view.
            shiftItems(Canvas2.fontHeight(1));
        }
        else if (Widget2.isDownKey(key))
        {
            selectNext();
            shiftItems(-Canvas2.fontHeight(1));
        }
        else if (Widget2.isLeftKey(key))
        {
            return cursorX;
        }
        else if (Widget2.isRightKey(key))
        {
            return cursorY;
        }

        for (int i = 0; i < itemCount; i++)
        {
            if (items[i] != null)
            {
                items[i].update(key);
            }
        }

        return 0;
    }

    public final void draw(Canvas2 g)
    {
        // The scroll bar is drawn anew below, if at all
        scrollBarShown = false;
        scrollShift = 0;

        // Reset clip to the whole screen
        g.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());

        // Draw the menu frame
        if (mode != 0)
        {
            if (Framework.screenOrientation > 0 && 192 == mode)
            {
                // The 170-wide frame is centred; its height is 8 rows of font-2 height plus 12,
                // but at least 160. If the frame does not fit below y = 80, it is raised so that
                // its bottom meets the screen bottom. E.g. with a screen 320 high and font height
                // 20, h = 256 > 240, so y = 64 and scrollShift = -16.
                int x = (GameCanvas2.getScreenWidth() - 170) >> 1;
                int y = 80;
                int h = Math.max(8 * (12 + Canvas2.fontHeight(2)), 160);

                if (GameCanvas2.getScreenHeight() - 80 < h)
                {
                    y = GameCanvas2.getScreenHeight() - h;
                }

                scrollShift = y - 80;
                Widget2.drawFrame(g, x, y, 170, h);
            }
            else if (!GameInfo.active)
            {
                // In other modes, the frame at (35, 80) is drawn only when GameInfo.active is
                // false.
                if (192 == mode)
                {
                    int h = Math.max(8 * (12 + Canvas2.fontHeight(2)), 160);
                    Widget2.drawFrame(g, 35, 80, 170, h);
                }
                else
                {
                    Widget2.drawFrame(g, 35, 80, 170, 160);
                }
            }
        }

        // Draw items, handling scroll clipping
        int minTop = Integer.MAX_VALUE;
        // minTop and maxBottom collect the full extent of the scrolled range; scrollPos is how far
        // that content sits above the clip top.
        int maxBottom = -100;
        int scrollPos = 0;
        boolean scrollInit = false;

        for (int i = 0; i < itemCount; i++)
        {
            if (scrolling)
            {
                // Items in the scroll range draw inside the clip band, and all other items draw
                // over the full screen.
                if (i >= firstVisible && i <= lastVisible)
                {
                    g.setClip(0, clipTop, GameCanvas2.getScreenWidth(), clipHeight);
                }
                else
                {
                    g.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
                }
            }

            if (items[i] != null)
            {
                if (i >= firstVisible && i <= lastVisible && scrolling)
                {
                    if (items[i].getTop() < minTop)
                        minTop = items[i].getTop();
                    if (items[i].getBottom() > maxBottom)
                        maxBottom = items[i].getBottom();

                    // scrollPos is fixed at the first item whose bottom passes clipTop. E.g. with
                    // clipTop 100, a first item at 70..90 and a second at 90..110, it becomes 100
                    // - 70 = 30. It is 0 when that item is the first of the range and is not above
                    // the clip.
                    if (!scrollInit && items[i].getBottom() > clipTop)
                    {
                        scrollPos = clipTop - minTop;
                        if (i == firstVisible && items[i].getTop() >= clipTop)
                        {
                            scrollPos = 0;
                        }
                        scrollInit = true;
                    }
                }

                items[i].draw(g);
            }
        }

        if (scrolling)
        {
            g.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
            // The bar sits 3 pixels inside the right edge and receives scrollPos, the band height
            // and the range's full height, maxBottom - minTop.
            Widget2.drawScrollBar(g,
                    left + width - 3, clipTop, clipHeight,
                    scrollPos, clipHeight,
                    maxBottom - minTop);
        }
    }

    private void insertItem(Widget item, int index)
    {
        // Only the first selectable widget inserted gets focus and highlight; later ones are left
        // unhighlighted.
        if (item.selectable && focusIndex < 0)
        {
            focusIndex = index;
            ((MenuItem) item).setHighlighted(true);
        }
        items[index] = item;
        // Clearing the gap here means a scrollBy value affects only the next placement.
        scrollOffset = 0;
    }

    /**
     * Flag 32 searches from the last slot upward, and other flags search from the top down; the
     * result is -1 when every slot is filled. E.g. with 5 slots and 0 and 4 taken, flag 32 gives 3
     * and other flags give 1.
     */
    private int findEmptySlot(int flags)
    {
        if ((flags & 32) == 32)
        {
            for (int i = itemCount - 1; i >= 0; i--)
            {
                if (items[i] == null)
                    return i;
            }
        }
        else
        {
            for (int i = 0; i < itemCount; i++)
            {
                if (items[i] == null)
                    return i;
            }
        }
        return -1;
    }

    private int computeX(int flags)
    {
        // Flag 8 anchors at the right edge, otherwise flag 1 at the centre, otherwise the left
        // edge; 8 wins when both are set.
        if ((flags & 8) == 8)
        {
            return left + width;
        }
        if ((flags & 1) == 1)
        {
            return left + width / 2;
        }
        return left;
    }

    private int computeY(int index, int flags)
    {
        // A bottom-filled item sits against the next slot's top, or against the menu bottom for
        // the last slot. Any other item sits against the previous slot's bottom, or against the
        // menu top for slot 0. The neighbouring slot must already hold a widget. E.g. if slot 0
        // ends at y 103 and scrollOffset is 0, slot 1 is placed at 103.
        if ((flags & 32) == 32)
        {
            int bottom = (index < itemCount - 1) ? items[index + 1].getTop() : top + height;
            return bottom - scrollOffset;
        }
        int prevBottom = (index > 0) ? items[index - 1].getBottom() : top;
        return prevBottom + scrollOffset;
    }

    // Menu item constructors
    public final MenuItem addChoice(int localizedBase, int value, int flags, boolean extra, boolean showValue)
    {
        // The slot is found before the item is built, because computeY needs the slot to find its
        // neighbour.
        int slot = findEmptySlot(flags);
        MenuItem item = new MenuItem(localizedBase, value,
                computeX(flags), computeY(slot, flags),
                flags, allowSelect, extra, showValue);
        insertItem(item, slot);
        return item;
    }

    public final MenuItem addLabel(String text, int value, int style, int flags)
    {
        int slot = findEmptySlot(flags);
        MenuItem item = new MenuItem(text, value, style,
                computeX(flags), computeY(slot, flags),
                flags, allowSelect, false, false);
        insertItem(item, slot);
        return item;
    }

    public final MenuItem addText(String text, int value, int style, int flags)
    {
        int slot = findEmptySlot(flags);
        // Passes false where addLabel passes allowSelect.
        MenuItem item = new MenuItem(text, value, style,
                computeX(flags), computeY(slot, flags),
                flags, false, false, false);
        insertItem(item, slot);
        return item;
    }

    public final MenuItem addIcon(int localizedBase, int value, int flags)
    {
        int slot = findEmptySlot(flags);
        MenuItem item = new MenuItem(localizedBase, value,
                computeX(flags), computeY(slot, flags),
                flags, allowSelect, false, false);
        insertItem(item, slot);
        return item;
    }

    public final void addCaption(String text, int style, int flags)
    {
        int slot = findEmptySlot(flags);
        insertItem(new MenuButton(text, style,
                computeX(flags), computeY(slot, flags), flags), slot);
    }

    public final void addGraphic(int localizedBase, int value, int flags)
    {
        int slot = findEmptySlot(flags);
        insertItem(new MenuButton(localizedBase, value,
                computeX(flags), computeY(slot, flags), flags), slot);
    }

    /**
     * Adds soft-key buttons along the bottom edge (a negative id skips that side) and copies their
     * boxes into hitAreas so that taps map to the key codes. With softkeyReverse, the two ids swap
     * sides.
     */
    public final void setSoftKeys(int left, int right)
    {
        if (AppConfig.softkeyReverse)
        {
            int temp = right;
            right = left;
            left = temp;
        }

        if (left >= 0)
        {
            int margin = Widget2.leftAnchor();
            MenuButton btn = new MenuButton(left, 2,
                    Widget2.softKeyX(margin),
                    GameCanvas2.getScreenHeight() - 2, 0x20 | margin);
            insertItem(btn, findEmptySlot(margin));
            hitAreas[0][0] = btn.getLeft();
            hitAreas[0][1] = btn.getTop();
            hitAreas[0][2] = btn.getRight();
            hitAreas[0][3] = btn.getBottom();
        }
        if (right >= 0)
        {
            int margin = Widget2.rightAnchor();
            MenuButton btn = new MenuButton(right, 2,
                    Widget2.softKeyX(margin),
                    GameCanvas2.getScreenHeight() - 2, 0x20 | margin);
            int slot = findEmptySlot(margin);
            // The right button is inserted only if a slot is free, but its box is recorded in
            // hitAreas either way.
            if (-1 != slot)
            {
                insertItem(btn, slot);
            }
            hitAreas[1][0] = btn.getLeft();
            hitAreas[1][1] = btn.getTop();
            hitAreas[1][2] = btn.getRight();
            hitAreas[1][3] = btn.getBottom();
        }
    }

    /**
     * Works like setSoftKeys but passes a per-button flag to MenuButton and inserts the right
     * button without checking for a free slot.
     */
    public final void setSoftKeysFlagged(int left, int right, boolean leftFlag, boolean rightFlag)
    {
        if (AppConfig.softkeyReverse)
        {
            int temp = right;
            right = left;
            left = temp;
        }

        if (left >= 0)
        {
            int margin = Widget2.leftAnchor();
            MenuButton btn = new MenuButton(left, 2,
                    Widget2.softKeyX(margin),
                    GameCanvas2.getScreenHeight() - 2, 0x20 | margin, leftFlag);
            insertItem(btn, findEmptySlot(margin));
            hitAreas[0][0] = btn.getLeft();
            hitAreas[0][1] = btn.getTop();
            hitAreas[0][2] = btn.getRight();
            hitAreas[0][3] = btn.getBottom();
        }
        if (right >= 0)
        {
            int margin = Widget2.rightAnchor();
            MenuButton btn = new MenuButton(right, 2,
                    Widget2.softKeyX(margin),
                    GameCanvas2.getScreenHeight() - 2, 0x20 | margin, rightFlag);
            insertItem(btn, findEmptySlot(margin));
            hitAreas[1][0] = btn.getLeft();
            hitAreas[1][1] = btn.getTop();
            hitAreas[1][2] = btn.getRight();
            hitAreas[1][3] = btn.getBottom();
        }
    }

    public final void addRadioItem(String text, int localizedBase, int letters, int flags)
    {
        int slot = findEmptySlot(flags);
        // X follows computeX, except that the left-edge case is one pixel further in.
        insertItem(new ScrollingTextBox(text, localizedBase,
                (flags & 8) == 8 ? left + width :
                        (flags & 1) == 1 ? left + width / 2 :
                                left + 1, computeY(slot, flags), width, letters, flags), slot);
    }

    public final void addSeparator(int height)
    {
        // Always fills from the top (flags 0) and spans the full menu width.
        int slot = findEmptySlot(0);
        insertItem(new OptionMenu(left, computeY(slot, 0), width, height), slot);
    }

    /**
     * Adds one image for each nonzero entry of state.unlocks in a single row, all at the y of the
     * first placed image. Each image is shifted right by the previous image's width minus 1, so
     * neighbours overlap by a pixel. Image numbers run 0x62 to 0x64 for entries 0 to 2, 0x66 to
     * 0x68 for entries 3 to 5, and from 0x6a upward after that. Nothing is added if the state or
     * its unlocks array is null.
     */
    public final void addIconRow(int flags, int frameCount)
    {
        int lastMode = 0x62;
        int x = computeX(flags);
        int y = -1;

        GameState state = GameScreen.instance.gameState;
        if (state != null && state.unlocks != null)
        {
            for (int i = 0; i < state.unlocks.length; i++)
            {
                if (i == 3)
                {
                    lastMode = 0x66;
                }
                else if (i == 6)
                {
                    lastMode = 0x6a;
                }

                if (state.unlocks[i] != 0)
                {
                    int slot = findEmptySlot(flags);
                    if (y == -1)
                    {
                        y = computeY(slot, flags);
                    }

                    insertItem(new AnimatedWidget(lastMode, x, y, flags, frameCount), slot);
                    x += Canvas2.imageWidth(lastMode) - 1;
                }

                lastMode++;
            }
        }
    }

    public final void addAnimated(int localizedBase, int flags, int value)
    {
        int slot = findEmptySlot(flags);
        // The widget is placed one pixel below the position computeY gives, and value is its frame
        // count.
        insertItem(new AnimatedWidget(localizedBase,
                computeX(flags), computeY(slot, flags) + 1, flags, value), slot);
    }

    public final void addAnimatedAtEnd(int localizedBase)
    {
        // Flags 24 have bit 32 clear, so the slot comes from the top. Y is one pixel below the
        // previous item's anchor posY, not below its bottom, plus scrollOffset.
        int flags = 24;
        int slot = findEmptySlot(24);

        int yOffset = scrollOffset;
        int prevBottom = (slot > 0) ? items[slot - 1].posY : top;

        insertItem(new AnimatedWidget(localizedBase, left,
                yOffset + prevBottom + 1, flags, 1), slot);
    }

    private void selectNext()
    {
        // Searches forward from the focus; from -1 it picks the first selectable item, and at the
        // last one focus stays put.
        for (int i = focusIndex + 1; i < itemCount; i++)
        {
            if (items[i] != null && items[i].selectable)
            {
                if (focusIndex >= 0)
                {
                    ((MenuItem) items[focusIndex]).setHighlighted(false);
                }
                focusIndex = i;
                ((MenuItem) items[i]).setHighlighted(true);
                return;
            }
        }
    }

    private void selectPrevious()
    {
        // Searches backward from the focus; at the first selectable item, or with focus -1,
        // nothing changes.
        for (int i = focusIndex - 1; i >= 0; i--)
        {
            if (items[i] != null && items[i].selectable)
            {
                if (focusIndex >= 0)
                {
                    ((MenuItem) items[focusIndex]).setHighlighted(false);
                }
                focusIndex = i;
                ((MenuItem) items[i]).setHighlighted(true);
                return;
            }
        }
    }

    private int findIndexById(int id)
    {
        for (int i = 0; i < itemCount; i++)
        {
            // Only selectable items match, and when ids repeat the lowest slot wins.
            if (items[i] != null && items[i].selectable
                    && ((MenuItem) items[i]).labelId == id)
            {
                return i;
            }
        }
        return -1;
    }

    public final void selectById(int id)
    {
        int index = findIndexById(id);
        if (index >= 0)
        {
            if (focusIndex >= 0)
            {
                ((MenuItem) items[focusIndex]).setHighlighted(false);
            }
            focusIndex = index;
            ((MenuItem) items[index]).setHighlighted(true);
        }
    }

    public final MenuItem getItemById(int id)
    {
        int index = findIndexById(id);
        return (index >= 0) ? (MenuItem) items[index] : null;
    }

    public final MenuItem getSelected()
    {
        return (focusIndex < 0 || items[focusIndex] == null)
                ? null : (MenuItem) items[focusIndex];
    }

    public final int getSelectedId()
    {
        if (focusIndex < 0 || items[focusIndex] == null)
            return 0;
        return ((MenuItem) items[focusIndex]).labelId;
    }

    /**
     * Only selectable items that have subtext take part. If the widest of their texts is wider
     * than half the menu, each of them moves right by the excess; e.g. with width 154 and a widest
     * text of 90, the offset is 90 - 77 = 13.
     */
    public final void alignColumns()
    {
        // Find widest label
        int maxWidth = 0;
        for (int i = 0; i < itemCount; i++)
        {
            if (items[i] != null && items[i].selectable)
            {
                MenuItem item = (MenuItem) items[i];
                if (item.subtext != null)
                {
                    int w = Canvas2.stringWidth(item.fontSize, item.text);
                    if (w > maxWidth)
                        maxWidth = w;
                }
            }
        }

        // Shift values to align
        int offset = maxWidth - width / 2;
        if (offset > 0)
        {
            for (int i = 0; i < itemCount; i++)
            {
                if (items[i] != null && items[i].selectable)
                {
                    MenuItem item = (MenuItem) items[i];
                    if (item.subtext != null)
                    {
                        item.posX += offset;
                    }
                }
            }
        }
    }

    /**
     * Marks slots firstItem..lastItem as a scroll band and turns scrolling on only if an item
     * there falls outside the band; it never turns it off. items[firstItem] must be non-null. E.g.
     * with a first top of 100 and visibleHeight 80, an item ending at 185 turns scrolling on.
     */
    public final void setScrollRange(int firstItem, int lastItem, int visibleHeight)
    {
        firstVisible = firstItem;
        lastVisible = lastItem;
        clipTop = items[firstItem].getTop();
        clipHeight = visibleHeight;

        for (int i = firstItem; i <= lastItem; i++)
        {
            if (items[i] != null
                    && (items[i].getTop() < clipTop
                    || items[i].getBottom() > clipTop + clipHeight))
            {
                scrolling = true;
                return;
            }
        }
    }

    /**
     * Widens the gap for the next add* call only, since insertItem clears it.
     */
    public final void scrollBy(int delta)
    {
        scrollOffset += delta;
    }
}
