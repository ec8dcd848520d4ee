/*
 * Base game canvas that takes key and pointer input, queues it with timestamps in a 64-slot ring
 * buffer, and hands it to overridable hooks when the game polls. The `pressKey`, `releaseKey` and
 * pointer methods only enqueue. `pollState` then drains the queue through `processEvent`, which
 * updates the held-action bits and calls `onPress`, `onRelease`, `onPointerPress` or
 * `onPointerRelease`. `requestReset` makes the next poll discard the queue instead of dispatching
 * it. Static helpers wrap the `Framework` instance for screen size, properties and the exit
 * sequence.
 */
package unnamed;

import vallevel.Framework;

public abstract class GameCanvas2 {
    /**
     * Parallel to `actionBits`: entry i maps key code `keyCodes[i]` to the action mask
     * `actionBits[i]`.
     */
    private int[] keyCodes;
    private long[] actionBits;

    /**
     * Actions pressed during the current flush; `flushQueue` zeroes this after each dispatch pass.
     */
    private long firedBits = 0L;
    /**
     * Actions currently held: set by a press event, cleared by the matching release, whether or
     * not the event was dispatched.
     */
    private long stateBits = 0L;

    /**
     * -1 for both coordinates means no pointer is down; a pointer release restores this.
     */
    private int pointerX = -1;
    private int pointerY = -1;

    /**
     * `Integer.MAX_VALUE` turns off the expiry of old queued events in `drainExpired`.
     */
    private int drainDelayMs = Integer.MAX_VALUE;
    /**
     * Number of queued events dispatched per `pollState` call.
     */
    private int maxPerFrame = 1;

    // Ring buffer of queued input events
    private int[] eventData = new int[64];
    private byte[] eventTypes = new byte[64];
    private long[] eventTimes = new long[64];

    /**
     * The queue is empty when `queueHead == queueTail`, so at most 63 events can wait.
     */
    private int queueHead = 0;
    private int queueTail = 0;

    private boolean resetPending = false;

    public long lastFireTime = 0L;
    public long lastRepeatTime = 0L;

    public static String platformUrl = null;
    public static boolean exiting = false;
    public static boolean pendingExitCheck = false;
    public static int exitDelay = 0;
    public static int exitMode = 0;

    public void onResume() {}

    public void onStart() {}

    /**
     * Any exception thrown by `onStart` is swallowed, so the caller continues regardless.
     */
    public final void startGame() {
        try {
            onStart();
        } catch (Exception e) {}
    }

    public void onReset() {}

    /**
     * The reset flag is set before `onReset` runs, so the next `pollState` clears the queue and
     * both bit masks instead of dispatching stale input.
     */
    public final void resetNow() {
        requestReset();
        onReset();
    }

    public int queryState(int action) {
        return Integer.MAX_VALUE;
    }

