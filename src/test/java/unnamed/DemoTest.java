package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import vallevel.Framework;

/**
 * Job 20 through the joined program: a demo build (demo.jad: one play of 3 s, buy URL, platform
 * request mode 0) is played to its limit, shows the demo-over screen, and "buy" hands the URL to
 * the platform and ends the MIDlet.
 */
public class DemoTest {
    @Test
    public void playToTheLimitThenBuy() {
        DemoSupport.recordPlatformRequests();
        Emulator.start("demo.jad");
        DemoSupport.toMainMenu();
        assertNotNull("demo buy item", DemoSupport.menu().menu.getItemById(200));
        assertNull("no campaign item 9 in a demo", DemoSupport.menu().menu.getItemById(9));

        DemoSupport.quickPlay();
        assertArrayEquals("plays left in store 4", new byte[] {0}, RecordStoreIo.readRecord(4, 1));
        DemoSupport.waitScreen(202);
        assertEquals(-106, DemoSupport.menu().menu.getSelectedId());
        assertTrue(DemoSupport.requests().isEmpty());
        assertFalse(DemoSupport.destroyed());

        Emulator.press(Emulator.FIRE);
        DemoSupport.waitDestroyed();
        assertEquals(Arrays.asList("http://localhost/buy"), DemoSupport.waitRequests());
        assertTrue(GameCanvas2.exiting);
        assertNull("the loop hands the URL on once", GameCanvas2.platformUrl);
        assertEquals(202, Framework.curr_event);
    }
}
