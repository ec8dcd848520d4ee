/*
 * Drives GameInfo's menus with key presses through Emulator and checks both the screens and the
 * saved state they leave behind. Each scenario is a public static method that runFresh runs by
 * name, so static fields such as GameInfo.selectedLevel start anew. waitForItem syncs each press
 * sequence with the game loop by polling until the menu holds a given item id. The restart test
 * runs two scenarios against one home directory from freshHome, so the second reads what the first
 * stored. The reset test seeds progress, then reloads GameState from the store to see what
 * survived.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import vallevel.Framework;

/**
 * Language, sound prompt, settings and reset screens of GameInfo, driven by keys through the MIDlet. Each test runs in a class
 * loader of its own (Emulator.runFresh), as a new start of the application.
 */
public class MenusTest {
    /**
     * The cast fails if the scene is not a GameInfo, so callers use it only while a GameInfo menu
     * is on screen.
     */
    private static GameInfo screen() {
        return (GameInfo) Emulator.scene();
    }

    private static void waitForItem(final int id) {
        Emulator.waitFor("a menu with item " + id, new Emulator.Condition() {
            public boolean holds() {
                // The instanceof check runs first and && short-circuits, so screen() is never cast
                // on another scene.
                return Emulator.scene() instanceof GameInfo && screen().menu.getItemById(id) != null;
            }
        });
    }

    /** Language "en", sound on, and waits for the main menu. */
    private static void toMainMenu() {
        Emulator.press(Emulator.FIRE);
        // Without this wait the second FIRE could land before the next menu exists; the second
        // FIRE answers that prompt with its default focus, and item 14 marks the main menu.
        waitForItem(3);
        Emulator.press(Emulator.FIRE);
        waitForItem(14);
    }

    /** From the main menu (focus on 7): walks down to the item and selects it. */
    private static void open(int downs) {
        Emulator.press(Emulator.DOWN, downs);
        Emulator.press(Emulator.FIRE);
    }

    private static String label(int id) {
        return screen().menu.getItemById(id).subtext;
    }

    @Test
    public void choosesTheSecondLanguageAndLeavesSoundOff() throws Throwable {
        // The scenario is named by a string, so renaming the method means changing this string
        // too.
        Emulator.runFresh(MenusTest.class, "languageAndSoundOff");
    }

    public static void languageAndSoundOff() throws Exception {
        Emulator.start(null);
        // The first DOWN moves the flag to row 2 (selectedLevel 79); the second, at the last row,
        // leaves it there.
        Emulator.press(Emulator.DOWN);
        assertEquals("flag of row 2", 79, GameInfo.selectedLevel);
        Emulator.press(Emulator.DOWN);
        assertEquals("no flag past the last row", 79, GameInfo.selectedLevel);
        Emulator.press(Emulator.FIRE);
        waitForItem(4);
        // selectedType is private and is read through reflection; it indexes resourceTypes, so
        // "us" plus the prompt text of string 2 show the second language was loaded.
        Field type = ResourceLoader.class.getDeclaredField("selectedType");
        type.setAccessible(true);
        assertEquals("us", ResourceLoader.resourceTypes[type.getInt(null)]);
        assertEquals("Turn sound on?", StringTable.getString(2));

        // DOWN moves off the default answer, so this FIRE leaves soundSetting at 0.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForItem(14);
        assertEquals(0, GameScreen.instance.gameState.stage);
        assertEquals(0, GameScreen.instance.gameState.soundSetting);
    }

    @Test
    public void settingsAreKeptAfterARestart() throws Throwable {
        // Both runs share this home directory, so the second start finds the file store the first
        // one wrote.
        Emulator.freshHome("menus-home");
        Emulator.runFresh(MenusTest.class, "turnHintsOffAndQuit");
        Emulator.runFresh(MenusTest.class, "hintsStillOff");
    }

    public static void turnHintsOffAndQuit() {
        Emulator.startOnFileStore("menus.jad");
        toMainMenu();
        open(3);
        assertEquals("settings", 32, Framework.curr_event);
        assertEquals("Hints: ", screen().menu.getItemById(35).text);
        assertEquals("On", label(35));
        // DOWN then FIRE on the hints row turns hints off, changing both the state and the row's
        // label.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, GameScreen.instance.gameState.hintsSetting);
        assertEquals("Off", label(35));
        // Leaving the settings screen must already have saved, or settingsChanged would still be
        // true.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse("saved on the way back", GameInfo.settingsChanged);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // The scenario ends only once the loop has stopped, so its saves are done before the
        // second run starts.
        Emulator.waitFor("the loop to stop", new Emulator.Condition() {
            public boolean holds() {
                return Framework.state == Framework.STATE_STOPPED;
            }
        });
    }

    public static void hintsStillOff() {
        Emulator.startOnFileStore("menus.jad");
        // Checked before any menu opens, so the value can only come from the store read at start.
        assertEquals(0, GameScreen.instance.gameState.hintsSetting);
        toMainMenu();
        open(3);
        assertEquals("Off", label(35));
    }

    @Test
    public void resetErasesTheCampaignAndTheScores() throws Throwable {
        Emulator.freshHome("menus-reset-home");
        Emulator.runFresh(MenusTest.class, "resetData");
    }

    public static void resetData() {
        Emulator.start(null);
        toMainMenu();
        GameState state = GameScreen.instance.gameState;
        // Seeds values a reset must undo: hints off, one unlock, a 20000 score in the table, and
        // resource 111.
        state.hintsSetting = 0;
        state.unlocks[4] = 1;
        state.points = 20000;
        state.insertScore();
        ResourceLoader.writeResource(111, new byte[] {1}, null);
        open(3);
        Emulator.press(Emulator.DOWN, 2);
        Emulator.press(Emulator.FIRE);
        waitForItem(49);
        assertEquals("reset question", 37, Framework.curr_event);
        assertEquals(50, screen().menu.getSelectedId());
        // SOFT_RIGHT backs out of the reset question without erasing anything.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back on the settings", 36, screen().menu.getSelectedId());
        assertTrue("going back keeps the campaign", ResourceLoader.exists(111));

        Emulator.press(Emulator.FIRE);
        waitForItem(49);
        // UP moves focus off item 50, so this FIRE confirms the reset.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertNotNull(screen().menu.getItemById(36));
        assertFalse("campaign erased", ResourceLoader.exists(111));
        // A new GameState loaded from the store shows what the reset wrote: hints 1, nothing
        // unlocked, rank 11, and a score table topped by Ann with 10023, so the seeded 20000 is
        // gone.
        GameState saved = new GameState();
        assertTrue(saved.load());
        assertEquals(1, saved.hintsSetting);
        assertEquals(0, saved.countUnlocked());
        assertEquals(11, saved.rank);
        assertEquals("Ann", saved.names[0]);
        assertEquals(10023, saved.scores[0]);
    }
}
