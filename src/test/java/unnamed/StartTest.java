/*
 * Starts the emulator with no JAD and walks from the language list (event 192) through the sound
 * prompt, intro banner and splash to the main menu, checking the scene and the selected item at
 * each stage. Each scene change is awaited with waitFor before any assertion or key press that
 * depends on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vallevel.Framework;

public class StartTest {
    /**
     * The cast is unchecked, so this is only called once the current scene is known to be a
     * GameInfo.
     */
    private static GameInfo menuScene() {
        return (GameInfo) Emulator.scene();
    }

    @Test
    public void startsThroughLanguageAndSoundPromptToTheMainMenu() {
        Emulator.start(null);
        assertEquals("language list", 192, Framework.curr_event);
        assertEquals(-1, menuScene().menu.getSelectedId());

        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the sound prompt", new Emulator.Condition() {
            public boolean holds() {
                // The type check comes first so the cast in menuScene cannot fail while another
                // scene is showing.
                return Emulator.scene() instanceof GameInfo && menuScene().menu.getItemById(3) != null;
            }
        });
        assertEquals(3, menuScene().menu.getSelectedId());

        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the intro", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof Banner;
            }
        });
        Emulator.waitFor("the splash", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof SplashScreen;
            }
        });
        Emulator.waitFor("the main menu", new Emulator.Condition() {
            public boolean holds() {
                // Item 14 tells the main menu apart from the sound prompt, which is also a
                // GameInfo.
                return Emulator.scene() instanceof GameInfo && menuScene().menu.getItemById(14) != null;
            }
        });
        // The selection starts on item 7, and DOWN moves it 7, 9, 10, so neighbouring items do not
        // have consecutive ids.
        assertEquals(7, menuScene().menu.getSelectedId());
        Emulator.press(Emulator.DOWN);
        assertEquals(9, menuScene().menu.getSelectedId());
        Emulator.press(Emulator.DOWN);
        assertEquals(10, menuScene().menu.getSelectedId());
        Emulator.press(Emulator.UP);
        assertEquals(9, menuScene().menu.getSelectedId());
        assertTrue(GameInfo.active);
    }
}