    public static void enableFeedback() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
    }

    public static void disableFeedback() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    /**
     * ORs together the masks of every matching entry, so one key mapped twice yields both actions;
     * returns 0 before any mapping exists.
     */
    public final long getActionBits(int key) {
        if (keyCodes == null) return 0L;
        long result = 0L;
        for (int i = 0; i < keyCodes.length; i++) {
            if (key == keyCodes[i]) {
                result |= actionBits[i];
            }
        }
        return result;
    }

    public final void clearQueue() {
        queueHead = queueTail = 0;
        firedBits = 0L;
        stateBits = 0L;
    }

    public final void requestReset() {
        resetPending = true;
    }

    private static int nextIndex(int i) {
        return (i + 1) % 64;
    }

    /**
     * `isPress` true means a real dispatch with hook calls. False means a silent drain that still
     * updates held state and pointer position. A silent key release also clears `firedBits`.
     */
    private void processEvent(boolean isPress) {
        int data = eventData[queueHead];
        byte type = eventTypes[queueHead];

        // Types below 0x10 are key events, the rest carry packed pointer coordinates
        if (type < 0x10) {
            long bits = getActionBits(data);
            switch (type) {
                case 0x01:
                    stateBits |= bits;
                    if (isPress) {
                        firedBits |= bits;
                        onPress(data);
                    }
                    break;
                case 0x02:
                    stateBits &= ~bits;
                    if (isPress) {
                        onRelease(data);
                    } else {
                        firedBits &= ~bits;
                    }
                    break;
            }
        } else {
            // Unpacks the `packPointer` layout, e.g. (120<<16)|200 = 7864520 gives x 120 and y
            // 200. Drag events (type 0x20) only update the position.
            pointerX = data >> 16;
            pointerY = data & 0xFFFF;
            switch (type) {
                case 0x10:
                    if (isPress) {
                        onPointerPress(pointerX, pointerY);
                    }
                    break;
                case 0x40:
                    if (isPress) {
                        onPointerRelease();
                    }
                    pointerX = pointerY = -1;
                    break;
            }
        }
        queueHead = nextIndex(queueHead);
    }

    private void drainExpired() {
        if (drainDelayMs == Integer.MAX_VALUE) return;

        // Silently consume events older than the configured delay
        while (queueHead != queueTail) {
            long now = System.currentTimeMillis();
            // Stops at the first event younger than the delay; later events are newer, so none of
            // them can be expired either.
            if (eventTimes[queueHead] + drainDelayMs > now) break;
            processEvent(false);
        }
    }

    private static int packPointer(int x, int y) {
        return (x << 16) | y;
    }

    /**
     * The timestamp is taken before draining. When the buffer is full (next slot equals the head),
     * the new event is dropped, not an old one.
     */
    private void enqueue(int data, byte type) {
        long now = System.currentTimeMillis();
        drainExpired();
        int next = nextIndex(queueTail);
        if (next == queueHead) return;
        eventData[queueTail] = data;
        eventTypes[queueTail] = type;
        eventTimes[queueTail] = now;
        queueTail = next;
    }

    /**
     * `firedBits` is zeroed after dispatch, so it is only non-zero while the hooks run inside this
     * call.
     */
    private void flushQueue() {
        if (resetPending) {
            clearQueue();
            resetPending = false;
        } else {
            drainExpired();
            int budget = maxPerFrame;
            while (queueHead != queueTail && budget-- > 0) {
                processEvent(true);
            }
            firedBits = 0L;
        }
    }

    /**
     * Input is dispatched before `queryState` runs, so subclasses answer with this frame's events
     * already applied.
     */
    public final int pollState(int action) {
        flushQueue();
        return queryState(action);
    }

    public final void paint(Canvas2 g) {
        render(g);
    }

    public abstract void render(Canvas2 g);

    public void onPress(int action) {}

    /**
     * Two debounces apply in turn: an optional window from AppConfig.setTimeIgnoreBuffer, then a
     * fixed 100 ms. Both timestamps update even when the press is dropped, so steady repeats
     * faster than the window are all ignored.
     */
    public final void pressKey(int key) {
        if (AppConfig.setTimeIgnoreBuffer > 0) {
            if (lastRepeatTime != 0L) {
                long elapsed = System.currentTimeMillis() - lastRepeatTime;
                lastRepeatTime = System.currentTimeMillis();
                if (elapsed < AppConfig.setTimeIgnoreBuffer) {
                    return;
                }
            } else {
                lastRepeatTime = System.currentTimeMillis();
            }
        }

        // The first press (timestamp still 0) always passes. Releases and pointer events go
        // through no debounce.
        if (lastFireTime != 0L) {
            long elapsed = System.currentTimeMillis() - lastFireTime;
            lastFireTime = System.currentTimeMillis();
            if (elapsed < 100L) {
                return;
            }
        } else {
            lastFireTime = System.currentTimeMillis();
        }

        enqueue(key, (byte) 0x01);
    }

    public void onRelease(int action) {}

    public final void releaseKey(int key) {
        enqueue(key, (byte) 0x02);
    }

    public void onPointerPress(int x, int y) {}

    public final void pointerPress(int x, int y) {
        enqueue(packPointer(x, y), (byte) 0x10);
    }

    public final void pointerDrag(int x, int y) {
        enqueue(packPointer(x, y), (byte) 0x20);
    }

    public void onPointerRelease() {}

    public final void pointerRelease(int x, int y) {
        enqueue(packPointer(x, y), (byte) 0x40);
    }

    public static int getScreenHeight() {
        return Framework.canvas.height;
    }

    public static int getScreenWidth() {
        return Framework.canvas.width;
    }

    public static void refreshFramework() {
        Framework.shutdown();
    }

    /**
     * Falls back to the system property when the application property is null. Any exception
     * yields null.
     */
    public static String getProperty(String key) {
        String value = null;
        try {
            value = Framework.instance.getAppProperty(key);
            if (value == null) {
                value = System.getProperty(key);
            }
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    public static void exitApp() {
        SoundManager.stopAll();
        final String url = platformUrl;
        exiting = true;
        try {
            // Mode 5 only stops sounds and sets `exiting`. The default mode destroys the app even
            // if the platform request fails.
            switch (exitMode) {
                default:
                    try {
                        Framework.instance.platformRequest(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Framework.instance.notifyDestroyed();
                    break;
                case 1: {
                    Framework.instance.platformRequest(url);
                    Thread.sleep(200);
                    Framework.instance.notifyDestroyed();
                    break;
                }
                case 2: {
                    new Thread(new Runnable() {
                        public final void run() {
                            try {
                                Framework.instance.platformRequest(url);
                                Thread.sleep(200);
                                Framework.instance.notifyDestroyed();
                            } catch (Exception e) {
                                Framework.instance.notifyDestroyed();
                            }
                        }
                    }).start();
                    break;
                }
                case 3: {
                    // With `pendingExitCheck` the app is not destroyed here; it only sets
                    // `exitDelay` to 10. Otherwise it is destroyed only when `platformRequest`
                    // returns true.
                    if (pendingExitCheck) {
                        Framework.instance.platformRequest(url);
                        exitDelay = 10;
                    } else if (Framework.instance.platformRequest(url)) {
                        Framework.instance.notifyDestroyed();
                    }
                    break;
                }
                case 4: {
                    // Destruction is started on another thread before the platform request, so the
                    // two can run in either order.
                    new Thread(new Runnable() {
                        public final void run() {
                            try {
                                Framework.instance.notifyDestroyed();
                            } catch (Exception e) {}
                        }
                    }).start();
                    Framework.instance.platformRequest(url);
                    break;
                }
                case 5:
                    break;
            }
        } catch (Exception e) {
            // An exception from modes 1, 3 or 4 still ends the application, as mode 2 does in its thread.
            Framework.instance.notifyDestroyed();
        }
    }

    /**
     * Copies at most `length` bytes; bytes of `dest` past the resource's size stay unchanged.
     */
    public void readResource(byte[] dest, int offset, int length, int resId) {
        byte[] data = ResourceLoader.readBytes(resId);
        System.arraycopy(data, 0, dest, offset, Math.min(data.length, length));
    }
}
