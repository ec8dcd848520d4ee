/*
 * Runs one lemming, either player-driven or computer-driven (the ai flag), as a state machine
 * whose states are plain integers. Key events (keyPressed, keyReleased, stop) and the per-tick
 * update() pick the next state through setState, which swaps the animation array and length and
 * sometimes moves the sprite. update() then advances the frame, moves the lemming and checks
 * hazards. When the animation wraps, it picks a follow-up state, through nextAiStep on the
 * computer path. draw, drawOverlay, drawSpeech and drawLives render it, and firstFloorReached,
 * lastX and scrollNudge are static, so every instance shares them.
 */
package unnamed;

public final class Lemming {
    /**
     * Shared world queried for terrain, tiles, cells, creatures and floors; the constructor reads
     * its difficulty, so it must not be null.
     */
    public GameWorld world;
    /**
     * Assigned only by startElevator; nextAiStep puts it into state 23 when a right walk ends with
     * aiGoal 3.
     */
    public Lemming partner;
    /**
     * Creature picked up by act(); isCarrying() counts it as carried only while its own state is
     * 12, and hurt() and hole falls drop it by setting its state to 1.
     */
    public Creature carried;
    /**
     * Set to 300 when spraying starts and reduced by TimerBase.instance.frameTime each player
     * tick, clamped at 0; spraying can only end once it reaches 0 and fire was released, giving a
     * minimum spray time.
     */
    public int actionTimer;
    public boolean fireReleased;
    /**
     * Spray overlay frame, cycled modulo effectFrameCount (3, set by setState(9)) while in state
     * 9, independent of the body frame.
     */
    public int effectFrame;
    public int effectFrameCount;
    /**
     * Static, so once any player lemming sets it the floor-1 message is not repeated by any
     * instance; nothing in this class resets it.
     */
    public static boolean firstFloorReached = false;
    /**
     * Remaining display time of the speech label in frameTime units; say() sets it to 2000 and 0
     * hides the label.
     */
    public int speechTimer;
    /**
     * When positive, updateSpeech restarts the 2000 timer instead of letting the label expire.
     */
    public int speechRepeat;
    public TextLabel speech;
    /**
     * Set in the constructor: 2 for computer lemmings, otherwise 9, 6 or 3 for difficulty 0, 1 and
     * anything else.
     */
    public int lives;
    /**
     * Spray charge from 0 to 100; state 9 spends one per tick, and rechargeIfPossible or the end
     * of an ai elevator ride refills it to 100.
     */
    public int energy;
    /**
     * Computer-only flag passed to world.decide; act() digs only while it is set, nextAiStep
     * clears it after a dig and sets it again when the ride ends.
     */
    public boolean fresh;
    /**
     * 0 means not blinking; otherwise update() counts it up and resets it past 30, draw calls skip
     * odd values so the sprite flickers, and hurt() and enemy contact are ignored while it is
     * nonzero.
     */
    public int blinkTimer;
    public int x;
    public int y;
    /**
     * Walking bounds: moving states clamp x to minX..maxX, and minY is the base that floor
     * snapping and the ai elevator climb use.
     */
    public int minX;
    public int minY;
    public int maxX;
    /**
     * Vertical step of the jump state 27, starting at 10 and losing 5 per tick.
     */
    public int jumpSpeed;
    public boolean ai;
    public boolean safe;
    /**
     * Computer intent consumed by nextAiStep and act: 1, 2, 3 and 4 choose what happens after an
     * elevator ride, 4 and 6 make walking steps call act(), and 5 is set on spawn and after falls.
     */
    public int aiGoal;
    /**
     * 0 means inactive: nothing is drawn, hazards are skipped, and isWaiting() reports true while
     * lives remain.
     */
    public int state;
    /**
     * Destination x for an ai walk right and destination y for elevator descent, set by
     * startElevator or keyPressed.
     */
    public int targetX;
    public int targetY;
    public boolean facingLeft;
    /**
     * Frame index array chosen by setState; animationLength must match its size, because frame
     * wraps modulo that length.
     */
    public int[] animation;
    public int animationLength;
    public int frame;
    public int ticks;
    public boolean interruptible;
    /**
     * Splash effect counter: 0 means none, otherwise update() counts it from 1 up to 15 and then
     * clears it.
     */
    public int splashFrame;
    public boolean splashLeft;
    public int splashX;
    public int splashY;
    /**
     * Static x of whichever lemming was drawn most recently.
     */
    public static int lastX = 0;
    /**
     * Static offset set to -30 when setState(12) skips the burn animation.
     */
    public static int scrollNudge = 0;
    /**
     * Idle loops have 27 entries to match animationLength 27 in setState for states 1, 27 and 28.
     */
    public static int[] idleLeft = {286, 286, 286, 286, 286, 286, 286, 286, 286, 286, 287, 287, 287, 287, 287, 286, 286, 286,
            286, 286, 287, 288, 287, 288, 287, 288, 287};
    public static int[] idleRight = {193, 193, 193, 193, 193, 193, 193, 193, 193, 193, 194, 194, 194, 194, 194, 193, 193, 193,
            193, 193, 194, 195, 194, 195, 194, 195, 194};
    public static int[] walkLeft = {280, 281, 282, 283, 284, 285};
    public static int[] walkRight = {163, 164, 165, 166, 167, 168};
    public static int[] climbDownStart = {175, 176, 177, 178, 179, 180};
    public static int[] climbDownEnd = {169, 170, 171, 172, 173, 174};
    public static int[] climbUpStart = {187, 188, 189, 190, 191, 192};
    public static int[] climbUpEnd = {181, 182, 183, 184, 185, 186};
    public static int[] shootLeft = {289, 290};
    public static int[] shootRight = {196, 197};
    public static int[] shootHitLeft = {291, 292};
    public static int[] shootHitRight = {198, 199};
    public static int[] sprayLeft = {496, 497, 498};
    public static int[] sprayRight = {493, 494, 495};
    public static int[] dieLeft = {293, 294, 295, 296, 297, 298, 299, 300};
    public static int[] dieRight = {200, 201, 202, 203, 204, 205, 206, 207};
    public static int[] burn = {208, 209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221};
    public static int[] elevator = {222, 223};
    public static int[] elevatorExit = {224, 225, 226, 227, 228, 229, 230};
    public static int[] leave = {231, 232, 233, 234};
    public static int[] floorSwitch = {235, 236, 237, 236, 235, 238};
    public static int[] fall = {243, 244, 245, 246, 247, 248};
    public static int[] dig = {249, 250, 251, 252, 253};
    public static int[] carryWalkLeft = {280, 281, 282, 283, 284, 285};
    public static int[] carryIdleLeft = {286, 286, 286, 286, 286, 286, 286, 286, 286, 286, 287, 287, 287, 287, 287, 286, 286, 286,
            286, 286, 287, 288, 287, 288, 287, 288, 287};
    public static int[] carryIdleRight = {193, 193, 193, 193, 193, 193, 193, 193, 193, 193, 194, 194, 194, 194, 194, 193, 193, 193,
            193, 193, 194, 195, 194, 195, 194, 195, 194};
    public static int[] carryLeft = {280, 281, 282, 283, 284, 285};
    public static int[] carryRight = {163, 164, 165, 166, 167, 168};
    public static int[] thrown = {307, 308, 309, 310, 311, 312};
    public static int[] escape = {246, 244};
    public static int[] pushRight = {266, 267, 268, 268, 268};
    public static int[] pushLeft = {313, 314, 315, 315, 315};
    public static int[] spawn = {269, 270, 271, 270};
    public static int[] emptyLeft = {316};
    public static int[] emptyRight = {272};
    public static int[] splashLeftFrames = {317, 318, 319, 320, 321, 322, 323};
    public static int[] splashRightFrames = {273, 274, 275, 276, 277, 278, 279};
    public static final int LIVES_X = 1 + Layout.livesOffset;
    /**
     * Horizontal spacing of the life icons in drawLives, taken from the width of image 75.
     */
    public static final int LIFE_ICON_WIDTH = Graphics.getImageWidth(75);

