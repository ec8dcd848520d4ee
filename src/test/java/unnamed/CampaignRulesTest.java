/*
 * Runs the game in an emulator to check campaign rules end to end: each test opens a new campaign
 * from the main menu, edits the live map state, presses keys, and waits for the dialog or map that
 * the rule should produce. Task fields are changed while the Framework.canvas monitor is held, so
 * those edits don't interleave with other code that synchronizes on it. One emulator, started once
 * in startApp, serves every test, so each test relies on backToMainMenu to start from a known
 * menu. The helpers wrap the menu path into a campaign, the building of fire cells, reads from the
 * saved record and checks of dialog text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import vallevel.Framework;

/** The rules the campaign rests on: team movement, shift end, burn-down, campaign end, save and load. */
public class CampaignRulesTest {
    @BeforeClass
    public static void startApp() {
        Emulator.start("campaign.jad");
        CampaignTest.toMainMenu();
        GameScreen.debugEnabled = true; // what the long cheat of help page 69 sets
    }

    /** Every test starts a new campaign from the main menu. */
    @Before
    public void backToMainMenu() {
        // Rebuilds the main menu only when the scene is not a GameInfo showing item 14, so a test
        // that ends on the main menu is reused as it stands. Clearing sprites drops the previous
        // Task before the menu is set.
        if (!(Emulator.scene() instanceof GameInfo) || ((GameInfo) Emulator.scene()).menu.getItemById(14) == null) {
            synchronized (Framework.canvas) {
                GameScreen.instance.sprites = null;
                GameScreen.instance.setScene(GameInfo.createMainMenu());
            }
            CampaignTest.waitForMenuItem(14);
        }
    }

    /**
     * Selects item 9, then item 75 on the next menu, then confirms the intro dialog 145, and
     * returns the map's Task.
     */
    private static Task newCampaign() {
        GameInfo menu = (GameInfo) Emulator.scene();
        menu.menu.selectById(9);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMenuItem(75);
        menu = (GameInfo) Emulator.scene();
        // Item 74 on this menu shows that a campaign is saved, which adds a confirmation with item
        // 46 before the intro dialog.
        boolean saved = menu.menu.getItemById(74) != null;
        menu.menu.selectById(75);
        Emulator.press(Emulator.FIRE);
        if (saved) {
            CampaignTest.waitForMenuItem(46);
            ((GameInfo) Emulator.scene()).menu.selectById(46);
            Emulator.press(Emulator.FIRE);
        }
        CampaignTest.waitForDialog(145);
        Emulator.press(Emulator.FIRE);
        final Task task = CampaignTest.waitForMap();
        // Waiting for placementPending to clear means every test starts with the first fire
        // already placed.
        Emulator.waitFor("the first fire", new Emulator.Condition() {
            public boolean holds() {
                return !task.placementPending;
            }
        });
        return task;
    }

    private static Progress fire(int x, int y) {
        // Phase 1 is the value the station test also sets on fires before aging them.
        Progress p = new Progress(x, y, 0);
        p.phase = 1;
        return p;
    }

    private static Pawn team(Task task) {
        // The team under control is the static pawn at selectedPawn.
        return Task.pawns[task.selectedPawn];
    }

