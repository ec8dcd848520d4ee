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
        super(x, y, Canvas2.getImageWidth(baseFrame), Canvas2.getImageHeight(baseFrame), alignment);
        this.baseFrame = baseFrame;
        this.frameIndex = 0;
        this.frameCount = frameCount;
    }

    public final void draw(Canvas2 g)
    {
        // The frame advances once per draw call, so the animation speed follows the frame rate.
        // frameCount must be non-zero.
        frameIndex = (frameIndex + 1) % frameCount;

        if (Framework.orientation > 0)
        {
            // On the rotated mode-192 screen, image 89 is centred over the moved frame and follows
            // its vertical shift.
            if (192 == Framework.pendingMode &&
                    baseFrame + frameIndex == 89)
            {
                g.drawImage(baseFrame + frameIndex,
                        (GameCanvas2.getScreenHeight() - 170) >> 1,
                        posY + Menu.scrollShift, alignMode);
                return;
            }
        }
        g.drawImage(baseFrame + frameIndex, posX, posY, alignMode);
    }
}
