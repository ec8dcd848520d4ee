/*
 * Runs one patrolling enemy of a Level as a numbered state machine. update is called once per
 * tick: it steps the animation and takes the pending follow-up state only when the animation
 * wraps. It then compares its row and column with the player's to choose a direction, and moves 8
 * units along x between minX and maxX. setState owns every change of frames, applies the one-off
 * moves on entry and ignores a request for the state already held. takeHit and onTouch are the
 * outside inputs: three hits destroy the enemy, and contact pushes it back 23 units.
 */
package unnamed;

public final class Enemy {
    public Level game;
    // States: 1 walks right, 2 walks left; 3, 4 and 6 lead into a change of floor; 5 moves y
    // down by 41 and 7 up by 41; 8 and 9 back off; 10 is destroyed; 11 stays.
    public int state;
    public int hitsLeft;
    public int x;
    public int y;
    public int minX;
    public int maxX;
    public int groundY;
    /**
     * Starting y. A climb at an edge (state 6) is only chosen while y is below it, and state 1's
     * edge turn picks 4 instead of 3 when y equals it.
     */
    public int homeY;
    public boolean facingLeft;
    public int tick;
    public int frameIndex;
    public int[] frames;
    public int frameCount;
    /**
     * Direction 0 makes an edge turn lower y by 41, 1 makes it raise y by 41 while below homeY,
     * and 2 holds the enemy in state 11 until the checks at the end of update set 0 or 1.
     */
    public int direction;
    public int[] explodeFrames= {595,596,597,598,599,600,601,602,603,604,605,606,607,608,609,610,611,612,613,614,615,616,617
            , 618};
    public int[] hurtFrames= {556,557,558};

    public int[] walkFrames= {565,	566,567,568,569,570,571};

    public int[] walkBackFrames= {578,579,580,581,582,583,584};

    public int[] idleFrames= {572,573,574};

    public int[] turnFrames= {575,576,577};

    public int[] turnRightFrames= {561,562};
    public int[] turnLeftFrames= {563,564};

    public int[] leftFrames= {559,560};

    public int[] rightFrames= {562,561};

    public int[] reverseLeftFrames= {560,559};