    /**
     * Reads the big-endian int at offset bytes into resource id; the shift-end test reads
     * highScore at offset 8 of resource 110.
     */
    private static int savedInt(int id, int offset) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(ResourceLoader.readBytes(id)));
        in.skipBytes(offset);
        return in.readInt();
    }

    /**
     * Only the first ScrollingTextBox counts: its trimmed lines are joined with single spaces, so
     * the text matches however it was wrapped. A dialog with no such box gives false.
     */
    private static boolean shows(Label dialog, int text) {
        for (Widget item : dialog.builder.items) {
            if (item instanceof ScrollingTextBox) {
                StringBuffer shown = new StringBuffer();
                for (String line : ((ScrollingTextBox) item).lines) {
                    shown.append(line.trim()).append(' ');
                }
                return shown.toString().trim().equals(StringTable.getString(text));
            }
        }
        return false;
    }

    /**
     * A campaign counts as erased when the main menu is back, resource 111 is gone, highScore is 0
     * and no Task remains.
     */
    private static void assertCampaignErased() {
        CampaignTest.waitForMenuItem(14);
        assertFalse(ResourceLoader.exists(111));
        assertEquals(0, GameState.highScore);
        assertNull(GameScreen.instance.sprites);
    }

    @Test
    public void aTeamMovesToTheNearestFireThatWayAndOnlyOntoFires() {
        Task task = newCampaign();
        synchronized (Framework.canvas) {
            // Every fire is cleared first, so only the three placed below can be targets.
            for (int x = 0; x < task.cols; x++) {
                for (int y = 0; y < task.rows; y++) {
                    task.fires[x][y] = null;
                }
            }
            task.fires[14][20] = fire(14, 20);
            task.fires[12][22] = fire(12, 22);
            task.fires[8][20] = fire(8, 20);
            // From (10,20), the fire at (12,22) is about 2.8 cells away and the one at (14,20) is
            // 4 cells away.
            team(task).setGridPosition(10, 20);
        }
        Emulator.press(Emulator.RIGHT);
        assertEquals("straight on beats the nearer diagonal", 14, team(task).gridX);
        assertEquals(20, team(task).gridY);
        Emulator.press(Emulator.UP);
        assertEquals("nothing that way: stays", 14, team(task).gridX);
        Emulator.press(Emulator.LEFT);
        assertEquals(8, team(task).gridX);
        // FIRE on a fire opens dialog 112 with item 140 selected; choosing 141 instead returns to
        // the map.
        Emulator.press(Emulator.FIRE);
        assertEquals(140, CampaignTest.waitForDialog(112).builder.getSelectedId());
        ((Label) Emulator.scene()).builder.selectById(141);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMap();

        synchronized (Framework.canvas) {
            // (9,21) has no fire, so FIRE there must show text 138 in dialog 136.
            team(task).setGridPosition(9, 21);
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("not on a fire", shows(CampaignTest.waitForDialog(136), 138));
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMap();
        synchronized (Framework.canvas) {
            task.fires[14][20] = null;
            task.fires[12][22] = null;
            task.fires[8][20] = null;
        }
        // With no fire left on the map, a move press must show text 137 instead.
        Emulator.press(Emulator.DOWN);
        assertTrue("no fire anywhere", shows(CampaignTest.waitForDialog(136), 137));
    }

    @Test
    public void theShiftEndStartsTheNextLevelAndLevelFiveShowsItsNotice() throws java.io.IOException {
        Task task = newCampaign();
        synchronized (Framework.canvas) {
            // statusIndex 0 together with timeLeft 0 ends the shift at once.
            task.statusIndex = 0;
            task.timeLeft = 0;
        }
        CampaignTest.waitForDialog(169); // a calm city: achievement 2 first
        assertTrue(GameScreen.instance.gameState.unlocks[2] != 0);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForDialog(143);
        Emulator.press(Emulator.FIRE);
        // The next level is a new Task, and highScore 1 is both in memory and in the saved record.
        Task next = CampaignTest.waitForMap();
        assertTrue(next != task);
        assertEquals(1, GameState.highScore);
        assertEquals("highScore saved", 1, savedInt(110, 8));
        // The new level's timeLeft falls in the range 120000 to 130000, upper end included.
        assertTrue(next.timeLeft > 120000 && next.timeLeft <= 130000);
        int alive = 0;
        for (int i = 0; i < 5; i++) {
            alive += Task.pawns[i].alive ? 1 : 0;
        }
        // Exactly two of the five teams are alive on the new level.
        assertEquals(2, alive);

        synchronized (Framework.canvas) {
            // Setting highScore to 4 makes this shift end raise it to 5, which must show the
            // notice in dialog 188.
            GameState.highScore = 4;
            next.statusIndex = 2;
            next.timeLeft = 0;
        }
        CampaignTest.waitForDialog(143);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForDialog(188);
        assertEquals(5, GameState.highScore);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMap();
    }

    @Test
    public void buildingsBurnDownAndTooManyEndTheCampaign() {
        final Task task = newCampaign();
        final int x, y;
        final int[][] before;
        synchronized (Framework.canvas) {
            Pawn t = team(task);
            x = t.gridX;
            y = t.gridY;
            // Age 500 on the team's own cell, with the count at 14, means this burn-down brings
            // the count to 15 and must end the campaign.
            task.fires[x][y].age = 500;
            task.burnedDownCount = 14;
            task.cellTypes[x][y] = -2; // kind 3 claims no cell beside its own
            before = new int[task.cols][];
            // Rows are cloned, so the later comparison sees any change made to cellTypes.
            for (int c = 0; c < task.cols; c++) {
                before[c] = task.cellTypes[c].clone();
            }
        }
        CampaignTest.waitForDialog(163);
        for (int c = 0; c < task.cols; c++) {
            assertArrayEquals("no other cell is ruined", before[c], task.cellTypes[c]);
        }
        assertNull("burned down", task.fires[x][y]);
        // The burned cell gets tile 73, loses its fire, and statusIndex becomes 5.
        assertEquals(73, task.tileImages[x][y]);
        assertEquals(15, task.burnedDownCount);
        assertEquals(5, task.statusIndex);
        Emulator.press(Emulator.FIRE);
        assertCampaignErased();
    }

    @Test
    public void theStationBurningDownEndsTheCampaign() {
        Task task = newCampaign();
        synchronized (Framework.canvas) {
            for (int x = 0; x < task.cols; x++) {
                for (int y = 0; y < task.rows; y++) {
                    // Every cell of type -1 must already hold a fire, since its Progress is used
                    // without a null check.
                    if (task.cellTypes[x][y] == -1) {
                        task.fires[x][y].phase = 1;
                        task.fires[x][y].age = 500;
                    }
                }
            }
        }
        CampaignTest.waitForDialog(166);
        Emulator.press(Emulator.FIRE);
        assertCampaignErased();
    }

    /**
     * Two FIRE presses lead to dialog 117; cheat 1906 then brings dialog 135, whose confirmation
     * ends the loss.
     */
    private static void loseABuilding() {
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForDialog(117);
        Emulator.press(Emulator.FIRE);
        CampaignTest.typeCheat(1906);
        CampaignTest.waitForDialog(135);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void aLostBuildingBringsTheNextTeamUntilNoneIsLeft() {
        Task task = newCampaign();
        int x = team(task).gridX, y = team(task).gridY;
        synchronized (Framework.canvas) {
            // Killing teams 2 to 4 leaves teams 0 and 1 alive, so the first loss has a successor
            // and the second does not.
            for (int i = 2; i < 5; i++) {
                Task.pawns[i].kill();
            }
        }
        loseABuilding();
        task = CampaignTest.waitForMap();
        assertEquals("the next team", 1, task.selectedPawn);
        assertFalse(Task.pawns[0].alive);
        // The next team takes over the lost team's cell, and the saved campaign in resource 111 is
        // kept.
        assertEquals(x, team(task).gridX);
        assertEquals(y, team(task).gridY);
        assertTrue(ResourceLoader.exists(111));

        loseABuilding();
        CampaignTest.waitForDialog(155);
        Emulator.press(Emulator.FIRE);
        assertCampaignErased();
    }

    @Test
    public void continuingRestoresTheSavedMap() {
        Task task = newCampaign();
        Pawn[] before = new Pawn[5];
        int[][] progress;
        synchronized (Framework.canvas) {
            // Values that differ from a fresh campaign make a real restore visible.
            task.statusIndex = 3;
            task.burnedDownCount = 10;
            task.actionCount = 2;
            task.turnCount = 1;
            task.lastCellX = 4;
            task.lastCellY = 6;
            Task.totalMoves = 7;
            Task.pawns[1].kill();
        }
        // Soft-left opens dialog 15; item 19 and dialog 40 save the campaign and return to the
        // main menu.
        Emulator.press(Emulator.SOFT_LEFT);
        CampaignTest.waitForDialog(15);
        ((Label) Emulator.scene()).builder.selectById(19);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForDialog(40);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMenuItem(14);
        for (int i = 0; i < 5; i++) {
            before[i] = Task.pawns[i];
        }
        progress = new int[task.cols * task.rows][];
        for (int x = 0; x < task.cols; x++) {
            for (int y = 0; y < task.rows; y++) {
                Progress p = task.fires[x][y];
                // Fires are flattened at x*rows+y, with null kept for cells that have none.
                progress[x * task.rows + y] = p == null ? null : new int[]{p.kind, p.col, p.row, p.phase, p.smallFlames, p.mediumFlames, p.largeFlames, p.age};
            }
        }
        // A reference to the old Task's array, compared below by deep equality with the restored
        // one.
        int[][] cells = task.cellTypes;
        // Zeroed so that only a restore can bring back 7.
        Task.totalMoves = 0;

        ((GameInfo) Emulator.scene()).menu.selectById(9);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMenuItem(74);
        ((GameInfo) Emulator.scene()).menu.selectById(75);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMenuItem(47); // a campaign is saved: ask first
        // Starting a new campaign over a saved one asks first; pressing FIRE here goes back to the
        // menu and leaves the save in place.
        assertEquals(41, Framework.curr_event);
        Emulator.press(Emulator.FIRE);
        CampaignTest.waitForMenuItem(74);
        assertTrue(ResourceLoader.exists(111));
        ((GameInfo) Emulator.scene()).menu.selectById(74);
        Task back;
        synchronized (Framework.canvas) {
            Emulator.scene().onCommand(16); // continue, and look before the map runs a frame
            back = GameScreen.instance.sprites;
            assertTrue(back != task);
            assertEquals(3, back.statusIndex);
            assertEquals(10, back.burnedDownCount);
            assertEquals(2, back.actionCount);
            assertEquals(1, back.turnCount);
            assertEquals(4, back.lastCellX);
            assertEquals(6, back.lastCellY);
            assertEquals(7, Task.totalMoves);
            assertEquals(task.timeLeft, back.timeLeft);
            assertEquals(task.selectedPawn, back.selectedPawn);
            assertEquals(task.targetCameraX, back.targetCameraX);
            assertEquals(task.targetCameraY, back.targetCameraY);
            for (int i = 0; i < 5; i++) {
                assertEquals(before[i].alive, Task.pawns[i].alive);
                assertEquals(before[i].gridX, Task.pawns[i].gridX);
                assertEquals(before[i].gridY, Task.pawns[i].gridY);
                assertEquals(before[i].startGridX, Task.pawns[i].startGridX);
                assertEquals(before[i].pixelY, Task.pawns[i].pixelY);
            }
            assertTrue(java.util.Arrays.deepEquals(cells, back.cellTypes));
            for (int x = 0; x < back.cols; x++) {
                for (int y = 0; y < back.rows; y++) {
                    Progress p = back.fires[x][y];
                    int[] was = progress[x * back.rows + y];
                    assertEquals(was == null, p == null);
                    if (p != null) {
                        assertTrue(java.util.Arrays.equals(was, new int[]{p.kind, p.col, p.row, p.phase, p.smallFlames, p.mediumFlames, p.largeFlames, p.age}));
                    }
                }
            }
        }
    }
}
