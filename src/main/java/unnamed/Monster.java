/*
 * Runs one level character as a state machine driven by repeated update calls. update applies
 * damage from the cell underneath and counts down hurtTimer. It then steps the animation, changes
 * state when the animation wraps, and finally moves the character according to its state. setState
 * is the single place that picks the frame table and frameCount and resets frameIndex, so every
 * state change must go through it. The static frame tables are shared by all instances. State 12
 * copies the player's position until minX, and state 13 rises off the top and counts a rescue in
 * world.
 */
package unnamed;

public final class Monster {

    /**
     * Tables of sprite ids, filled once in the static initializer and shared by every instance;
     * currentFrames always points at one of them.
     */
    public static int[] fly_right;
    public static int[] fly_left;
    public static int[] walk_left;
    public static int[] walk_right;
    public static int[] stand_left;
    public static int[] stand_right;
    public static int[] run_left;
    public static int[] run_right;
    public static int[] stand_left2;
    public static int[] stand_right2;
    public static int[] de_left;
    public static int[] de_right;
    public static int[] burn_left;
    public static int[] burn_right;
    public static int[] dead_left;
    public static int[] dead_right;
    public static int[] hit_left;
    public static int[] hit_right;
    public static int[] hang_left;
    public static int[] hang_right;
    public static int[] run_left2;
    public static int[] run_right2;
    public static int[] fly_left2;
    public static int[] fly_right2;
    public static int[] fly_left3;
    public static int[] fly_right3;
    public static int[] rr_left;
    public static int[] rr_right;
    public static int[] glide_left2;
    public static int[] glide_right2;
    public static int[] rr_left2;
    public static int[] rr_right2;

    /**
     * Level queried for cell types and walkability, and told about rescues, messages and floating
     * text.
     */
    public Level world;
    /**
     * Starts at 250 and loses 5 per update on a type-2 cell; after 50 updates it is exactly 0,
     * which is not below 0, so the 51st update (-5) triggers state 6.
     */
    public int health;
    public long lastTick;
    /**
     * Horizontal walking bounds clamped in states 3 and 4; minX is also where states 11 and 12
     * hand over to state 13.
     */
    public int minX;
    public int maxX;
    public int state;
    /**
     * Set to 40 by takeDamage and counted down in update; reaching zero clears flag and drops
     * walking states 3 and 4 back to 1.
     */
    public int hurtTimer;
    /**
     * Set when damage lands in state 1 or 2; when state 2 ends, it picks a random walk instead of
     * returning to state 1.
     */
    public boolean flag;
    public int posX;
    public int posY;
    public boolean facingLeft;
    /**
     * frameIndex wraps at frameCount, so frameCount must never exceed the length of the table set
     * here.
     */
    public int currentFrames[];
    public int frameIndex;
    public int frameCount;
    /**
     * Chooses which of each pair of frame tables is used; true when Widget2.randomBelow(3) returns
     * a positive value.
     */
    public boolean firstSkin;
    /**
     * Once true, setState refuses every state except 0.
     */
    public boolean dead;
    public Tooltip bubble;

    /**
     * j and l are not read. state is set to 0 before setState(1) so that the same-state guard in
     * setState does not skip the first setup.
     */
    public Monster(Level level, int i, int j, int k, int l, int x0, int y0) {
        world = level;
        health = 250;
        minX = i;
        maxX = k;
        flag = false;
        facingLeft = false;
        state = 0;
        hurtTimer = 0;
        posX = x0;
        posY = y0;
        lastTick = GameScreen.startTime;
        firstSkin = Widget2.randomBelow(3) > 0;
        dead = false;
        setState(1);
    }

    public void render(Canvas2 g, int xof, int yof) {
        if (state == 0) {
            return;
        }
        // posY grows the opposite way to screen y, so it is subtracted from yof.
        int y = yof - posY;
        boolean draw = true;
        // While carried in state 12, the monster is hidden whenever the player is in states 5 to
        // 8.
        if (state == 12)
        {
            int pstate = Level.getPlayer().state;
            if (pstate == 5 || pstate == 6 || pstate == 7 || pstate == 8) {
                draw = false;
            }
        }

        if (draw) {
            g.drawSprite(currentFrames[frameIndex], posX - xof, y, 3);
        }
    }

