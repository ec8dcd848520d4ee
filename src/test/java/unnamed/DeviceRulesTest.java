/*
 * Unit tests of the input rules, run with no MIDlet: Recorder extends GameCanvas2 and logs each
 * callback as a string, so that queue order, debounce, reset and capacity can be read from the log
 * after a number of pollState calls. The last test builds a GameScreen and checks which scene
 * commands onPress produces for raw key codes, once a keyMap is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules under the device jobs: GameCanvas2's event queue and debounce, GameScreen.mapKey. */
public class DeviceRulesTest {
    /**
     * render does nothing, so each poll only dispatches queued events into log.
     */
    static class Recorder extends GameCanvas2 {
        List<String> log = new ArrayList<String>();

        public void render(Canvas2 g) {
        }

        public void onPress(int a) {
            log.add("press " + a);
        }

        public void onRelease(int a) {
            log.add("release " + a);
        }

        public void onPointerPress(int x, int y) {
            log.add("touch " + x + "," + y);
        }

        public void onPointerRelease() {
            log.add("lift");
        }

        /**
         * Calls pollState(0) times times; as the second test shows, each call delivers at most one
         * queued event.
         */
        void poll(int times) {
            for (int i = 0; i < times; i++) {
                pollState(0);
            }
        }
    }

    /**
     * Trace: press 1 is taken, and press 2 comes at about 0 ms and is dropped. Press 3 comes 60 ms
     * after press 2, and press 4 60 ms after press 3; both are dropped because each dropped press
     * restarts the 100-ms window. Press 5 comes 120 ms after press 4 and is taken. Releases are
     * not debounced, so both duplicate releases are logged.
     */
    @Test
    public void pressesWithin100msAreDroppedAndEachDroppedPressRestartsTheWindow() throws Exception {
        Recorder r = new Recorder();
        r.pressKey(1);
        r.pressKey(2);
        Thread.sleep(60);
        r.pressKey(3);
        Thread.sleep(60);
        r.pressKey(4);
        Thread.sleep(120);
        r.pressKey(5);
        r.releaseKey(5);
        r.releaseKey(5);
        r.poll(10);
        assertEquals("[press 1, press 5, release 5, release 5]", r.log.toString());
    }

    /**
     * A touch is delivered with its point, and the lift has no point; each takes its own poll.
     */
    @Test
    public void oneEventPerPollTouchCarriesItsPointAndResetDropsTheQueue() {
        Recorder r = new Recorder();
        r.pointerPress(3, 5);
        r.pointerRelease(3, 5);
        r.poll(1);
        assertEquals("[touch 3,5]", r.log.toString());
        r.poll(1);
        assertEquals("[touch 3,5, lift]", r.log.toString());

        r.releaseKey(7);
        r.releaseKey(8);
        // requestReset drops releases 7 and 8 that are still queued, so the log stays at its 2
        // entries.
        r.requestReset();
        r.poll(3);
        assertEquals(2, r.log.size());

        // 70 releases are queued, but only 63 reach the log, so queued events beyond the ring's
        // room are lost. Polling 100 times drains whatever was kept.
        for (int i = 0; i < 70; i++) {
            r.releaseKey(i);
        }
        r.poll(100);
        assertEquals("63 fit in the ring", 2 + 63, r.log.size());
    }

    @Test
    public void mapKeyAppliesTheTranslateTableThenSoftKeysInBothSigns() {
        final List<Integer> commands = new ArrayList<Integer>();
        // A scene that records each command it receives stands in for the current scene, so the
        // commands onPress produces can be compared.
        GameScreen.currentScene = new Widget2() {
            public void onCommand(int command) {
                commands.add(command);
            }
        };
        GameScreen screen = new GameScreen();
        GameScreen.keyMap = new int[] {-30, 56, 56, 53, -31, -6};
        // The expected list pairs each press, in order, with a command: 6 gives 32, -7 and -8 both
        // give 64, -30 gives 16, -31 gives 32 and 50 gives 4.
        screen.onPress(6);
        screen.onPress(-7);
        screen.onPress(-8);
        screen.onPress(-30);
        screen.onPress(-31);
        screen.onPress(50);
        assertEquals("[32, 64, 64, 16, 32, 4]", commands.toString());
    }
}
