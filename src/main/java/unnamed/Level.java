/*
 * Runs one game level on a grid of `rows` rows, each seven cells wide: rows of dirt that are
 * dug, item cells that are hit until they burst, Flame objects that spread between cells, and a
 * health bar drawn above the board. The constructor fills the per-cell arrays in initCells. After
 * that, each frame the host calls onStart, which steps timers, characters, flames and the stage
 * cycle, and then paint, which draws everything from the same arrays using the camera offsets.
 * Cells are addressed as column + row * 7. Pixel positions map to cells through columnOf and
 * rowOf, using a 32-pixel column pitch from x 40 and a 41-pixel row pitch from y 23. Sounds
 * requested during a frame go into pendingSound and are played once at the end of onStart.
 */
package unnamed;

public final class Level extends Widget2 {
    public boolean levelWon;
    public int rescuedCount;
    public long startTime;

    public int scrollX;
    public int scrollY;
    public int minScrollX;
    public int minScrollY;
    public int maxScrollX;
    public int maxScrollY;
    public int shakeX;
    public int shakeY;
    public int shakeTimer;
    public int difficulty;
    public int mode;
    public int boardWidth;
    public int boardHeight;
    public int rows;
    public int cellCount;
    /**
     * Index into itemSprites, chargeCapacity and heavyItems for an item cell; -1 when the cell
     * never got an item.
     */
    public int[] cellType;
    /**
     * Sprite id of the item drawn on the cell, copied from itemSprites; 0 means no item, and
     * hitCell and damageCell test this to decide whether the cell holds one.
     */
    public int[] cellKind;
    /**
     * Positive values are hits left before the item bursts, capped at the scaled chargeCapacity;
     * negative values are the sprite id of a running burst animation, stepped by drawCells.
     */
    public int[] cellCharge;
    public int[] cellSprite;
    /**
     * Dig state: starts at 250 and is clamped to 50 by hitCell, at which point canWalk collapses
     * the cell to 0; values at or below 0 mean dug out, and 10000 marks a cell that cannot be dug.
     */
    public int[] cellHp;
    /**
     * Milliseconds until a collapsed cell clears its Flame; 0 before any collapse, and set to -1
     * once the countdown has run out, which canWalk requires.
     */
    public int[] collapseTimer;
    public int chargePercent;
    public int digSpeed;
    public static Character player;
    public Character[] crew;
    public Character companion;
    public Character exitSprite;
    public int playerRow;
    public Flame[] cellObjects;
    public Monster[] people;
    public int personCount;
    public boolean firstTurn;
    public int endingTimer;
    /**
     * Per-row counter: 0 is empty, setMarker starts it at 1, onStart raises it by one per frame up
     * to 7, and only consumeMarker at 7 clears it.
     */
    public char[] markers;
    public Tooltip messages;
    /**
     * Frames the current message stays visible; messageCooldown counts the frames before showText
     * accepts another message.
     */
    public int messageTimer;
    public int messageCooldown;
    public int tickCounter;
    public int stepIndex;
    public int stage;
    public int[] currentSequence;
    public int stageLength;
    public int health;
    public static int maxHealth = 3000;
    public boolean needsRedraw;
    public int elapsedTime;
    public Enemy popup;
    /**
     * Each entry is {left, top, right, bottom, key code}; paint fills in the rectangle and
     * keyAt returns the key code for touches near it.
     */
    public int[][] buttonRects;
    public int[] sequenceTutorial;
    public int[] sequenceWarning;
    public int[] sequenceFail;
    /**
     * Rows per difficulty index 0 to 4, so difficulty 3 gives 11 rows and a 451-pixel board.
     */
    public int[] rowCounts;
    public int[] itemSprites;
    public boolean[] heavyItems;
    public int[] spawnTypesLow;
    public int[] spawnTypesMid;
    public int[] spawnTypesHigh;
    public int[] spawnTypes;
    public int[] chargeCapacity;
    public int[] rewardSequence;
    public static int score;
    public static int difficultyLevel;
    public static boolean gameOver;
    public static boolean helpVisible = false;
    public static int pendingSound;
    /**
     * Width of sprite 547, read once when the class loads and used by touchesRoofFire as a widened
     * reach for the health bar.
     */
    public static final int barWidth;
    // Groups of four ints: value, x, y, remaining steps
    public int[] floatingTexts;

    public static Character getPlayer() {
        return player;
    }

    public final boolean isAlive() {
        return this.health > 0;
    }

    static {
        // Computed in the static block so it is fixed before any Level is built.
        barWidth = Canvas2.imageWidth(547);
    }

    /**
     * Takes a difficulty index (0 to 4, picks the row count and the spawn table) and a mode (picks
     * dig speed, charge scaling and maximum health). The player and the static score and maxHealth
     * are class-wide, so building a new Level resets state that the previous one shared.
     */
    public Level(int i, int i2) {
        this.sequenceTutorial = new int[]{553, 554, 555};
        this.sequenceWarning = new int[]{540, 541, 542, 543, 544, 540, 541};
        this.sequenceFail = new int[]{540, 541, 542, 543, 544};
        this.rowCounts = new int[]{3, 5, 7, 11, 7};
        this.buttonRects = new int[][]{new int[]{0, 0, 0, 0, Widget2.keyCodeLeft}, new int[]{0, 0, 0, 0, Widget2.keyCodeRight}};
        this.itemSprites = new int[]{32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46};
        this.heavyItems = new boolean[]{true, false, false, false, false, false, false, true, true, true, false, false, false, true, false};
        this.spawnTypesLow = new int[]{11, 1, 12, 0, 10};
        this.spawnTypesMid = new int[]{0, 6, 14};
        this.spawnTypesHigh = new int[]{5, 1, 0, 2, 3, 4};
        this.spawnTypes = new int[]{5, 7, 13, 8, 9, 2, 3, 4};
        this.chargeCapacity = new int[]{100, 60, 100, 80, 60, 100, 60, 100, 100, 100, 80, 100, 80, 40, 40};
        this.rewardSequence = new int[]{585, 586, 587, 588, 589, 590, 591, 592, 593};
        pendingSound = -1;
        gameOver = false;
        // Also registers this level as GameScreen's optionsScene, which drawTimer checks before it
        // draws the clock.
        this.startTime = GameScreen.startTime;
        this.firstTurn = true;
        GameInfo.active = false;
        this.endingTimer = 0;
        this.difficulty = i;
        this.mode = i2;
        this.messages = new Tooltip(0);
        this.messageTimer = 0;
        this.messageCooldown = 0;
        this.rows = this.rowCounts[i];
        this.boardWidth = 224;
        this.boardHeight = this.rows * 41;
        this.personCount = this.rows;
        this.scrollX = 0;
        this.scrollY = 0;
        this.shakeX = 0;
        this.shakeY = 0;
        this.minScrollX = 0;
        // The board spans x 40 to 280 including a 16-pixel margin, so the camera can scroll right
        // only by the amount that exceeds the screen width; for example, a 240-pixel
        // extent gives 40.
        this.maxScrollX = max(0, 40 + this.boardWidth + 16 - GameCanvas2.getScreenWidth());
        // A negative lower bound for vertical scrolling. With 3 rows (board height 123) it is 257
        // - 269 = -12, and with 11 rows it is -340; short boards clamp to 0.
        this.minScrollY = min(0, 257 - (123 + this.boardHeight + 23));
        this.maxScrollY = 0;
        GameScreen.instance.optionsScene = this;
        // Mode 0 scales item charge to 130 percent with the slowest digging and least health. Mode
        // 1 is the neutral 100 percent. Any other mode gives 70 percent, dig speed 4 and 5000
        // health. difficultyLevel later shifts the chance of the stage-4 event in advanceStage.
        switch (i2) {
            case 0:
                difficultyLevel = 1;
                this.chargePercent = 130;
                this.digSpeed = 2;
                maxHealth = 3000;
                break;
            case 1:
                difficultyLevel = 0;
                this.chargePercent = 100;
                this.digSpeed = 3;
                maxHealth = 4000;
                break;
            default:
                difficultyLevel = -1;
                this.chargePercent = 70;
                this.digSpeed = 4;
                maxHealth = 5000;
                break;
        }
        // Must run before the characters are created, because they take this level and may read
        // the cell arrays.
        initCells();
        int limitX = 40 + this.boardWidth - 16;
        int limitY = this.boardHeight + 23;
        // All characters share the same movement box: x from 56 to limitX and y from 23 to just
        // above the top row.
        this.companion = new Character(this, true, true, 56, 23, limitX, limitY);
        player = new Character(this, false, false, 56, 23, limitX, limitY);
        this.crew = new Character[2];
        for (int i3 = 0; i3 < 2; i3++) {
            this.crew[i3] = new Character(this, true, false, 56, 23, limitX, limitY);
        }
        this.people = new Monster[this.personCount];
        for (int i4 = 0; i4 < this.rows; i4++) {
            // Each row's Monster starts at a random x of 88, 120, 152, 184 or 216. Monsters are
            // stored top-down: people[0] sits on the highest row (rows - 1).
            int offsetX = 48 + (randomBelow(5) * 32);
            this.people[i4] = new Monster(this, 56, 23, limitX, limitY, 40 + offsetX, 23 + ((this.rows - 1 - i4) * 41));
        }
        // stage starts at 0, so this call always takes effect and loads the three-step sequence of
        // stage 1.
        setStage(1);
        this.health = maxHealth;
        this.popup = null;
        this.needsRedraw = false;
        this.elapsedTime = 0;
        this.levelWon = false;
        this.rescuedCount = 0;
    }

