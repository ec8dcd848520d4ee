/*
 * Provides a base for screens that take key input through a 64-slot ring buffer and draw through
 * paint. press and release queue timestamped events. queryKey drains up to stepsPerFrame of them,
 * updates the held and pressed key masks, calls onPress or onRelease, and then returns
 * repeatInterval. A key missing from eventKeys, or a missing table, maps to no bits. Static
 * helpers expose the screen size, read properties and hand a URL to the platform before shutdown.
 */
package unnamed;

import vallevel.Framework;

public abstract class TimedEventScreen
{
  private int[] eventKeys;
  private long[] eventMasks;
  private long pressedBits = 0L;
  private long heldBits = 0L;
  /**
   * Age in milliseconds after which queued events are applied without dispatch; the maximum int
   * disables this expiry.
   */
  private int repeatDelay = 2147483647;
  private int stepsPerFrame = 1;
  // ring buffer of pending key events
  private int[] eventCodes = new int[64];
  private byte[] eventTypes = new byte[64];
  private long[] eventTimes = new long[64];
  /**
   * The buffer is empty when both indexes are equal, and a write that would make them equal is
   * dropped, so at most 63 events wait.
   */
  private int readIndex = 0;
  private int writeIndex = 0;
  /**
   * When this is set, the next flush discards the queue instead of dispatching it.
   */
  private boolean resetPending = false;
  public long lastRepeat = 0L;
  public static boolean launching = false;
  public static int platformMode = 0;

  public void onShow() {
  }
  public void onTick() {
  }

  public final void runTick()
  {
    try {
      onTick();
    }
    catch (Exception ex)
    {
    }
  }

  public void onHide() {
  }

  public final void stop() {
    requestReset();
    onHide();
  }

  public int repeatInterval(int keyCode) {
    return 2147483647;
  }

  public static void beginProfile() {
    if (Config.profileLevel > 0) {
      Platform.setProfiling(true);
    }
  }

  public static void endProfile() {
    if (Config.profileLevel > 0)
      Platform.setProfiling(false);
  }

  public final long keyMask(int keyCode)
  {
    if (eventKeys == null) {
      return 0L;
    }
    long mask = 0L;
    for (int i = 0; i < eventKeys.length; i++) {
      if (keyCode == eventKeys[i]) {
        mask |= eventMasks[i];
      }
    }
    return mask;
  }

  public final void clearQueue() {
    writeIndex = 0;
    readIndex = 0;
    pressedBits = 0L;
    heldBits = 0L;
  }

  public final void requestReset() {
    resetPending = true;
  }

  private static int nextIndex(int idx) {
    return (idx + 1) % 64;
  }

  /**
   * With dispatch false, used for expired events, held bits are updated and a release also clears
   * pressed bits, but no handler is called.
   */
  private void processNext(boolean dispatch) {
    int keyCode = eventCodes[readIndex];
    byte type = eventTypes[readIndex];
    long mask = keyMask(keyCode);
    switch (type) {
    case 1:
      heldBits |= mask;
      if (dispatch) {
        pressedBits |= mask;
        onPress(keyCode);
      }
      break;
    case 2:
      heldBits &= ~mask;
      if (dispatch) {
        onRelease(keyCode);
      }
      else {
        pressedBits &= ~mask;
      }
    }

    readIndex = nextIndex(readIndex);
  }

  private void expireOld()
  {
    int delay = repeatDelay;
    if (repeatDelay != 2147483647) {
      while ((readIndex != writeIndex) && 
        (eventTimes[readIndex] + delay <= System.currentTimeMillis()))
      {
        processNext(false);
      }
    }
  }

  private void enqueue(int keyCode, byte type) {
    long now = System.currentTimeMillis();
    expireOld();
    int next = nextIndex(writeIndex);
    if (next != this.readIndex) {
      eventCodes[writeIndex] = keyCode;
      eventTypes[writeIndex] = type;
      eventTimes[writeIndex] = now;
      writeIndex = next;
    }
  }

