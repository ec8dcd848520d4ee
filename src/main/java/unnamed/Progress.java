package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Animated effect tied to a point. size is the number of slots, and smallFlames, mediumFlames
 * and largeFlames are bit masks of slots at successive stages.
 */
public final class Progress
{
    public char size;
    public int kind;

    public int col;
    public int row;

    public int phase;
    public int smallFlames;
    public int mediumFlames;
    public int largeFlames;

    public int age;

    public int spreadOdds;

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
        phase = 0;
        smallFlames = 0;
        mediumFlames = 0;
        largeFlames = 0;
        col = px;
        row = py;
        computeSpread();
    }

    /**
     * size must stay at or below 31 so that 1 << p fits in an int. spreadOdds sets the odds: kind 2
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
    
        spreadOdds = 250 - (24 * size);
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    public void render(Canvas2 g, int x, int y)
    {
        if (phase == 1)
        {
            for (int p = 0; p < size; p++)
            {
                // All slots are drawn at the same x and y; the bits only choose which sprites
                // appear.
                int bit = 1 << p;
                if ((smallFlames & bit) != 0) {
                    g.drawSprite(526 + (age % 4), x, y, 3);
                }
                if ((mediumFlames & bit) != 0) {
                    g.drawSprite(530 + (age % 5), x, y, 3);
                }
                if ((largeFlames & bit) != 0) {
                    g.drawSprite(535 + (age % 5), x, y, 3);
                }
            }
        }
    }


    public boolean advance(long t)
    {
        if (phase == 0)
        {
            // first round
            phase = 1;
            // The first call only seeds one random slot in smallFlames.
            smallFlames |= 1 << Widget2.randomBelow(size);
        }
        else if (Widget2.randomBelow(spreadOdds) == 0)
        {
            // Each mask passes its bits to the next stage, a new smallFlames bit is added, and each
            // bit is then kept only in its newest stage.
            largeFlames |= mediumFlames;
            mediumFlames |= smallFlames;
            smallFlames |= 1 << Widget2.randomBelow(size);
            smallFlames = smallFlames ^ (mediumFlames & smallFlames);
            mediumFlames = mediumFlames ^ (mediumFlames & largeFlames);
        }
        age = age + 1;
        // Returns true once 500 ticks have passed, so the owner can drop the effect.
        if (age > 500) {
            return true;
        }
        return false;
    }

    /**
     * size and spreadOdds are not saved, so they are rebuilt from the loaded kind.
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
                dos.writeInt(col);
                dos.writeInt(row);
                dos.writeInt(phase);
                dos.writeInt(smallFlames);
                dos.writeInt(mediumFlames);
                dos.writeInt(largeFlames);
                dos.writeInt(age);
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
                col = dis.readInt();
                row = dis.readInt();
                phase = dis.readInt();
                smallFlames = dis.readInt();
                mediumFlames = dis.readInt();
                largeFlames = dis.readInt();
                age = dis.readInt();
            } catch (Exception e) {
            }
        }
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    public boolean isActive()
    {
        if (phase == 1) {
            return true;
        }

        return false;
    }

}