    /**
     * Player lemmings start at (minX, minY) in idle state 1, while computer ones stay in state 0
     * until startElevator or another caller moves them on. Only the player gets a speech label;
     * say() returns early for ai, so the null label is never touched.
     */
    public Lemming(GameWorld world, boolean ai, boolean safe, int minX, int minY, int maxX, int slot) {
        this.world = world;
        this.ai = ai;
        this.safe = safe;
        blinkTimer = 0;
        if (ai) {
            lives = 2;
        } else if (this.world.difficulty == 0) {
            lives = 9;
        } else if (this.world.difficulty == 1) {
            lives = 6;
        } else {
            lives = 3;
        }
        energy = 100;
        fresh = true;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        facingLeft = false;
        aiGoal = 0;
        state = 0;
        fireReleased = false;
        if (!ai) {
            this.x = minX;
            y = minY;
            setState(1);
        }
        speech = null;
        if (!ai) {
            speech = new TextLabel(0);
        }
        say(171);
    }

    /**
     * Ignores input while inactive. floor is computed from y+20, the feet, and each branch returns
     * right after changing state so that one key causes at most one transition.
     */
    public final void keyPressed(int key) {
        if (state != 0) {
            int floor = GameWorld.floorOf(y + 20);
            int terrain;
            // Before the key is handled, an idle or walking player facing terrain type 1 six
            // pixels ahead switches to pushing (10).
            if (!ai && (state == 1 || state == 3 || state == 4 || isCarryState(state))
                    && (terrain = world.terrainAt(this.facingLeft ? this.x - 6 : this.x + 6, y)) == 1) {
                setState(10);
            }
            if (Keys.isFire(key)) {
                if (state == 1 || state == 3 || state == 4 || state == 10 || isCarryState(state)) {
                    act();
                    return;
                }
                // Fire in the stopped elevator (14) steps out via state 16 unless the lemming is
                // already at or past floorCount.
                if (state == 14 && floor < world.floorCount) {
                    setState(16);
                    return;
                }
            } else if (Keys.isLeft(key)) {
                if (state == 1 || state == 4 || state == 10) {
                    setState(3);
                    return;
                }
                if (state == 29 || state == 28 || state == 10) {
                    setState(29);
                    return;
                }
            } else if (Keys.isRight(key)) {
                if (state == 1 || state == 3 || state == 10) {
                    setState(4);
                    return;
                }
                if (state == 14) {
                    if (floor < world.floorCount) {
                        setState(16);
                        return;
                    }
                } else if (state == 30 || state == 28 || state == 10) {
                    setState(30);
                    return;
                }
            } else if (Keys.isDown(key)) {
                if (state == 1 || state == 3 || state == 4 || isCarryState(state)) {
                    int tile;
                    // Tile 29 starts a climb down (5), but carrying is refused from the
                    // second-to-last floor. Any other tile turns Down into a jump (27).
                    if ((tile = world.tileAt(this.x, y)) == 29 && (floor < world.floorCount - 1 || floor == world.floorCount - 1 && !isCarryState(state))) {
                        setState(5);
                    } else {
                        setState(27);
                    }
                    return;
                }
                if (state == 14 && floor < world.floorCount - 1) {
                    // Floor rows are 41 units apart from a base of 28, e.g. floor 2 gives targetY
                    // 28 + 3 * 41 = 151; state 13 then moves y toward it by 4 a tick.
                    targetY = 28 + (floor + 1) * 41;
                    setState(13);
                    return;
                }
            } else if (Keys.isUp(key)) {
                if (state == 14) {
                    if (floor > 0) {
                        targetY = 28 + (floor - 1) * 41;
                        setState(15);
                        return;
                    }
                    setState(16);
                    return;
                }
                if (state == 1 || state == 3 || state == 4 || isCarryState(state)) {
                    int tile = world.tileAt(this.x, y);
                    // Climbing up is also allowed at floor == floorCount when (x - 10) / 32 is 7,
                    // i.e. x from 234 to 265.
                    int atTop = floor == world.floorCount && (this.x - 10) / 32 == 7 ? 1 : 0;
                    if (tile == 28 || atTop != 0) {
                        setState(7);
                    }
                }
            }
        }
    }