    /**
     * Draws a speech bubble with string 198, 10 px right of and 20 px above the sprite, only in
     * state 2; a fresh Tooltip is built on every call.
     */
    public void renderBubble(Canvas2 g, int xof, int yof) {
        if (state == 0) {
            return;
        }
        int y = yof - posY;
        if (state == 2)
        {
            bubble = null;
            bubble = new Tooltip(0);
            bubble.setWrappedText(StringTable.getString(198));
            bubble.drawAt(g, (posX - xof) + 10, y - 20);
        }
    }

    /**
     * Called when a walker is clamped at minX or maxX. Cell sprite 29 leads to state 7, or to
     * state 3 when rowOf(posY) is the last row. Sprite 28 leads to state 9, and anything else
     * leads to state 1.
     */
    private void pickNextState() {
        int t = world.cellSpriteAt(posX, posY);
        if (t == 29) {
            int my_gc = Level.rowOf(posY);
            if (my_gc < world.rows - 1) {
                setState(7);
            } else {
                setState(3);
            }
            return;
        }
        if (t == 28) {
            setState(9);
            return;
        }
        setState(1);
    }

    public void update()
    {
        if (world.cellTypeAt(posX, posY) == 2) {
            takeDamage(5);
        }

        if (hurtTimer != 0)
        {
            hurtTimer -= 1;
            if (hurtTimer == 0)
            {
                flag = false;
                if (state == 3 || state == 4) {
                    setState(1);
                }
            }
        }

        // Because setState resets frameIndex to 0, a state lasts frameCount updates before the
        // switch below runs; for example, state 2 with 12 frames ends on the 12th update.
        frameIndex = (frameIndex + 1) % frameCount;
        if (frameIndex == 0)
        {
            switch (state)
            {
            case 2:
                // When state 2 ends, an unhurt monster goes back to standing, and a hurt one walks
                // in a random direction.
                setState(!flag ? 1 : (Widget2.randomBelow(2) == 0 ? 4 : 3));
                break;

            case 5:
                setState(facingLeft ? 3 : 4);
                break;

            // After its 20 frames state 6 becomes 0, which render and renderBubble skip.
            case 6:
                setState(0);
                break;

            // States 7 and 9 each lead into a second phase (8 or 10), which then walks in the
            // direction that phase set.
            case 7:
                setState(8);
                break;

            case 8:
                setState(facingLeft ? 3 : 4);
                break;

            case 9:
                setState(10);
                break;

            case 10:
                setState(facingLeft ? 3 : 4);
                break;

            case 13:
                // hold the last frame
                frameIndex = frameCount - 1;
                break;
            }
        }

        switch (state)
        {
        // Standing switches to state 5 when the cell allows it. Otherwise a rare roll enters state
        // 2 or swaps the single idle frame between the stand_*2 and run_* tables.
        case 1:
            if (world.canWalk(posX, posY)) {
                setState(5);
                return;
            }
            if (Widget2.randomBelow(20) == 0) {
                if (Widget2.randomBelow(7) == 0) {
                    setState(2);
                    return;
                }
                currentFrames = firstSkin ? ((currentFrames == stand_left2) ? run_left : stand_left2) : ((currentFrames == stand_right2) ? run_right : stand_right2);
            }
            break;

        // Walks 3 px left per update. The minX clamp is checked before canWalk here, while state 4
        // checks canWalk before its maxX clamp.
        case 3:
            posX = posX - 3;
            if (posX < minX) {
                posX = minX;
                pickNextState();
                return;
            }
            if (world.canWalk(posX, posY)) {
                setState(5);
                return;
            }
            if (Widget2.randomBelow(140) == 0) {
                setState(2);
                return;
            }
            break;

        case 4:
            posX = posX + 3;
            if (world.canWalk(posX, posY)) {
                setState(5);
                return;
            }
            if (posX > maxX) {
                posX = maxX;
                pickNextState();
                return;
            }
            if (Widget2.randomBelow(140) == 0) {
                setState(2);
                return;
            }
            break;

        // Moves 5 px left per update until minX, then starts the rising exit.
        case 11:
            posX = posX - 5;
            if (posX < minX) {
                posX = minX;
                setState(13);
                return;
            }
            break;

        // Copies the player's position and facing every update. The frame table depends on player
        // states 28, 9 and 1. At minX the monster starts rising and the player is returned to
        // state 1.
        case 12: // follows the player's position
            Character player = Level.getPlayer();
            int pstate = player.state;
            posX = player.posX;
            posY = player.posY;
            facingLeft = player.facingLeft;
            if (pstate == 28 || pstate == 9 || pstate == 1) {
                currentFrames = facingLeft ? (firstSkin ? glide_left2 : glide_right2) : (firstSkin ? fly_left3 : fly_right3);
            } else {
                currentFrames = facingLeft ? (firstSkin ? fly_left : fly_right) : (firstSkin ? fly_left2 : fly_right2);
            }
            if (posX <= minX) {
                posX = minX;
                setState(13);
                player.setState(1);
                return;
            }
            break;

        // Rises 15 per update; for example, posY 50 becomes 55 on entry (setState adds 5), then
        // 40, 25, 10 and -5, so the rescue is recorded on the 4th update.
        case 13:
            posY -= 15;
            if (posY <= 0) {
                world.rescuedCount += 1;
                Level.pendingSound = 3;
                world.addFloatingText(100, posX, posY);
                world.showMessage(131);
                setState(0);
                dead = true;
            }
            break;

        default:
            break;
        }
    }


