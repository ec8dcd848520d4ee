/*
 * Drives the game's campaign end to end in the emulator by pressing keys and polling the current
 * scene through the waiting helpers. It starts a new campaign from an empty home and forces a
 * second fire to burn. It then moves the team to that fire and finishes the building with a typed
 * cheat. Moves are counted both in memory and in the saved record. Finally it quits through the
 * pause dialog, restarts, continues the campaign and checks that the state snapshotted before the
 * restart comes back.
 */
package unnamed;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

import vallevel.Framework;

/** The campaign job: start, the map, a building, the save, and continuing after a restart. */
public class CampaignTest {
    /**
     * Each FIRE press is followed by a wait, so the next key is not sent before menu item 3 and
     * then item 14 exist.
     */
    static void toMainMenu() {
        Emulator.press(Emulator.FIRE);
        waitForMenuItem(3);
        Emulator.press(Emulator.FIRE);
        waitForMenuItem(14);
    }

    /**
     * Polls until the scene is a GameInfo whose menu holds the item, so callers can press keys
     * knowing which menu has focus.
     */
    static void waitForMenuItem(final int id) {
        Emulator.waitFor("menu item " + id, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof GameInfo && ((GameInfo) Emulator.scene()).menu.getItemById(id) != null;
            }
        });
    }

    /** Waits for a Label whose menu has the given title. */
    static Label waitForDialog(final int title) {
        Emulator.waitFor("dialog " + title, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof Label && ((Label) Emulator.scene()).builder.mode == title;
            }
        });
        return (Label) Emulator.scene();
    }

    /**
     * Returns the scene itself, so callers can read the Task's fields and static pawns directly.
     */
    static Task waitForMap() {
        Emulator.waitFor("the map", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof Task;
            }
        });
        return (Task) Emulator.scene();
    }

    /**
     * Sends the low three hex digits of the code as digit keys, 48 being the key code of '0'. For
     * example, 1905 is 0x771, so it presses '7', '7', '1'.
     */
    static void typeCheat(int code) {
        Emulator.press(48 + (code >> 8 & 15));
        Emulator.press(48 + (code >> 4 & 15));
        Emulator.press(48 + (code & 15));
    }

    /**
     * A cell counts as burning only if it holds a fire and that fire is active; a dormant fire
     * does not.
     */
    static boolean burning(Task task, int x, int y) {
        return task.fires[x][y] != null && task.fires[x][y].isActive();
    }

    /**
     * Lists burning cells column by column as "x,y " with a trailing space. With no fire the
     * result is empty, and splitting it gives one empty element.
     */
    static String fires(Task task) {
        StringBuffer s = new StringBuffer();
        for (int x = 0; x < task.cols; x++) {
            for (int y = 0; y < task.rows; y++) {
                if (burning(task, x, y)) {
                    s.append(x).append(',').append(y).append(' ');
                }
            }
        }
        return s.toString();
    }

    /**
     * Reads the int that follows the first 5*29+4*4 = 161 bytes of saved record 111.
     */
    static int savedTotalMoves() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(ResourceLoader.readBytes(111)));
        in.skipBytes(5 * 29 + 4 * 4);
        return in.readInt();
    }

    @Test
    public void startsPlaysABuildingAndContinuesAfterRestart() throws IOException {
        // Starting from a fresh home is what lets the test assert that no continue item appears
        // before the first save.
        Emulator.freshHome("campaign-home");
        Emulator.startOnFileStore("campaign.jad");
        toMainMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForMenuItem(75);
        assertEquals(71, Framework.curr_event);
        assertNull("no continue without a save", ((GameInfo) Emulator.scene()).menu.getItemById(74));

        Emulator.press(Emulator.FIRE);
        waitForDialog(145);
        assertEquals(0, GameState.highScore);
        assertEquals(0, Task.totalMoves);
        Emulator.press(Emulator.FIRE);
        final Task task = waitForMap();

        // The first fire places the team on it and saves; a second one, to move to, starts as a
        // random fire would (they start at random, 1 in 3000 a frame).
        Emulator.waitFor("the first fire", new Emulator.Condition() {
            public boolean holds() {
                return !task.placementPending;
            }
        });
        // Under the canvas lock, wakes at most one dormant fire per column and stops once two
        // cells burn. One burning cell splits into a single element, so the loop keeps going.
        synchronized (Framework.canvas) {
            for (int x = 0; x < task.cols && fires(task).split(" ").length < 2; x++) {
                for (int y = 0; y < task.rows; y++) {
                    if (task.fires[x][y] != null && !burning(task, x, y)) {
                        task.fires[x][y].advance(GameScreen.startTime);
                        break;
                    }
                }
            }
        }
        // The placement of the team on the first fire has already written the save.
        assertTrue(ResourceLoader.exists(111));
        final Pawn team = Task.pawns[task.selectedPawn];
        final int fromX = team.gridX, fromY = team.gridY;
        int[] other = null;
        // Takes the last burning cell listed other than the team's own cell as the target.
        for (String cell : fires(task).split(" ")) {
            String[] xy = cell.split(",");
            int x = Integer.parseInt(xy[0]), y = Integer.parseInt(xy[1]);
            if (x != fromX || y != fromY) {
                other = new int[]{x, y};
            }
        }
        int dx = other[0] - fromX, dy = other[1] - fromY;
        // Presses along the axis with the larger distance, and a tie goes horizontal. For example,
        // dx = -2 and dy = 1 press LEFT.
        Emulator.press(Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? Emulator.RIGHT : Emulator.LEFT) : (dy > 0 ? Emulator.DOWN : Emulator.UP));
        Emulator.waitFor("a move to a fire that way", new Emulator.Condition() {
            public boolean holds() {
                return burning(task, team.gridX, team.gridY) && (team.gridX != fromX || team.gridY != fromY);
            }
        });
        assertTrue(Math.abs(dx) >= Math.abs(dy) ? (team.gridX - fromX) * dx > 0 : (team.gridY - fromY) * dy > 0);
        // Waiting for the camera to settle keeps the soft key from arriving while the view still
        // scrolls.
        Emulator.waitFor("the camera on the team", new Emulator.Condition() {
            public boolean holds() {
                return task.cameraX == task.targetCameraX && task.cameraY == task.targetCameraY;
            }
        });
        int fireX = team.gridX, fireY = team.gridY;

        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(140, waitForDialog(112).builder.getSelectedId());
        Emulator.press(Emulator.FIRE);
        waitForDialog(117);
        assertTrue(GameScreen.instance.optionsScene instanceof Level);
        Emulator.press(Emulator.FIRE);
        GameScreen.debugEnabled = true; // what the long cheat of help page 69 sets
        typeCheat(1905);
        waitForDialog(120);
        Emulator.press(Emulator.FIRE);
        waitForDialog(169);
        // Reads the map back from the game screen rather than the earlier task, since that is the
        // Task the building returned to.
        Task back = GameScreen.instance.sprites;
        assertFalse("that fire is out", burning(back, fireX, fireY));
        assertEquals(fireX, Task.pawns[back.selectedPawn].gridX);
        // The move to the second fire is the one counted, both in memory and in the saved record.
        assertEquals(1, Task.totalMoves);
        assertEquals(1, savedTotalMoves());
        // Dismisses the result dialogs one FIRE press at a time, however many there are, until the
        // map is shown again.
        while (!(Emulator.scene() instanceof Task)) {
            Emulator.press(Emulator.FIRE);
        }

        Emulator.press(Emulator.SOFT_LEFT);
        waitForDialog(15);
        Emulator.press(Emulator.FIRE);
        waitForMap();

        // Hiding the application pauses the map; quitting from there saves the campaign.
        Framework.canvas.hideNotify();
        waitForDialog(15);
        Framework.canvas.showNotify();
        // Three DOWN presses move the pause dialog's focus to the quit item.
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        waitForDialog(40);
        Emulator.press(Emulator.FIRE);
        waitForMenuItem(14);
        // Snapshots the map, the team and the time before the restart, to be compared with the
        // continued campaign.
        int[][] cells = back.cellTypes;
        String burningThen = fires(back);
        int teamX = Task.pawns[back.selectedPawn].gridX, teamY = Task.pawns[back.selectedPawn].gridY;
        int selected = back.selectedPawn, timeLeft = back.timeLeft;

        Emulator.restart("campaign.jad");
        toMainMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForMenuItem(75);
        assertNotNull("continue offered", ((GameInfo) Emulator.scene()).menu.getItemById(74));
        ((GameInfo) Emulator.scene()).menu.selectById(74);
        Emulator.press(Emulator.FIRE);
        Task restored = waitForMap();
        assertEquals(selected, restored.selectedPawn);
        assertEquals(teamX, Task.pawns[selected].gridX);
        assertEquals(teamY, Task.pawns[selected].gridY);
        // Time left may only have gone down, by less than 3000, while the restored map ran.
        assertTrue(restored.timeLeft <= timeLeft && restored.timeLeft > timeLeft - 3000);
        // The map runs on at once, so compare only what a few frames cannot change.
        for (String cell : burningThen.split(" ")) {
            String[] xy = cell.split(",");
            int x = Integer.parseInt(xy[0]), y = Integer.parseInt(xy[1]);
            if (back.fires[x][y].age < 490) {
                assertTrue("still burning at " + cell, burning(restored, x, y));
                assertEquals(cells[x][y], restored.cellTypes[x][y]);
            }
        }
        // Besides the cells checked above, the grid width and the move count must also survive the
        // restart.
        assertEquals(cells.length, restored.cellTypes.length);
        assertEquals(1, Task.totalMoves);
    }
}
