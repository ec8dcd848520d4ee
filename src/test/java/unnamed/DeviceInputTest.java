/*
 * Drives one headless MIDlet, started from device-input.jad, through taps, raw key codes, hide and
 * show, pauseApp and startApp, and typed cheat codes, checking the selected menu row,
 * Framework.curr_event and the player's state after each input. Every helper polls the shared
 * statics (GameScreen.currentScene, Framework.curr_event, GameScreen.transitioning) through
 * Emulator.waitFor, then sleeps 150 ms so the loop settles before the next input. toMainMenu runs
 * once, and the tests run in name order on the same MIDlet, so each test depends on the one before
 * it ending on the main menu, which is found by its row 14. DeviceScreenTest reuses menu, focus
 * and the waits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/**
 * Touch, JAD keys, suspend and cheats through the running MIDlet (device-input.jad: cheats on,
 * soft keys -21/-22 swapped, back -11, '*' translated to '8', 300-ms key buffer, I600 key mode).
 * The tests run in name order on one MIDlet; each leaves it on the main menu except the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceInputTest {
    /**
     * SELECT and BACK are the two soft-key codes as the JAD swaps them, and BACK_CODE is the JAD's
     * back key. TRANSLATED_DOWN is the '*' code, which the JAD maps to '8', the emulator's DOWN
     * (56).
     */
    static final int SELECT = -22, BACK = -21, BACK_CODE = -11, TRANSLATED_DOWN = 42;

    /**
     * The first FIRE passes the opening screen to the menu that has row 3 (the sound prompt, as
     * MenuPagesTest calls it). The second FIRE reaches the main menu, which is recognised by row
     * 14.
     */
    @BeforeClass
    public static void toMainMenu() {
        Emulator.start("device-input.jad");
        Emulator.press(Emulator.FIRE);
        waitForMenuWith(3);
        Emulator.press(Emulator.FIRE);
        waitForMenuWith(14);
    }

    /**
     * Casts without checking, so it only works while the current scene is a GameInfo; any other
     * scene throws ClassCastException.
     */
    static Menu menu() {
        return ((GameInfo) Emulator.scene()).menu;
    }

    /**
     * Requiring transitioning to be false keeps the next input out of a scene change. Matching the
     * row id alone could succeed on the old menu while the new one is still animating in.
     */
    static void waitForMenuWith(final int id) {
        Emulator.waitFor("a menu with row " + id, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof GameInfo && menu().getItemById(id) != null
                        && !GameScreen.transitioning;
            }
        });
        Emulator.sleep(150);
    }

    /**
     * Framework.curr_event is the id of the screen being shown, so this waits until that screen is
     * up and settled.
     */
    static void waitForEvent(final int event) {
        Emulator.waitFor("screen " + event, new Emulator.Condition() {
            public boolean holds() {
                return Framework.curr_event == event && !GameScreen.transitioning;
            }
        });
        Emulator.sleep(150);
    }

    static void waitForScene(final Class<?> type) {
        Emulator.waitFor(type.getName(), new Emulator.Condition() {
            public boolean holds() {
                return type.isInstance(Emulator.scene()) && !GameScreen.transitioning;
            }
        });
        Emulator.sleep(150);
    }

    /**
     * Calls the canvas pointer handlers directly, with 150-ms gaps, so the loop has time to take
     * the press before the release arrives.
     */
    static void tap(int x, int y) {
        Framework.canvas.pointerPressed(x, y);
        Emulator.sleep(150);
        Framework.canvas.pointerReleased(x, y);
        Emulator.sleep(150);
    }

    /**
     * r is read as {left, top, right, bottom}, and the tap lands on its midpoint; for example, {0,
     * 0, 40, 20} is tapped at (20, 10).
     */
    static void tapCentre(int[] r) {
        tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    /**
     * Steps up at most 8 times and then down at most 8 times, stopping as soon as the id is
     * selected. Going up first reaches rows above, and going down then reaches rows below. The
     * assertion fails if the row is more than 8 steps away in both directions.
     */
    static void focus(int id) {
        for (int i = 0; i < 8 && menu().getSelectedId() != id; i++) {
            Emulator.press(Emulator.UP);
        }
        for (int i = 0; i < 8 && menu().getSelectedId() != id; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(id, menu().getSelectedId());
    }

    /**
     * Has no settle sleep, so a caller can catch a short-lived state before the loop moves the
     * player on.
     */
    static void waitForPlayerState(final int state) {
        Emulator.waitFor("player state " + state, new Emulator.Condition() {
            public boolean holds() {
                return Level.getPlayer().state == state;
            }
        });
    }

    /**
     * The first tap on row 10 only focuses it, and the second tap opens screen 76. The scroll taps
     * land 4 px left of the arrows and 30 px above the down arrow or 8 px below the up arrow, so
     * the arrows' touch areas must reach that far. Tapping hit area 1 returns to the main menu
     * with row 10 still focused.
     */
    @Test
    public void a_touchOnMenuRowsScrollArrowsAndSoftKeys() {
        MenuItem row = menu().getItemById(10);
        tap((row.getLeft() + row.getRight()) / 2, (row.getTop() + row.getBottom()) / 2);
        assertEquals("first tap focuses", 10, menu().getSelectedId());
        tap((row.getLeft() + row.getRight()) / 2, (row.getTop() + row.getBottom()) / 2);
        waitForEvent(76);

        // The y position of item 3 is the reference: scrolling down must lower posY, and scrolling
        // back up must restore it exactly.
        Widget first = menu().items[3];
        int y = first.posY;
        tap(Menu.downArrowPos[0] - 4, Menu.downArrowPos[1] - 30);
        assertTrue("down arrow scrolls", first.posY < y);
        tap(Menu.upArrowPos[0] - 4, Menu.upArrowPos[1] + 8);
        assertEquals("up arrow scrolls back", y, first.posY);

        tapCentre(menu().hitAreas[1]);
        waitForMenuWith(14);
        assertEquals(10, menu().getSelectedId());
    }

    @Test
    public void b_keyCodesSwapTranslateTableAndKeyBufferFromTheJad() {
        focus(10);
        // '*' moves the selection from 10 to 12, the same step DOWN takes, which shows the JAD
        // translation applied.
        Emulator.press(TRANSLATED_DOWN);
        assertEquals(12, menu().getSelectedId());

        // A second press 200 ms after the first falls in the 300-ms key buffer.
        Framework.canvas.keyPressed(Emulator.DOWN);
        Emulator.sleep(150);
        Framework.canvas.keyReleased(Emulator.DOWN);
        Emulator.sleep(50);
        Framework.canvas.keyPressed(Emulator.DOWN);
        Emulator.sleep(150);
        Framework.canvas.keyReleased(Emulator.DOWN);
        Emulator.sleep(150);
        // The second press comes 150 + 50 = 200 ms after the first, so only one step is taken:
        // from 12 to 13.
        assertEquals(13, menu().getSelectedId());

        // BACK (-21) opens screen 39, the quit question. BACK_CODE leaves that screen, and SELECT
        // (-22) opens screen 56; this checks the soft-key swap in both directions.
        Emulator.press(BACK);
        waitForEvent(39);
        Emulator.press(BACK_CODE);
        waitForMenuWith(14);
        Emulator.press(SELECT);
        waitForEvent(56);
        Emulator.press(BACK_CODE);
        waitForMenuWith(14);
    }

    @Test
    public void c_cheatsOnThePage69AndHashOnTheMenus() {
        // Row 13 opens screen 56, and LEFT moves to screen 69. A tap at (20, 20) there turns on
        // debug mode because the JAD enables cheats.
        focus(13);
        Emulator.press(Emulator.FIRE);
        waitForEvent(56);
        Emulator.press(Emulator.LEFT);
        waitForEvent(69);
        assertFalse(GameScreen.debugEnabled);
        tap(20, 20);
        Emulator.waitFor("debug mode", new Emulator.Condition() {
            public boolean holds() {
                return GameScreen.debugEnabled;
            }
        });
        // Key 35 ('#') advances cheatStep modulo 4; for example, step 3 wraps to 0.
        int step = GameInfo.cheatStep;
        Emulator.press(35);
        assertEquals((step + 1) % 4, GameInfo.cheatStep);
        Emulator.press(BACK_CODE);
        waitForMenuWith(14);
    }

    @Test
    public void d_buildingTouchI600SuspendAndWinCheat() {
        // Row 7 opens a menu with row 24. Two DOWNs and FIRE reach screen 117, and the next FIRE
        // starts the Level scene.
        focus(7);
        Emulator.press(Emulator.FIRE);
        waitForMenuWith(24);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForEvent(117);
        Emulator.press(Emulator.FIRE);
        waitForScene(Level.class);
        Level level = (Level) Emulator.scene();

        // Right edge zone walks right; the release reaches the player.
        Framework.canvas.pointerPressed(GameCanvas2.getScreenWidth() - 10, GameCanvas2.getScreenHeight() / 2);
        // The press lands 10 px inside the right edge at mid-height. The test waits for state 4
        // before releasing, and the release must bring the player back to 1.
        waitForPlayerState(4);
        Framework.canvas.pointerReleased(GameCanvas2.getScreenWidth() - 10, GameCanvas2.getScreenHeight() / 2);
        waitForPlayerState(1);

        // I600 mode: a key held with no release is let go by the loop.
        Framework.canvas.keyPressed(Emulator.LEFT);
        // keyReleased is never called for LEFT: the player reaching state 3 and then falling back
        // to 1 shows the loop released the key by itself.
        waitForPlayerState(3);
        waitForPlayerState(1);

        // Hiding the app stops the clock and opens the pause menu; showing it resumes.
        int before = Framework.instance.getElapsedMillis();
        Framework.canvas.hideNotify();
        assertEquals(Framework.STATE_SUSPEND, Framework.state);
        Emulator.sleep(600);
        Framework.canvas.showNotify();
        assertTrue(Framework.instance.getElapsedMillis() - before < 400);
        assertEquals(Framework.STATE_RUNNING, Framework.state);
        waitForEvent(15);
        Emulator.press(Emulator.FIRE);
        waitForScene(Level.class);

        // The left soft-key rectangle pauses.
        tapCentre(level.buttonRects[0]);
        waitForEvent(15);
        Emulator.press(Emulator.FIRE);
        waitForScene(Level.class);

        // 1905 typed as hex nibbles 7, 7, 1 wins the building.
        Emulator.press(55);
        Emulator.press(55);
        Emulator.press(49);
        waitForEvent(120);
        // Up to five FIRE presses pass the screens that follow screen 120 until a GameInfo is
        // current again; waitForMenuWith then checks that it is the main menu.
        for (int i = 0; i < 5 && !(Emulator.scene() instanceof GameInfo); i++) {
            Emulator.press(Emulator.FIRE);
        }
        waitForMenuWith(14);
    }

    @Test
    public void e_mapTouchPauseAppAndTimeCheat() {
        // Row 9 opens a menu with row 75. Row 75 leads to screen 145, and FIRE then starts the
        // Task scene.
        focus(9);
        Emulator.press(Emulator.FIRE);
        waitForMenuWith(75);
        focus(75);
        Emulator.press(Emulator.FIRE);
        waitForEvent(145);
        Emulator.press(Emulator.FIRE);
        waitForScene(Task.class);
        Task task = (Task) Emulator.scene();

        // pauseApp sets the suspended state and screen 15 before it returns, because both are
        // asserted with no wait.
        Framework.instance.pauseApp();
        assertEquals(Framework.STATE_SUSPEND, Framework.state);
        assertEquals(15, Framework.curr_event);
        try {
            // startApp declares a checked exception, so any exception is rethrown unchecked to
            // fail the test.
            Framework.instance.startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        assertEquals(Framework.STATE_RUNNING, Framework.state);
        waitForEvent(15);
        Emulator.press(Emulator.FIRE);
        waitForScene(Task.class);

        Pawn pawn = Task.pawns[task.selectedPawn];
        // The tap point is the selected pawn's pixel position minus the camera offset, 27 px above
        // pawn.pixelY. Hitting the pawn opens a Label scene, and FIRE closes it.
        tap(pawn.pixelX - task.cameraX, pawn.pixelY - 27 - task.cameraY);
        waitForScene(Label.class);
        Emulator.press(Emulator.FIRE);
        waitForScene(Task.class);

        // 1907 (7, 7, 3) on the map ends the shift.
        Emulator.press(55);
        Emulator.press(55);
        Emulator.press(51);
        waitForEvent(169);
        // Screen 169 shows after the cheat, and the task's timeLeft must be 0.
        assertEquals(0, task.timeLeft);
    }

    @Test
    public void f_theRotateHelpFrameWithoutDoubleBufferKeepsTheCanvasGraphics() {
        // Holding the canvas lock keeps the loop from painting or reading orientationChanged while
        // the flag is forced on for this one paint. The flag is turned off again before the lock
        // is released.
        synchronized (Framework.canvas) {
            Framework.orientationChanged = true;
            Framework.canvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
            Framework.orientationChanged = false;
        }
        assertTrue(Framework.canvas.renderer.graphics != null);
    }
}