    /**
     * Any state change resets frameIndex to 0. Calling with the current state does nothing, so a
     * running animation is not restarted.
     */
    public void setState(int new_state)
    {
        if (dead && new_state != 0) {
            return;
        }
        if (state == new_state) {
            return;
        }
        switch (new_state)
        {
        case 1:
            flag = false;
            hurtTimer = 0;
            currentFrames = firstSkin ? stand_left2 : stand_right2;
            frameCount = 1;
            break;

        case 2:
            currentFrames = firstSkin ? stand_left : stand_right;
            frameCount = 12;
            break;

        case 3:
            facingLeft = true;
            currentFrames = firstSkin ? dead_left : dead_right;
            frameCount = 6;
            break;

        case 4:
            facingLeft = false;
            currentFrames = firstSkin ? burn_left : burn_right;
            frameCount = 6;
            break;

        // Centres on the grid column and lowers posY by 41. The 7-then-8 sequence adds 41 overall,
        // and 9-then-10 subtracts 41 overall.
        case 5:
            snapToGrid();
            posY -= 41;
            currentFrames = firstSkin ? walk_left : walk_right;
            frameCount = 7;
            break;

        case 6:
            currentFrames = firstSkin ? de_left : de_right;
            frameCount = 20;
            world.showMessage(130);
            break;

        case 7:
            snapToGrid();
            currentFrames = firstSkin ? rr_left : rr_right;
            frameCount = 6;
            break;

        case 8:
            posY += 41;
            // Faces left when the column index is above 3; for example, posX 200 gives (160/32)=5,
            // which is left, and posX 150 gives 3, which is right.
            facingLeft = ((posX - 40) / 32) > 3;
            currentFrames = firstSkin ? run_left2 : run_right2;
            frameCount = 6;
            break;

        case 9:
            snapToGrid();
            currentFrames = firstSkin ? hang_left : hang_right;
            frameCount = 6;
            break;

        case 10:
            posY -= 41;
            facingLeft = ((posX - 40) / 32) > 3;
            currentFrames = firstSkin ? hit_left : hit_right;
            frameCount = 6;
            break;

        case 11:
            facingLeft = false;
            // facingLeft was just set to false, so this always takes the fly_*2 pair.
            currentFrames = facingLeft ? (firstSkin ? fly_left : fly_right) : (firstSkin ? fly_left2 : fly_right2);
            frameCount = 6;
            break;

        case 12:
            facingLeft = Level.getPlayer().facingLeft;
            currentFrames = facingLeft ? (firstSkin ? fly_left : fly_right) : (firstSkin ? fly_left2 : fly_right2);
            frameCount = 6;
            break;

        case 13:
            // posX is forced to 10 regardless of the minX clamp made just before.
            posX = 10;
            posY += 5;
            currentFrames = firstSkin ? rr_left2 : rr_right2;
            frameCount = 2;
            break;
        }
        state = new_state;
        frameIndex = 0;
    }

    /**
     * Centres posX in a 32-px column that starts at 40; for example, posX 100 gives
     * 56+(60/32)*32=88. Integer division truncates toward zero, so posX 9 to 39 also map to column
     * 0, giving 56.
     */
    private void snapToGrid() {
        posX = 56 + (((posX - 40) / 32) * 32);
    }

