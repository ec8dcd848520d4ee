/*
 * Base screen element that stores an anchor point, a size and an alignment mode. The four edge
 * getters turn that anchor into a bounding box through Widget2.alignX and alignY, and subclasses
 * override the empty draw, update and hitTest hooks.
 */
package unnamed;

public class Widget
{
    public int posX;
    public int posY;
    public int sizeW;
    public int sizeH;
    public int alignMode;
    public boolean selectable;

    public Widget(int x, int y, int w, int h, int align)
    {
        posX = x;
        posY = y;
        sizeW = w;
        sizeH = h;
        alignMode = align;
        selectable = false;
    }

    // To be implemented by subclasses
    public void draw(Canvas2 g)
    {
    }

    public void update(int key)
    {
    }

    public int hitTest(int x, int y)
    {
        // Zero means no hit; Menu.hitTest acts on any other value.
        return 0;
    }

    public int getTop()
    {
        return Widget2.alignY(posY, sizeH, alignMode);
    }

    public int getBottom()
    {
        return Widget2.alignY(posY, sizeH, alignMode) + sizeH;
    }

    public final int getLeft()
    {
        return Widget2.alignX(posX, sizeW, alignMode);
    }

    public final int getRight()
    {
        return Widget2.alignX(posX, sizeW, alignMode) + sizeW;
    }
}
