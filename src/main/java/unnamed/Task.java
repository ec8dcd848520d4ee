/*
 * Runs one timed round on a staggered isometric grid. The constructor builds a random map of
 * diagonal road lines and structures, and the base cell of each structure holds a Progress that
 * onStart ticks every frame until it finishes and the cell is marked -13. The selected Pawn hops
 * between active fires through direction commands or pointer positions mapped by keyAt, and
 * confirming opens a dialog scene. After startMoving, onStart ends the move, saves and hands
 * control to a Level scene. saveState writes the grid, camera, counters and pawn records to
 * resource 111, and loadState reads them back in the same order; the pawns array, totalMoves and
 * rushCount are static and shared across instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Task
        extends Widget2 {

    /**
     * Cell value of a station's base cell, the kind 4 structure from tryPlace. onStart counts
     * these cells to see whether any station remains.
     */
    private static final int CELL_STATION = -1;
    /**
     * Cell value for the extra cells a multi-cell structure claims besides its base. These cells
     * never hold a Progress.
     */
    private static final int CELL_BUILDING_PART = -11;

    /**
     * Static, so it counts across rounds. clearCurrentCell adds one per action and saveState
     * stores it. onStart raises it once more when it reaches exactly 30, so that achievement fires
     * once.
     */
    public static int totalMoves;

    public GameState state;

    /**
     * Camera offsets are in pixels and are subtracted from a cell's pixel position (column times
     * 20, row times 10) when drawing.
     */
    public int cameraX;

    public int cameraY;

    /**
     * Where updateCamera is heading. It is set through setTarget, which clamps it to the min/max
     * bounds.
     */
    public int targetCameraX;

    public int targetCameraY;

    /**
     * Camera bounds fixed by generateLevel from the grid size and the screen size. setTarget and
     * setPosition clamp to them.
     */
    public int minCameraX;

    public int minCameraY;

    public int maxCameraX;

    public int maxCameraY;

    public Tooltip tooltip;

    /**
     * Counts down by one per frame in onStart. The tooltip is drawn only while it is positive.
     */
    public int tooltipTimer;

    /**
     * Copied from GameScreen.startTime and passed to each Progress.advance call.
     */
    public long startTime;

    public int cols;

    public int rows;

    /**
     * Indexed [col][row]. Only cells whose column and row have the same parity form the staggered
     * grid that the drawing and scanning loops visit. 0 is empty, 1 to 15 is a road cell whose
     * bits tell which diagonal neighbours are also road (see clearEdges), negative values are
     * structures, and -13 marks a finished part.
     */
    public int[][] cellTypes;

    /**
     * One Progress sits on the base cell of each structure, with null elsewhere. It is set to null
     * when its fire finishes.
     */
    public Progress[][] fires;

    /**
     * Sprite ids derived from cellTypes by tileImage, so loadState rebuilds them instead of
     * reading them.
     */
    public int[][] tileImages;

    /**
     * 0 while the player may pick a target, and 1 after startMoving while the selected pawn
     * travels. onStart sets it back to 0 once the pawn reports it is finished.
     */
    public int turnState;

    /**
     * The constructor sets this to the number of living pawns for the level, but generateLevel
     * then sets it to 5. Every loop over pawns therefore covers all five slots, dead ones
     * included.
     */
    public int pawnCount;

    /**
     * Index into pawns. Every draw, hit test and turn action works on this pawn.
     */
    public int selectedPawn;

    public static Pawn[] pawns;

    /**
     * Milliseconds left. onStart subtracts each frame's frameDelta and clamps the value to 0 once
     * it goes negative.
     */
    public int timeLeft;

    /**
     * Set to burnedDownCount / 3 whenever a fire finishes. Values 0 to 3 and 4 pick different
     * status strings, and a value over 4 opens the menu exit scene.
     */
    public int statusIndex;

    /**
     * Count of finished fires, saved as a single byte.
     */
    public int burnedDownCount;

    public int actionCount;

    public boolean gameOver;

    public boolean repeatWarning;

    public boolean pendingQuit;

    public boolean pendingHint;

    /**
     * Completed moves since the last respawn. Reaching 3 triggers an achievement once.
     */
    public int turnCount;

    /**
     * Grid cell remembered by respawnPawn. It is -1 until then, so isRepeatMove cannot match
     * before the first respawn.
     */
    public int lastCellX;

    public int lastCellY;

    /**
     * True until the first fire starts. That fire then receives the selected pawn and triggers a
     * save.
     */
    public boolean placementPending;

    /**
     * Each of these flags makes onStart spend one whole frame on a scene change before normal
     * play.
     */
    public boolean introPending;

    public boolean outroPending;

    /**
     * One row per soft key holding left, top, right, bottom and key code. The rectangles start at
     * 0, and paint fills each one in while both its left and right are still 0.
     */
    public int[][] softKeys;

    /**
     * Random countdown from generateLevel. When it reaches 0 while placementPending holds, every
     * fire visited is forced to advance.
     */
    public int hurryTicks;

    /**
     * Static and reset to 0 by the constructor. Only a positive value widens the advance condition
     * in onStart, and each advancing fire lowers it.
     */
    public static int rushCount;

    public boolean pendingMenu;

    public boolean pendingPrompt;

    public Task(boolean outroPending, int level, boolean introPending) {
        softKeys = new int[][]{{
            0, 0, 0, 0, Widget2.keyCodeLeft
        }, {0, 0, 0, 0, Widget2.keyCodeRight}};
        GameInfo.active = false;
        this.outroPending = outroPending;
        this.state = GameScreen.instance.gameState;
        // Registers this round as GameScreen.instance.sprites; onStart reads it back at the end of
        // a turn.
        GameScreen.instance.sprites = this;
        this.startTime = GameScreen.startTime;
        tooltip = new Tooltip(0);
        tooltipTimer = 0;
        // GameState.highScore must hold the level before generateLevel runs, because generateLevel
        // reads it to pick the LEVEL_TABLE row.
        GameState.highScore = level;
        // Living pawns are 2 plus one for every 5 levels, so level 7 gives 3. Level 15 already
        // gives 5, so the cap only changes levels 20 and up.
        this.pawnCount = 2 + level / 5;
        if (level >= 15) {
            this.pawnCount = 5;
        }
        // Builds the grid and the static pawns array, and initPawnPosition below depends on both.
        generateLevel();
        // Round length in milliseconds. Level 3 gives 150000, which drawTimer shows as 2:30.
        timeLeft = 120000 + level * 10000;
        placementPending = true;
        this.introPending = introPending;
        statusIndex = 0;
        burnedDownCount = 0;
        actionCount = 0;
        turnCount = 0;
        repeatWarning = false;
        gameOver = false;
        pendingQuit = false;
        pendingHint = false;
        pendingMenu = false;
        pendingPrompt = false;
        lastCellX = -1;
        lastCellY = -1;
        // selectedPawn still has its default 0 here, so the camera snaps onto pawn 0 on the start
        // structure.
        initPawnPosition(selectedPawn);
        rushCount = 0;
    }

    /**
     * True only for levels 5, 10 and 15.
     */
    public static boolean isValidLevel(int level) {
        return level == 5 || level == 10 || level == 15;
    }

    /**
     * Maps a cell value to its sprite id. Values with no case, including 0 for empty cells, fall
     * to the default, which equals the -12 result.
     */
    private static int tileImage(int cell) {
        switch (cell) {
            case -13:
                return 73;
            case -12:
                return 72;
            case -10:
                return 48;
            case -9:
                return 49;
            case -8:
                return 50;
            case -7:
                return 53;
            case -6:
                return 54;
            case -5:
                return 55;
            case -4:
                return 51;
            case -3:
                return 52;
            case -2:
                return 56;
            case -1:
                return 47;
            case 1:
                return 68;
            case 2:
                return 69;
            case 3:
                return 64;
            case 4:
                return 70;
            case 5:
                return 62;
            case 6:
                return 65;
            case 7:
                return 57;
            case 8:
                return 71;
            case 9:
                return 67;
            case 10:
                return 63;
            case 11:
                return 60;
            case 12:
                return 66;
            case 13:
                return 59;
            case 14:
                return 58;
            case 15:
                return 61;
            default:
                return 72;
        }
    }

    /**
     * Sets a road cell with all four neighbour bits. Cells outside the grid are ignored, so the
     * diagonal lines in generateLevel may run past the edges.
     */
    private void markBlocked(int col, int row) {
        if (col >= 0 && col < this.cols && row >= 0 && row < this.rows) {
            this.cellTypes[col][row] = 15;
        }
    }

    /**
     * Out-of-grid cells count as not blocked, so a station needs road cells inside the grid two
     * columns away on both sides.
     */
    private boolean isBlocked(int col, int row) {
        if (col >= 0 && col < this.cols && row >= 0 && row < this.rows) {
            if (this.cellTypes[col][row] == 15) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Out-of-grid cells count as taken, which keeps every checked structure cell inside the grid.
     */
    private boolean isEmpty(int col, int row) {
        if (col >= 0 && col < this.cols && row >= 0 && row < this.rows && this.cellTypes[col][row] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Claims cells for one structure of the given kind and gives its base cell a Progress. If any
     * required cell is taken, nothing changes and false is returned. Kinds 0 and 3 use one cell,
     * kind 1 adds the upper-right diagonal neighbour, kind 2 adds the upper-left one, and kind 4
     * needs three free cells above it and road cells two columns away on both sides.
     */
    private boolean tryPlace(int kind, int col, int row) {
        switch (kind) {
            case 0:
                if (this.isEmpty(col, row)) {
                    // Kind 0 bases start at -10 plus a random offset, kind 1 at -7 and kind 2 at
                    // -4. currentCellType reads these ranges back to learn the kind.
                    this.cellTypes[col][row] = -10 + this.randomBelow(3);
                    this.fires[col][row] = new Progress(col, row, 0);
                    return true;
                }
                break;
            case 1:
                if (this.isEmpty(col, row) && this.isEmpty(col + 1, row - 1)) {
                    this.cellTypes[col][row] = -7 + this.randomBelow(3);
                    this.cellTypes[col + 1][row - 1] = CELL_BUILDING_PART;
                    this.fires[col][row] = new Progress(col, row, 1);
                    return true;
                }
                break;
            case 2:
                if (this.isEmpty(col, row) && this.isEmpty(col - 1, row - 1)) {
                    this.cellTypes[col][row] = -4 + this.randomBelow(2);
                    this.cellTypes[col - 1][row - 1] = CELL_BUILDING_PART;
                    this.fires[col][row] = new Progress(col, row, 2);
                    return true;
                }
                break;
            case 3:
                if (this.isEmpty(col, row)) {
                    this.cellTypes[col][row] = -2;
                    this.fires[col][row] = new Progress(col, row, 3);
                    return true;
                }
                break;
            case 4:
                if (this.isEmpty(col, row)
                        && this.isEmpty(col - 1, row - 1)
                        && this.isEmpty(col + 1, row - 1)
                        && this.isEmpty(col, row - 2)
                        && this.isBlocked(col - 2, row)
                        && this.isBlocked(col + 2, row)) {
                    this.cellTypes[col][row] = CELL_STATION;
                    this.cellTypes[col - 1][row - 1] = CELL_BUILDING_PART;
                    this.cellTypes[col + 1][row - 1] = CELL_BUILDING_PART;
                    this.cellTypes[col][row - 2] = CELL_BUILDING_PART;
                    this.cellTypes[col][row - 3] = CELL_BUILDING_PART;
                    this.fires[col][row] = new Progress(col, row, 4);
                    return true;
                }
        }

        return false;
    }

    /**
     * Turns each full road value 15 into a connection mask by clearing one bit for each diagonal
     * neighbour that is not a road cell or lies outside the grid: 2 for upper-left, 1 for
     * lower-left, 4 for upper-right and 8 for lower-right. For example, a road cell with road only
     * at its upper-left and lower-right keeps 2 + 8 = 10. Structures count as non-road because
     * their values are negative.
     */
    private void clearEdges() {
        for (int y = 0; y < this.rows; ++y) {
            for (int x = y & 1; x < this.cols; x += 2) {
                int cell;
                if ((cell = this.cellTypes[x][y]) > 0) {
                    if (y == 0 || x == 0 || this.cellTypes[x - 1][y - 1] <= 0) {
                        cell &= 13;
                    }

                    if (y == this.rows - 1 || x == 0 || this.cellTypes[x - 1][y + 1] <= 0) {
                        cell &= 14;
                    }

                    if (y == 0 || x == this.cols - 1 || this.cellTypes[x + 1][y - 1] <= 0) {
                        cell &= 11;
                    }

                    if (y == this.rows - 1 || x == this.cols - 1 || this.cellTypes[x + 1][y + 1] <= 0) {
                        cell &= 7;
                    }

                    this.cellTypes[x][y] = cell;
                }
            }
        }
    }

    /**
     * Recomputes every grid cell's sprite. Cells off the staggered grid keep 0 and are skipped
     * when drawing.
     */
    private void refreshTiles() {
        for (int y = 0; y < this.rows; ++y) {
            for (int x = y & 1; x < this.cols; x += 2) {
                this.tileImages[x][y] = tileImage(this.cellTypes[x][y]);
            }
        }
    }

    private void generateLevel() {
        this.hurryTicks = 5 + Widget2.nextRandom(20);
        this.turnState = 0;
        this.cols = 22;
        this.rows = 46;
        this.minCameraX = 0;
        this.minCameraY = 0;
        // For example, a 240 by 320 screen gives maxCameraX = 21*20 - 240 = 180 and maxCameraY =
        // 45*10 - 320 = 130.
        this.maxCameraX = (this.cols - 1) * 20 - GameCanvas2.getScreenWidth();
        this.maxCameraY = (this.rows - 1) * 10 - GameCanvas2.getScreenHeight();
        this.cellTypes = new int[this.cols][];
        this.fires = new Progress[this.cols][];
        this.tileImages = new int[this.cols][];

        for (int col = 0; col < this.cols; ++col) {
            this.cellTypes[col] = new int[this.rows];
            this.fires[col] = new Progress[this.rows];
            this.tileImages[col] = new int[this.rows];

            for (int row = 0; row < this.rows; ++row) {
                this.cellTypes[col][row] = 0;
                this.fires[col][row] = null;
                this.tileImages[col][row] = 0;
            }
        }

        // These are diagonals where column minus row equals offset, spaced 8 apart; starting at
        // -46 lets them cover the grid from the lower-left. An even offset keeps column and row
        // parity equal, so every marked cell is on the grid.
        int offset = -this.rows / 2 * 2;

        while (offset < this.cols) {
            for (int row = 0; row < this.rows; ++row) {
                this.markBlocked(offset + row, row);
            }

            offset += 8;
        }

        // The second set runs the other way, with column plus row equal to offset, and crosses the
        // first set to form the road network.
        offset = 2;

        while (offset < (this.cols + this.rows) / 2 * 2) {
            for (int row = 0; row < this.rows; ++row) {
                this.markBlocked(offset - row, row);
            }

            offset += 8;
        }

        // With the fixed 22 by 46 grid these values are 7 and 30.
        int spanX = this.cols / 2 - 4;
        int spanY = this.rows - 16;
        int tableRow;
        // The capped level picks a LEVEL_TABLE row whose entries 0 to 3 are the counts of kinds 0
        // to 3 placed below.
        if ((tableRow = GameState.highScore) >= 30) {
            tableRow = 29;
        }

        pawns = new Pawn[5];
        int attempts = 200;
        int startRow;
        int startCol;

        // place the start structure; all pawns begin on it
        do {
            startRow = (this.rows - 14) / 2 + this.randomBelow(14);
            // spanX - 6 is 1 for this grid, and startRow is 16 plus a random offset. If all 200
            // attempts fail, the pawns still start on the last cell tried.
            startCol = 10 + (startRow & 1) + 2 * this.randomBelow(spanX - 6);
        } while (--attempts > 0 && !this.tryPlace(4, startCol, startRow));

        // All five pawns are created on the start cell, and those beyond the level's count are
        // killed at once.
        for (int idx = 0; idx < 5; ++idx) {
            pawns[idx] = new Pawn(idx, startCol, startRow);
            if (idx >= this.pawnCount) {
                pawns[idx].kill();
            }
        }

        this.pawnCount = 5;

        // Kinds are placed from kind 3 down to kind 0, each structure getting up to 200 random
        // tries; a structure that finds no room is dropped. Adding row & 1 to the column keeps
        // each candidate on the grid.
        for (int count = 0; count < Progress.LEVEL_TABLE[tableRow][3]; ++count) {
            int tries = 200;
            int row;
            int col;

            do {
                row = 8 + this.randomBelow(spanY);
                col = 4 + (row & 1) + 2 * this.randomBelow(spanX);
            } while (--tries > 0 && !this.tryPlace(3, col, row));
        }

        for (int count = 0; count < Progress.LEVEL_TABLE[tableRow][2]; ++count) {
            int tries = 200;
            int row;
            int col;

            do {
                row = 8 + this.randomBelow(spanY);
                col = 4 + (row & 1) + 2 * this.randomBelow(spanX);
            } while (--tries > 0 && !this.tryPlace(2, col, row));
        }

        for (int count = 0; count < Progress.LEVEL_TABLE[tableRow][1]; ++count) {
            int tries = 200;
            int row;
            int col;

            do {
                row = 8 + this.randomBelow(spanY);
                col = 4 + (row & 1) + 2 * this.randomBelow(spanX);
            } while (--tries > 0 && !this.tryPlace(1, col, row));
        }

        for (int count = 0; count < Progress.LEVEL_TABLE[tableRow][0]; ++count) {
            int tries = 200;
            int row;
            int col;

            do {
                row = 8 + this.randomBelow(spanY);
                col = 4 + (row & 1) + 2 * this.randomBelow(spanX);
            } while (--tries > 0 && !this.tryPlace(0, col, row));
        }

        // Must follow structure placement, because structures turn empty neighbours negative and
        // so remove their road bits.
        this.clearEdges();
        this.refreshTiles();
    }

    /**
     * Writes the pawn records, then the scalar fields, then each cell of the full array with its
     * value and an optional Progress record, all to resource 111. loadState reads in exactly this
     * order and with the same widths, so any change here must be mirrored there. Any exception
     * ends the save silently.
     */
    public final void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            try {
                DataOutputStream out = new DataOutputStream(bytes);

                try {
                    int idx;
                    for (idx = 0; idx < this.pawnCount; ++idx) {
                        pawns[idx].save(out);
                    }

                    out.writeInt(this.cameraX);
                    out.writeInt(this.cameraY);
                    out.writeInt(this.targetCameraX);
                    out.writeInt(this.targetCameraY);
                    out.writeInt(totalMoves);
                    out.writeBoolean(this.placementPending);
                    out.writeInt(this.turnState);
                    out.writeInt(this.cols);
                    out.writeInt(this.rows);
                    out.writeInt(this.minCameraX);
                    out.writeInt(this.minCameraY);
                    out.writeInt(this.maxCameraX);
                    out.writeInt(this.maxCameraY);
                    // Byte fields keep only the low 8 bits. loadState reads them back
                    // sign-extended, so these values survive only within -128 to 127.
                    out.writeByte(this.selectedPawn);
                    out.writeInt(this.timeLeft);
                    out.writeInt(this.statusIndex);
                    out.writeByte(this.burnedDownCount);
                    out.writeByte(this.actionCount);
                    out.writeByte(this.turnCount);
                    out.writeInt(this.lastCellX);
                    out.writeInt(this.lastCellY);
                    for (idx = 0; idx < this.cols; ++idx) {
                        for (int idx2 = 0; idx2 < this.rows; ++idx2) {
                            out.writeInt(this.cellTypes[idx][idx2]);
                            if (this.fires[idx][idx2] != null) {
                                out.writeBoolean(true);
                                this.fires[idx][idx2].save(out);
                            } else {
                                out.writeBoolean(false);
                            }
                        }
                    }

                    out.flush();
                    byte[] data = bytes.toByteArray();
                    ResourceLoader.writeResource(111, data, null);
                } finally {
                    out.close();
                }
            } finally {
                bytes.close();
            }

        } catch (Exception e) {
        }
    }

    public final void loadState() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        // When resource 111 does not exist, nothing changes.
        if (ResourceLoader.exists(111)) {
            byte[] data = ResourceLoader.readBytes(111);

            try {
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);

                try {
                    DataInputStream in = new DataInputStream(bytes);

                    try {
                        // Reads as many pawn records as pawnCount now says, which must match the
                        // count that was saved.
                        for (int idx = 0; idx < this.pawnCount; ++idx) {
                            pawns[idx].load(in);
                        }

                        // Must run before cols and rows are replaced, because clearState walks the
                        // old arrays with the current sizes.
                        this.clearState();
                        this.cameraX = in.readInt();
                        this.cameraY = in.readInt();
                        this.targetCameraX = in.readInt();
                        this.targetCameraY = in.readInt();
                        totalMoves = in.readInt();
                        this.placementPending = in.readBoolean();
                        this.turnState = in.readInt();
                        this.cols = in.readInt();
                        this.rows = in.readInt();
                        this.minCameraX = in.readInt();
                        this.minCameraY = in.readInt();
                        this.maxCameraX = in.readInt();
                        this.maxCameraY = in.readInt();
                        this.selectedPawn = in.readByte();
                        // Wraps the index and resets the camera target to this pawn, overriding
                        // the target read just above. It relies on the pawn records and the camera
                        // bounds that were read earlier in this method.
                        this.selectPawn(this.selectedPawn);
                        this.timeLeft = in.readInt();
                        this.statusIndex = in.readInt();
                        this.burnedDownCount = in.readByte();
                        this.actionCount = in.readByte();
                        this.turnCount = in.readByte();
                        this.lastCellX = in.readInt();
                        this.lastCellY = in.readInt();
                        this.cellTypes = new int[this.cols][];
                        this.fires = new Progress[this.cols][];
                        this.tileImages = new int[this.cols][];

                        for (int col = 0; col < this.cols; ++col) {
                            this.cellTypes[col] = new int[this.rows];
                            this.fires[col] = new Progress[this.rows];
                            this.tileImages[col] = new int[this.rows];

                            for (int row = 0; row < this.rows; ++row) {
                                int cell = in.readInt();
                                this.cellTypes[col][row] = cell;
                                // Sprites are rebuilt from the cell value rather than stored.
                                this.tileImages[col][row] = tileImage(cell);
                                this.fires[col][row] = null;
                                if (in.readBoolean()) {
                                    this.fires[col][row] = new Progress(in);
                                }
                            }
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    bytes.close();
                }
            } catch (Exception e) {
            }
        }

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

    }

    /**
     * Drops every reference in the three grid arrays and leaves the fields null. loadState
     * allocates new arrays right after.
     */
    private void clearState() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        for (int x = 0; x < this.cols; ++x) {
            for (int y = 0; y < this.rows; ++y) {
                this.fires[x][y] = null;
            }

            this.fires[x] = null;
            this.cellTypes[x] = null;
            this.tileImages[x] = null;
        }

        this.fires = null;
        this.cellTypes = null;
        this.tileImages = null;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    /**
     * Replaces the current scene with the root label scene built around this round, the same as
     * command 32.
     */
    public final void onStop() {
        GameScreen.instance.setScene(Label.createRoot(this));
    }

    /**
     * Maps a pointer position to a key code. Soft-key rectangles are tested first, each widened by
     * 20 pixels on all sides, then five zones around the point 27 pixels above the selected pawn.
     * For example, a point 30 pixels right of that point and 10 below gives dx 30 and dy 10, and
     * returns 54. Returns 0 when nothing matches or an exception occurs.
     */
    public final int keyAt(int x, int y) {
        try {
            if (AppConfig.cheatsEnabled && x >= GameScreen.hitAreas[0][0] && x <= 240 && y >= GameScreen.hitAreas[0][1] && y <= GameScreen.hitAreas[0][3]) {
                GameScreen.cheatCode = 1907;
            }

            for (int idx = 0; idx < 2; ++idx) {
                // Before paint has filled them, both rectangles are all 0, so a point from -20 to
                // 20 on both axes matches the first key.
                if (x >= this.softKeys[idx][0] - 20 && x <= this.softKeys[idx][2] + 20 && y >= this.softKeys[idx][1] - 20 && y <= this.softKeys[idx][3] + 20) {
                    return this.softKeys[idx][4];
                }
            }

            // These offsets match the arrow sprites that paint draws 40 pixels around the same
            // point.
            int dx = x - (pawns[this.selectedPawn].pixelX - this.cameraX);
            int dy = y - (pawns[this.selectedPawn].pixelY - 27 - this.cameraY);
            // A point on a boundary, such as dx exactly 24, matches the centre zone first because
            // it is tested first.
            if (dx <= 24 && dx >= -24 && dy <= 24 && dy >= -24) {
                return 53;
            }

            if (dx >= 24 && dx <= 64 && dy <= 24 && dy >= -24) {
                return 54;
            }

            if (dx <= -24 && dx >= -64 && dy <= 24 && dy >= -24) {
                return 52;
            }

            if (dy >= 24 && dy <= 64 && dx <= 24 && dx >= -24) {
                return 56;
            }

            if (dy <= -24 && dy >= -64 && dx <= 24 && dx >= -24) {
                return 50;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public final void onCommand(int command) {
        // Command 32 works in any turn state; every other command is ignored while the pawn is
        // moving.
        if (command == 32) {
            GameScreen.instance.setScene(Label.createRoot(this));
        } else if (this.turnState == 0) {
            int col = pawns[this.selectedPawn].gridX;
            int row = pawns[this.selectedPawn].gridY;
            // Direction commands hop to the nearest active fire. The confirm command (or 64)
            // opens a dialog that depends on whether any fire is active and whether the pawn
            // stands on one.
            if (!isValidDepth(command) && command != 64) {
                if (isRightKey(command)) {
                    this.tryMove(col, row, 1, 0);
                } else if (isLeftKey(command)) {
                    this.tryMove(col, row, -1, 0);
                } else if (isDownKey(command)) {
                    this.tryMove(col, row, 0, 1);
                } else if (isUpKey(command)) {
                    this.tryMove(col, row, 0, -1);
                }
            } else if (!this.anyFireActive()) {
                GameScreen.instance.setScene(Label.createKeyLabel(this, 136, 137));
            } else if (this.isFireActive(col, row)) {
                GameScreen.instance.setScene(Label.createLevelLabel(this, this.selectedPawn));
            } else {
                GameScreen.instance.setScene(Label.createKeyLabel(this, 136, 138));
            }
        }
    }

    public final void onKeyEvent(int keycode) {
    }

    /**
     * The first pass draws tiles and fires row by row, so lower rows overlap upper ones. The
     * second pass draws the active-fire markers on top of all of them.
     */
    private void drawTiles(Canvas2 canvas) {
        for (int y = 0; y < this.rows; ++y) {
            for (int x = y & 1; x < this.cols; x += 2) {
                int screenX = x * 20 - this.cameraX;
                int screenY = y * 10 - this.cameraY;
                if (this.tileImages[x][y] != 0) {
                    int width = Canvas2.imageWidth(this.tileImages[x][y]);
                    int height = Canvas2.imageHeight(this.tileImages[x][y]);
                    // Culls a tile whose anchor lies more than half its size outside the screen.
                    // For a 40-pixel-wide image, the anchor must fall between -19 and the screen
                    // width plus 20.
                    if (screenX > -width / 2 && screenX <= GameCanvas2.getScreenWidth() + width / 2 && screenY > -height / 2 && screenY <= GameCanvas2.getScreenHeight() + height / 2) {
                        canvas.drawSprite(this.tileImages[x][y], screenX, screenY, 3);
                    }
                }

                // Each fire is drawn right after its own tile, so tiles in later rows still cover
                // it.
                if (this.fires[x][y] != null) {
                    this.fires[x][y].render(canvas, screenX, screenY);
                }
            }
        }

        int activeFound = 0;

        for (int y = 0; y < this.rows; ++y) {
            for (int x = y & 1; x < this.cols; x += 2) {
                int screenX = x * 20 - this.cameraX;
                int screenY = y * 10 - this.cameraY;
                if (this.fires[x][y] != null && this.fires[x][y].isActive()) {
                    activeFound = 1;
                    canvas.drawSprite(119, screenX, screenY, 36);
                }
            }
        }

        // blinking marker over the selected pawn when it stands on an active fire
        if (activeFound != 0 && this.turnState == 0 && (this.timeLeft >> 3 & 1) == 0
                && this.isFireActive(pawns[this.selectedPawn].gridX, pawns[this.selectedPawn].gridY)) {
            // Bit 3 of timeLeft flips every 8 milliseconds of countdown, so whether the marker
            // shows depends on how far timeLeft has dropped by each frame.
            canvas.drawSprite(120, pawns[this.selectedPawn].getPixelX() - this.cameraX, pawns[this.selectedPawn].getPixelY() - this.cameraY, 36);
        }

    }

    public final void paint(Canvas2 canvas) {
        canvas.color = 5391425;
        canvas.rectMode = 1;
        canvas.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
        this.drawTiles(canvas);
        canvas.setFont(2);
        // Life icons are drawn from the right edge leftward, one per living pawn. Each step is 4
        // pixels less than the icon width, so neighbouring icons overlap.
        int lifeOffset = 1;

        int idx;
        for (idx = 0; idx < this.pawnCount; ++idx) {
            // Each pawn is given the selected pawn and the camera offset for its own drawing.
            pawns[idx].draw(canvas, pawns[this.selectedPawn], this.cameraX, this.cameraY);
            if (pawns[idx].alive) {
                canvas.drawSprite(125, GameCanvas2.getScreenWidth() - lifeOffset, 1, 24);
                lifeOffset += Canvas2.imageWidth(125) - 4;
            }
        }

        // Soft keys, timer, status and arrows are drawn only while this round is the current
        // scene.
        if (this == GameScreen.currentScene) {
            // softKeys[0] always holds the left rectangle and softKeys[1] the right one;
            // softkeyReverse only swaps which sprite sits where. Sprite 89 is hidden while the
            // pawn moves, but its rectangle stays in place for keyAt.
            if (!AppConfig.softkeyReverse) {
                canvas.drawSprite(90, 0 + AppConfig.leftKeyOffset, GameCanvas2.getScreenHeight(), 36);
                if (this.softKeys[0][0] == 0 && this.softKeys[0][2] == 0) {
                    this.softKeys[0][0] = AppConfig.leftKeyOffset;
                    this.softKeys[0][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(90);
                    this.softKeys[0][2] = AppConfig.leftKeyOffset + Canvas2.imageWidth(90);
                    this.softKeys[0][3] = GameCanvas2.getScreenHeight();
                }

                if (this.turnState == 0) {
                    canvas.drawSprite(89, GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset, GameCanvas2.getScreenHeight(), 40);
                }

                if (this.softKeys[1][0] == 0 && this.softKeys[1][2] == 0) {
                    this.softKeys[1][0] = GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset - Canvas2.imageWidth(89);
                    this.softKeys[1][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(89);
                    this.softKeys[1][2] = GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset;
                    this.softKeys[1][3] = GameCanvas2.getScreenHeight();
                }
            } else {
                canvas.drawSprite(90, GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset, GameCanvas2.getScreenHeight(), 40);
                if (this.softKeys[1][0] == 0 && this.softKeys[1][2] == 0) {
                    this.softKeys[1][0] = GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset - Canvas2.imageWidth(90);
                    this.softKeys[1][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(90);
                    this.softKeys[1][2] = GameCanvas2.getScreenWidth() - AppConfig.rightKeyOffset;
                    this.softKeys[1][3] = GameCanvas2.getScreenHeight();
                }

                if (this.turnState == 0) {
                    canvas.drawSprite(89, 0 + AppConfig.leftKeyOffset, GameCanvas2.getScreenHeight(), 36);
                }

                if (this.softKeys[0][0] == 0 && this.softKeys[0][2] == 0) {
                    this.softKeys[0][0] = AppConfig.leftKeyOffset;
                    this.softKeys[0][1] = GameCanvas2.getScreenHeight() - Canvas2.imageHeight(89);
                    this.softKeys[0][2] = AppConfig.leftKeyOffset + Canvas2.imageWidth(89);
                    this.softKeys[0][3] = GameCanvas2.getScreenHeight();
                }
            }

            this.drawTimer(canvas);
            this.drawStatus(canvas);
            // Four arrow sprites, placed 40 pixels right of, left of, below and above the point 27
            // pixels over the pawn, mark the zones that keyAt tests.
            canvas.drawSprite(75, pawns[this.selectedPawn].pixelX + 40 - this.cameraX, pawns[this.selectedPawn].pixelY - 27 - this.cameraY,
                    6);
            canvas.drawSprite(75, pawns[this.selectedPawn].pixelX - 40 - this.cameraX, pawns[this.selectedPawn].pixelY - 27 - this.cameraY,
                    10, 2);
            canvas.drawSprite(75, pawns[this.selectedPawn].pixelX - this.cameraX, pawns[this.selectedPawn].pixelY - 27 - this.cameraY + 40,
                    17, 5);
            canvas.drawSprite(75, pawns[this.selectedPawn].pixelX - this.cameraX, pawns[this.selectedPawn].pixelY - 27 - this.cameraY - 40,
                    33, 7);
        }

        if (this.tooltipTimer > 0) {
            this.tooltip.draw(canvas);
        }

    }

    /**
     * Fills template string 142 with the minutes for %2d and two-digit seconds for %02d. For
     * example, 95000 ms gives 1 and 35, while 5000 ms gives 0 and a hand-padded 05.
     */
    private void drawTimer(Canvas2 canvas) {
        int mins = this.timeLeft / 60000;
        int secs = this.timeLeft / 1000 % 60;
        String timerTemplate = StringTable.getString(142);
        String timerFormatted = replaceWithInt(timerTemplate, "%2d", mins);
        String timerText;
        if (secs > 9) {
            timerText = replaceWithInt(timerFormatted, "%02d", secs);
        } else {
            timerText = replaceAll(timerFormatted, "%02d", new StringBuffer().append("0").append(Integer.toString(secs)).toString());
        }

        canvas.setFont(2);
        canvas.drawString(timerText, GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight(), 33);
    }

    /**
     * Picks string 158 to 161 for status 0 to 3 and string 162 for anything else. The status is
     * drawn one font height plus 10 pixels above the bottom edge where the timer sits.
     */
    private void drawStatus(Canvas2 canvas) {
        String status;
        switch (this.statusIndex) {
            case 0:
                status = StringTable.getString(158);
                break;
            case 1:
                status = StringTable.getString(159);
                break;
            case 2:
                status = StringTable.getString(160);
                break;
            case 3:
                status = StringTable.getString(161);
                break;
            default:
                status = StringTable.getString(162);
        }

        canvas.setFont(2);
        int lineHeight = Canvas2.fontHeight(2) + 10;
        canvas.drawString(status, GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight() - lineHeight, 33);
    }

    /**
     * Begins a move. onStart watches turnState 1 and ends the turn once the selected pawn is
     * finished.
     */
    public final void startMoving() {
        this.turnState = 1;
        pawns[this.selectedPawn].activate();
    }

    /**
     * Runs once per frame. The intro and outro each use up one frame on their own. After that:
     * count down time, scroll the camera, move the pawns, then check for the end of a move, the
     * pending dialogs, the end of time, and finally tick the fires.
     */
    public final void onStart() {
        if (this.introPending) {
            GameScreen.instance.setScene(Label.createWait(this));
            this.introPending = false;
        } else if (this.outroPending) {
            GameScreen.instance.setScene(Label.createExit(this));
            this.outroPending = false;
        } else {
            if (GameScreen.debugEnabled && GameScreen.matchesCheat(1907)) {
                this.timeLeft = 0;
            }

            this.timeLeft -= GameScreen.instance.frameDelta;
            this.updateCamera();

            for (int idx = 0; idx < this.pawnCount; ++idx) {
                pawns[idx].moveTowardTarget();
            }

            // Requires time left, so a move that finishes after timeout does not end the turn
            // here.
            if (this.turnState == 1 && pawns[this.selectedPawn].isFinished() && this.timeLeft > 0) {
                pawns[this.selectedPawn].clearEffect();
                this.turnState = 0;
                ++this.turnCount;
                // Saves before leaving, then reads the cell kind through
                // GameScreen.instance.sprites before clearing that reference. The return skips the
                // rest of the frame.
                this.saveState();
                int nextType = GameScreen.instance.sprites.currentCellType();
                GameScreen.instance.sprites = null;
                GameScreen.instance.optionsScene = null;
                GameScreen.instance.setScene(new Level(nextType, 1));
                return;
            }

            // Only the first set flag is handled per frame; the others stay set and are handled on
            // later frames.
            if (this.repeatWarning) {
                GameScreen.instance.setScene(Label.createCounterBump(this, 5));
                this.repeatWarning = false;
            } else if (this.pendingQuit) {
                GameScreen.instance.setScene(Label.createCounterBump(this, 6));
                this.pendingQuit = false;
            } else if (this.pendingHint) {
                GameScreen.instance.setScene(Label.createCounterBump(this, 8));
                this.pendingHint = false;
            } else if (this.pendingMenu) {
                GameScreen.instance.setScene(Label.createCounterBump(this, 7));
                this.pendingMenu = false;
            } else if (this.pendingPrompt) {
                GameScreen.instance.setScene(Label.createCounterBump(this, 4));
                this.pendingPrompt = false;
            }

            // Status 0 and status 4 end the round once through gameOver. Other statuses, and every
            // frame after gameOver is set, take the last branch, which plays a sound and opens the
            // level start scene. timeLeft is clamped to 0 here and drops below 0 again on the next
            // frame.
            if (this.timeLeft < 0) {
                this.timeLeft = 0;
                if (this.statusIndex == 0 && !this.gameOver) {
                    Level.unlockAchievement(2);
                    GameScreen.instance.setScene(Label.createCounterBump(this, 2));
                    this.gameOver = true;
                } else if (this.statusIndex == 4 && !this.gameOver) {
                    Level.unlockAchievement(1);
                    GameScreen.instance.setScene(Label.createCounterBump(this, 1));
                    this.gameOver = true;
                } else {
                    SoundManager.playSound(8, false);
                    GameScreen.instance.setScene(Label.createLevelStart(this));
                }
            }

            if (this.statusIndex > 4) {
                GameScreen.instance.setScene(Label.createMenuExit(this));
            }

            // Raising totalMoves past 30 keeps this from firing again.
            if (totalMoves == 30) {
                ++totalMoves;
                Level.unlockAchievement(0);
                GameScreen.instance.setScene(Label.createCounterBump(this, 0));
            }

            // turnCount moves to 4, so this fires once until respawnPawn resets it to 0.
            if (this.turnCount == 3) {
                Level.unlockAchievement(3);
                GameScreen.instance.setScene(Label.createCounterBump(this, 3));
                ++this.turnCount;
            }

            if (this.tooltipTimer > 0) {
                --this.tooltipTimer;
            }

            // Visits grid cells only, and only cells holding a Progress take part.
            for (int y = 0; y < this.rows; ++y) {
                for (int x = y & 1; x < this.cols; x += 2) {
                    Progress progress;
                    if ((progress = this.fires[x][y]) != null) {
                        int cell = this.cellTypes[x][y];
                        // hurryTicks goes down once for every fire visited, not once per
                        // frame. This speeds up the first forced start as the number of fires
                        // grows.
                        if (this.hurryTicks > 0) {
                            --this.hurryTicks;
                        }

                        // A fire advances when it is already active, by a 1 in 3000 chance,
                        // when hurryTicks reaches zero before the first placement, or while
                        // rushCount is positive for the lower-right two thirds of the grid. Each
                        // pass also lowers rushCount, so it can go below zero.
                        if (progress.isActive()
                                || this.randomBelow(3000) == 0
                                || this.hurryTicks == 0 && this.placementPending
                                || rushCount > 0 && y > this.rows / 3 && x > this.cols / 3) {
                            --rushCount;
                            // The first fire to start also places the selected pawn on it and
                            // saves the game. placementPending makes this happen only once.
                            if (this.placementPending) {
                                this.placementPending = false;
                                pawns[this.selectedPawn].setGridPosition(progress.col, progress.row);
                                this.selectPawn(this.selectedPawn);
                                this.saveState();
                            }

                            if (progress.advance(this.startTime)) {
                                // Once a fire finishes, the cells its kind claimed in tryPlace
                                // become -13: the one upper-right cell for -7..-5, the upper-left
                                // cell for -4..-3, none for -2 and the three cells above for -1.
                                if (cell >= -7 && cell <= -5) {
                                    this.cellTypes[x + 1][y - 1] = -13;
                                    this.tileImages[x + 1][y - 1] = tileImage(-13);
                                } else if (cell >= -4 && cell < -2) {
                                    this.cellTypes[x - 1][y - 1] = -13;
                                    this.tileImages[x - 1][y - 1] = tileImage(-13);
                                } else if (cell == -1) {
                                    // The finishing station's own cell still holds -1, so
                                    // remaining includes it. A count of 1 or less means no other
                                    // station is left, which sets status 5 and opens the skip
                                    // scene.
                                    int remaining = 0;

                                    for (int row = 0; row < this.rows; ++row) {
                                        for (int col = row & 1; col < this.cols; col += 2) {
                                            if (this.cellTypes[col][row] == -1) {
                                                ++remaining;
                                            }
                                        }
                                    }

                                    this.cellTypes[x - 1][y - 1] = -13;
                                    this.cellTypes[x + 1][y - 1] = -13;
                                    this.cellTypes[x][y - 2] = -13;
                                    this.tileImages[x - 1][y - 1] = tileImage(-13);
                                    this.tileImages[x + 1][y - 1] = tileImage(-13);
                                    this.tileImages[x][y - 2] = tileImage(-13);
                                    if (remaining <= 1) {
                                        this.statusIndex = 5;
                                        GameScreen.instance.setScene(Label.createSkip(this));
                                    }
                                }

                                // The base cell keeps its value in cellTypes; only its sprite
                                // changes.
                                this.tileImages[x][y] = tileImage(-13);
                                if (this.placementPending) {
                                    this.placementPending = false;
                                    pawns[this.selectedPawn].setGridPosition(progress.col, progress.row);
                                    this.selectPawn(this.selectedPawn);
                                }

                                // Dropping the Progress stops further ticks and removes the cell
                                // from every fire search.
                                this.fires[x][y] = null;
                                ++this.burnedDownCount;
                                // Every 3 finished fires raise the status by one; for example,
                                // 7 finished gives status 2. A value over 4 leads to the overflow
                                // scene.
                                this.statusIndex = this.burnedDownCount / 3;
                                this.saveState();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Moves the camera at most 3 pixels per frame along the longer axis and a proportional step
     * along the other, then snaps to the target once the longer axis is within 3. For example,
     * with 30 by 10 to go it moves 3 and 1. With 30 by 2 it moves 3 and 0, since 3*2/30 rounds
     * down, and the final snap makes up the rest.
     */
    private void updateCamera() {
        if (this.targetCameraX != this.cameraX || this.targetCameraY != this.cameraY) {
            int distX = abs(this.targetCameraX - this.cameraX);
            int distY = abs(this.targetCameraY - this.cameraY);
            int nextX;
            int nextY;
            if (distX > distY) {
                if (distX > 3) {
                    nextX = this.cameraX + (this.targetCameraX > this.cameraX ? 3 : -3);
                    int stepY = 3 * distY / distX;
                    nextY = this.cameraY + (this.targetCameraY > this.cameraY ? stepY : -stepY);
                } else {
                    nextX = this.targetCameraX;
                    nextY = this.targetCameraY;
                }
            } else if (distY > 3) {
                nextY = this.cameraY + (this.targetCameraY > this.cameraY ? 3 : -3);
                int stepX = 3 * distX / distY;
                nextX = this.cameraX + (this.targetCameraX > this.cameraX ? stepX : -stepX);
            } else {
                nextX = this.targetCameraX;
                nextY = this.targetCameraY;
            }

            this.setPosition(nextX, nextY);
        }

    }

    /**
     * Clamps to the camera bounds. When maxCameraX is below minCameraX, as with a screen wider
     * than the map, the result is maxCameraX.
     */
    private void setTarget(int x, int y) {
        this.targetCameraX = min(max(x, this.minCameraX), this.maxCameraX);
        this.targetCameraY = min(max(y, this.minCameraY), this.maxCameraY);
    }

    private void setPosition(int x, int y) {
        this.cameraX = min(max(x, this.minCameraX), this.maxCameraX);
        this.cameraY = min(max(y, this.minCameraY), this.maxCameraY);
    }

    /**
     * Wraps the index into 0 to pawnCount-1, so -1 selects pawn 4 when there are five pawns. The
     * camera target puts the pawn at the horizontal centre and half the screen height, and
     * updateCamera then scrolls there.
     */
    private void selectPawn(int index) {
        this.selectedPawn = (index + this.pawnCount) % this.pawnCount;
        this.setTarget(pawns[this.selectedPawn].getPixelX() - GameCanvas2.getScreenWidth() / 2,
                pawns[this.selectedPawn].getPixelY() - 2 * GameCanvas2.getScreenHeight() / 4);
    }

    /**
     * Uses the same target as selectPawn but jumps there at once. It also makes the target equal
     * the position, so no scroll follows.
     */
    private void initPawnPosition(int index) {
        this.selectedPawn = (index + this.pawnCount) % this.pawnCount;
        this.setPosition(pawns[this.selectedPawn].getPixelX() - GameCanvas2.getScreenWidth() / 2,
                pawns[this.selectedPawn].getPixelY() - 2 * GameCanvas2.getScreenHeight() / 4);
        this.targetCameraX = this.cameraX;
        this.targetCameraY = this.cameraY;
    }

    private boolean anyFireActive() {
        for (int y = 0; y < this.rows; ++y) {
            for (int x = y & 1; x < this.cols; x += 2) {
                Progress progress;
                if ((progress = this.fires[x][y]) != null && progress.isActive()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does no bounds check; callers pass the selected pawn's grid cell.
     */
    private boolean isFireActive(int col, int row) {
        Progress progress;
        if ((progress = this.fires[col][row]) != null && progress.isActive()) {
            return true;
        }
        return false;
    }

    // walks outward in the given direction, widening sideways, and jumps to the nearest active fire
    private void tryMove(int col, int row, int dirX, int dirY) {
        int bestCol = -1;
        int bestRow = -1;
        int bestDist = 1000;
        int step = 0;

        while (true) {
            // The scan line advances one cell per step, and at each step cells up to step away
            // sideways are examined, so the search widens like a cone. It ends when the line
            // itself leaves the grid.
            int lineCol = col + step * dirX;
            int lineRow = row + step * dirY;
            if (lineCol < 0 || lineCol >= this.cols || lineRow < 0 || lineRow >= this.rows) {
                break;
            }

            for (int side = 0; side <= step; ++side) {
                Progress candidate = null;
                int dist = 0;
                // Sideways means the other axis: a horizontal move varies the row and a vertical
                // move varies the column.
                int col1 = lineCol + side * dirY;
                int row1 = lineRow + side * dirX;
                int col2 = lineCol - side * dirY;
                int row2 = lineRow - side * dirX;
                if (col1 >= 0 && col1 < this.cols && row1 >= 0 && row1 < this.rows) {
                    candidate = this.fires[col1][row1];
                    // dist is the sideways offset only, so a fire straight ahead at any step beats
                    // one off to the side. Among equal offsets the earliest step wins, because the
                    // comparison is strict. For example, an active fire 5 steps ahead at offset 0
                    // beats one 1 step ahead at offset 1.
                    dist = abs(lineCol - col1) + abs(lineRow - row1);
                }

                // The second side is read only when the first side holds no fire. An inactive
                // fire on the first side therefore hides an active one on the mirror side at
                // the same offset.
                if (candidate == null && col2 >= 0 && col2 < this.cols && row2 >= 0 && row2 < this.rows) {
                    candidate = this.fires[col2][row2];
                    dist = abs(lineCol - col2) + abs(lineRow - row2);
                }

                // Step 0 only covers the pawn's own cell, which is skipped.
                if (candidate != null && candidate.isActive() && (step != 0 || side != 0) && dist < bestDist) {
                    bestDist = dist;
                    bestCol = candidate.col;
                    bestRow = candidate.row;
                }
            }

            ++step;
        }

        // If nothing active lies in that direction, the pawn stays put. The "none left" dialog
        // opens only when no active fire exists anywhere.
        if (bestCol != -1 && bestRow != -1) {
            pawns[this.selectedPawn].setGridPosition(bestCol, bestRow);
            this.selectPawn(this.selectedPawn);
        } else if (!this.anyFireActive()) {
            GameScreen.instance.setScene(Label.createKeyLabel(this, 136, 137));
        }
    }

    /**
     * Maps the selected pawn's cell value back to the tryPlace kind: -10 to -8 gives 0, -7 to -5
     * gives 1, -4 and -3 give 2, -2 gives 3. Anything else, the station base -1 included, gives 4.
     */
    private int currentCellType() {
        int cell;
        if ((cell = this.cellTypes[pawns[this.selectedPawn].gridX][pawns[this.selectedPawn].gridY]) >= -10 && cell < -7) {
            return 0;
        } else if (cell >= -7 && cell < -4) {
            return 1;
        } else if (cell >= -4 && cell < -2) {
            return 2;
        } else if (cell == -2) {
            return 3;
        }

        return 4;
    }

    /**
     * Resets the fire under the selected pawn to phase 0 with no flames. The action is counted
     * even when the cell holds no fire, and totalMoves feeds the 30-move check in onStart.
     */
    public final void clearCurrentCell() {
        int x = pawns[this.selectedPawn].gridX;
        int y = pawns[this.selectedPawn].gridY;
        Progress progress;
        if ((progress = this.fires[x][y]) != null) {
            progress.phase = 0;
            progress.smallFlames = 0;
            progress.mediumFlames = 0;
            progress.largeFlames = 0;
        }

        ++this.actionCount;
        ++totalMoves;
    }

    /**
     * True when the selected pawn stands on the cell remembered at the last respawn. The flag set
     * here makes onStart show the repeat scene on its next frame.
     */
    public final boolean isRepeatMove() {
        int col = pawns[this.selectedPawn].gridX;
        int row = pawns[this.selectedPawn].gridY;
        this.repeatWarning = this.lastCellX == col && this.lastCellY == row;
        if (this.repeatWarning) {
            Level.unlockAchievement(5);
        }

        return this.repeatWarning;
    }

    /**
     * Stores the grid cell that isRepeatMove later compares against.
     */
    private void rememberCell() {
        this.lastCellX = pawns[this.selectedPawn].gridX;
        this.lastCellY = pawns[this.selectedPawn].gridY;
    }

    /**
     * Ends the turn and retires the selected pawn. It saves first, while that pawn is still alive,
     * then kills it and moves the lowest-numbered living pawn onto the same cell and selects it.
     * Returns false when no pawn is left alive, which leaves the selection on the dead pawn.
     */
    public final boolean respawnPawn() {
        this.turnState = 0;
        int x = pawns[this.selectedPawn].gridX;
        int y = pawns[this.selectedPawn].gridY;
        this.rememberCell();
        this.saveState();
        pawns[this.selectedPawn].resetToStart();
        pawns[this.selectedPawn].kill();
        this.turnCount = 0;

        for (int i = 0; i < this.pawnCount; ++i) {
            if (pawns[i].alive) {
                pawns[i].gridX = x;
                pawns[i].gridY = y;
                this.selectPawn(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Walks the same cells as anyFireActive and returns the same result.
     */
    public final boolean hasFinishedCreature() {
        for (int y = 0; y < this.rows; ++y) {
            for (int x = y & 1; x < this.cols; x += 2) {
                Progress progress;
                if ((progress = this.fires[x][y]) != null && progress.isActive()) {
                    return true;
                }
            }
        }

        return false;
    }
}
