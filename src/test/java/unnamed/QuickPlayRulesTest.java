package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The building's rules: fire spread from burst items, spraying, floor collapse and falling,
 * rescue and loss scoring, and lives. Each test builds its own Level while the main menu runs,
 * so the game loop never ticks it.
 */
public class QuickPlayRulesTest {
    @BeforeClass
    public static void startToTheMainMenu() {
        Emulator.start(null);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the sound prompt", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof GameInfo && ((GameInfo) Emulator.scene()).menu.getItemById(4) != null;
            }
        });
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof GameInfo && ((GameInfo) Emulator.scene()).menu.getItemById(14) != null;
            }
        });
    }

    /** A 5-floor building, mode 1, with no fire anywhere; its first tick is already taken. */
    private static Level quietLevel() {
        Level level = new Level(1, 1);
        for (int i = 0; i < level.cellCount; i++) {
            level.cellObjects[i] = null;
            level.cellKind[i] = 0;
        }
        level.firstTurn = false;
        return level;
    }

    private static void putItem(Level level, int column, int row, int type, int charge) {
        int cell = column + row * 7;
        level.cellType[cell] = type;
        level.cellKind[cell] = level.itemSprites[type];
        level.cellCharge[cell] = charge;
    }

    @Test
    public void aBurstItemSpreadsFireToItsUndugNeighboursOnly() {
        Level level = quietLevel();
        // Light item (type 1): one cell each side; the dug cell to its left does not catch.
        putItem(level, 2, 1, 1, 1);
        level.cellHp[1 + 7] = 0;
        level.hitCell(2, 1);
        assertEquals(0, level.cellKind[2 + 7]);
        assertTrue(level.cellCharge[2 + 7] < 0);
        assertNull(level.cellObjects[1 + 7]);
        assertNotNull(level.cellObjects[3 + 7]);
        assertNull(level.cellObjects[4 + 7]);
        assertEquals(1, Level.pendingSound);

        // Heavy item (type 0): two cells each side, never the edge column, and the screen shakes.
        putItem(level, 4, 2, 0, 1);
        level.hitCell(4, 2);
        for (int c = 1; c < 7; c++) {
            assertEquals("column " + c, c == 2 || c == 3 || c == 5, level.cellObjects[c + 14] != null);
        }
        assertEquals(7, level.shakeTimer);

        // A burning flame keeps hitting its cell: an item loses charge, a bare floor loses HP down
        // to 50.
        putItem(level, 3, 3, 2, 40);
        level.cellObjects[3 + 21] = new Flame(level, 3, 3, 1);
        level.cellObjects[3 + 21].intensity = 300;
        level.cellObjects[3 + 21].update();
        assertEquals(2, level.cellObjects[3 + 21].state);
        assertEquals(39, level.cellCharge[3 + 21]);
        level.cellObjects[2 + 21] = new Flame(level, 2, 3, 2);
        for (int i = 0; i < 200; i++) {
            level.hitCell(2, 3);
        }
        assertEquals(50, level.cellHp[2 + 21]);
    }

    @Test
    public void sprayingWeakensAFlameUntilItIsOutAndRefillsTheItem() {
        Level level = quietLevel();
        putItem(level, 2, 1, 1, 10);
        Flame flame = new Flame(level, 2, 1, 2);
        flame.intensity = 100;
        level.cellObjects[2 + 7] = flame;
        int x = Level.cellCenterX(2);
        int y = 23 + 41;
        assertEquals(2, level.cellTypeAt(x, y));
        assertTrue(level.damageCell(x, y, 30, true));
        assertEquals(70, flame.intensity);
        assertEquals(40, level.cellCharge[2 + 7]);
        // The charge never exceeds the item's scaled capacity (60 at mode 1).
        level.damageCell(x, y, 30, true);
        assertEquals(60, level.cellCharge[2 + 7]);
        level.damageCell(x, y, 30, true);
        assertEquals(10, flame.intensity);
        level.damageCell(x, y, 30, true);
        assertNull(level.cellObjects[2 + 7]);
        assertEquals(-1, level.cellTypeAt(x, y));
        assertFalse(level.damageCell(x, y, 30, true));
        // A flame at the right of the interior (x 224 to 231) is seen and hit as well.
        level.cellObjects[5 + 7] = new Flame(level, 5, 1, 2);
        assertEquals(2, level.cellTypeAt(228, y));
    }

    @Test
    public void aBurntFloorCollapsesIntoAHoleThatSpreadsFireDownAndDropsWalkers() {
        Level level = quietLevel();
        int x = Level.cellCenterX(2);
        int y = 23 + 2 * 41;
        level.cellObjects[2 + 14] = new Flame(level, 2, 2, 2);
        level.cellHp[2 + 14] = 50;
        assertFalse(level.canWalk(x, y));
        assertEquals(0, level.cellHp[2 + 14]);
        for (int c = 1; c <= 3; c++) {
            assertNotNull(level.cellObjects[c + 7]);
        }
        // Not a hole until the collapse countdown has run.
        assertFalse(level.canWalk(x, y));
        for (int i = 0; i < 200 && level.collapseTimer[2 + 14] >= 0; i++) {
            GameScreen.instance.frameDelta = 100;
            level.onStart();
        }
        assertEquals(-1, level.collapseTimer[2 + 14]);
        assertNull(level.cellObjects[2 + 14]);
        assertTrue(level.needsRedraw);
        assertTrue(level.canWalk(x, y));
        // The ground floor never opens.
        level.cellHp[2] = 50;
        assertFalse(level.canWalk(x, 23));
        assertEquals(50, level.cellHp[2]);

        Character player = Level.player;
        player.posX = x;
        player.posY = y;
        player.setState(1);
        player.update();
        assertEquals(20, player.state);
        assertEquals(23 + 41, player.posY);
    }

    @Test
    public void aShortTapOnFireSpraysForTheMinimumTime() {
        Level level = quietLevel();
        Character player = Level.player;
        player.posY = 23;
        for (int c = 1; c < 7 && (player.posX == 0 || level.findPersonAt(player.posX, 23) != null); c++) {
            player.posX = Level.cellCenterX(c); // a spot with nobody to carry
        }
        player.setState(1);
        player.handleKey(16);
        assertEquals(9, player.state);
        player.handleKeyUp(16);
        assertEquals("still spraying after the release", 9, player.state);
        synchronized (vallevel.Framework.canvas) {
            GameScreen.instance.frameDelta = 400;
            player.update();
        }
        assertEquals(1, player.state);
    }

    @Test
    public void aRescueScoresAHundredAndALossTakesThreeHundredDownToZero() {
        Level level = quietLevel();
        Monster person = level.people[level.personCount - 1];
        Character player = Level.player;
        player.posX = 56;
        player.posY = person.posY;
        person.setState(12);
        person.update();
        assertEquals(13, person.state);
        for (int i = 0; i < 30 && person.state != 0; i++) {
            person.update();
        }
        assertEquals(0, person.state);
        assertEquals(1, level.rescuedCount);
        level.onStart();
        assertEquals(100, Level.score);

        // A person standing in a burning cell loses health and is lost below zero.
        Monster other = level.people[0];
        for (int i = 0; i < 100 && other.state != 6; i++) {
            int column = Level.columnOf(other.posX), row = Level.rowOf(other.posY);
            level.cellObjects[column + row * 7] = new Flame(level, column, row, 2);
            other.update();
            level.cellObjects[column + row * 7] = null;
        }
        assertEquals(6, other.state);
        level.onStart();
        assertEquals(0, Level.score);
    }

    @Test
    public void fireCostsOneLifeAtATimeAndTheLastLifeCallsTheCompanion() {
        Level level = quietLevel();
        Character player = Level.player;
        assertEquals(6, player.lives);
        player.posX = Level.cellCenterX(3);
        player.posY = 23;
        level.cellObjects[3] = new Flame(level, 3, 0, 2);
        player.update();
        assertEquals(5, player.lives);
        assertEquals(25, player.state);
        player.update();
        assertEquals(5, player.lives);

        player.lives = 1;
        player.setState(1);
        player.hitTimer = 0;
        player.update();
        assertEquals(0, player.lives);
        assertEquals(11, player.state);
        for (int i = 0; i < 20 && level.companion.state == 0; i++) {
            player.update();
        }
        assertTrue(level.companion.state != 0);
    }

    @Test
    public void theReadyMarkerAndTheCrewOverlaySitOnScreen() {
        Level level = quietLevel();
        // The ready dialog's marker cycles its 5 frames 423-427, centred.
        Menu ready = Label.createCheck(level).builder;
        AnimatedWidget marker = null;
        for (int i = 0; i < ready.items.length; i++) {
            if (ready.items[i] instanceof AnimatedWidget && ((AnimatedWidget) ready.items[i]).baseFrame == 423) {
                marker = (AnimatedWidget) ready.items[i];
            }
        }
        assertNotNull(marker);
        assertEquals(5, marker.frameCount);
        assertEquals(17, marker.alignMode);
        // The crew overlay's close corner is at the bottom right of the real screen.
        int w = vallevel.Framework.canvas.width, h = vallevel.Framework.canvas.height;
        assertTrue(w < h);
        int label = Canvas2.stringWidth(2, StringTable.getString(183));
        assertEquals(Widget2.keyCodeRight, OptionMenu2.create(level).keyAt(w - label - 5, h - 4));
    }
}
