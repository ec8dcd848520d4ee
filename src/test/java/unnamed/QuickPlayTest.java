package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vallevel.Framework;

/**
 * Quick play from the main menu: options, ready dialog, play (walk, spray, crew, pause), and the
 * won and lost endings, entered with the cheat codes 1905 (typed 7 7 1) and 1906 (7 7 2) that the
 * test JAD enables.
 */
public class QuickPlayTest {
    static Menu menu() {
        Widget2 s = Emulator.scene();
        if (s instanceof GameInfo) {
            return ((GameInfo) s).menu;
        }
        return s instanceof Label ? ((Label) s).builder : null;
    }

    static void waitForItem(final int id) {
        Emulator.waitFor("item " + id, new Emulator.Condition() {
            public boolean holds() {
                Menu m = menu();
                return m != null && m.getItemById(id) != null && !GameScreen.transitioning;
            }
        });
    }

    static void waitForScene(final Class<?> type) {
        Emulator.waitFor(type.getName(), new Emulator.Condition() {
            public boolean holds() {
                return type.isInstance(Emulator.scene()) && !GameScreen.transitioning;
            }
        });
    }

    /** Presses until the menu's focus is on the item. */
    static void focus(int id, int key) {
        for (int i = 0; i < 10 && menu().getSelectedId() != id; i++) {
            Emulator.press(key);
        }
        assertEquals(id, menu().getSelectedId());
    }

    static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            Emulator.press(digits.charAt(i));
        }
    }

    static Level startQuickPlay() {
        focus(7, Emulator.UP);
        Emulator.press(Emulator.FIRE);
        waitForItem(22);
        Emulator.press(Emulator.FIRE);
        waitForItem(118);
        Emulator.press(Emulator.FIRE);
        waitForScene(Level.class);
        return (Level) Emulator.scene();
    }

    @Test
    public void playsABuildingFromTheOptionsToItsEnd() {
        Emulator.start("quickplay.jad");
        Emulator.press(Emulator.FIRE);
        waitForItem(4);
        Emulator.press(Emulator.FIRE);
        waitForItem(14);
        // The cheat codes work in a building only after the long code on help page 69.
        focus(13, Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(300);
        Emulator.press(Emulator.LEFT);
        Emulator.sleep(300);
        assertEquals(69, Framework.curr_event);
        type("1978000");
        assertTrue(GameScreen.debugEnabled);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForItem(14);

        // Options: size on 22, mode on 23, with the value and its arrows.
        focus(7, Emulator.UP);
        Emulator.press(Emulator.FIRE);
        waitForItem(22);
        assertEquals(20, Framework.curr_event);
        GameState state = GameScreen.instance.gameState;
        focus(22, Emulator.UP);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        MenuItem item = menu().getSelected();
        assertEquals(3, state.speed);
        assertEquals(StringTable.getString(28), item.subtext);
        assertTrue(item.hasLeftIcon);
        assertFalse(item.hasRightIcon);
        focus(23, Emulator.DOWN);
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.LEFT);
        }
        item = menu().getSelected();
        assertEquals(0, state.ammo);
        assertEquals(StringTable.getString(29), item.subtext);
        assertFalse(item.hasLeftIcon);
        assertTrue(item.hasRightIcon);

        // 24 starts the building; its first tick shows the ready dialog.
        focus(24, Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForItem(118);
        Level level = (Level) GameScreen.instance.optionsScene;
        assertEquals(3, level.difficulty);
        assertEquals(0, level.mode);
        assertEquals(11, level.rows);
        Emulator.press(Emulator.FIRE);
        waitForScene(Level.class);
        assertSame(level, Emulator.scene());

        // Walk right until the nozzle reaches the first flame of the ground floor, then spray it out.
        int column = 1;
        while (level.cellObjects[column] == null) {
            column++;
        }
        int startX = Level.player.posX;
        Framework.canvas.keyPressed(Emulator.RIGHT);
        while (Level.player.posX + 21 < 40 + 32 * column + 6) {
            Emulator.sleep(5);
        }
        Framework.canvas.keyReleased(Emulator.RIGHT);
        assertTrue(Level.player.posX > startX);
        Emulator.sleep(300);
        final Flame flame = level.cellObjects[column];
        Framework.canvas.keyPressed(Emulator.FIRE);
        Emulator.sleep(300);
        if (Level.player.state == 28) {
            // A person stood next to the firefighter and was picked up; the next press sprays.
            Framework.canvas.keyReleased(Emulator.FIRE);
            Emulator.sleep(150);
            Framework.canvas.keyPressed(Emulator.FIRE);
        }
        final Level l = level;
        final int cell = column;
        Emulator.waitFor("the flame to go out", new Emulator.Condition() {
            public boolean holds() {
                return l.cellObjects[cell] != flame;
            }
        });
        Framework.canvas.keyReleased(Emulator.FIRE);
        assertTrue(Level.player.energy < 100);

        // The crew overlay: 116 brings water, with its message; the crew member sets out.
        Emulator.waitFor("the message pause", new Emulator.Condition() {
            public boolean holds() {
                return l.messageCooldown == 0;
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScene(OptionMenu2.class);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForScene(Level.class);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < level.messages.text.length; i++) {
            shown.append(i > 0 ? " " : "").append(level.messages.text[i]);
        }
        assertEquals(StringTable.getString(126), shown.toString());
        assertTrue(level.crew[0].state != 0 || level.crew[1].state != 0);

        // Pause and resume.
        Emulator.press(Emulator.SOFT_LEFT);
        waitForItem(16);
        Emulator.press(Emulator.FIRE);
        waitForScene(Level.class);

        // Won: screen 120 with the score; 122 returns to the main menu.
        type("771");
        waitForItem(122);
        assertEquals(120, Framework.curr_event);
        Emulator.press(Emulator.FIRE);
        waitForItem(14);
        assertNull(GameScreen.instance.optionsScene);

        // Lost: screen 135; 133 returns to the main menu.
        startQuickPlay();
        type("772");
        waitForItem(133);
        assertEquals(135, Framework.curr_event);
        Emulator.press(Emulator.FIRE);
        waitForItem(14);
        assertNotNull(GameScreen.instance.gameState);
    }
}
