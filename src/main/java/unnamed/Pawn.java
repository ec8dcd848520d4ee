/*
 * Player piece whose logical spot is a grid cell and whose drawn spot is a pixel position that
 * moves toward that cell's pixel point, by at most 4 pixels per moveTowardTarget call. Callers
 * change the cell with setGridPosition or resetToStart, call moveTowardTarget each tick, and call
 * draw each frame. The action effect started by activate advances only once the pawn has reached
 * its cell. save and load stream the same fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Pawn
{
    public int startGridX;
    public int startGridY;
    public int gridX;
    public int gridY;
    public int pixelX;
    public int pixelY;
    public int facing;
    public int animToggle;
    public boolean alive;
    public int deathSprite;
    public int effectFrame;
    /**
     * Counts down the draws left in the current effect frame and is reloaded to 4 when it runs
     * out.
     */
    public int frameTicks = 4;

    public Pawn(int playerNumber, int startX, int startY)
    {
        Integer.toString(playerNumber + 1);
        startGridX = startX;
        gridX = startGridX;
        startGridY = startY;
        gridY = startGridY;
        pixelX = getPixelX();
        pixelY = getPixelY();
        facing = 1;
        animToggle = 0;
        effectFrame = -1;
        alive = true;
    }

    /**
     * Maps a move to a direction code: 5 for rising x, 1 for falling x, 3 for rising y, 7 for
     * falling y, and diagonals 4 (+x, +y), 6 (+x, -y), 2 (-x, +y) and 8 (-x, -y). E.g. a move from
     * (0, 0) to (20, 10) gives 4.
     */
    private static int directionOf(int fromX, int fromY, int toX, int toY)
    {
        int dir = 0;
        
        if (fromY == toY) {
            dir = (fromX < toX) ? 5 : 1;
        } else if (fromX == toX) {
            dir = (fromY < toY) ? 3 : 7;
        } else if (fromX < toX) {
            dir = (fromY < toY) ? 4 : 6;
        } else {
            dir = (fromY < toY) ? 2 : 8;
        }
        return dir;
    }

    public final void moveTowardTarget()
    {
        if (!alive)
            return;

        int targetX, targetY;

        // The toggle flips on every call, even when not moving, and facing falls back to 1 while
        // the pawn is at rest.
        animToggle = (animToggle + 1) & 1;
        targetX = getPixelX();
        targetY = getPixelY();
        facing = 1;

        if (targetX == pixelX && targetY == pixelY)
            return;

        facing = directionOf(pixelX, pixelY, targetX, targetY);

        int dx = Widget2.abs(targetX - pixelX);
        int dy = Widget2.abs(targetY - pixelY);

        // The longer axis moves 4 pixels and the other moves in proportion; e.g. a gap of dx 20,
        // dy 10 gives x + 4 and y + 2 (10 * 4 / 20). When the longer gap is 4 or less, the pawn
        // lands on the target.
        if (dx > dy)
        {
            if (dx > 4)
            {
                pixelX += (targetX > pixelX) ? 4 : -4;
                int step = (dy * 4) / dx;
                pixelY += (targetY > pixelY) ? step : -step;
            }
            else
            {
                pixelX = targetX;
                pixelY = targetY;
            }
        }
        else
        {
            if (dy > 4)
            {
                pixelY += (targetY > pixelY) ? 4 : -4;
                // This branch uses a factor of 3: a gap of dy 10, dx 5 gives y + 4 and x + 1 (5 *
                // 3 / 10 after integer division).
                int step = (dx * 3) / dy;
                pixelX += (targetX > pixelX) ? step : -step;
            }
            else
            {
                pixelX = targetX;
                pixelY = targetY;
            }
        }
    }

    public final void activate()
    {
        // effectFrame is -1 when no effect is running, 0 to 9 while it plays, and 10 or more when
        // it has finished, so a running effect is not restarted.
        if (effectFrame < 0)
        {
            effectFrame = 0;
        }
    }

    public final boolean isFinished()
    {
        if (effectFrame >= 10)
        {
            return true;
        }
        return false;
    }

    public final void clearEffect()
    {
        effectFrame = -1;
    }

    public final void kill()
    {
        alive = false;
        // The death animation runs from image 467 up to 478, one image per draw, and then sets
        // deathSprite to 0.
        deathSprite = -467;
    }

    public final void draw(Canvas2 g, Pawn other, int cameraX, int cameraY)
    {
        // Only draws when passed itself.
        if (other != this)
            return;

        int x = pixelX;
        int y = pixelY - 27;

        // The body is image 124 + facing (125 to 132), drawn 27 pixels above the point; image 124
        // is drawn over it when animToggle is 0, so it shows on every other move call.
        if (alive)
        {
            g.drawSprite(124 + facing, x - cameraX, y - cameraY, 3);
            if (animToggle == 0)
            {
                g.drawSprite(124, x - cameraX, y - cameraY, 3);
            }
        }

        // Death animation
        if (deathSprite < 0)
        {
            g.drawSprite(-deathSprite, x - cameraX, y - cameraY, 3);
            if (deathSprite == -478)
            {
                deathSprite = 0;
            }
            else
            {
                deathSprite--;
            }
        }

        // Attack/action effect
        if (effectFrame >= 0 && getPixelX() == pixelX
                && getPixelY() == pixelY && effectFrame < 10)
        {
            g.drawSprite(134 + effectFrame, pixelX - cameraX, pixelY - cameraY + 13, 33);
            if (--frameTicks <= 0)
            {
                frameTicks = 4;
                effectFrame++;
            }
        }
    }

    public final void save(DataOutputStream out)
    {
        // Write failures are caught and the method returns normally.
        try
        {
            // The field order must match load exactly; facing, animToggle and deathSprite are not
            // stored.
            out.writeInt(effectFrame);
            out.writeInt(pixelX);
            out.writeInt(pixelY);
            out.writeInt(startGridX);
            out.writeInt(startGridY);
            out.writeInt(gridX);
            out.writeInt(gridY);
            out.writeBoolean(alive);
        }
        catch (Exception e)
        {
        }
    }

    public final void load(DataInputStream in)
    {
        if (AppConfig.idleThreshold > 0)
        {
            GameScreen.processEvent(true);
        }

        // Read failures are caught, so fields read before the failure keep their new values and
        // the rest keep their old ones.
        try
        {
            effectFrame = in.readInt();
            pixelX = in.readInt();
            pixelY = in.readInt();
            startGridX = in.readInt();
            startGridY = in.readInt();
            gridX = in.readInt();
            gridY = in.readInt();
            alive = in.readBoolean();
        }
        catch (Exception ex)
        {
        }

        if (AppConfig.idleThreshold > 0)
        {
            GameScreen.processEvent(false);
        }
    }

    public final void setGridPosition(int x, int y)
    {
        gridX = x;
        gridY = y;
    }

    public final void resetToStart()
    {
        setGridPosition(startGridX, startGridY);
    }

    public final int getPixelX()
    {
        // Cells are 20 pixels wide and 10 high; e.g. grid (3, 4) maps to pixel (60, 40).
        return gridX * 20;
    }

    public final int getPixelY()
    {
        return gridY * 10;
    }
}
