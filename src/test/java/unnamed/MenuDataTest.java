/*
 * Starts the MIDlet once without a JAD and tests the data under the menus directly. GameState's
 * save, load, reset and score insertion go through resource 110, the settings record. StringTable
 * lookups are checked before and after a cache clear, and a scrolled Menu's scroll thumb is
 * located by reading drawn pixels. ResourceLoader's order is record store, then language variant,
 * then language folder. All tests share one record store, and both the first and the last write
 * resource 110.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the menus rest on: the settings record (GameState), the string table, the scroll bar of a
 * scrolled list and the order in which ResourceLoader opens a resource. The MIDlet runs once for
 * the whole class.
 */
public class MenuDataTest {
    @BeforeClass
    public static void startTheMidlet() {
        Emulator.start(null);
    }

    @Test
    public void gameStateSurvivesSaveAndLoadAndResets() {
        // Trace: 7000 points are inserted at rank 5, and the score that held rank 5 moves to 6
        // (6234). A later 5000 does not change that rank. After reset, the defaults come back:
        // rank 11 (no player row), speed 1 and no unlocks.
        GameState state = GameScreen.instance.gameState;
        state.soundSetting = 1;
        state.hintsSetting = 0;
        state.speed = 3;
        state.ammo = 2;
        state.unlocks[8] = 1;
        state.points = 7000;
        state.insertScore();
        assertTrue(state.save());

        GameState read = new GameState();
        assertTrue(read.load());
        assertEquals(1, read.soundSetting);
        assertEquals(0, read.hintsSetting);
        assertEquals(3, read.speed);
        assertEquals(2, read.ammo);
        assertEquals(1, read.unlocks[8]);
        assertEquals(5, read.rank);
        assertEquals("You", read.names[5]);
        assertEquals(7000, read.scores[5]);
        assertEquals("the table below moves down", 6234, read.scores[6]);

        read.points = 5000;
        read.insertScore();
        assertEquals("a lower score keeps the player's rank", 5, read.rank);

        read.reset();
        GameState again = new GameState();
        assertTrue(again.load());
        assertEquals(1, again.hintsSetting);
        assertEquals(1, again.speed);
        assertEquals(0, again.countUnlocked());
        assertEquals(11, again.rank);
        assertEquals("Jon", again.names[9]);
        assertEquals(295, again.scores[9]);

        // A record cut short after the speed field loads as the defaults.
        again.speed = 3;
        assertTrue(again.save());
        // The settings record is resource 110; keeping its first 40 bytes cuts it after the speed
        // field.
        byte[] whole = ResourceLoader.readBytes(110);
        ResourceLoader.writeResource(110, java.util.Arrays.copyOf(whole, 40), null);
        GameState cut = new GameState();
        // load reports false on the short record and leaves speed at its default of 1, not the 3
        // that was saved.
        assertFalse(cut.load());
        assertEquals(1, cut.speed);
    }

    @Test
    public void stringTableSplitsEntriesByTheirLengths() {
        assertEquals("", StringTable.getString(0));
        assertEquals("Sound", StringTable.getString(1));
        assertEquals("Language", StringTable.getString(192));
        assertEquals("Cheats on", StringTable.getString(214));
        // After clearCache, lookups must read the table again; id 70 still resolves.
        StringTable.clearCache();
        assertEquals("Version %s", StringTable.getString(70));
    }

    @Test
    public void theScrollBarOfAListBelowY100MeasuresFromItsTopmostRow() {
        Menu list = new Menu(20, 150, 150, 100, 10, false);
        for (int i = 0; i < 10; i++) {
            list.addRadioItem("row " + i, 3, -1, 17);
        }
        // With ten rows, setScrollRange turns scrolling on, and handleKey(8) moves the list so
        // that its first row sits above clipTop but still below y 100.
        list.setScrollRange(0, 9, 60);
        assertTrue(list.scrolling);
        list.handleKey(8);
        Image screen = Image.createImage(240, 320);
        Canvas2 g = new Canvas2();
        g.setGraphics(screen.getGraphics());
        g.rectMode = 1;
        list.draw(g);

        int top = list.items[0].getTop(), bottom = list.items[9].getBottom();
        assertTrue(top < list.clipTop && top > 100);
        // The thumb's top is clipTop + 1 plus the scrolled-off share of the track, which has 2 px
        // taken for its border. For example, with clipHeight 100 and rows 200 px tall scrolled by
        // 50, it is clipTop + 1 + 98 * 50 / 200 = clipTop + 25.
        int expected = list.clipTop + 1 + (list.clipHeight - 2) * (list.clipTop - top) / (bottom - top);
        int[] column = new int[list.clipHeight];
        // Reads the one-pixel column 2 px in from the list's right edge and scans down from
        // clipTop + 1 to the first pixel of the thumb colour.
        screen.getRGB(column, 0, 1, list.left + list.width - 2, list.clipTop, 1, list.clipHeight);
        int thumb = list.clipTop + 1;
        while ((column[thumb - list.clipTop] & 0xFFFFFF) != 0xD27F85) {
            thumb++;
        }
        assertEquals("the thumb's first row", expected, thumb);
    }

    @Test
    public void resourcesOpenRecordStoreThenVariantThenFolder() throws Exception {
        // 110 is kept in a record store; 111 and /none are not written before here
        ResourceLoader.writeResource(110, new byte[] {7, 8}, null);
        assertArrayEquals(new byte[] {7, 8}, ResourceLoader.readBytes(110));
        assertFalse("no jar file stands in for the saved campaign", ResourceLoader.exists(111));
        ResourceLoader.writeResource(111, new byte[] {1}, null);
        assertTrue(ResourceLoader.exists(111));
        ResourceLoader.deleteResource(111, null);
        assertNull(ResourceLoader.readBytes(111));

        // resource 0 is "/none": not a record store resource, so a store of that name is ignored
        RecordStore rs = RecordStore.openRecordStore("none", true);
        rs.addRecord(new byte[] {9}, 0, 1);
        rs.closeRecordStore();
        assertEquals("folder", new String(ResourceLoader.readBytes(0)));   // /en/none
        // Selecting "us" switches lookups to the variant file. "en" is selected again so later
        // lookups in this MIDlet use the folder.
        ResourceLoader.selectByName("us");
        assertEquals("variant", new String(ResourceLoader.readBytes(0)));  // /none_us
        ResourceLoader.selectByName("en");
    }
}
