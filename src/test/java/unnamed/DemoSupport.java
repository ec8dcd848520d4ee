package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import vallevel.Framework;

/**
 * Test helper for demo builds: records the URLs that reach MicroEmulator's platformRequest (the
 * headless emulator only reports them as an info message, it opens no browser) and waits for
 * screens.
 */
final class DemoSupport {
    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
    static final List<String> requests = new ArrayList<String>();

    /** Call before Emulator.start. */
    static void recordPlatformRequests() {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.startsWith(REQUEST)) {
                    synchronized (requests) {
                        requests.add(text.substring(REQUEST.length()));
                    }
                }
            }
        });
    }

    static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Waits for the first request (the emulator reports it from a thread of its own). */
    static List<String> waitRequests() {
        Emulator.waitFor("the platform request", new Emulator.Condition() {
            public boolean holds() {
                return !requests().isEmpty();
            }
        });
        return requests();
    }

    /** True once MicroEmulator has ended the MIDlet (its context is gone). */
    static boolean destroyed() {
        return MIDletBridge.getMIDletContext(Framework.instance) == null;
    }

    static void waitDestroyed() {
        Emulator.waitFor("the MIDlet to be destroyed", new Emulator.Condition() {
            public boolean holds() {
                return destroyed();
            }
        });
    }

    static GameInfo menu() {
        return (GameInfo) Emulator.scene();
    }

    /** Language list and sound prompt, then the main menu. */
    static void toMainMenu() {
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        waitMainMenu();
    }

    static void waitMainMenu() {
        Emulator.waitFor("the main menu", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.scene() instanceof GameInfo && menu().menu.getItemById(14) != null;
            }
        });
    }

    /** Moves the focus of the current GameInfo menu to the item and selects it. */
    static void choose(int id) {
        int key = Emulator.DOWN;
        for (int i = 0; i < 20 && menu().menu.getSelectedId() != id; i++) {
            int before = menu().menu.getSelectedId();
            Emulator.press(key);
            if (menu().menu.getSelectedId() == before) {
                key = Emulator.UP; // the focus does not wrap: at the bottom, turn round
            }
        }
        if (menu().menu.getSelectedId() != id) {
            throw new AssertionError("no item " + id + " on the menu");
        }
        Emulator.press(Emulator.FIRE);
    }

    static void waitScreen(final int event) {
        Emulator.waitFor("screen " + event, new Emulator.Condition() {
            public boolean holds() {
                return Framework.curr_event == event && Emulator.scene() instanceof GameInfo;
            }
        });
    }

    static void waitScene(String what, final Class<?> type) {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() {
                return type.isInstance(Emulator.scene());
            }
        });
    }

    /** Quick play from the main menu: options page, start (24), the check screen, into the building. */
    static void quickPlay() {
        choose(7);
        waitScreen(20);
        choose(24);
        waitScene("the check screen", Label.class);
        Emulator.press(Emulator.FIRE);
        waitScene("the building", Level.class);
    }

    /** Waits for a Label (in-game dialog) whose focus is on the item. */
    static void waitLabel(final int id) {
        Emulator.waitFor("dialog item " + id, new Emulator.Condition() {
            public boolean holds() {
                Widget2 w = Emulator.scene();
                return w instanceof Label && ((Label) w).builder != null && ((Label) w).builder.getSelectedId() == id;
            }
        });
    }

    static void tap(int x, int y) {
        Emulator.sleep(100);
        Framework.canvas.pointerPressed(x, y);
        Emulator.sleep(150);
        Framework.canvas.pointerReleased(x, y);
        Emulator.sleep(150);
    }
}
