package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import vallevel.Framework;

/**
 * The play counter in record store 4 and the time limit of a demo build with upsell
 * (demo-upsell.jad: two plays of 2 s each; upsell URL; platform request mode 3).
 */
public class DemoPlayLimitTest {
    private static void playUntilTimeIsUp(byte playsLeft) {
        DemoSupport.quickPlay();
        assertArrayEquals(new byte[] {playsLeft}, RecordStoreIo.readRecord(4, 1));
        DemoSupport.waitScreen(202);
        Emulator.press(Emulator.SOFT_RIGHT);
        DemoSupport.waitMainMenu();
    }

    @Test
    public void playsCountDownInStore4ThenEveryPlayItemShowsDemoOverAndUpsellEndsTheMidlet() {
        DemoSupport.recordPlatformRequests();
        Emulator.start("demo-upsell.jad");
        DemoSupport.toMainMenu();
        assertEquals("no record before the first play", null, RecordStoreIo.readRecord(4, 1));

        playUntilTimeIsUp((byte) 1);
        playUntilTimeIsUp((byte) 0);

        // No plays left: quick play and the demo campaign both go to the demo-over screen.
        DemoSupport.choose(7);
        DemoSupport.waitScreen(202);
        Emulator.press(Emulator.SOFT_RIGHT);
        DemoSupport.waitMainMenu();
        DemoSupport.choose(201);
        DemoSupport.waitScreen(202);
        assertArrayEquals(new byte[] {0}, RecordStoreIo.readRecord(4, 1));
        Emulator.press(Emulator.SOFT_RIGHT);
        DemoSupport.waitMainMenu();

        // Upsell: mode 3 ends the MIDlet only when the platform accepts the request. The headless
        // emulator refuses it, so the loop ends the MIDlet itself once exitApp has run.
        DemoSupport.choose(11);
        DemoSupport.waitScreen(213);
        DemoSupport.choose(-105);
        DemoSupport.waitDestroyed();
        assertEquals(Arrays.asList("http://localhost/upsell"), DemoSupport.waitRequests());
        assertEquals(Framework.STATE_STOPPED, Framework.state);
        assertFalse(Framework.isApp);
    }
}
