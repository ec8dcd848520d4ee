package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Headless;

import vallevel.Framework;

/**
 * Test helper: starts the MIDlet under MicroEmulator without a window and feeds it keys through
 * its canvas.
 */
final class Emulator {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    /** Starts vallevel.Framework headless, with the test JAD of that name if one is given. */
    static void start(String jad) {
        launch(jad, false);
    }

    /**
     * Starts vallevel.Framework headless like start, with the record stores kept as files under
     * user.home (MicroEmulator's "--rms file"), so a later start finds what this one saved.
     */
    static void startOnFileStore(String jad) {
        launch(jad, true);
    }

    private static void launch(String jad, boolean fileStore) {
        List<String> args = new ArrayList<String>();
        args.add("--device");
        args.add("org/microemu/device/large/device.xml");
        if (fileStore) {
            args.add("--rms");
            args.add("file");
        }
        args.add("--appclassloader");
        args.add("system");
        if (jad != null) {
            args.add("--propertiesjad");
            args.add("src/test/resources/" + jad);
        }
        args.add("vallevel.Framework");
        Headless.main(args.toArray(new String[0]));
        waitFor("the first scene", new Condition() {
            public boolean holds() {
                return GameScreen.currentScene != null && GameScreen.flashFrames <= 0;
            }
        });
    }

    static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Presses and releases a key, and waits until the loop has handled both. */
    static void press(int keyCode) {
        waitFor("the keys to be taken", new Condition() {
            public boolean holds() {
                return GameScreen.flashFrames <= 0 && !GameScreen.inputBlocked && !GameScreen.transitioning;
            }
        });
        sleep(100);
        Framework.canvas.keyPressed(keyCode);
        sleep(150);
        Framework.canvas.keyReleased(keyCode);
        sleep(150);
    }

    /**
     * Runs the static no-argument method of the test class in a class loader of its own, as a
     * new start of the device would: the game's and the emulator's statics begin anew.
     */
    static void runFresh(Class<?> testClass, String method) throws Throwable {
        String[] paths = System.getProperty("java.class.path").split(java.io.File.pathSeparator);
        java.net.URL[] urls = new java.net.URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            urls[i] = new java.io.File(paths[i]).toURI().toURL();
        }
        ClassLoader loader = new java.net.URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        try {
            Class.forName(testClass.getName(), true, loader).getMethod(method).invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Presses the key count times. */
    static void press(int keyCode, int count) {
        for (int i = 0; i < count; i++) {
            press(keyCode);
        }
    }

    /** Points user.home, where the file record store lives, at an empty folder under target. */
    static void freshHome(String name) {
        java.io.File home = new java.io.File("target/" + name);
        deleteTree(home);
        System.setProperty("user.home", home.getAbsolutePath());
    }

    /** Deletes a file or a folder with all it holds. */
    static void deleteTree(java.io.File f) {
        java.io.File[] children = f.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteTree(children[i]);
            }
        }
        f.delete();
    }

    static Widget2 scene() {
        return GameScreen.currentScene;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ends the running MIDlet (its loop stops as on quitting) and starts a new one on the same
     * file record store. The loop's static flags are set back to their first values first.
     */
    static void restart(String jad) {
        final Thread[] loop = new Thread[1];
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(Framework.class.getName()) && e.getMethodName().equals("run")) {
                    loop[0] = t;
                }
            }
        }
        Framework.shutdown();
        waitFor("the loop to end", new Condition() {
            public boolean holds() {
                return loop[0] == null || !loop[0].isAlive();
            }
        });
        try {
            for (String name : new String[]{"isApp", "gameRunning"}) {
                java.lang.reflect.Field f = Framework.class.getDeclaredField(name);
                f.setAccessible(true);
                f.setBoolean(null, true);
            }
            java.lang.reflect.Field f = Framework.class.getDeclaredField("stopping");
            f.setAccessible(true);
            f.setBoolean(null, false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        GameScreen.currentScene = null;
        GameScreen.lastTouchTime = 0; // the new MIDlet's clock starts again at 0
        startOnFileStore(jad);
    }
}
