/*
 * Runs three key-driven scenarios, each through Emulator.runFresh in a class loader of its own, so
 * the game's and the emulator's statics start anew every time; each @Test only launches its
 * scenario. The scenarios cover the award pages and score table, the help pages and the version
 * text, and hiding the app followed by quitting. Each starts the MIDlet, reaches the main menu
 * through toMainMenu (sound prompt with row 3, then the menu with row 14) and opens pages with
 * open, which presses DOWN the given number of times and then FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import vallevel.Framework;

/**
 * The award, score and help pages and the quit question, driven by keys through the MIDlet; each
 * test in a class loader of its own (Emulator.runFresh), as a new start of the application.
 */
public class MenuPagesTest {
    /**
     * Valid only while a GameInfo is the current scene; otherwise the cast throws.
     */
    private static GameInfo screen() {
        return (GameInfo) Emulator.scene();
    }

    private static void toMainMenu() {
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the sound prompt", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof GameInfo && screen().menu.getItemById(3) != null;
            }
        });
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof GameInfo && screen().menu.getItemById(14) != null;
            }
        });
    }

    private static void open(int downs) {
        Emulator.press(Emulator.DOWN, downs);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void walksTheAwardPagesAndTheScoreTable() throws Throwable {
        // runFresh calls the static method reflectively and rethrows its own failure, so an
        // assertion error shows up as this test's failure.
        Emulator.runFresh(MenuPagesTest.class, "awards");
    }

    /**
     * Reads the base animation frame of the widget at that item index; the awards scenario
     * compares it with 97 for a locked slot and 102 for an unlocked one.
     */
    private static int icon(int slotItem) {
        return ((AnimatedWidget) screen().menu.items[slotItem]).baseFrame;
    }

    public static void awards() {
        Emulator.start(null);
        toMainMenu();
        GameState state = GameScreen.instance.gameState;
        // Unlock 1 and a score of 9000 are set before the award page opens, so the page and the
        // score table both show them.
        state.unlocks[1] = 1;
        state.points = 9000;
        state.insertScore();
        open(2);
        // page 79: header 76, 78, title, then per slot its name, icon and text
        assertEquals(100, screen().menu.cursorX);
        assertEquals(86, screen().menu.cursorY);
        assertEquals("locked", 97, icon(4));
        assertEquals("unlocked", 102, icon(7));
        // Each pair is the cursorX and cursorY expected after one more RIGHT. The fourth RIGHT
        // returns to the starting 100 and 86; at cursorX 93 the score table holds the player's
        // 9000 at rank 3.
        int[][] ring = {{79, 93}, {86, 100}, {93, 79}, {100, 86}};
        for (int i = 0; i < ring.length; i++) {
            Emulator.press(Emulator.RIGHT);
            assertEquals(ring[i][0], screen().menu.cursorX);
            assertEquals(ring[i][1], screen().menu.cursorY);
            if (ring[i][0] == 93) {
                OptionMenu table = (OptionMenu) screen().menu.items[3];
                assertNotNull(table);
                assertEquals("You", OptionMenu.labels[3]);
                assertEquals("9000", OptionMenu.values[3]);
                assertEquals("the player's rank is highlighted", 3, state.rank);
            }
        }
        // LEFT from 100 goes back to 93. SOFT_RIGHT then leaves the pages for the main menu with
        // row 10 selected.
        Emulator.press(Emulator.LEFT);
        assertEquals("back to the score table", 93, screen().menu.cursorX);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(10, screen().menu.getSelectedId());
    }

    @Test
    public void walksTheHelpPagesToTheVersion() throws Throwable {
        Emulator.runFresh(MenuPagesTest.class, "help");
    }

    public static void help() {
        Emulator.start("menus.jad");
        toMainMenu();
        open(4);
        // RIGHT moves through screens 56, 58, 60, 62, 64 and 69 and wraps back to 56. On 69, the
        // first line of the last ScrollingTextBox in the menu must be the version text.
        int[] ring = {56, 58, 60, 62, 64, 69, 56};
        assertEquals(ring[0], Framework.curr_event);
        for (int i = 1; i < ring.length; i++) {
            Emulator.press(Emulator.RIGHT);
            assertEquals(ring[i], Framework.curr_event);
            if (ring[i] == 69) {
                String text = "";
                for (int j = 0; j < screen().menu.itemCount; j++) {
                    if (screen().menu.items[j] instanceof ScrollingTextBox) {
                        text = ((ScrollingTextBox) screen().menu.items[j]).lines[0];
                    }
                }
                assertEquals("Version 1.2.3", text);
            }
        }
        // LEFT from 56 wraps back to 69. SOFT_RIGHT returns to the main menu with row 13, the
        // entry that opened help, selected.
        Emulator.press(Emulator.LEFT);
        assertEquals(69, Framework.curr_event);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(13, screen().menu.getSelectedId());
    }

    @Test
    public void hidingKeepsTheApplicationAndQuitEndsIt() throws Throwable {
        Emulator.runFresh(MenuPagesTest.class, "hideAndQuit");
    }

    public static void hideAndQuit() {
        Emulator.start(null);
        toMainMenu();
        // Hiding must suspend and showing must resume, and a DOWN press afterwards must still move
        // the selection, to row 9.
        Framework.canvas.hideNotify();
        assertEquals(Framework.STATE_SUSPEND, Framework.state);
        Framework.canvas.showNotify();
        assertEquals(Framework.STATE_RUNNING, Framework.state);
        Emulator.press(Emulator.DOWN);
        assertEquals("keys still taken", 9, screen().menu.getSelectedId());

        // SOFT_RIGHT opens the quit question with row 48 focused. FIRE on that row returns to the
        // main menu without stopping the app.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("quit question", 39, Framework.curr_event);
        assertEquals(48, screen().menu.getSelectedId());
        Emulator.press(Emulator.FIRE);
        assertEquals(9, screen().menu.getSelectedId());
        assertEquals(Framework.STATE_RUNNING, Framework.state);

        // Four DOWNs and FIRE from row 9 also reach the quit question. UP moves focus off row 48,
        // and FIRE then stops the loop and clears isApp.
        open(4);
        assertEquals(39, Framework.curr_event);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the loop to stop", new Emulator.Condition() {
            public boolean holds() {
                return Framework.state == Framework.STATE_STOPPED && !Framework.isApp;
            }
        });
        // MIDletBridge no longer has a context for the instance, so the MIDlet was destroyed.
        assertNull("destroyed", org.microemu.MIDletBridge.getMIDletContext(Framework.instance));
    }
}
