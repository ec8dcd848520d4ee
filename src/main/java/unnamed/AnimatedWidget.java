/*
 * Sprite widget that cycles through frameCount consecutive images starting at baseFrame, one step
 * per draw call. When Framework.screenOrientation is positive, Framework.curr_event is 192 and the
 * current image is 89, that image is centred on the 170-wide frame that Menu.draw uses in that
 * state and shifted by Menu.scrollShift.
 */
package unnamed;

import vallevel.Framework;

// Widget with animated frames
public final class AnimatedWidget extends Widget
{
    public int baseFrame;
    public int frameIndex;
    public int frameCount;

    public AnimatedWidget(int baseFrame, int x, int y, int alignment, int frameCount)
    {
        super(x, y, Canvas2.imageWidth(baseFrame), Canvas2.imageHeight(baseFrame), alignment);
        this.baseFrame = baseFrame;
        this.frameIndex = 0;
        this.frameCount = frameCount;
    }

    public final void draw(Canvas2 g)
    {
        // The frame advances before drawing, so with more than one frame the first image shown is
        // baseFrame + 1.
        frameIndex = (frameIndex + 1) % frameCount;

        if (Framework.screenOrientation > 0)
        {
            if (192 == Framework.curr_event &&
                    baseFrame + frameIndex == 89)
            {
                g.drawSprite(baseFrame + frameIndex,
                        (GameCanvas2.getScreenWidth() - 170) >> 1,
                        posY + Menu.scrollShift, alignMode);
                return;
            }
        }
        g.drawSprite(baseFrame + frameIndex, posX, posY, alignMode);
    }
}
