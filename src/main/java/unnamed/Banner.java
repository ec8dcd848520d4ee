/*
 * Shows one AnimationData item centred on screen over an optional backdrop fill. Each time onStart
 * runs, the tick moves forward by the frame delta, and GameScreen switches to the onDone scene
 * once the tick passes the last one. The setters chain. setOnDone also starts the sound slot at
 * once, so setSound has to be called before it for any sound to play.
 */
package unnamed;

public final class Banner extends Widget2 {
    private AnimationData menu;
    private int itemIndex;
    private int maxScroll;
    private int iconId;
    private int backdropId;
    private int soundSlot;
    private int scrollLimit;
    private int scrollOffset;
    private Widget2 onDone;

    public Banner(final AnimationData menu, final int n) {
        this.iconId = -1;
        this.backdropId = -1;
        this.soundSlot = -1;
        this.scrollLimit = -1;
        this.scrollOffset = 0;
        this.menu = menu;
        this.itemIndex = n;
        // The last tick bounds drawing; scrolling one past it switches to onDone.
        this.scrollLimit = menu.tickCount(n) - 1;
        this.maxScroll = this.scrollLimit;
    }

    public final Banner setBackdrop(final int backdropId) {
        this.backdropId = backdropId;
        return this;
    }

    public final Banner setSound(final int soundSlot) {
        this.soundSlot = soundSlot;
        return this;
    }

    public final Banner setOnDone(final Widget2 onDone) {
        this.onDone = onDone;
        this.playSound();
        return this;
    }

    /**
     * A negative slot, such as the -1 set in the constructor, means no sound is played.
     */
    private void playSound() {
        if (this.soundSlot >= 0) {
            SoundManager.playMusic(this.soundSlot, false);
        }
    }

    public final void onEnter() {
    }

    public final void onStop() {
    }

    public final void onStart() {
        this.scroll(GameScreen.instance.frameDelta);
    }

    /**
     * The step is capped at 100. The limit is checked before the add, so with scrollLimit 9 and
     * steps of 4 the offset reads 0, 4, 8, 12 and the scene switch comes on the fourth call.
     */
    private void scroll(int scrollOffset) {
        if (scrollOffset > 100) {
            scrollOffset = 100;
        }
        if (this.scrollOffset > this.scrollLimit) {
            GameScreen.instance.setScene(this.onDone);
        }
        this.scrollOffset += scrollOffset;
        GameInfo.started = true;
    }

    public final void paint(final Canvas2 canvas2) {
        final int screenHeight = GameCanvas2.getScreenWidth();
        final int screenWidth = GameCanvas2.getScreenHeight();
        if (this.backdropId >= 0) {
            canvas2.color = this.backdropId;
            canvas2.rectMode = 1;
            canvas2.fillRect(0, 0, screenHeight, screenWidth);
        }
        final int n = screenHeight >> 1;
        final int n2 = screenWidth >> 1;
        if (this.iconId >= 0) {
            canvas2.drawSprite(this.iconId, n, n2, 3);
        }
        // The tick is held at maxScroll, so the last pose stays drawn while scrollOffset runs past
        // it until the scene switch.
        if (this.menu != null) {
            this.menu.draw(canvas2, this.itemIndex, (this.scrollOffset > this.maxScroll) ? this.maxScroll : this.scrollOffset, n, n2, 0);
        }
    }

    public final int keyAt(final int n, final int n2) {
        return 0;
    }

    public final void onSelectItem(final int n) {
    }

    public final void onKeyEvent(final int n) {
    }
}