    /**
     * Halts pushing, spraying, walking or carrying, going back to carry-idle (28) if the lemming
     * was in a carry state and to idle (1) otherwise.
     */
    public final void stop() {
        if (state == 9 || state == 10 || state == 3 || state == 4 || isCarryState(state)) {
            setState(isCarryState(state) ? 28 : 1);
        }
    }

    /**
     * Holding a creature is not enough; it must still be in state 12, so a dropped creature reset
     * to 1 no longer counts.
     */
    private boolean isCarrying() {
        if (carried != null && carried.state == 12) {
            return true;
        }
        return false;
    }

    /**
     * Releasing fire only flags the spray to end; update() ends it once actionTimer has run out.
     * Releasing a direction stops the matching walk or carry walk.
     */
    public final void keyReleased(int key) {
        if (state != 0) {
            if (state == 9 && Keys.isFire(key)) {
                fireReleased = true;
            }
            if (state == 3 && Keys.isLeft(key) || state == 4 && Keys.isRight(key) || state == 10 && Keys.isFire(key)) {
                setState(isCarrying() ? 28 : 1);
            }
            if (state == 29 && Keys.isLeft(key) || state == 30 && Keys.isRight(key)) {
                setState(28);
            }
        }
    }

    /**
     * screenY is viewY - y, so larger y draws higher on screen. Every odd blinkTimer tick is
     * skipped to make the sprite flicker.
     */
    public final void draw(Graphics graphics, int viewX, int viewY) {
        if (state != 0 && (blinkTimer & 1) == 0) {
            int screenX = this.x - viewX;
            int screenY = viewY - y;
            lastX = this.x;
            if (state == 9 && energy != 0) {
                if (facingLeft) {
                    // The spray is drawn before the body so the lemming sprite covers its
                    // overlapping edge.
                    graphics.drawImage(sprayLeft[effectFrame], screenX - 6, screenY - 16, 10);
                } else {
                    graphics.drawImage(sprayRight[effectFrame], screenX + 6, screenY - 16, 6);
                }
            }
            graphics.palette = ai ? -1 : 54;
            // Climbing animations are left to drawOverlay so a caller can paint them in a separate
            // pass.
            if (animation != climbDownStart && animation != climbDownEnd && animation != climbUpStart && animation != climbUpEnd) {
                graphics.drawImage(animation[frame], screenX, screenY, 3);
            }
            if (state == 9) {
                // energy bar next to the sprayer
                int barHeight = (9 * energy + 100 - 1) / 100;
                graphics.color = 16711680;
                graphics.fillStyle = 1;
                // Adding frame & 1 makes the bar bob by one pixel in step with the two-frame spray
                // animation.
                graphics.fillRect(screenX + (facingLeft ? -11 : 8), screenY + (frame & 1) - 6 - barHeight, 3, barHeight);
            }
            if (splashFrame != 0 && (facingLeft && screenX > minX + 40 || !facingLeft && screenX > minX && screenX < maxX - 80)) {
                // Splash frames 1 to 7 step through the seven images, and 8 to 15 keep showing the
                // last one.
                int splashIndex = splashFrame < 7 ? splashFrame - 1 : 6;
                graphics.drawImage(splashLeft ? splashLeftFrames[splashIndex] : splashRightFrames[splashIndex], splashX - viewX, viewY - splashY, 3);
            }
        }
    }

