package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * A demo build without limits in its JAD (demo-campaign.jad; cheats on only to end a building
 * quickly; platform request mode 3 with the I600 handling): AppConfig limits the demo to one
 * game, the demo campaign stops after its first building, the demo-over screen erases the saved
 * campaign, and "buy" ends the MIDlet after the loop's exit countdown.
 */
public class DemoCampaignTest {
    @Test
    public void defaultLimitStopsTheCampaignAfterOneBuilding() {
        DemoSupport.recordPlatformRequests();
        Emulator.start("demo-campaign.jad");
        DemoSupport.toMainMenu();
        assertEquals("no limit given: one game", 1, AppConfig.demoGameLimit);
        assertEquals(0, AppConfig.demoPlayLimit);
        assertEquals(0L, AppConfig.demoTimeLimit);

        // Cheat build: the touch cheat on help page 69 arms the building cheats.
        DemoSupport.choose(13);
        DemoSupport.waitScreen(56);
        Emulator.press(Emulator.LEFT);
        DemoSupport.waitScreen(69);
        DemoSupport.tap(120, 20);
        Emulator.waitFor("the cheats", new Emulator.Condition() {
            public boolean holds() {
                return GameScreen.debugEnabled;
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        DemoSupport.waitMainMenu();

        // Demo campaign: 201 -> confirm (-107) -> new campaign (75) -> map -> into the fire.
        DemoSupport.choose(201);
        DemoSupport.waitScreen(201);
        Emulator.press(Emulator.FIRE);
        DemoSupport.waitScreen(71);
        DemoSupport.choose(75);
        DemoSupport.waitLabel(151);
        Emulator.press(Emulator.FIRE);
        DemoSupport.waitScene("the map", Task.class);
        Emulator.waitFor("the first fire, with the team on it", new Emulator.Condition() {
            public boolean holds() {
                return !((Task) Emulator.scene()).placementPending;
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        DemoSupport.waitLabel(140);
        Emulator.press(Emulator.FIRE);
        DemoSupport.waitLabel(118);
        assertTrue("campaign saved on entering the building", ResourceLoader.exists(111));
        Emulator.press(Emulator.FIRE);
        DemoSupport.waitScene("the building", Level.class);

        DemoSupport.tap(20, 20); // win cheat 1905
        DemoSupport.waitLabel(122);
        Emulator.press(Emulator.FIRE);
        DemoSupport.waitScreen(202);
        assertFalse("the demo-over screen erases the campaign", ResourceLoader.exists(111));
        assertEquals(0, GameState.highScore);

        Emulator.press(Emulator.FIRE);
        DemoSupport.waitDestroyed();
        assertEquals(Arrays.asList("http://localhost/buy"), DemoSupport.waitRequests());
        assertEquals("destroyed at the end of the exit countdown", 1, GameCanvas2.exitDelay);
    }
}