    /**
     * setState sees the default state 0 as different from 1, so the first frames and frameCount
     * are set by this call.
     */
    public Enemy(Level game, int x, int y, int minX, int maxX, int groundY) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.homeY = y;
        this.minX = minX;
        this.maxX = maxX;
        this.groundY = groundY;
        this.hitsLeft = 3;
        this.direction = 0;
        setState(1);
    }

    public final void draw(Canvas2 canvas, int scrollX, int scrollY) {
        canvas.drawSprite(this.frames[this.frameIndex], this.x - scrollX, scrollY - this.y, 3);
    }

    public final void update() {
        ++this.tick;
        // Follow-up states wait for the animation to wrap. setState resets frameIndex to 0, so
        // state 3 with its 2 frames moves on to 5 on the second update, and the 24-frame state 10
        // clears the popup on the 24th.
        this.frameIndex = (this.frameIndex + 1) % this.frameCount;
        if (this.frameIndex == 0) {
            switch (this.state) {
                case 3:
                case 4:
                    this.setState(5);
                    break;
                case 5:
                    this.setState(this.facingLeft ? 1 : 2);
                    break;
                case 6:
                    this.setState(7);
                    break;
                case 7:
                    this.setState(this.facingLeft ? 1 : 2);
                    break;
                case 8:
                case 9:
                    this.direction = 2;
                    this.setState(11);
                    break;
                case 10:
                    this.game.clearPopup();
                    return;
                case 2:
                case 11:
                default:
                    break;
            }
        }
        if (this.state == 10) {
            return;
        }
        final Character player = Level.getPlayer();
        final int columnAt = Level.columnOf(player.posX);
        final int rowAt = Level.rowOf(player.posY);
        final boolean b = rowAt == this.game.playerRow;
        final int columnAt2 = Level.columnOf(this.maxX);
        final int columnAt3 = Level.columnOf(this.minX);
        final int columnAt4 = Level.columnOf(this.x);
        final int rowAt2 = Level.rowOf(this.y);
        // Stops the enemy (direction 2, state 11) under three conditions: it is one row past the
        // player (row +1 while direction is 0, row -1 while 1), it stands in the column of maxX or
        // minX, and the player is in that column or the next one inward.
        if (rowAt2 == rowAt + 1 && this.direction == 0 && columnAt4 == columnAt2 && (columnAt == columnAt2 || columnAt == columnAt2 - 1)) {
            this.direction = 2;
            this.setState(11);
        }
        else if (rowAt2 == rowAt + 1 && this.direction == 0 && columnAt4 == columnAt3 && (columnAt == columnAt3 || columnAt == columnAt3 + 1)) {
            this.direction = 2;
            this.setState(11);
        }
        else if (rowAt2 == rowAt - 1 && this.direction == 1 && columnAt4 == columnAt2 && (columnAt == columnAt2 || columnAt == columnAt2 - 1)) {
            this.direction = 2;
            this.setState(11);
        }
        else if (rowAt2 == rowAt - 1 && this.direction == 1 && columnAt4 == columnAt3 && (columnAt == columnAt3 || columnAt == columnAt3 + 1)) {
            this.direction = 2;
            this.setState(11);
        }
        // b2 needs both the player's row to equal game.playerRow and a randomBelow(40) result
        // under 30. When b2 holds, the turns below skip their own randomBelow(20) check.
        final boolean b2 = b && Widget2.randomBelow(40) < 30;
        if (rowAt2 > rowAt && this.direction != 0 && (Widget2.randomBelow(20) < 2 || b2)) {
            this.direction = 0;
            // The heading after a turn follows row parity: turning to direction 0 on an even row
            // walks left (2) and on an odd row right (1), while direction 1 picks the opposite.
            this.setState(((rowAt2 & 0x1) == 0x0) ? 2 : 1);
        }
        if (rowAt2 < rowAt && this.direction != 1 && (Widget2.randomBelow(20) < 2 || b2)) {
            this.direction = 1;
            this.setState(((rowAt2 & 0x1) == 0x0) ? 1 : 2);
        }
        if (rowAt2 == rowAt) {
            if (b) {
                // player.posX is halved before the compare, so a player at posX 200 starts this
                // walk for an enemy at x 100 or less.
                if (player.posX / 2 >= this.x) {
                    this.direction = 0;
                    this.setState(1);
                }
            }
            else if (Widget2.randomBelow(40) < 2) {
                this.game.spawnCellAt(Level.columnOf(this.x), Level.rowOf(this.y));
            }
        }
        if (this.direction == 0) {
            switch (this.state) {
                case 1:
                    // Fixed step of 8 per tick; groundY is not used here, only as a y threshold in
                    // state 2.
                    this.x += 8;
                    if (this.x >= this.maxX) {
                        this.x = this.maxX;
                        this.setState((this.homeY == this.y) ? 4 : 3);
                        break;
                    }
                    break;
                case 2:
                    this.x -= 8;
                    if (this.x <= this.minX) {
                        this.x = this.minX;
                        // Above y = groundY it drops a layer (state 3, then 5, y -41); at or below
                        // it backs off instead.
                        this.setState((this.y > this.groundY) ? 3 : 8);
                        break;
                    }
                    break;
            }
        }
        else if (this.direction == 1) {
            switch (this.state) {
                case 1:
                    this.x += 8;
                    if (this.x >= this.maxX) {
                        this.x = this.maxX;
                        // Only state 7 raises y, and it is reached only through state 6 while y is
                        // below homeY. Since y moves in steps of 41 from homeY, the enemy never
                        // rises above its start. At or above homeY it backs off with 8 or 9
                        // instead.
                        if (this.homeY > this.y) {
                            this.setState(6);
                            break;
                        }
                        this.setState(9);
                        break;
                    }
                    break;
                case 2:
                    this.x -= 8;
                    if (this.x <= this.minX) {
                        this.x = this.minX;
                        if (this.homeY > this.y) {
                            this.setState(6);
                            break;
                        }
                        this.setState(8);
                        break;
                    }
                    break;
            }
        }
        // The first check sets direction 1 and returns. Only if it fails does the second check get
        // a chance to set direction 0, and if both fail the enemy stays in 11 for another tick.
        if (this.state == 11) {
            final int rowAt3 = Level.rowOf(this.y);
            if (Widget2.randomBelow(10) < 5) {
                this.direction = 1;
                this.setState(((rowAt3 & 0x1) == 0x0) ? 1 : 2);
                return;
            }
            if (Widget2.randomBelow(10) < 5) {
                this.direction = 0;
                this.setState(((rowAt3 & 0x1) == 0x0) ? 2 : 1);
            }
        }
    }

    /**
     * Entry effects run only on a real change. States 5 and 7 move y by 41, 8 and 9 shift x by 23
     * toward maxX or minX and are clamped there, and 10 also sets direction 2.
     */
    private void setState(final int state) {
        if (this.state != state) {
            switch (state) {
                case 1:
                    this.facingLeft = false;
                    this.frames = this.idleFrames;
                    this.frameCount = this.idleFrames.length;
                    break;
                case 2:
                    this.facingLeft = true;
                    this.frames = this.turnFrames;
                    this.frameCount = this.turnFrames.length;
                    break;
                case 3:
                    this.frames = this.turnRightFrames;
                    this.frameCount = this.turnRightFrames.length;
                    break;
                case 4:
                    this.frames = this.turnLeftFrames;
                    this.frameCount = this.turnLeftFrames.length;
                    break;
                case 5:
                    this.y -= 41;
                    this.frames = this.leftFrames;
                    this.frameCount = this.leftFrames.length;
                    break;
                case 6:
                    this.frames = this.reverseLeftFrames;
                    this.frameCount = this.reverseLeftFrames.length;
                    break;
                case 7:
                    this.y += 41;
                    this.frames = this.rightFrames;
                    this.frameCount = this.rightFrames.length;
                    break;
                case 8:
                    this.x += 23;
                    if (this.x >= this.maxX) {
                        this.x = this.maxX;
                    }
                    this.frames = this.walkFrames;
                    this.frameCount = this.walkFrames.length;
                    break;
                case 9:
                    this.x -= 23;
                    if (this.x <= this.minX) {
                        this.x = this.minX;
                    }
                    this.frames = this.walkBackFrames;
                    this.frameCount = this.walkFrames.length;
                    break;
                case 10:
                    this.direction = 2;
                    this.frames = this.explodeFrames;
                    this.frameCount = this.explodeFrames.length;
                    break;
                case 11:
                    this.frames = this.hurtFrames;
                    this.frameCount = this.hurtFrames.length;
                    break;
            }
            // Every change restarts the new animation from its first frame, which update relies on
            // to time follow-up states.
            this.frameIndex = 0;
            this.state = state;
        }
    }

    /**
     * A hit needs exactly the same y and an x strictly within 14 of n. It counts only in states 1,
     * 2, 8, 9 and 11, so turns, floor changes and state 10 ignore it. The first two hits give
     * state 8 (x +23) when x exceeds the absolute Character.lastPosX, else 9 (x -23). The third
     * sets state 10, pendingSound 5 and a floating text of 50 at the enemy's position.
     */
    public final void takeHit(final int n, final int n2) {
        if (this.y == n2 && this.x > n - 14 && this.x < n + 14 && (this.state == 2 || this.state == 9 || this.state == 1 || this.state == 8 || this.state == 11)) {
            --this.hitsLeft;
            if (this.hitsLeft <= 0) {
                this.setState(10);
                Level.pendingSound = 5;
                this.game.addFloatingText(50, this.x, this.y);
            }
            else {
                this.setState((this.x > Math.abs(Character.lastPosX)) ? 8 : 9);
            }
        }
    }

    public final boolean overlaps(final int n, final int n2) {
        if (this.state == 10) {
            return false;
        }
        if (this.state == 8) {
            // While backing off in state 8 the hit box extends from x-27 up to x+8 instead of
            // the usual ±7 around x.
            return this.y == n2 && n < this.x + 8 && n >= this.x - 23 - 4;
        }
        return this.y == n2 && this.x > n - 8 && this.x < n + 8;
    }

    /**
     * Near either end of the range the push is forced inward: within 23 of minX it takes state 8
     * (x +23), and within 23 of maxX state 9 (x -23). Elsewhere it moves away from n. Because
     * setState ignores the current state, repeated touches while already in 8 or 9 do not push
     * again.
     */
    public final boolean onTouch(final int n, final int n2) {
        if (this.overlaps(n, n2)) {
            if (this.x < this.minX + 23) {
                this.setState(8);
            }
            else if (this.x > this.maxX - 23) {
                this.setState(9);
            }
            else {
                this.setState((this.x >= n) ? 8 : 9);
            }
            return true;
        }
        return false;
    }
}