    /**
     * Only a visible lemming in state 2 reacts, and only by speaking; the touch coordinates are
     * not used.
     */
    public final void poke(int touchX, int touchY) {
        if (state != 0 && (blinkTimer & 1) == 0 && state == 2) {
            say(198);
        }
    }

    /**
     * Second drawing pass for the four climbing animations that draw() skips, using the same
     * palette and position rules.
     */
    public final void drawOverlay(Graphics graphics, int viewX, int viewY) {
        if (state != 0 && (blinkTimer & 1) == 0 && (animation == climbDownStart || animation == climbDownEnd || animation == climbUpStart || animation == climbUpEnd)) {
            int screenX = this.x - viewX;
            int screenY = viewY - y;
            graphics.palette = ai ? -1 : 54;
            graphics.drawImage(animation[frame], screenX, screenY, 3);
        }
    }

    /**
     * Performs the context action in a fixed priority: an ai dig, then a pickup by the player,
     * then spraying or a jump. It returns true when it started an action, which nextAiStep uses to
     * choose a fallback.
     */
    private boolean act() {
        int column = GameWorld.columnOf(x + (facingLeft ? -5 : 5));
        if (ai && fresh && world.cellAt(column, GameWorld.floorOf(y)) <= 0) {
            if (facingLeft) {
                // Snaps x 5 units inside the wall of the current 32-unit column, measured from x =
                // 40, e.g. x = 110 facing left gives 40 + 2 * 32 + 5 = 109.
                x = 40 + (x - 40) / 32 * 32 + 5;
            } else {
                x = 40 + column * 32 - 5;
            }
            setState(21);
            return true;
        }
        Creature creature = world.creatureAt(x, y);
        int terrain;
        // Pickup needs terrain -1 ahead, a creature at the lemming's own position and free hands;
        // the creature is moved onto the lemming and put in state 12.
        if ((terrain = world.terrainAt(facingLeft ? x - 6 : x + 6, y)) == -1 && creature != null && !ai && !isCarrying()) {
            carried = creature;
            creature.setPosition(x, y);
            creature.setState(ai ? 11 : 12);
            setState(ai ? 22 : 28);
            say(178);
            return true;
        }
        if (!ai) {
            // With no energy, Fire makes the player jump (27) instead of spraying.
            if (energy != 0) {
                actionTimer = 300;
                fireReleased = false;
                setState(9);
                return true;
            }
            setState(27);
        } else if (terrain >= 2) {
            // A computer lemming only acts on terrain type 2 or higher ahead; facing left with no
            // energy it returns to state 2 instead of spraying.
            setState(energy == 0 && facingLeft ? 2 : 9);
            return true;
        }
        return false;
    }

