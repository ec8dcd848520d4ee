/*
 * Drives one MIDlet on device-screen.jad, a 176x220 device, through the rotation pause, the halved
 * canvas with doubled pixels, refresh pacing, idle suspend, hold-key mode, a resource lookup
 * during an idle pause and a frame that fails to draw. The tests run in name order, each starting
 * where the one before it ended: a and b end on the main menu, and c ends on the pause Label that
 * d uses. waitForPause polls the suspend state and orientationChanged together. paintScreen and
 * colours check what the canvas draws by reading its pixels, and the menu helpers come from
 * DeviceInputTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/**
 * Rotation, double buffer and pixel, canvas variance, loop pacing, idle sleep and hold-key mode
 * on the 176x220 device (device-screen.jad: landscape mode, refresh 80 ms, idle threshold 1 s).
 * The tests run in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceScreenTest {
    @BeforeClass
    public static void start() {
        Emulator.start("device-screen.jad");
    }

    /**
     * Both flags must agree with paused: suspended with orientationChanged set for the pause, and
     * running with the flag cleared for the resume.
     */
    static void waitForPause(final boolean paused) {
        Emulator.waitFor(paused ? "the rotate pause" : "the resume", new Emulator.Condition() {
            public boolean holds() {
                return (Framework.state == Framework.STATE_SUSPEND) == paused
                        && Framework.orientationChanged == paused;
            }
        });
    }

    /** Paints the canvas into a device-sized image while the loop is paused. */
    static int[] paintScreen(int w, int h) {
        Image img = Image.createImage(w, h);
        Framework.canvas.paint(img.getGraphics());
        // getRGB fills px row by row with scan length w, so pixel (x, y) is at y * w + x.
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        return px;
    }

    /**
     * Counts distinct pixel values; more than 1 means something other than a single flat fill was
     * drawn.
     */
    static int colours(int[] px) {
        Set<Integer> set = new HashSet<Integer>();
        for (int p : px) {
            set.add(p);
        }
        return set.size();
    }

    /**
     * The first screen is not checked for orientation. After FIRE, the portrait 176x220 size
     * pauses a JAD set to landscape. Each later sizeChanged toggles between resume (220x176) and
     * pause (176x220).
     */
    @Test
    public void a_otherOrientationPausesWithHelpAndTurningBackResumes() {
        Emulator.sleep(300);
        assertFalse("the language list is exempt", Framework.orientationChanged);
        Emulator.press(Emulator.FIRE);
        waitForPause(true);
        assertTrue("rotate help drawn", colours(paintScreen(176, 220)) > 1);

        Framework.canvas.sizeChanged(220, 176);
        waitForPause(false);
        Framework.canvas.sizeChanged(176, 220);
        waitForPause(true);
        Framework.canvas.sizeChanged(220, 176);
        waitForPause(false);

        Emulator.press(Emulator.FIRE);
        DeviceInputTest.waitForMenuWith(14);
    }

    @Test
    public void b_doublePixelHalvesTheCanvasAndDoublesTheFrame() {
        // In landscape at 220x176, the canvas is 220 / 2 = 110 wide and (176 + 20) / 2 = 98 high.
        assertEquals(110, Framework.canvas.width);
        assertEquals((176 + 20) / 2, Framework.canvas.height);

        // Hiding suspends the loop so it cannot paint during the direct paint. The frame is
        // 220x196, twice 110x98.
        Framework.canvas.hideNotify();
        int[] px = paintScreen(220, 196);
        Framework.canvas.showNotify();
        Emulator.sleep(300);
        assertTrue(colours(px) > 1);
        // Each 2x2 block's top-left pixel must equal its right and lower neighbours, which shows
        // every canvas pixel is drawn twice in each direction.
        for (int y = 0; y < 196; y += 2) {
            for (int x = 0; x < 220; x += 2) {
                int p = px[y * 220 + x];
                assertTrue(p == px[y * 220 + x + 1] && p == px[(y + 1) * 220 + x]);
            }
        }

        MenuItem row = DeviceInputTest.menu().getItemById(10);
        // left + right is twice the row's centre x in canvas units, which is where that centre
        // lies on the doubled screen; the tap must map back onto row 10.
        Framework.canvas.pointerPressed(row.getLeft() + row.getRight(), row.getTop() + row.getBottom());
        Framework.canvas.pointerReleased(row.getLeft() + row.getRight(), row.getTop() + row.getBottom());
        Emulator.sleep(300);
        assertEquals("touch at doubled coordinates", 10, DeviceInputTest.menu().getSelectedId());
    }

    @Test
    public void c_refreshDelayPacesTheBuildingAndAnIdleGapSuspendsAndResumes() {
        // Row 7 opens a menu with row 24, which leads to screen 117, and FIRE then starts the
        // Level scene.
        DeviceInputTest.focus(7);
        Emulator.press(Emulator.FIRE);
        DeviceInputTest.waitForMenuWith(24);
        DeviceInputTest.focus(24);
        Emulator.press(Emulator.FIRE);
        DeviceInputTest.waitForEvent(117);
        Emulator.press(Emulator.FIRE);
        DeviceInputTest.waitForScene(Level.class);

        // Level ticks every 100 ms; with 80-ms passes a tick falls on every second pass.
        Emulator.sleep(500);
        assertTrue(GameScreen.instance.frameDelta >= 140);

        // The loop cannot run while the canvas is held: a gap over the 1-s threshold.
        synchronized (Framework.canvas) {
            // Holding the canvas lock for 1.5 s stalls the loop past the 1-s idle threshold.
            // Afterwards the game must show pause screen 15 and be running again.
            Emulator.sleep(1500);
        }
        DeviceInputTest.waitForEvent(15);
        assertEquals(Framework.STATE_RUNNING, Framework.state);
    }

    @Test
    public void d_holdModeForwardsOnlyTheFirstOfRepeatedPresses() {
        // The scene left by test c is the pause Label, whose builder menu starts on row 16.
        Menu pause = ((Label) Emulator.scene()).builder;
        assertEquals(16, pause.getSelectedId());
        // Two presses 200 ms apart with no release move the selection only once, from 16 to 17.
        // After a further second, a normal press moves to 18, so the loop released the held DOWN.
        Framework.canvas.keyPressed(Emulator.DOWN);
        Emulator.sleep(200);
        Framework.canvas.keyPressed(Emulator.DOWN);
        Emulator.sleep(300);
        assertEquals(17, pause.getSelectedId());
        Emulator.sleep(1000);
        Emulator.press(Emulator.DOWN);
        assertEquals("the loop released the held key", 18, pause.getSelectedId());
    }

    @Test
    public void e_aResourceLookupClosesItsIdlePause() {
        // The lock keeps the loop from running during the lookup, so only the lookup can have set
        // pauseStart back to 0.
        synchronized (Framework.canvas) {
            assertTrue(ResourceLoader.exists(0)); // /none, found as /en/none
            assertEquals("resource lookup", 0, GameScreen.pauseStart);
        }
    }

    @Test
    public void f_aFrameThatFailsToDrawStillReleasesTheLoopWaitingForIt() {
        final int[] steps = {0};
        // A scene whose paint always throws, with onStart counting calls to show whether the loop
        // keeps stepping.
        Widget2 failing = new Widget2() {
            public void onStart() {
                steps[0]++;
            }

            public void paint(Canvas2 g) {
                throw new RuntimeException("drawing failed");
            }
        };
        failing.stepInterval = 10;
        // The scene and the repaint flag are changed under the canvas lock so the loop sees both
        // changes together.
        synchronized (Framework.canvas) {
            GameScreen.currentScene = failing;
            AppConfig.disableServiceRepaints = true;
        }
        try {
            Emulator.sleep(300);
            int seen = steps[0];
            // The direct paint goes through the failing scene; the step count must still grow
            // afterwards, so the loop was not left waiting on that frame.
            paintScreen(176, 220);
            Emulator.sleep(300);
            assertTrue("the loop stepped after the failed frame", steps[0] > seen);
        } finally {
            AppConfig.disableServiceRepaints = false;
            synchronized (Framework.canvas) {
                // Wakes any thread waiting on the canvas monitor, so the loop is not left blocked
                // after the flag is restored.
                Framework.canvas.notifyAll();
            }
        }
    }
}