    /**
     * Returns an index into the 15-entry cell tables, drawn uniformly from the list for the
     * current difficulty; difficulties 2 and 4 share a list.
     */
    private int pickSpawnType() {
        switch (this.difficulty) {
            case 0:
                return this.spawnTypesLow[randomBelow(5)];
            case 1:
                return this.spawnTypesMid[randomBelow(3)];
            case 2:
                return this.spawnTypesHigh[randomBelow(6)];
            case 3:
                return this.spawnTypes[randomBelow(8)];
            case 4:
                return this.spawnTypesHigh[randomBelow(6)];
            default:
                return -1;
        }
    }

    /**
     * Builds all per-cell arrays at 7 cells per row and resets the static score. Interior columns
     * 1 to 5 may get items and Flames, while columns 0 and 6 only get edge sprites. The
     * processEvent(true/false) calls bracket the whole build when idleThreshold is positive.
     */
    private void initCells() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        score = 0;
        this.cellCount = 7 * this.rows;
        this.cellSprite = new int[this.cellCount];
        this.cellKind = new int[this.cellCount];
        this.cellType = new int[this.cellCount];
        this.cellCharge = new int[this.cellCount];
        this.cellHp = new int[this.cellCount];
        this.collapseTimer = new int[this.cellCount];
        this.cellObjects = new Flame[this.cellCount];
        this.markers = new char[this.rows];
        this.floatingTexts = new int[20];
        for (int i = 0; i < this.rows; i++) {
            // Every row gets at least one item cell and one flame
            int guaranteedCell = 1 + randomBelow(5) + (i * 7);
            // Column 1 to 5 of this row's starting Flame, chosen independently of guaranteedCell,
            // so the two may coincide.
            int i2 = 1 + randomBelow(5);
            this.cellObjects[i2 + (i * 7)] = new Flame(this, i2, i, 0);
            for (int i3 = 0; i3 < 7; i3++) {
                int i4 = i3 + (i * 7);
                // Background sprite for every cell: 30 with a one-in-three chance, otherwise 31.
                // hitCell later swaps these as the cell is dug.
                this.cellSprite[i4] = randomBelow(3) == 0 ? 30 : 31;
                this.cellHp[i4] = 250;
                this.cellType[i4] = -1;
                if (i3 != 0 && i3 < 6) {
                    // About one interior cell in five gets an item. Its charge is the table
                    // capacity scaled by chargePercent; for example, capacity 60 at factor 130 gives
                    // 78 hits.
                    if (this.cellKind[i4] == 0 && randomBelow(5) == 0) {
                        this.cellType[i4] = pickSpawnType();
                        this.cellKind[i4] = this.itemSprites[this.cellType[i4]];
                        this.cellCharge[i4] = (this.chargeCapacity[this.cellType[i4]] * this.chargePercent) / 100;
                    }
                    if (this.cellObjects[i4] == null && randomBelow(9) == 0) {
                        this.cellObjects[i4] = new Flame(this, i3, i, 0);
                    }
                }
            }
            // If the random pass left guaranteedCell empty, it is filled here, so each row holds
            // at least one item.
            if (this.cellKind[guaranteedCell] == 0) {
                this.cellType[guaranteedCell] = pickSpawnType();
                this.cellKind[guaranteedCell] = this.itemSprites[this.cellType[guaranteedCell]];
                this.cellCharge[guaranteedCell] = (this.chargeCapacity[this.cellType[guaranteedCell]] * this.chargePercent) / 100;
            }
        }
        // Edge columns are overwritten after the loop: the bottom-left cell keeps a random dirt
        // sprite, and the right edge of row 0 gets 29.
        this.cellSprite[0] = randomBelow(3) == 0 ? 30 : 31;
        this.cellSprite[6] = 29;
        for (int i5 = 1; i5 < this.rows; i5++) {
            // From row 1 up, the two edge sprites alternate, with 29 on the left of odd rows and
            // 28 on the right, and the opposite on even rows.
            this.cellSprite[i5 * 7] = (i5 & 1) != 0 ? 29 : 28;
            this.cellSprite[(i5 * 7) + 7 + (-1)] = (i5 & 1) != 0 ? 28 : 29;
        }
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    /**
     * Draws back to front, so later calls cover earlier ones: scrolling background, board panel
     * and grid, cell contents, Flames, health bar and base, popup, people, crew, player and
     * companion, row markers, speech bubbles, then the on-screen keys and HUD.
     */
    public final void paint(Canvas2 canvas2) {
        boolean z = this == GameScreen.currentScene;
        // The camera offset including shake. It is subtracted from every world x, while world y is
        // flipped through 257 - offset, so larger world y is higher on screen.
        int i = this.scrollX + this.shakeX;
        int i2 = this.scrollY + this.shakeY;
        int i3 = 40 - i;
        int i4 = 257 - i2;
        int i5 = -this.tickCounter;
        // Layer 94 moves left one pixel per tick and layer 95 moves right two pixels per tick.
        // Each is drawn twice, one sprite-width apart, so the strip wraps without a gap.
        int screenHeight = i5 % GameCanvas2.getScreenWidth();
        int screenHeight2 = Canvas2.imageHeight(94);
        int screenHeight3 = (this.tickCounter * 2) % GameCanvas2.getScreenWidth();
        canvas2.tint = 0;
        canvas2.rectMode = 1;
        canvas2.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
        canvas2.drawSprite(94, screenHeight, 0, 0);
        canvas2.drawSprite(94, Canvas2.imageWidth(94) + screenHeight, 0, 0);
        canvas2.drawSprite(95, screenHeight3, screenHeight2, 0);
        canvas2.drawSprite(95, -Canvas2.imageWidth(95) + screenHeight3, screenHeight2, 0);
        canvas2.drawSprite(93, 0, 0, 0);
        drawPanel(canvas2, 20 - i, (234 - ((this.rows + 1) * 41)) - i2, 234 - i2);
        drawGrid(canvas2, i3, 7, i4, this.rows, this.cellSprite);
        int i6 = i3 - 0;
        int i7 = i4 - 0;
        drawLabel(canvas2, i6, i7);
        player.drawFrame(canvas2, i, i4);
        this.companion.drawFrame(canvas2, i, i4);
        drawCells(canvas2, i6, i7);
        drawTileRow(canvas2, i6, 7, i4);
        // Flames take the raw camera offsets and not the board origin, so they place themselves
        // from their own cell coordinates.
        for (int i8 = 0; i8 < this.cellCount; i8++) {
            if (this.cellObjects[i8] != null) {
                this.cellObjects[i8].draw(canvas2, i, i2);
            }
        }
        drawBase(canvas2, i6, i7);
        if (this.popup != null) {
            this.popup.draw(canvas2, i, i4);
        }
        for (int i9 = 0; i9 < this.personCount; i9++) {
            this.people[i9].render(canvas2, i, i4);
        }
        for (int i10 = 0; i10 < 2; i10++) {
            this.crew[i10].draw(canvas2, i, i4);
        }
        player.draw(canvas2, i, i4);
        this.companion.draw(canvas2, i, i4);
        // A marker value of 1 to 7 selects sprite 453 to 459, drawn at the centre of column 0 of
        // that row, so the counter in onStart animates it.
        for (int i11 = 0; i11 < this.rows; i11++) {
            if (this.markers[i11] != 0) {
                canvas2.drawSprite(this.markers[i11] + 452, cellCenterX(0) - i, cellCenterY(i11) - i2, 3);
            }
        }
        for (int i12 = 0; i12 < this.personCount; i12++) {
            this.people[i12].renderBubble(canvas2, i, i4);
        }
        this.companion.drawBubble(canvas2, i, i4);
        player.drawBubble(canvas2, i, i4);
        // onClick on the companion and the player is called during paint with the current camera
        // origin.
        this.companion.onClick(i, i4);
        player.onClick(i, i4);
        canvas2.drawSprite(86, 28 - i, 257 - i2, 40);
        // On-screen keys and arrow hints are drawn only while this level is the active scene, not
        // when it is painted behind a menu.
        if (z) {
            if (AppConfig.softkeyReverse) {
                int i13 = 90;
                canvas2.drawSprite(90, GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset, GameCanvas2.getScreenHeight(), 40);
                // In the reversed layout the rectangles are computed only on the first paint
                // (while still all zero) and then kept. The left key's size comes from sprite 89
                // if the player is active on that first paint, otherwise from sprite 90.
                if (this.buttonRects[1][0] == 0 && this.buttonRects[1][2] == 0) {
                    this.buttonRects[1][0] = (GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset) - Canvas2.imageWidth(90);
                    this.buttonRects[1][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(90);
                    this.buttonRects[1][2] = GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset;
                    this.buttonRects[1][3] = GameCanvas2.getScreenHeight();
                }
                if (player.isActive()) {
                    i13 = 89;
                    canvas2.drawSprite(89, 0 + AppConfig.leftKeyOffset, GameCanvas2.getScreenHeight(), 36);
                }
                if (this.buttonRects[0][0] == 0 && this.buttonRects[0][2] == 0) {
                    this.buttonRects[0][0] = AppConfig.leftKeyOffset;
                    this.buttonRects[0][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(i13);
                    this.buttonRects[0][2] = AppConfig.leftKeyOffset + Canvas2.imageWidth(i13);
                    this.buttonRects[0][3] = GameCanvas2.getScreenHeight();
                }
            } else {
                int i14 = 90;
                canvas2.drawSprite(90, 0 + AppConfig.leftKeyOffset, GameCanvas2.getScreenHeight(), 36);
                // In the normal layout both rectangles are recomputed every paint. The right key
                // takes the width of sprite 89 while the player is active and of sprite 90
                // otherwise.
                this.buttonRects[0][0] = AppConfig.leftKeyOffset;
                this.buttonRects[0][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(90);
                this.buttonRects[0][2] = AppConfig.leftKeyOffset + Canvas2.imageWidth(90);
                this.buttonRects[0][3] = GameCanvas2.getScreenHeight();
                if (player.isActive()) {
                    i14 = 89;
                    canvas2.drawSprite(89, GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset, GameCanvas2.getScreenHeight(), 40);
                }
                this.buttonRects[1][0] = (GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset) - Canvas2.imageWidth(i14);
                this.buttonRects[1][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(i14);
                this.buttonRects[1][2] = GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset;
                this.buttonRects[1][3] = GameCanvas2.getScreenHeight();
            }
            canvas2.drawSprite(75, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight() >> 1, 10);
            canvas2.drawSprite(75, 0, GameCanvas2.getScreenHeight() >> 1, 6, 2);
            canvas2.drawSprite(75, GameCanvas2.getScreenWidth() >> 1, GameCanvas2.getScreenHeight() - 30, 33, 5);
            canvas2.drawSprite(75, GameCanvas2.getScreenWidth() >> 1, 30, 17, 7);
        }
        drawTimer(canvas2);
        player.drawLives(canvas2);
        drawScore(canvas2, 2);
        // Messages appear only while messageTimer is running and the player is active, so messages
        // raised while the player is inactive expire unseen.
        if (this.messageTimer > 0 && player.isActive()) {
            this.messages.draw(canvas2);
        }
    }

    /**
     * Key code 64 opens the options menu only while the player is active, and 32 opens the root
     * label scene. In both cases the player's current move is cancelled first so it does not
     * continue behind the new scene.
     */
    public final void onCommand(int i) {
        if (i == 64) {
            if (player.isActive()) {
                player.cancelMove();
                GameScreen.instance.setScene(OptionMenu2.create(this));
                return;
            }
            return;
        }
        if (i == 32) {
            player.cancelMove();
            GameScreen.instance.setScene(Label.createRoot(this));
        }
    }

    public final void onStop() {
        player.cancelMove();
        GameScreen.instance.setScene(Label.createRoot(this));
    }

    public final void stopPlayer() {
        if (player != null) {
            player.cancelMove();
        }
    }

    /**
     * Turns a touch at (x, y) into a key code, or 0 for none. Code 0 is also returned when any
     * lookup throws.
     */
    public final int keyAt(int i, int i2) {
        try {
            if (AppConfig.cheatsEnabled) {
                if (i >= GameScreen.hitAreas[0][0] && i <= GameScreen.hitAreas[0][2] && i2 >= GameScreen.hitAreas[0][1] && i2 <= GameScreen.hitAreas[0][3]) {
                    GameScreen.cheatCode = 1905;
                } else if (i >= GameScreen.hitAreas[1][0] && i <= GameScreen.hitAreas[1][2] && i2 >= GameScreen.hitAreas[1][1] && i2 <= GameScreen.hitAreas[1][3]) {
                    GameScreen.cheatCode = 1908;
                } else if (i >= GameScreen.hitAreas[2][0] && i <= GameScreen.hitAreas[2][2] && i2 >= GameScreen.hitAreas[2][1] && i2 <= GameScreen.hitAreas[2][3]) {
                    GameScreen.cheatCode = 1906;
                }
            }
            // Soft keys are matched with a 20-pixel margin around their stored rectangles and take
            // priority over the edge zones and the player.
            for (int i3 = 0; i3 < 2; i3++) {
                if (i >= this.buttonRects[i3][0] - 20 && i <= this.buttonRects[i3][2] + 20 && i2 >= this.buttonRects[i3][1] - 20 && i2 <= this.buttonRects[i3][3] + 20) {
                    return this.buttonRects[i3][4];
                }
            }
            int screenHeight = i - (GameCanvas2.getScreenWidth() >> 1);
            int screenWidth = i2 - (GameCanvas2.getScreenHeight() >> 1);
            // The four edge zones: within 50 pixels of the left or right edge, or a 50-pixel band
            // 30 pixels in from the bottom or top. Each must also be within 25 pixels of the
            // screen's centre line on the other axis. They map to 52, 54, 56 and 50.
            if (i <= 50 && screenWidth <= 25 && screenWidth >= -25) {
                return 52;
            }
            if (i >= GameCanvas2.getScreenWidth() - 50 && screenWidth <= 25 && screenWidth >= -25) {
                return 54;
            }
            if (i2 <= GameCanvas2.getScreenHeight() - 30 && i2 >= GameCanvas2.getScreenHeight() - 80 && screenHeight <= 25 && screenHeight >= -25) {
                return 56;
            }
            if (i2 >= 30 && i2 <= 80 && screenHeight <= 25 && screenHeight >= -25) {
                return 50;
            }
            // Touches inside an 80-pixel box around the player's screen position, with the centre
            // raised 15 pixels above posY, return 53.
            int i4 = i - (player.posX - (this.scrollX + this.shakeX));
            int i5 = i2 - (((257 - (this.scrollY + this.shakeY)) - player.posY) - 15);
            if (i4 <= 40 && i4 >= -40 && i5 <= 40 && i5 >= -40) {
                return 53;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final void onSelectItem(int i) {
        player.handleKey(i);
    }

    public final void onKeyEvent(int i) {
        player.handleKeyUp(i);
    }

    /**
     * One game tick, driven by frameDelta in milliseconds for the time-based parts and counted per
     * call for the rest. The first call only shows the opening check scene. Later calls run the
     * cell timers, the stage cycle, the characters and the camera, and then test for the end of
     * the level.
     */
    public final void onStart() {
        int i = 0;
        if (GameScreen.debugEnabled) {
            if (GameScreen.matchesCheat(1905)) {
                GameScreen.instance.setScene(Label.createGameOver(this));
                return;
            } else if (GameScreen.matchesCheat(1906)) {
                GameScreen.instance.setScene(Label.createSoundToggle(this));
                return;
            } else if (GameScreen.matchesCheat(1908)) {
                helpVisible = !helpVisible;
                return;
            }
        }
        if (this.firstTurn) {
            this.firstTurn = false;
            GameScreen.instance.setScene(Label.createCheck(this));
            // In demo builds with a play limit, each level start uses up one play, and the new
            // count is written to record 4 as a single byte.
            if (AppConfig.demoEnabled && AppConfig.demoPlayLimit > 0) {
                AppConfig.extraCounter--;
                RecordStoreIo.writeRecord(4, 1, new byte[]{(byte) AppConfig.extraCounter});
            }
        } else {
            if (this.collapseTimer != null) {
                for (int i2 = 0; i2 < this.cellCount; i2++) {
                    if (this.collapseTimer[i2] > 0) {
                        // When a collapse countdown passes zero, the cell's Flame is removed and
                        // the timer is parked at -1. That -1 is what canWalk needs before the dug
                        // cell can be walked through.
                        this.collapseTimer[i2] -= GameScreen.instance.frameDelta;
                        if (this.collapseTimer[i2] <= 0) {
                            this.cellObjects[i2] = null;
                            this.collapseTimer[i2] = -1;
                            onCellDestroyed(i2);
                        }
                    }
                    // Runs every frame for every dug cell, so sendFirefighter is retried constantly.
                    // findFreeCrew returning null once a crew member works that row, and the message
                    // cooldown, keep this from dispatching or messaging every frame.
                    if (this.cellHp[i2] <= 0) {
                        sendFirefighter(i2 / 7);
                    }
                }
            }
            this.elapsedTime += GameScreen.instance.frameDelta;
            // Demo builds end the level when the elapsed play time reaches demoTimeLimit
            // milliseconds.
            if (AppConfig.demoEnabled && AppConfig.demoTimeLimit != 0 && this.elapsedTime >= AppConfig.demoTimeLimit) {
                this.firstTurn = false;
                GameScreen.instance.setScene(GameInfo.createExitDialog(GameInfo.createMainMenu()));
            }
            updateFloatingTexts(2);
            // Three combos within the first 30 seconds mark the level won. unlockAchievement
            // ignores the repeated calls on later frames.
            if (this.rescuedCount >= 3 && this.elapsedTime <= 30000) {
                this.levelWon = true;
                unlockAchievement(7);
            }
            this.tickCounter++;
            advanceStage();
            if (this.messageCooldown > 0) {
                this.messageCooldown--;
            }
            if (this.messageTimer > 0) {
                this.messageTimer--;
            }
            // While shaking, shakeX flips sign every frame and shakeY is 0 or -1 at random. When
            // the timer reaches zero both are zeroed, so paint returns to the plain scroll.
            if (this.shakeTimer != 0) {
                this.shakeTimer--;
                if (this.shakeTimer == 0) {
                    this.shakeX = 0;
                    this.shakeY = 0;
                } else {
                    this.shakeX = -this.shakeX;
                    this.shakeY = -randomBelow(2);
                }
            }
            for (int i3 = 0; i3 < this.rows; i3++) {
                if (this.markers[i3] != 0 && this.markers[i3] < 7) {
                    this.markers[i3]++;
                }
            }
            // Player and crew move before scrollCamera so the camera follows this frame's
            // player position; the companion and monsters in state 0 are updated after the camera,
            // or skipped.
            for (int i4 = 0; i4 < 2; i4++) {
                this.crew[i4].update();
            }
            player.update();
            scrollCamera();
            this.companion.update();
            for (int i5 = 0; i5 < this.personCount; i5++) {
                if (this.people[i5].state != 0) {
                    this.people[i5].update();
                }
            }
            // The level can finish only while no popup exists; the Flame loop below clears this
            // flag if any Flame remains.
            if (this.popup == null) {
                i = 1;
            }
            // Once the ending has started, it waits slideOffset + 30 frames before switching to
            // the game-over scene. Flames are no longer updated during this time.
            if (this.endingTimer != 0) {
                this.endingTimer++;
                if (this.endingTimer > Character.slideOffset + 30) {
                    GameScreen.instance.setScene(Label.createGameOver(this));
                    Character.slideOffset = 0;
                }
            } else if (player.state == 0) {
                GameScreen.instance.setScene(Label.createSoundToggle(this));
            } else {
                for (int i6 = 0; i6 < this.cellCount; i6++) {
                    if (this.cellObjects[i6] != null) {
                        i = 0;
                        this.cellObjects[i6].update();
                    }
                }
                // Victory needs no popup, no Flames, stage 3, and the nine-step stage-3 sequence
                // played through. stepIndex keeps growing in stage 3, so this stays true once
                // reached.
                if (i != 0 && this.stage == 3 && this.stepIndex >= this.stageLength) {
                    this.endingTimer = 1;
                    player.setState(12);
                }
            }
        }
        // Plays at most one sound per frame: the last value written to pendingSound this frame
        // wins.
        if (pendingSound >= 0) {
            SoundManager.playSound(pendingSound, false);
            pendingSound = -1;
        }
    }

    /**
     * Integer division truncates toward zero, so x from 9 to 39 also gives column 0. For example,
     * x = 120 gives (80) / 32 = 2.
     */
    public static int columnOf(int i) {
        return (i - 40) / 32;
    }

    /**
     * Same rule for rows: y = 105 gives 82 / 41 = 2, and y from -17 to 22 gives row 0.
     */
    public static int rowOf(int i) {
        return (i - 23) / 41;
    }

    /**
     * Returns the background sprite id of the cell under a world pixel, or 0 outside columns 0 to
     * 6 or above the top row.
     */
    public final int cellSpriteAt(int i, int i2) {
        int columnOf = columnOf(i);
        int rowOf = rowOf(i2);
        if (columnOf < 0 || columnOf >= 7 || rowOf >= this.rows) {
            return 0;
        }
        return this.cellSprite[columnOf + (rowOf * 7)];
    }

    /**
     * Centre of a column, for example column 2 gives 40 + 64 + 16 = 120; cellCenterY gives the
     * row's y in the flipped 257-based space used by paint.
     */
    public static int cellCenterX(int i) {
        return 40 + (i * 32) + 16;
    }

    public static int cellCenterY(int i) {
        return 234 - (i * 41);
    }

    /**
     * Returns 3 when the popup covers the point. Otherwise it returns the state of the Flame in
     * that cell, or -1 when there is none, the point is outside x 40 to 40 + boardWidth, or y reaches
     * past the board.
     */
    public final int cellTypeAt(int i, int i2) {
        if (i >= 40 && i < 40 + this.boardWidth) {
            if (this.popup != null && this.popup.overlaps(i, i2)) {
                return 3;
            }
            if (i2 < this.boardHeight) {
                int columnOf = columnOf(i) + (rowOf(i2) * 7);
                if (columnOf >= 0 && columnOf < this.cellObjects.length && this.cellObjects[columnOf] != null) {
                    return this.cellObjects[columnOf].state;
                }
            }
        }
        return -1;
    }

    /**
     * Applies a hit of strength amount at a world point; the flag also lets the popup take the hit
     * and lets an item cell regain charge. Returns true only when a Flame in an interior cell was
     * struck. A point in an interior column above the top row is treated as the base: health drops
     * by this frame's frameDelta, not by amount, while the point lies within the bar's half-width
     * plus 16 of the board centre (x 152).
     */
    public final boolean damageCell(int i, int i2, int i3, boolean z) {
        int columnOf = columnOf(i);
        if (this.popup != null && z) {
            this.popup.takeHit(i, i2);
        }
        if (columnOf > 0 && columnOf < 6) {
            int rowOf = rowOf(i2);
            if (rowOf < this.rows) {
                int i4 = (rowOf * 7) + columnOf;
                if (this.cellObjects[i4] != null) {
                    this.cellObjects[i4].damage(i3);
                    if (z && this.cellKind[i4] != 0) {
                        this.cellCharge[i4] += i3;
                        // Charge regained through hits never exceeds the scaled capacity set when
                        // the cell was built, so an item cannot become harder than it started.
                        if (this.cellCharge[i4] > (this.chargeCapacity[this.cellType[i4]] * this.chargePercent) / 100) {
                            this.cellCharge[i4] = (this.chargeCapacity[this.cellType[i4]] * this.chargePercent) / 100;
                        }
                    }
                    return true;
                }
            } else {
                int healthBar = getHealthBar();
                if (abs(i - 40 - (this.boardWidth / 2)) < healthBar + 16) {
                    this.health -= GameScreen.instance.frameDelta;
                }
                if (this.health <= 0) {
                    setStage(3);
                }
            }
        }
        return false;
    }

    public final void clearCell(int i, int i2) {
        this.cellObjects[(i2 * 7) + i] = null;
    }

    /**
     * True if any crew member reports isActive, which is a different test from isReady in
     * findFreeCrew. The difference lets sendFirefighter choose between message 124 (busy) and 125 (none).
     */
    private boolean anyCrewActive() {
        for (int i = 0; i < 2; i++) {
            Character member = this.crew[i];
            if (member != null && member.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the last ready crew member, but null as soon as any member already works the same
     * mode in the given row, judged by the row of its climbLimit. This keeps two from being sent
     * to one row for the same job.
     */
    private Character findFreeCrew(int i, int i2) {
        Character character = null;
        for (int i3 = 0; i3 < 2; i3++) {
            Character member = this.crew[i3];
            if (member.isReady()) {
                character = member;
            }
            if (member.moveMode == i2 && rowOf(member.climbLimit) == i) {
                return null;
            }
        }
        return character;
    }

    /**
     * Returns the first monster within 10 pixels of the point whose state is 1 to 4; monsters in
     * other states are ignored.
     */
    public final Monster findPersonAt(int i, int i2) {
        for (int i3 = 0; i3 < this.personCount; i3++) {
            Monster person = this.people[i3];
            int i4 = person.state;
            if (person.isNear(i, i2, 10) && (i4 == 1 || i4 == 2 || i4 == 3 || i4 == 4)) {
                return person;
            }
        }
        return null;
    }

    /**
     * Scans interior columns 1 to 5 of a row from left to right, skipping undug cells. The first
     * cell holding a Flame (or the popup in state 11 on that row's y) returns whether the second
     * argument is nonzero; the first dug cell returns the flag. A row with every cell undug
     * returns false.
     */
    public final boolean canSpawnAt(int i, int i2, boolean z) {
        int i3 = i * 7;
        int i4 = 23 + (i * 41);
        int i5 = -1;
        if (this.popup != null && this.popup.y == i4 && this.popup.state == 11) {
            i5 = columnOf(this.popup.x);
        }
        for (int i6 = 1; i6 < 6; i6++) {
            int i7 = i6 + i3;
            if (this.cellObjects[i7] != null || i5 == i6) {
                return i2 != 0;
            }
            if (this.cellHp[i7] > 0) {
                continue;
            } else if (z) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean sendFirefighter(int i) {
        if (i >= this.rows) {
            return false;
        }
        // Asked before canSpawnAt so that a row already served by a mode-4 crew member yields null and
        // the warning branch below.
        Character firefighter = findFreeCrew(i, 4);
        if (canSpawnAt(i, 1, true)) {
            if (firefighter != null) {
                // Sends the firefighter in mode 4 to the right edge of the board (x 248), 5 pixels above
                // the row's baseline.
                firefighter.attachTo(4, 40 + this.boardWidth + (-16), (23 + (i * 41)) + 5, null);
                return true;
            } else if (anyCrewActive()) {
                showMessage(124);
                return false;
            } else {
                showMessage(125);
                return false;
            }
        }
        return false;
    }

    /**
     * Refuses rows outside the grid, rows whose marker is still counting or waiting to be
     * consumed, and rows with no free crew. Otherwise it sends a firefighter in mode 1 from x 0, 10
     * pixels above the row's baseline.
     */
    public final boolean sendWater(int i, boolean z) {
        if (i >= this.rows) {
            return false;
        }
        Character firefighter = findFreeCrew(i, 1);
        if (this.markers[i] != 0 || firefighter == null) {
            return false;
        }
        firefighter.attachTo(1, 0, 23 + (i * 41) + 10, null);
        if (z) {
            showMessage(128);
        }
        return true;
    }

    /**
     * Action 0 sends a firefighter and action 1 water, both in the row the player stands in. A
     * failure message appears only when no crew member is active at all; other failures stay silent,
     * apart from the messages sendFirefighter raises itself.
     */
    public final void selectAction(int i) {
        int rowOf = rowOf(player.posY);
        switch (i) {
            case 0:
                if (anyCrewActive()) {
                    if (sendFirefighter(rowOf)) {
                        showMessage(123);
                        return;
                    }
                    return;
                }
                showMessage(125);
                return;
            case 1:
                if (anyCrewActive()) {
                    if (sendWater(rowOf, false)) {
                        showMessage(126);
                        return;
                    }
                    return;
                }
                showMessage(127);
                return;
            default:
                return;
        }
    }

    /**
     * Horizontally the camera eases toward centring the player by 20/extent of the gap per frame;
     * for example, a 240 extent and a 120-pixel gap give a 10-pixel step. Small gaps round down to
     * a step of 0. The result is clamped between minScrollX and maxScrollX. Vertically it moves
     * one pixel per frame, or four while the player is in state 15 going up or state 13 going
     * down, staying within minScrollY to maxScrollY.
     */
    private void scrollCamera() {
        int screenHeight = player.posX - (GameCanvas2.getScreenWidth() / 2);
        int screenWidth = (234 - (GameCanvas2.getScreenHeight() / 2)) - player.posY;
        if (screenHeight != this.scrollX) {
            this.scrollX += ((screenHeight - this.scrollX) * 20) / GameCanvas2.getScreenWidth();
            this.scrollX = max(min(this.scrollX, this.maxScrollX), this.minScrollX);
        }
        if (screenWidth > this.scrollY) {
            if (this.scrollY < this.maxScrollY) {
                if (player.state != 15) {
                    this.scrollY++;
                    return;
                }
                this.scrollY += 4;
                if (this.scrollY > this.maxScrollY) {
                    this.scrollY = this.maxScrollY;
                }
            }
        } else if (screenWidth < this.scrollY && this.scrollY > this.minScrollY) {
            if (player.state == 13) {
                this.scrollY -= 4;
                if (this.scrollY < this.minScrollY) {
                    this.scrollY = this.minScrollY;
                    return;
                }
                return;
            }
            this.scrollY--;
        }
    }

    /**
     * True for points in the band just above the top row, where the base and health bar sit.
     */
    public final boolean isRoofRow(int i) {
        return rowOf(i) == this.rows;
    }

    /**
     * One hit on an interior cell. An item loses one charge and bursts at zero: the item is
     * removed, nearby cells catch Flames, and a burst animation starts. Without an item, the dirt
     * loses digSpeed HP, down to 50, and its sprite advances at the 200, 150 and 50 thresholds.
     * Cells already dug or marked 10000 are ignored.
     */
    public final void hitCell(int i, int i2) {
        int i3 = i + (i2 * 7);
        if (this.cellKind[i3] != 0) {
            this.cellCharge[i3]--;
            if (this.cellCharge[i3] <= 0) {
                this.cellKind[i3] = 0;
                if (this.heavyItems[this.cellType[i3]]) {
                    // Heavy items shake the screen for 7 frames with shakeX of -1 or 1. Their
                    // burst runs sprites 500 to 509 and spreads two cells to each side, while
                    // other items run 467 to 478 and spread one cell each side.
                    this.shakeX = (2 * randomBelow(2)) - 1;
                    this.shakeY = -randomBelow(2);
                    this.shakeTimer = 7;
                    this.cellCharge[i3] = -500;
                    spawnCellAt(i - 1, i2);
                    spawnCellAt(i + 1, i2);
                    spawnCellAt(i - 2, i2);
                    spawnCellAt(i + 2, i2);
                } else {
                    this.cellCharge[i3] = -467;
                    spawnCellAt(i - 1, i2);
                    spawnCellAt(i + 1, i2);
                }
                pendingSound = 1;
            }
        } else if (this.cellHp[i3] > 0 && this.cellHp[i3] < 10000) {
            int i4 = this.cellSprite[i3];
            this.cellHp[i3] -= this.digSpeed;
            // The clamp stops digging at exactly 50, the value canWalk watches to collapse the
            // cell. For example, from 250 at dig speed 2 this takes 100 hits; at speed 4 it takes
            // 50.
            if (this.cellHp[i3] <= 50) {
                this.cellHp[i3] = 50;
            }
            // Each threshold only advances the sprite that the previous threshold produced: 31
            // goes to 12, 13, 14 and 30 goes to 16, 17, 18. Steps of at most 4 never skip a band,
            // because the bands are 50 and 100 wide.
            if (this.cellHp[i3] <= 50) {
                if (i4 == 13) {
                    this.cellSprite[i3] = 14;
                } else if (i4 == 17) {
                    this.cellSprite[i3] = 18;
                }
            } else if (this.cellHp[i3] <= 150) {
                if (i4 == 12) {
                    this.cellSprite[i3] = 13;
                } else if (i4 == 16) {
                    this.cellSprite[i3] = 17;
                }
            } else if (this.cellHp[i3] <= 200) {
                if (i4 == 31) {
                    this.cellSprite[i3] = 12;
                } else if (i4 == 30) {
                    this.cellSprite[i3] = 16;
                }
            }
        }
    }

    public final boolean isPlayerRow(int i) {
        return rowOf(player.posY) == i;
    }

    /**
     * Places a new Flame in state 1, but only on an interior cell that is empty and still undug.
     * Edge columns, dug cells and cells marked 10000 never catch fire, and out-of-range columns
     * from the callers' ±1 and ±2 offsets are skipped.
     */
    public final void spawnCellAt(int i, int i2) {
        int i3 = i + (i2 * 7);
        if (i > 0 && i < 6 && i3 < this.cellObjects.length && this.cellObjects[i3] == null && this.cellHp[i3] > 0 && this.cellHp[i3] < 10000) {
            this.cellObjects[i3] = new Flame(this, i, i2, 1);
        }
    }

    /**
     * Marks the cell dug and starts a 2000 ms countdown that onStart uses to clear it. A burning
     * cell above row 0 also spreads Flames to the three cells directly below.
     */
    private void destroyCell(int i, int i2) {
        int i3 = i + (i2 * 7);
        this.cellHp[i3] = 0;
        if (i2 != 0 && this.cellObjects[i3] != null) {
            spawnCellAt(i, i2 - 1);
            spawnCellAt(i + 1, i2 - 1);
            spawnCellAt(i - 1, i2 - 1);
        }
        this.collapseTimer[i3] = 2000;
    }

    /**
     * Runs once when the collapse countdown ends. The sprites reached at full dig depth (14 and
     * 18) move to their final form, and needsRedraw is raised.
     */
    private void onCellDestroyed(int i) {
        pendingSound = 6;
        if (this.cellSprite[i] == 14) {
            this.cellSprite[i] = 15;
        } else if (this.cellSprite[i] == 18) {
            this.cellSprite[i] = 19;
        }
        this.needsRedraw = true;
    }

    /**
     * Rows 0 and beyond the grid are never walkable. Stepping onto a cell held at exactly 50 HP
     * collapses it and still refuses this time. A dug cell becomes walkable only after its
     * collapse countdown has finished and been set to -1.
     */
    public final boolean canWalk(int i, int i2) {
        int rowOf = rowOf(i2);
        if (rowOf == 0 || rowOf >= this.rows) {
            return false;
        }
        int columnOf = columnOf(i);
        int i3 = rowOf * 7;
        if (this.cellHp[columnOf + i3] == 50) {
            destroyCell(columnOf, rowOf);
            return false;
        } else if (this.cellHp[columnOf + i3] <= 0 && this.collapseTimer[columnOf + i3] < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only an idle companion (state 0) responds; it is sent in mode 3 to just above the given
     * character and follows it.
     */
    public final void notifyDrop(Character character) {
        if (this.companion.state == 0) {
            this.companion.attachTo(3, character.posX, character.posY + 5, character);
        }
    }

    /**
     * Besides drawing, this method steps two per-cell animations, so their speed depends on how
     * often paint runs. The first is the item-burst sequence held in negative charges. The second
     * is the seven-frame dig-out sequence (sprites 460 to 466), held as HP going from 0 down to
     * -6.
     */
    private void drawCells(Canvas2 canvas2, int i, int i2) {
        int i3 = i + 0;
        for (int i4 = 0; i4 < this.rows; i4++) {
            int i5 = i2 - 23 - (i4 * 41);
            for (int i6 = 0; i6 < 7; i6++) {
                int i7 = i6 + (i4 * 7);
                int i8 = i3 + (i6 * 32) + 16;
                if (this.cellKind != null && this.cellKind[i7] != 0) {
                    canvas2.drawSprite(this.cellKind[i7], i8, i5, 3);
                }
                // Negative charge holds the sprite of a running explosion
                if (this.cellCharge != null && this.cellCharge[i7] < 0) {
                    canvas2.drawSprite(-this.cellCharge[i7], i8, i5, 3);
                    if (this.cellCharge[i7] == -478 || this.cellCharge[i7] == -509) {
                        this.cellCharge[i7] = 0;
                    } else {
                        this.cellCharge[i7] = this.cellCharge[i7] - 1;
                    }
                }
                if (this.cellHp != null) {
                    int i9 = this.cellHp[i7];
                    // The dig-out animation starts only after the collapse countdown is done; it
                    // then lowers HP by one each paint until -7, where it stops.
                    if (i9 <= 0 && i9 > -7 && this.collapseTimer[i7] < 0) {
                        canvas2.drawSprite(460 - i9, i8, i5, 3);
                        this.cellHp[i7]--;
                    } else if (i9 == 10000) {
                        // Cells marked 10000 are drawn as three one-pixel lines of different
                        // colours across the cell's width, one pixel in from each side.
                        int i10 = i8 - 16;
                        int i11 = i8 + 16;
                        canvas2.strokeColor = 10316914;
                        canvas2.drawLine(i10 + 1, i5, i11 + (-1), i5);
                        canvas2.strokeColor = 6311247;
                        canvas2.drawLine(i10 + 1, i5 + 1, i11 - 1, i5 + 1);
                        canvas2.strokeColor = 15331301;
                        canvas2.drawLine(i10 + 1, i5 + 2, i11 - 1, i5 + 2);
                    }
                }
            }
        }
    }

    private void drawLabel(Canvas2 canvas2, int i, int i2) {
        canvas2.drawSprite(74, i + 224 + (-16), (i2 - 23) + 5 + ((-this.rows) * 41), 33);
    }

    /**
     * Formats elapsed milliseconds as minutes and seconds into string 142. For example, 125000 ms
     * gives 2 and 5, and single-digit seconds are padded by hand to 05 because they replace %02d
     * as a string. The clock is hidden while the option menu is open or another scene is current.
     */
    private void drawTimer(Canvas2 canvas2) {
        int i = this.elapsedTime / 60000;
        int i2 = (this.elapsedTime / 1000) % 60;
        String replaceWithInt = replaceWithInt(StringTable.getString(142), "%2d", i);
        String replaceWithInt2 = i2 > 9 ? replaceWithInt(replaceWithInt, "%02d", i2) : replaceAll(replaceWithInt, "%02d", "0" + Integer.toString(i2));
        canvas2.setFont(2);
        if (!OptionMenu2.menuOpen && GameScreen.currentScene == GameScreen.instance.optionsScene) {
            canvas2.drawString(replaceWithInt2, GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight(), 33);
        }
    }

    public final void showMessage(int i) {
        showText(StringTable.getString(i));
    }

    /**
     * Messages arriving during the cooldown are dropped, not queued. Each shown message lasts 15
     * frames and then blocks others for 90 frames counted from when it was shown.
     */
    private void showText(String str) {
        if (this.messageCooldown == 0) {
            this.messages.setText(str);
            this.messageTimer = 15;
            this.messageCooldown = 6 * this.messageTimer;
        }
    }

    /**
     * Does nothing if the stage is unchanged, so a running sequence is not restarted. Each stage's
     * length equals its sprite array's length, which lets drawBase index
     * currentSequence[stepIndex] safely except in stage 3.
     */
    private void setStage(int i) {
        if (this.stage != i) {
            switch (i) {
                case 1:
                    this.currentSequence = this.sequenceTutorial;
                    this.stageLength = 3;
                    break;
                case 2:
                    this.currentSequence = this.sequenceWarning;
                    this.stageLength = 7;
                    break;
                case 3:
                    this.currentSequence = this.rewardSequence;
                    this.stageLength = 9;
                    pendingSound = 4;
                    // Entering stage 3 queues a 300-point floating text at the top centre of the
                    // board, credited by updateFloatingTexts.
                    addFloatingText(300, 40 + (this.boardWidth / 2), 234 - this.boardHeight);
                    break;
                case 4:
                    this.currentSequence = this.sequenceFail;
                    this.stageLength = 5;
                    break;
                default:
                    break;
            }
            this.stepIndex = 0;
            this.stage = i;
        }
    }

    /**
     * Outside stage 3 this draws the health bar, centred on the board and spanning twice its
     * half-width, from the top of the screen down to the board's top edge. Its two end caps cycle
     * through three frames with tickCounter. For example, a 30-pixel sprite and half health give a
     * 30-pixel-wide bar.
     */
    private void drawBase(Canvas2 canvas2, int i, int i2) {
        int i3 = (i2 - 23) - this.boardHeight;
        int i4 = i + (this.boardWidth / 2);
        if (this.stage != 3) {
            int spriteWidth = Canvas2.imageWidth(547);
            int i6 = (spriteWidth * this.health) / maxHealth;
            canvas2.fillRect(i4 - i6, 0, i6 * 2, i3);
            canvas2.drawSprite((this.tickCounter % 3) + 547, (i4 - i6) + spriteWidth, i3, 40);
            canvas2.drawSprite((this.tickCounter % 3) + 550, (i6 + i4) - spriteWidth, i3, 36);
            canvas2.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
        }
        // Stage 3 is the only stage whose stepIndex runs past the sequence, so its last frame is
        // hidden once played instead of indexing past the array.
        if (this.stage != 3 || this.stepIndex < this.stageLength) {
            canvas2.drawSprite(this.currentSequence[this.stepIndex], i4, i3, 3);
        }
        // During steps 4 to 6 of stage 2, an extra overlay (sprites 545 to 547) is drawn 8 pixels
        // above the base.
        if (this.stage == 2 && this.stepIndex >= 4) {
            canvas2.drawSprite((this.stepIndex - 4) + 545, i4, i3 - 8, 3);
        }
    }

    /**
     * Advances one step per update. When a sequence ends, stage 1 repeats itself unless health is
     * below half, which forces stage 4. Otherwise a one-in-ten chance switches to stage 4 with
     * probability 1 / (4 + difficultyLevel), which is 1/5, 1/4 or 1/3 by mode, or to stage 2.
     * Stages 2 and 4 play once and return to stage 1, and stage 4 creates the popup if none
     * exists. Stage 3 never leaves.
     */
    private void advanceStage() {
        if (this.popup != null) {
            this.popup.update();
        }
        this.stepIndex++;
        if (this.stepIndex >= this.stageLength) {
            switch (this.stage) {
                case 1:
                    if (this.health < maxHealth / 2) {
                        setStage(4);
                        return;
                    } else if (randomBelow(10) == 0) {
                        setStage(randomBelow(4 + difficultyLevel) == 0 ? 4 : 2);
                        return;
                    } else {
                        this.stepIndex = 0;
                        return;
                    }
                case 2:
                    break;
                case 4:
                    if (this.popup == null) {
                        this.popup = new Enemy(this, 40 + (this.boardWidth / 2), 23 + this.boardHeight, 56, 40 + this.boardWidth + (-16), 23);
                    }
                    break;
                default:
                    return;
            }
            setStage(1);
        }
    }

    public final void clearPopup() {
        this.popup = null;
    }

    public final boolean isPopupAt(int i, int i2) {
        return this.popup != null && this.popup.onTouch(i, i2);
    }

    /**
     * Half-width of the health bar, scaled to sprite 547's width; for example, width 20 at 1500 of
     * 3000 health gives 10. It reaches 0 when health runs out.
     */
    private int getHealthBar() {
        int spriteWidth = Canvas2.imageWidth(547);
        return (spriteWidth * this.health) / maxHealth;
    }

    /**
     * Allows planting only in the band above the top row, within the bar's half-width of x 152.
     * During stages 2 and 4, a bar narrower than 20 pixels also accepts x from 129 up to 128 +
     * barWidth.
     */
    public final boolean touchesRoofFire(int i, int i2) {
        if (rowOf(i2) != this.rows || getHealthBar() < 0) {
            return false;
        }
        int healthBar = getHealthBar();
        int abs = abs(i - 40 - 112);
        if ((this.stage == 2 || this.stage == 4) && healthBar > 0 && rowOf(i2) == this.rows && healthBar < 20 && i <= 112 + barWidth + 16 && i > 128) {
            abs = -1;
        }
        return healthBar > 0 && rowOf(i2) == this.rows && abs < healthBar;
    }

    /**
     * A negative column is raised to 0, so points just left of the board read column 0 of the same
     * row.
     */
    public final int getCellHp(int i, int i2) {
        if (i < 0) {
            i = 0;
        }
        return this.cellHp[i + (i2 * 7)];
    }

    /**
     * The value 10000 keeps the cell out of hitCell's digging and spawnCellAt's spreading, and
     * makes drawCells draw it as lines.
     */
    public final void setCellInvulnerable(int i, int i2) {
        this.cellHp[i + (i2 * 7)] = 10000;
    }

    public final boolean consumeMarker(int i) {
        if (i >= this.markers.length || this.markers[i] != 7) {
            return false;
        }
        this.markers[i] = 0;
        return true;
    }

    public final void setMarker(int i) {
        this.markers[i] = 1;
    }

    /**
     * Uses the first free slot out of five; when all are busy the text is dropped. A value of 0 is
     * indistinguishable from a free slot. The world point is converted to screen space once here,
     * using the scroll at that moment and raised 20 pixels.
     */
    public final void addFloatingText(int i, int i2, int i3) {
        int length = this.floatingTexts.length;
        for (int i4 = 0; i4 < length; i4 += 4) {
            if (this.floatingTexts[0 + i4] == 0) {
                this.floatingTexts[0 + i4] = i;
                this.floatingTexts[1 + i4] = i2 - this.scrollX;
                this.floatingTexts[2 + i4] = ((257 - i3) - this.scrollY) - 20;
                this.floatingTexts[3 + i4] = 10;
                return;
            }
        }
    }

    /**
     * Handles only the first busy slot per call, so queued texts are processed one per frame. A
     * slot with more than 1000 steps moves a 1/steps share toward the score position at the top
     * right. Any other slot adds its value to both the shared points and the static score, each
     * clamped at 0, and frees the slot.
     */
    private void updateFloatingTexts(int i) {
        int screenHeight = GameCanvas2.getScreenWidth() - 2;
        int fontAscent = 2 + Canvas2.fontAscent(i);
        int length = this.floatingTexts.length;
        for (int i2 = 0; i2 < length; i2 += 4) {
            if (this.floatingTexts[0 + i2] != 0) {
                if (this.floatingTexts[3 + i2] > 1000) {
                    this.floatingTexts[1 + i2] += (screenHeight - this.floatingTexts[1 + i2]) / this.floatingTexts[3 + i2];
                    this.floatingTexts[2 + i2] -= (this.floatingTexts[2 + i2] - fontAscent) / this.floatingTexts[3 + i2];
                    this.floatingTexts[3 + i2]--;
                    return;
                }
                GameScreen.instance.gameState.points += this.floatingTexts[0 + i2];
                if (GameScreen.instance.gameState.points < 0) {
                    GameScreen.instance.gameState.points = 0;
                }
                score += this.floatingTexts[0 + i2];
                if (score < 0) {
                    score = 0;
                }
                this.floatingTexts[0 + i2] = 0;
                return;
            }
        }
    }

    /**
     * Draws the static score at the top right of the screen, 2 pixels in from the edge and just
     * below the font's ascent.
     */
    private void drawScore(Canvas2 canvas2, int i) {
        canvas2.setFont(i);
        int screenHeight = GameCanvas2.getScreenWidth() - 2;
        int fontAscent = 2 + Canvas2.fontAscent(i);
        canvas2.drawString(Integer.toString(score), screenHeight, fontAscent, 40);
        int length = this.floatingTexts.length;
        for (int i3 = 0; i3 < length; i3 += 4) {
            if (this.floatingTexts[0 + i3] != 0) {
                Integer.toString(this.floatingTexts[0 + i3]);
            }
        }
    }

    /**
     * Unlocks an achievement slot once: a zero entry becomes 1 and the shared GameState is saved.
     * Later calls, indexes past the array and a missing array are ignored.
     */
    public static void unlockAchievement(int i) {
        GameState gameState = GameScreen.instance.gameState;
        if (gameState.unlocks == null || i >= gameState.unlocks.length) {
            return;
        }
        if (gameState.unlocks[i] == 0) {
            gameState.unlocks[i]++;
            gameState.save();
        }
    }
}
