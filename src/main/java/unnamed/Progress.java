package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Animated effect tied to a point. size is the number of slots, and n1, n2 and n3 are bit masks of
 * slots at successive stages.
 */
public final class Progress
{
    public char size;
    public int kind;

    public int f_x;
    public int f_y;

    public int f_phase;
    public int n1;
    public int n2;
    public int n3;

    public int f_t; // time

    public int f_spread;

    /**
     * Not read inside this class.
     */
    public static int[][] LEVEL_TABLE = {
        {20, 10, 5, 3}, {34, 10, 5, 4}, {32, 11, 5, 5}, {30, 11, 5, 6},
        {28, 11, 6, 7}, {26, 12, 6, 8}, {24, 12, 6, 9}, {22, 12, 6, 10},
        {20, 13, 7, 11}, {18, 13, 7, 12}, {17, 13, 7, 12}, {16, 14, 7, 14},
        {15, 14, 8, 16}, {14, 14, 8, 18}, {13, 15, 8, 20}, {12, 15, 8, 22},
        {11, 15, 9, 24}, {10, 16, 9, 26}, {9, 16, 9, 28}, {8, 16, 9, 30},
        {7, 17, 10, 32}, {7, 17, 10, 33}, {6, 17, 10, 34}, {6, 18, 10, 35},
        {5, 18, 11, 36}, {5, 18, 11, 37}, {4, 19, 11, 38}, {4, 19, 11, 39},
        {3, 20, 12, 40}, {3, 20, 12, 41}};

    public Progress(int px, int py, int ty) {
        kind = ty;
        f_phase = 0;
        n1 = 0;
        n2 = 0;
        n3 = 0;
        f_x = px;
        f_y = py;
        computeSpread();
    }

    /**
     * size must stay at or below 31 so that 1 << p fits in an int. f_spread sets the odds: kind 2
     * gives 250 - 24 * 5 = 130, so each tick has a 1 in 130 chance to advance.
     */
    private void computeSpread()
    {
        // Calls to processEvent are paired true and false around the work.
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        switch (kind)
        {
            case 0:
                size = 1;
                break;

            case 1:
                size = 2;
                break;

            case 2:
                size = 5;
                break;

            case 3:
                size = 7;
                break;

            default:
                size = 5;
                break;
        }
    
        f_spread = 250 - (24 * size);
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    public void render(Canvas2 g, int xa1, int ya1)
    {
        if (f_phase == 1)
        {
            for (int p = 0; p < size; p++)
            {
                // All slots are drawn at the same xa1 and ya1; the bits only choose which sprites
                // appear.
                int dp = 1 << p;
                int xaa = xa1 ;
                int yaa = ya1 ;
                if ((n1 & dp) != 0) {
                    g.drawSprite(526 + (f_t % 4), xaa, yaa, 3);
                }
                if ((n2 & dp) != 0) {
                    g.drawSprite(530 + (f_t % 5), xaa, yaa, 3);
                }
                if ((n3 & dp) != 0) {
                    g.drawSprite(535 + (f_t % 5), xaa, yaa, 3);
                }
            }
        }
    }


    public boolean advance(long t)
    {
        if (f_phase == 0)
        {
            // first round
            f_phase = 1;
            // The first call only seeds one random slot in n1.
            n1 |= 1 << Widget2.randomBelow(size);
        }
        else if (Widget2.randomBelow(f_spread) == 0)
        {
            // Each mask passes its bits to the next stage, a new n1 bit is added, and each bit is
            // then kept only in its newest stage.
            n3 |= n2;
            n2 |= n1;
            n1 |= 1 << Widget2.randomBelow(size);
            n1 = n1 ^ (n2 & n1);
            n2 = n2 ^ (n2 & n3);
        }
        f_t = f_t + 1;
        // Returns true once 500 ticks have passed, so the owner can drop the effect.
        if (f_t > 500) {
            return true;
        }
        return false;
    }

    /**
     * size and f_spread are not saved, so they are rebuilt from the loaded kind.
     */
    public Progress(DataInputStream dis)
    {
        load(dis);
        computeSpread();
    }

    public final void save(DataOutputStream dos)
    {
        if (dos != null) {
            try {
                dos.writeInt(kind);
                dos.writeInt(f_x);
                dos.writeInt(f_y);
                dos.writeInt(f_phase);
                dos.writeInt(n1);
                dos.writeInt(n2);
                dos.writeInt(n3);
                dos.writeInt(f_t);
            } catch (Exception e) {
            }
        }
    }

    private void load(DataInputStream dis)
    {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        if (dis != null) {
            try {
                kind = dis.readInt();
                f_x = dis.readInt();
                f_y = dis.readInt();
                f_phase = dis.readInt();
                n1 = dis.readInt();
                n2 = dis.readInt();
                n3 = dis.readInt();
                f_t = dis.readInt();
            } catch (Exception e) {
            }
        }
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    public boolean isActive()
    {
        if (f_phase == 1) {
            return true;
        }

        return false;
    }

}