    public void setPosition(int xc, int yc) {
        posX = xc;
        posY = yc;
    }

    /**
     * True only when posY matches exactly and Widget2.abs of the x difference is at most size.
     */
    public boolean isNear(int xc, int yc, int size) {
        if (posY == yc && Widget2.abs(posX - xc) <= size) {
            return true;
        }
        return false;
    }

    private void takeDamage(int damage) {
        // States 0, 6, 11, 12 and 13 ignore damage entirely.
        if (state == 0 || state == 11 || state == 12 || state == 13 || state == 6) {
            return;
        }
        health -= damage;
        hurtTimer = 40;
        if (health < 0) {
            world.addFloatingText(-300, posX, posY);
            health = 0;
            Level.pendingSound = 2;
            setState(6);
        }
        // After a switch to state 6 above, none of these branches match, so death is final for
        // this call. Otherwise damage starts a walk from idle, or sometimes reverses an existing
        // walk.
        if (state == 1 || state == 2) {
            flag = true;
            setState(Widget2.randomBelow(2) == 0 ? 4 : 3);
        } else if (state == 3) {
            if (Widget2.randomBelow(3) == 0) {
                setState(4);
            }
        } else if (state == 4) {
            if (Widget2.randomBelow(3) == 0) {
                setState(3);
            }
        }
    }

    static {
        // Each table's length matches the frameCount setState gives it: 12 for stand_*, 20 for
        // de_* and 2 for rr_*2. The glide and fly*3 tables repeat one sprite, so their animation
        // does not move.
        stand_left = new int[] {
            358, 359, 360, 359,
            358, 359, 360, 359,
            358, 359, 360, 359,
        };

        stand_right = new int[] {
            619, 620, 621, 620,
            619, 620, 621, 620,
            619, 620, 621, 620,
        };

        stand_left2 = new int[] {
            361,
        };

        stand_right2 = new int[] {
            622,
        };

        run_left = new int[] {
            362,
        };

        run_right = new int[] {
            623,
        };

        walk_left = new int[] {
            383, 384, 385, 386, 387, 388, 389
        };

        walk_right = new int[] {
            644, 645, 646, 647, 648, 649, 650
        };

        de_left = new int[] {
            363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 376, 377, 378, 379, 380, 381, 382
        };

        de_right = new int[] {
            624, 625, 626, 627, 628, 629, 630, 631, 632, 633, 634, 635, 636, 637, 638, 639, 640, 641, 642, 643
        };

        burn_left = new int[] {
            390, 391, 392, 393, 394, 395,
        };

        burn_right = new int[] {
            651, 652, 653, 654, 655, 656,
        };

        dead_left = new int[] {
            514, 515, 516, 517, 518, 519,
        };

        dead_right = new int[] {
            687, 688, 689, 690, 691, 692,
        };

        hang_left = new int[] {
            402, 403, 404, 405, 406, 407,
        };

        hang_right = new int[] {
            663, 664, 665, 666, 667, 668,
        };

        hit_left = new int[] {
            396, 397, 398, 399, 400, 401,
        };

        hit_right = new int[] {
            657, 658, 659, 660, 661, 662,
        };

        rr_left = new int[] {
            414, 415, 416, 417, 418, 419,
        };

        rr_right = new int[] {
            675, 676, 677, 678, 679, 680,
        };

        run_left2 = new int[] {
            408, 409, 410, 411, 412, 413,
        };

        run_right2 = new int[] {
            669, 670, 671, 672, 673, 674,
        };

        fly_left = new int[] {
            520, 521, 522, 523, 524, 525,
        };

        fly_right = new int[] {
            693, 694, 695, 696, 697, 698,
        };

        fly_left2 = new int[] {
            487, 488, 489, 490, 491, 492,
        };

        fly_right2 = new int[] {
            681, 682, 683, 684, 685, 686,
        };

        glide_left2 = new int[] {
            521, 521, 521, 521, 521, 521,
        };

        fly_left3 = new int[] {
            488, 488, 488, 488, 488, 488,
        };

        glide_right2 = new int[] {
            694, 694, 694, 694, 694, 694,
        };

        fly_right3 = new int[] {
            682, 682, 682, 682, 682, 682,
        };

        rr_left2 = new int[] {
            386, 384,
        };

        rr_right2 = new int[] {
            647, 645,
        };
    }
}