  private void flushQueue() {
    if (resetPending) {
      clearQueue();
      resetPending = false;
      return;
    }

    expireOld();
    int budget = stepsPerFrame;
    // budget counts down from stepsPerFrame; with the default of 1, each flush dispatches one
    // event and leaves the rest for later calls.
    while (readIndex != writeIndex) {
      int step = budget;
      budget = step - 1;
      if (step <= 0) {
        break;
      }
      processNext(true);
    }
    // Pressed bits are visible to handlers only during this flush.
    pressedBits = 0L;
  }

  public final int queryKey(int keyCode) {
    flushQueue();
    return repeatInterval(keyCode);
  }

  public final void paintScreen(Graphics g) {
    paint(g);
  }

  public abstract void paint(Graphics graphics);

  public void onPress(int keyCode) {
  }

  public final void press(int keyCode) {
    // Presses sooner than Config.minEventGapMs after the previous one are dropped, and each
    // dropped press restarts the gap. With a 100 ms gap, presses at t, t + 60 and t + 120 keep
    // only the first.
    if (Config.minEventGapMs > 0) {
      if (lastRepeat != 0L)
      {
        long elapsed = System.currentTimeMillis() - lastRepeat;
        lastRepeat = System.currentTimeMillis();
        if (elapsed < Config.minEventGapMs)
        {
          return;
        }
      }
      else
      {
        lastRepeat = System.currentTimeMillis();
      }
    }

    enqueue(keyCode, (byte)1);
  }

  public void onRelease(int keyCode) {
  }

  public final void release(int keyCode) {
    enqueue(keyCode, (byte)2);
  }

  public static int getHeight()
  {
    return Framework.screen.height;
  }

  public static int getWidth()
  {
    return Framework.screen.width;
  }

  public static void shutdown() {
    Framework.exit();
  }

  public static String readProperty(String key) {
    Object obj = null;
    String value;
    try {
      // Falls back to System properties when the application property is absent; any exception
      // gives null.
      value = Framework.midlet.getAppProperty(key);
      if (value == null) {
        value = System.getProperty(key);
      }
    }
    catch (Exception ex) {
      value = null;
    }
    return value;
  }

  public static void openUrl(final String url) {
    Sound.stopAll();

    launching = true;
    try
    {
      // platformMode orders request and shutdown: 1 waits 200 ms after the request; 3 shuts down
      // only if the request returns true; 2 does both on a new thread; 4 starts shutdown on a
      // thread, then requests. Any other mode requests, then shuts down.
      switch (platformMode) {
      case 1:
        Framework.midlet.platformRequest(url);

        Thread.sleep(200L);
        shutdown();
        break;
      case 3:
        if (Framework.midlet.platformRequest(url)) {
          shutdown();
        }
        break;
      case 2:
        Thread t = new Thread(new Runnable() {
          public final void run() {
            try {
              Framework.midlet.platformRequest(url);

              Thread.sleep(200L);
              TimedEventScreen.shutdown();
            }
            catch (Exception ex) {
            }
          }
        });
        t.start();
        break;
      case 4:
        Thread t2 = new Thread(new Runnable() {
          public final void run() {
            try {
              TimedEventScreen.shutdown();
            }
            catch (Exception ex) {
            }
          }
        });
        t2.start();
        Framework.midlet.platformRequest(url);
        break;
      default:
        Framework.midlet.platformRequest(url);
        shutdown();
      }
    }
    catch (Exception ex) {
      shutdown();
    }
  }

  public void copyResource(byte[] dest, int offset, int maxLen, int resId) {
    byte[] src = Resources.load(resId);
    // Copies at most maxLen bytes from the start of the resource; dest must have room from offset.
    System.arraycopy(src, 0, dest, offset, Math.min(src.length, maxLen));
  }
}