    /**
     * One game tick. Speech and pickup hints are handled first, then hazards and player
     * bookkeeping, then the frame advance with the end-of-animation transition, and last the
     * per-state movement.
     */
    public final void update() {
        updateSpeech();
        if (!ai && !isCarrying()) {
            Creature creature = this.world.creatureAt(x, y);
            int terrain;
            if ((terrain = this.world.terrainAt(this.facingLeft ? x - 6 : x + 6, y)) == -1 && creature != null) {
                say(179);
            }
        }
        int terrain;
        // Same push check as in keyPressed, so an idle or carry-idle player pressed against
        // terrain type 1 starts pushing without a key.
        if (!ai && (state == 1 || state == 28) && (terrain = this.world.terrainAt(this.facingLeft ? x - 6 : x + 6, y)) == 1) {
            setState(10);
        }
        if (state != 0) {
            int column = GameWorld.columnOf(x);
            int floor = GameWorld.floorOf(y);
            if (blinkTimer != 0 && ++blinkTimer > 30) {
                blinkTimer = 0;
            }
            // Hazards are checked only on columns 0 to 6 and never for safe lemmings. After the
            // first hit, state is 25 or 11, so hurt() ignores the later checks in the same tick.
            if (!this.safe && column >= 0 && column < 7) {
                if (this.world.terrainAt(x, y) == 2) {
                    hurt();
                }
                if (state != 27 && state != 11 && blinkTimer == 0 && this.world.touchesEnemy(x, y)) {
                    hurt();
                }
                if (this.world.touchesHazard(x, y)) {
                    hurt();
                }
            }
            if (!ai) {
                int feetFloor;
                // Floor 1 is reported once per run, because the flag is static and never cleared.
                if ((feetFloor = GameWorld.floorOf(y + 20)) == 1 && !firstFloorReached) {
                    firstFloorReached = true;
                    say(174);
                }
                if (feetFloor >= this.world.floorCount) {
                    if (this.world.atExit()) {
                        say(176);
                    }
                } else if (this.world.cellAt(GameWorld.columnOf(x + (this.facingLeft ? -10 : 10)), GameWorld.floorOf(y)) <= 0) {
                    say(177);
                }
                actionTimer -= TimerBase.instance.frameTime;
                if (actionTimer < 0) {
                    actionTimer = 0;
                }
                if (state == 9 && fireReleased && actionTimer <= 0) {
                    setState(1);
                }
                // Once energy runs out, the player gets a message and the world marks the current
                // floor.
                if (energy <= 0) {
                    if (feetFloor < this.world.floorCount) {
                        say(173);
                    } else {
                        say(175);
                    }
                    this.world.markFloor(floor, true);
                }
            }
            // frame wraps to 0 at the end of each cycle, and the labelled block below runs its
            // transition only on that tick.
            frame = (frame + 1) % animationLength;
            ticks++;
            if (state == 9) {
                effectFrame = (effectFrame + 1) % effectFrameCount;
            }
            if (splashFrame != 0 && ++splashFrame > 15) {
                splashFrame = 0;
            }
            // runs when the current animation has wrapped around
            animationEnd: {
                if (frame == 0) {
                    // States 2, 16 and 20 leave the switch for the shared ending after it, and so
                    // does 25 after setting blinkTimer: computer lemmings ask nextAiStep and
                    // players go idle. The default does nothing, so looping states keep cycling.
                    switch (state) {
                        case 2:
                        case 16:
                        case 20:
                            break;
                        case 5:
                            setState(6);
                            break animationEnd;
                        case 6:
                        case 8:
                            setState(isCarrying() ? 28 : 1);
                            break animationEnd;
                        case 7:
                            setState(8);
                            break animationEnd;
                        case 11:
                            // Falls into the next cases, so the world is told on every wrap while
                            // the frame stays pinned on the last death image.
                            this.world.onLemmingDead(this);
                        case 12:
                        case 24:
                            frame = animationLength - 1;
                            break animationEnd;
                        case 17:
                            if (ai) {
                                nextAiStep();
                                break animationEnd;
                            }
                            setState(14);
                            break animationEnd;
                        case 18:
                            this.world.activateFloor(floor);
                            nextAiStep();
                            break animationEnd;
                        case 21:
                            this.world.clearCell(column + (this.facingLeft ? -1 : 1), floor);
                            nextAiStep();
                            break animationEnd;
                        case 25:
                            blinkTimer = 1;
                            break;
                        case 26:
                            // Starts the splash at the lemming's current spot and direction, so it
                            // stays behind when the lemming moves on.
                            splashFrame = 1;
                            splashLeft = this.facingLeft;
                            splashX = x;
                            splashY = y;
                            if (ai) {
                                nextAiStep();
                                break animationEnd;
                            }
                            setState(isCarrying() ? 28 : 1);
                            break animationEnd;
                        default:
                            break animationEnd;
                    }
                    if (ai) {
                        nextAiStep();
                    } else {
                        setState(1);
                    }
                }
            }
            // Per-state movement in steps of 5 units horizontally and 4 vertically, applied after
            // any transition above, so it uses the state that was just set.
            switch (state) {
                case 1:
                    if (this.world.isHole(x, y)) {
                        setState(20);
                        return;
                    }
                    rechargeIfPossible();
                    return;
                case 3:
                    x -= 5;
                    // Reaching minX ends an ai walk; a player leaves only where world.canLeave(y)
                    // allows.
                    if (x < minX) {
                        x = minX;
                        if (ai) {
                            nextAiStep();
                        } else if (this.world.canLeave(y)) {
                            setState(17);
                        }
                    } else if (!this.safe && this.world.isHole(x, y)) {
                        setState(20);
                    } else if (aiGoal == 4 || aiGoal == 6) {
                        act();
                    }
                    rechargeIfPossible();
                    return;
                case 4:
                    {
                        x += 5;
                        if (x > maxX) {
                            x = maxX;
                        }
                        if (!this.safe && this.world.isHole(x, y)) {
                            setState(20);
                            return;
                        }
                        // A computer right walk ends exactly on targetX, which startElevator set.
                        if (ai && x >= targetX) {
                            x = targetX;
                            nextAiStep();
                            return;
                        }
                        if (aiGoal != 4 && aiGoal != 6) {
                            break;
                        }
                        act();
                        return;
                    }
                case 9:
                    if (this.world.isHole(x, y)) {
                        setState(20);
                        return;
                    }
                    if (energy != 0) {
                        energy--;
                        // Spraying lasts while energy remains. Once the hit area in front is
                        // cleared, the animation changes to the plain spray and a computer lemming
                        // moves on, and an empty charge leads to state 26.
                        if (!this.world.checkArea(this.facingLeft ? x - 21 : x + 21, y, 30, true) && (animation == shootHitLeft || animation == shootHitRight)) {
                            animation = this.facingLeft ? shootLeft : shootRight;
                            if (ai) {
                                nextAiStep();
                                return;
                            }
                        }
                        break;
                    }
                    setState(26);
                    return;
                case 10:
                    if (this.world.isHole(x, y)) {
                        setState(20);
                        return;
                    }
                    // Pushing continues only while checkArea still finds something 6 units ahead.
                    if (!this.world.checkArea(this.facingLeft ? x - 6 : x + 6, y, 30, false)) {
                        if (ai) {
                            nextAiStep();
                            return;
                        }
                        setState(isCarrying() ? 28 : 1);
                        return;
                    }
                    break;
                case 13:
                    y += 4;
                    if (y >= targetY) {
                        y = targetY;
                        if (ai) {
                            nextAiStep();
                            return;
                        }
                        setState(14);
                        return;
                    }
                    break;
                case 15:
                    y -= 4;
                    // The ai climb ends at minY and sets y to 0 before nextAiStep makes it
                    // inactive; the player stops at targetY in state 14.
                    if (ai) {
                        if (y <= minY) {
                            y = 0;
                            nextAiStep();
                            return;
                        }
                        break;
                    }
                    if (y <= targetY) {
                        y = targetY;
                        setState(14);
                        return;
                    }
                    break;
                case 22:
                    x -= 5;
                    if (x <= minX) {
                        x = minX;
                        if (ai) {
                            nextAiStep();
                            return;
                        }
                        setState(1);
                        return;
                    }
                    if (!this.safe && this.world.isHole(x, y)) {
                        // Falling through a hole while carrying drops the creature first by
                        // resetting it to state 1.
                        carried.setState(1);
                        setState(20);
                        return;
                    }
                    break;
                case 23:
                    x -= 5;
                    if (x < minX) {
                        x = minX;
                        setState(24);
                        return;
                    }
                    break;
                case 24:
                    // The escape rises 15 per tick and makes the lemming inactive (0) once y
                    // reaches 0 or below.
                    y -= 15;
                    if (y <= 0) {
                        setState(0);
                        return;
                    }
                    break;
                case 27:
                    // With 10, 5, 0, -5 and -10 added over five ticks, y returns exactly to its
                    // start, and jumpSpeed -15 then ends the jump.
                    y += jumpSpeed;
                    jumpSpeed -= 5;
                    if (jumpSpeed < -10) {
                        setState(isCarrying() ? 28 : 1);
                    }
                    break;
                case 28:
                    if (!this.safe && this.world.isHole(x, y)) {
                        carried.setState(1);
                        setState(20);
                        return;
                    }
                    break;
                case 29:
                    x -= 5;
                    this.facingLeft = true;
                    if (x < minX) {
                        x = minX;
                        setState(28);
                        return;
                    }
                    if (!this.safe && this.world.isHole(x, y)) {
                        carried.setState(1);
                        setState(20);
                        return;
                    }
                    break;
                case 30:
                    x += 5;
                    this.facingLeft = false;
                    if (x > maxX) {
                        x = maxX;
                        setState(28);
                        return;
                    }
                    if (!this.safe && this.world.isHole(x, y)) {
                        carried.setState(1);
                        setState(20);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing when the state is unchanged, so an animation is not restarted by repeated
     * requests. Otherwise it applies the entry effects for newState and resets frame to 0.
     */
    public final void setState(int newState) {
        if (newState != this.state) {
            interruptible = false;
            switch (newState) {
                case 27:
                    // Falls into case 1 so the jump uses the idle animation.
                    jumpSpeed = 10;
                case 1:
                    interruptible = true;
                    animation = facingLeft ? idleLeft : idleRight;
                    animationLength = 27;
                    break;
                case 2:
                    aiGoal = 5;
                    animation = spawn;
                    animationLength = 4;
                    break;
                case 3:
                    interruptible = true;
                    facingLeft = true;
                    animation = walkLeft;
                    animationLength = 6;
                    break;
                case 4:
                    interruptible = true;
                    facingLeft = false;
                    animation = walkRight;
                    animationLength = 6;
                    break;
                case 5:
                    // Centres x on its column before the climb; state 6 then moves y by one floor,
                    // 41 units.
                    alignToColumn();
                    animation = climbDownStart;
                    animationLength = 6;
                    break;
                case 6:
                    y += 41;
                    // Faces left when the column index exceeds 3, e.g. x = 180 gives 140 / 32 = 4.
                    facingLeft = (this.x - 40) / 32 > 3;
                    animation = climbDownEnd;
                    animationLength = 6;
                    break;
                case 7:
                    alignToColumn();
                    animation = climbUpStart;
                    animationLength = 6;
                    break;
                case 8:
                    y -= 41;
                    facingLeft = (this.x - 40) / 32 > 3;
                    animation = climbUpEnd;
                    animationLength = 6;
                    break;
                case 9:
                    interruptible = true;
                    // Chooses the hit animation when terrain lies 21 units ahead. With nothing
                    // there, a computer lemming walks left instead, and the return skips the
                    // assignments below because the inner call already set state 3.
                    if (world.terrainAt(facingLeft ? this.x - 21 : this.x + 21, y) > 0) {
                        animation = facingLeft ? shootHitLeft : shootHitRight;
                    } else {
                        if (ai) {
                            setState(3);
                            return;
                        }
                        animation = facingLeft ? shootLeft : shootRight;
                    }
                    animationLength = 2;
                    effectFrame = 0;
                    effectFrameCount = 3;
                    break;
                case 10:
                    interruptible = true;
                    animation = facingLeft ? pushLeft : pushRight;
                    animationLength = 5;
                    break;
                case 11:
                    aiGoal = 0;
                    if (ai) {
                        // Falls into case 25, so final death shares the floor snap and death
                        // animation with an ordinary hit.
                        world.signal(129);
                    }
                case 25:
                    // Snaps y down to the floor grid, e.g. minY + 50 becomes minY + 41, and drops
                    // a creature carried in state 22.
                    y = (y - minY) / 41 * 41 + minY;
                    if (this.state == 22) {
                        carried.setState(1);
                    }
                    animation = facingLeft ? dieLeft : dieRight;
                    animationLength = 8;
                    break;
                case 12:
                    {
                        int screenX = this.x - (world.viewX + world.viewOffset);
                        if (isCarryState(this.state) && carried != null) {
                            carried.setState(1);
                        }
                        // While carrying, or with the sprite within 40 units of minX or 80 of maxX
                        // on screen, only scrollNudge is set and the previous animation stays,
                        // although state still becomes 12.
                        if (isCarryState(this.state) && carried != null || screenX <= minX + 40 || screenX >= maxX - 80) {
                            scrollNudge = -30;
                            break;
                        }
                        animation = burn;
                        animationLength = 14;
                        break;
                    }
                case 13:
                    interruptible = true;
                    if (ai) {
                        y = minY;
                    }
                    this.x = 20;
                    animation = elevator;
                    animationLength = 2;
                    break;
                case 14:
                    interruptible = true;
                    this.x = 20;
                    animation = elevator;
                    animationLength = 1;
                    break;
                case 15:
                    interruptible = true;
                    this.x = 20;
                    animation = elevator;
                    animationLength = 2;
                    break;
                case 16:
                    facingLeft = false;
                    // Leaves the elevator shaft at x = 20 by stepping 45 units right and 5 down.
                    this.x += 45;
                    y -= 5;
                    animation = elevatorExit;
                    animationLength = 7;
                    break;
                case 17:
                    aiGoal = 0;
                    this.x = 20;
                    animation = leave;
                    animationLength = 4;
                    break;
                case 18:
                    animation = floorSwitch;
                    animationLength = 6;
                    break;
                case 20:
                    alignToColumn();
                    // Moves y by one floor of 41 units after centring on the column.
                    y -= 41;
                    animation = fall;
                    animationLength = 6;
                    break;
                case 21:
                    interruptible = true;
                    animation = dig;
                    animationLength = 5;
                    break;
                case 22:
                    interruptible = true;
                    facingLeft = true;
                    animation = carryWalkLeft;
                    animationLength = 6;
                    break;
                case 23:
                    facingLeft = true;
                    animation = thrown;
                    animationLength = 6;
                    break;
                case 24:
                    this.x = 10;
                    y += 5;
                    animation = escape;
                    animationLength = 2;
                    break;
                case 26:
                    interruptible = true;
                    animation = facingLeft ? emptyLeft : emptyRight;
                    animationLength = 1;
                    break;
                case 28:
                    interruptible = true;
                    animation = facingLeft ? carryIdleLeft : carryIdleRight;
                    animationLength = 27;
                    break;
                case 29:
                    interruptible = true;
                    facingLeft = true;
                    animation = carryLeft;
                    animationLength = 6;
                    break;
                case 30:
                    interruptible = true;
                    facingLeft = false;
                    animation = carryRight;
                    animationLength = 6;
                    break;
                default:
                    break;
            }
            this.state = newState;
            frame = 0;
        }
    }

    /**
     * setState(13) runs first, which puts the lemming in the shaft at x = 20 and sets a computer
     * lemming's y to minY; the goal, target and partner are stored afterwards for nextAiStep.
     */
    public final void startElevator(int goal, int targetX, int targetY, Lemming partner) {
        setState(13);
        this.aiGoal = goal;
        this.targetX = targetX;
        this.targetY = targetY;
        this.partner = partner;
    }

    // decides the computer player's next state when the current one ends
    private void nextAiStep() {
        // Runs when a timed action finishes, reading state to choose the next one; several
        // branches call act() and fall back to walking when it returns false.
        switch (state) {
            case 1:
                if (aiGoal == 6 && world.target != null && GameWorld.floorOf(y) == GameWorld.floorOf(world.target.y)) {
                    setState(9);
                    return;
                }
                break;
            case 2:
                // A freshly spawned lemming walks left unless terrain of type 2 or higher lies
                // ahead or act() starts something.
                if (world.terrainAt(x - 6, y) < 2 && !act()) {
                    setState(3);
                    return;
                }
                break;
            case 3:
            case 22:
                if (aiGoal == 6) {
                    setState(4);
                    return;
                }
                // With goal 4, world.decide can send the lemming right again; otherwise it leaves
                // via state 17.
                if (aiGoal == 4 && world.decide(GameWorld.floorOf(y), energy, fresh)) {
                    setState(4);
                    return;
                }
                setState(17);
                return;
            case 4:
                if (aiGoal == 6) {
                    if (!world.decide(GameWorld.floorOf(y), energy, fresh) && !GameWorld.demoMode) {
                        setState(5);
                        return;
                    }
                    setState(3);
                    return;
                }
                // Goal 3 puts the partner into the thrown state and sends this lemming off left
                // carrying.
                if (aiGoal == 3) {
                    partner.setState(23);
                    setState(22);
                    return;
                }
                setState(3);
                return;
            case 21:
                // Clearing fresh after a dig falls into the spray and push handling, so the
                // lemming does not dig again until the ride ends.
                fresh = false;
            case 9:
            case 10:
                if (aiGoal == 6 && world.target != null && GameWorld.floorOf(y) == GameWorld.floorOf(world.target.y)) {
                    setState(9);
                    return;
                }
                if (!act()) {
                    if (!world.decide(GameWorld.floorOf(y), energy, fresh)) {
                        setState(3);
                        return;
                    }
                    if (!act()) {
                        setState(facingLeft ? 3 : 4);
                        return;
                    }
                }
                break;
            case 13:
                if (aiGoal != 4 && aiGoal != 3) {
                    if (aiGoal == 1) {
                        setState(18);
                        return;
                    }
                    if (aiGoal == 2) {
                        setState(19);
                        return;
                    }
                    break;
                }
                setState(16);
                return;
            case 15:
                // End of an ai ride: energy and fresh are restored and state is set to 0 directly,
                // bypassing setState, so the lemming waits without an entry action.
                energy = 100;
                fresh = true;
                state = 0;
                aiGoal = 0;
                return;
            case 16:
                // Safe lemmings always walk right after leaving the elevator; others may leave at
                // once if world.decide declines.
                if (!safe && !world.decide(GameWorld.floorOf(y), energy, fresh)) {
                    setState(17);
                    return;
                }
                setState(4);
                return;
            case 17:
            case 18:
            case 19:
                setState(15);
                return;
            case 20:
                aiGoal = 5;
                setState(3);
                return;
            case 23:
                setState(24);
                return;
            case 25:
            case 26:
                setState(3);
                break;
            default:
                break;
        }
    }

    /**
     * Takes a life unless the lemming is blinking, inactive, already dying, leaving or being
     * thrown. A carried creature is dropped onto the floor grid, and GameWorld.invincible keeps
     * the count unchanged.
     */
    private void hurt() {
        if (blinkTimer == 0 && state != 0 && state != 11 && state != 23 && state != 24 && state != 17 && state != 25 && state != 11) {
            if (state == 22 || state == 29 || state == 30 || state == 28 || isCarrying()) {
                if (!ai) {
                    carried.y = (y - minY) / 41 * 41 + minY;
                }
                carried.setState(1);
            }
            if (!ai) {
                GameWorld.hitFlash = 2;
            }
            if (!GameWorld.invincible) {
                lives--;
            }
            // With 1 life left the hit brings lives to 0 and state 11, the final death; otherwise
            // 25 plays the death animation and then starts blinking.
            setState(lives > 0 ? 25 : 11);
            say(172);
        }
    }

    public final void drawLives(Graphics graphics) {
        for (int i = 0; i < lives; i++) {
            // Icons run from LIVES_X to the right, one icon width apart, one per remaining life.
            graphics.drawImage(75, LIVES_X + i * LIFE_ICON_WIDTH, 1, 20);
        }
    }

    private void alignToColumn() {
        // Moves x to the centre of its 32-unit column, measured from 40, e.g. x = 110 gives 56 + 2
        // * 32 = 120.
        x = 56 + (x - 40) / 32 * 32;
    }

    private void rechargeIfPossible() {
        // Refills only an empty charge, and only in column 0 where the world allows it for that
        // floor.
        if (GameWorld.columnOf(x) == 0 && energy == 0 && world.canRecharge(GameWorld.floorOf(y))) {
            energy = 100;
        }
    }

    /**
     * True for a lemming that is inactive but still has lives.
     */
    public final boolean isWaiting() {
        if (state == 0 && lives > 0) {
            return true;
        }
        return false;
    }

    public final boolean isActive() {
        if (state != 2 && lives > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows resource text textId for 2000 frameTime units; computer lemmings never speak.
     */
    private void say(int textId) {
        if (!ai) {
            speechTimer = 2000;
            speech.setText(AaResources.getString(textId));
        }
    }

    /**
     * Counts the speech timer down by the frame time; when it passes zero it ends, unless
     * speechRepeat asks for another 2000.
     */
    private void updateSpeech() {
        if (!ai && speechTimer > 0) {
            speechTimer -= TimerBase.instance.frameTime;
            if (speechTimer < 0) {
                if (speechRepeat > 0) {
                    speechTimer = 2000;
                    return;
                }
                speechTimer = 0;
            }
            return;
        }
    }

    /**
     * Draws the label above the sprite, raised by the height of image 144, except in the escape
     * state 24 or when isActive() is false.
     */
    public final void drawSpeech(Graphics graphics, int viewX, int viewY) {
        if (!isActive()) {
            return;
        }
        if (!ai && speechTimer > 0) {
            if (state == 24) {
                return;
            }
            int screenX = this.x - viewX;
            int screenY = viewY - y - Graphics.getImageHeight(144);
            speech.draw(graphics, screenX, screenY);
            return;
        }
    }

    /**
     * Carry states are 22, 28, 29 and 30, plus spraying (9) while isCarrying() holds.
     */
    private boolean isCarryState(int checkedState) {
        if (checkedState != 22 && checkedState != 29 && checkedState != 30 && checkedState != 28 && (checkedState != 9 || !isCarrying())) {
            return false;
        }
        return true;
    }
}
