package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import vallevel.Framework;

/** Music and effects through SoundPlayer2, the backend picked when the JAD names none. */
public class SoundTest {
    /** The menu of the current scene: a GameInfo's or a Label's. */
    static Menu menu() {
        Widget2 scene = Emulator.scene();
        return scene instanceof GameInfo ? ((GameInfo) scene).menu : scene instanceof Label ? ((Label) scene).builder : null;
    }

    static void waitForMenuWith(final int item) {
        Emulator.waitFor("a menu with item " + item, new Emulator.Condition() {
            public boolean holds() {
                return menu() != null && menu().getItemById(item) != null;
            }
        });
    }

    static void select(int item) {
        waitForMenuWith(item);
        for (int i = 0; i < 8 && menu().getSelectedId() != item; i++) {
            Emulator.press(Emulator.DOWN);
        }
        for (int i = 0; i < 8 && menu().getSelectedId() != item; i++) {
            Emulator.press(Emulator.UP);
        }
        assertEquals(item, menu().getSelectedId());
        Emulator.press(Emulator.FIRE);
    }

    /**
     * Sound on at the prompt, the intro jingle, sound off and on in the settings (the music comes
     * back), a building (the music stops, an effect plays) and sound off in its pause menu.
     */
    static void musicEffectAndSoundOff(String jad, Class<?> backend) {
        Emulator.start(jad);
        assertEquals(backend, SoundProbe.field(SoundManager.class, "impl").getClass());
        Emulator.press(Emulator.FIRE);
        select(3);
        Emulator.waitFor("the intro jingle", SoundProbe.startedCondition(9));

        waitForMenuWith(14);
        select(12);
        select(34);
        assertEquals("sound off stops every player", 0, SoundProbe.startedPlayers());
        select(34);
        Emulator.waitFor("the menu music", SoundProbe.startedCondition(0));
        Framework.canvas.hideNotify();
        assertEquals("pausing the application stops the music", 0, SoundProbe.startedPlayers());
        Framework.canvas.showNotify();
        if (backend == SoundPlayer2.class) {
            // SoundPlayer brings nothing back on resume (its resumeMusic is empty)
            Emulator.waitFor("the music after resuming", SoundProbe.startedCondition(0));
        }

        Emulator.press(Emulator.SOFT_RIGHT);
        select(7);
        select(24);
        select(118);
        Emulator.waitFor("the building", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof Level;
            }
        });
        assertFalse("the music stops in a building", SoundProbe.started(0));
        Level.pendingSound = 2;
        Emulator.waitFor("the effect", SoundProbe.startedCondition(2));

        Emulator.press(Emulator.SOFT_LEFT);
        select(17);
        select(34);
        assertEquals("sound off stops every player", 0, SoundProbe.startedPlayers());
    }

    @Test
    public void musicInTheMenusEffectInABuildingAndSoundOff() {
        musicEffectAndSoundOff(null, SoundPlayer2.class);
    }
}
