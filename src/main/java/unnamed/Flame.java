/*
 * A burning cell on a Level grid that animates from sprite frame tables, grows each update and can
 * be damaged until it goes out. A state-0 flame waits until owner.isPlayerRow reports its row and
 * then jumps to intensity 200. Other states add stepRate each update. Once a flame is in state 2
 * it calls owner.hitCell on its cell every update. updateStage turns intensity into a state and
 * frame table, and both damage and update depend on it.
 */
package unnamed;

public final class Flame {
    public Level owner;
    public int state;
    public int[] frames;
    public int frameCount;
    public int x;
    public int y;
    public int intensity;
    public int stepRate;
    public int frameIndex;
    public static int[] activeFrames = {
        479, 480, 481, 482
    };
    public static int[] startFrames = {
        483, 484, 485, 486
    };
    public static int[] burnFrames1 = {
        428, 429, 430, 431, 432
    };
    public static int[] burnFrames2 = {
        433, 434, 435, 436, 437
    };
    public static int[] burnFrames3 = {
        438, 439, 440, 441, 442
    };
    public static int[] burnFrames4 = {
        443, 444, 445, 446, 447
    };
    public static int[] burnFrames5 = {
        448, 449, 450, 451, 452
    };

    public Flame(Level owner, int x, int y, int state) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.state = state;
        // Growth per tick depends on the level mode: 2 for mode 0, 4 for mode 2, otherwise 3.
        this.stepRate = owner.mode == 0 ? 2 : (owner.mode == 2 ? 4 : 3);
        // The starting intensity is 20 plus a random offset from Widget2.randomBelow(20).
        this.intensity = 20 + Widget2.randomBelow(20);
        if (state == 0) {
            frames = startFrames;
            frameCount = 4;
        } else {
            frames = activeFrames;
            frameCount = 4;
        }
        // A random starting frame means flames created at the same moment do not animate in step.
        frameIndex = Widget2.randomBelow(frameCount);
    }

    /**
     * Lowers the intensity and re-stages. Reaching zero or below removes the flame from its owner.
     */
    public final void damage(int amount) {
        intensity -= amount;
        updateStage();
    }

    // Picks the animation for the current intensity value and removes the flame once it burns out
    private void updateStage() {
        // A state-1 flame keeps its initial frames until intensity reaches 200, then moves to
        // state 2 with an extra random boost. For example, 198 plus a stepRate of 3 gives 201,
        // which switches.
        if (state == 1) {
            if (intensity <= 0) {
                owner.clearCell(x, y);
            } else if (intensity >= 200) {
                state = 2;
                frames = burnFrames2;
                frameCount = 5;
                intensity += Widget2.randomBelow(20);
            }
        } else if (intensity <= 0) {
            owner.clearCell(x, y);
        } else if (intensity < 200) {
            state = 2;
            frames = burnFrames1;
            frameCount = 5;
        } else if (intensity < 400) {
            state = 2;
            frames = burnFrames2;
            frameCount = 5;
        } else if (intensity < 600) {
            frames = burnFrames2;
            frameCount = 5;
        } else if (intensity < 800) {
            frames = burnFrames3;
            frameCount = 5;
        } else if (intensity < 1000) {
            frames = burnFrames4;
            frameCount = 5;
        } else if (intensity < 1100) {
            frames = burnFrames5;
            frameCount = 5;
        } else {
            // Caps the intensity so the flame stays on the largest stage.
            intensity = 1100;
        }
    }

    public final void draw(Canvas2 g, int camX, int camY) {
        g.drawSprite(frames[frameIndex], Level.cellCenterX(x) - camX, Level.cellCenterY(y) - camY, 3);
    }

    public final void update() {
        // frameIndex wraps at frameCount. Each table holds exactly frameCount entries, and
        // switching from a 4-frame table to a 5-frame table keeps the index in range.
        frameIndex = (frameIndex + 1) % frameCount;
        if (state == 0) {
            if (owner.isPlayerRow(y)) {
                // Exactly 200 is not below 200, so updateStage puts the flame into state 2 with
                // burnFrames2.
                intensity = 200;
                updateStage();
            }
        } else {
            intensity += stepRate;
            updateStage();
            if (state == 2) {
                owner.hitCell(x, y);
            }
        }
    }
}
