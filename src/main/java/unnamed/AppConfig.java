/*
 * Copies application properties into static settings used across the game: key codes and offsets,
 * frame timing, sound handling, demo and upsell limits, and a few input modes. readConfig splits
 * its work into two parts. The startup-only part runs when reloading is false and covers key
 * codes, key offsets, softkey reversal and screen orientation. The rest is re-read on every call.
 * Several results are written straight into static fields of Widget2, GameScreen, GameCanvas,
 * GameCanvas2 and Framework, so those classes see new values once the call returns. Every value
 * comes through getProperty.
 */
package unnamed;

import vallevel.Framework;

public final class AppConfig {
    public static boolean ignoreNotify = false;
    public static boolean cheatsEnabled;
    public static boolean softkeyReverse = false;
    public static int canvasVariance = 0;
    public static int networkOffset = 0;
    public static int leftKeyOffset = 0;
    public static int rightKeyOffset = 0;
    public static int idleThreshold = 0;
    public static boolean doubleBuffer;
    public static long minimumDelay = 0;
    public static long refreshDelay = 50;
    public static boolean threadYield = true;
    public static boolean noSound = false;
    public static boolean soundCpet = false;
    public static boolean soundPrefetch = false;
    public static boolean soundClose = false;
    public static boolean soundDeallocate = false;
    public static boolean soundRealize = false;
    public static boolean soundSupportLoop = true;
    public static boolean soundSetMediaTime = false;
    public static int soundVolumeInit = 0;
    public static boolean disableServiceRepaints = false;
    public static int setTimeIgnoreBuffer = 0;
    public static boolean doublePixel = false;
    public static String upsellUrl;
    public static String wapType;
    public static String demoUrl;
    public static boolean demoEnabled = false;
    public static boolean upsellEnabled = false;
    public static long demoTimeLimit = 0;
    public static int demoPlayLimit = 0;
    public static int demoGameLimit = 0;
    public static String extraText = null;
    public static int extraCounter = 0;
    public static int extraCounter2 = 0;
    public static boolean blinkText = false;
    public static int blinkCounter;

    /**
     * Numeric properties outside the translate table are parsed without a guard, so a non-numeric
     * value throws NumberFormatException out of this method and leaves every later setting unread.
     */
    public static void readConfig(boolean reloading) {
        if (!reloading) {
            ignoreNotify = Parser.parseBoolean(getProperty("Glu-Ignore-Notify", "false"));
            cheatsEnabled = Parser.parseBoolean(getProperty("Glu-Cheats-Enable", null));
            // Each optional integer is assigned only when its property exists, so an absent
            // property keeps the field's current value.
            String tmp = getProperty("Glu-Network-Nokia-Offset", null);
            if (tmp != null) {
                networkOffset = Integer.parseInt(tmp);
            }
            tmp = getProperty("Glu-Left-Key-Offset", null);
            if (tmp != null) {
                leftKeyOffset = Integer.parseInt(tmp);
            }
            tmp = getProperty("Glu-Right-Key-Offset", null);
            if (tmp != null) {
                rightKeyOffset = Integer.parseInt(tmp);
            }
            tmp = getProperty("Glu-Left-Key-Code", null);
            if (tmp != null) {
                Widget2.keyCodeLeft = Integer.parseInt(tmp);
            }
            tmp = getProperty("Glu-Right-Key-Code", null);
            if (tmp != null) {
                Widget2.keyCodeRight = Integer.parseInt(tmp);
            }
            tmp = getProperty("Glu-Back-Key-Code", null);
            if (tmp != null) {
                Widget2.keyCodeBack = Integer.parseInt(tmp);
            }
            // The swap runs after all three key codes are read, so with reversal on the
            // left-key-code property ends up in keyCodeRight; for example, left 6 and right 7
            // become left 7 and right 6.
            softkeyReverse = Parser.parseBoolean(getProperty("Glu-Softkey-Reverse", "false"));
            if (softkeyReverse) {
                int swap = Widget2.keyCodeLeft;
                Widget2.keyCodeLeft = Widget2.keyCodeRight;
                Widget2.keyCodeRight = swap;
            }
            // Only the exact strings portrait and landscape set Framework.screenOrientation, to 1
            // and 2. Any other value leaves it unchanged.
            tmp = getProperty("Glu-Screen-Mode", null);
            if (tmp != null) {
                if (tmp.equals("portrait")) {
                    Framework.screenOrientation = 1;
                } else if (tmp.equals("landscape")) {
                    Framework.screenOrientation = 2;
                }
            }
        }
        // Everything below this point is read on startup and again on every reload.
        String tmp = getProperty("Glu-Idle-Threshold", "0");
        idleThreshold = Integer.parseInt(tmp);
        tmp = getProperty("Glu-Set-Thread-Yield", "true");
        threadYield = Parser.parseBoolean(tmp);
        tmp = getProperty("Glu-Minimum-Delay", "0");
        minimumDelay = Long.parseLong(tmp);
        if (minimumDelay == 0L) {
            minimumDelay = 0L;
        }
        // A missing or zero refresh delay becomes 50, matching the field's initial value: 0 gives
        // 50, while 30 stays 30.
        tmp = getProperty("Glu-Refresh-Delay", "0");
        refreshDelay = Long.parseLong(tmp);
        if (refreshDelay == 0L) {
            refreshDelay = 50L;
        }
        // The table replaces GameScreen.keyMap only if Parser.splitString yields an even number of
        // parts, so four parts install a four-entry map while three are ignored. A parse error in
        // any part is caught and leaves the previous keyMap in place.
        tmp = getProperty("Glu-Translate-Table", null);
        if (tmp != null && !tmp.equals("")) {
            try {
                String[] parts = Parser.splitString(tmp, 32);
                if ((parts.length & 1) == 0) {
                    int[] map = new int[parts.length];
                    for (int i = 0; i < map.length; i++) {
                        map[i] = Integer.parseInt(parts[i]);
                    }
                    GameScreen.keyMap = map;
                }
            } catch (Exception e) {
            }
        }
        tmp = getProperty("Glu-No-Sound", "false");
        noSound = Parser.parseBoolean(tmp);
        // When sound is off, the individual sound flags are not re-read and keep their initial or
        // previously loaded values.
        if (!noSound) {
            tmp = getProperty("Glu-Sound-CPET", "false");
            soundCpet = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Sound-Prefetch", "false");
            soundPrefetch = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Sound-Realize", "false");
            soundRealize = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Sound-Close", "false");
            soundClose = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Sound-Deallocate", "false");
            soundDeallocate = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Sound-Support-Loop", "true");
            soundSupportLoop = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Sound-Set-Media-Time", "false");
            soundSetMediaTime = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Sound-Volume-Init", "0");
            soundVolumeInit = Integer.parseInt(tmp);
        }
        tmp = getProperty("Glu-Disable-Service-Repaints", "false");
        disableServiceRepaints = Parser.parseBoolean(tmp);
        tmp = getProperty("Glu-Set-Time-Ignore-Key-Buffer", "0");
        setTimeIgnoreBuffer = Integer.parseInt(tmp);
        tmp = getProperty("Glu-Release-All-Keys", null);
        GameScreen.releaseAllKeys = Parser.parseBoolean(tmp);
        tmp = getProperty("Glu-PlatReq-Mode", "0");
        GameCanvas2.exitMode = Integer.parseInt(tmp);
        tmp = getProperty("Glu-Wap-Type", "non-push");
        wapType = tmp;
        // Demo and upsell settings are read only when the wap type is exactly "2". The default
        // "non-push" skips this block, so those fields keep their current values.
        if (wapType.equals("2")) {
            tmp = getProperty("Glu-Demo-Enabled", "false");
            demoEnabled = Parser.parseBoolean(tmp);
            tmp = getProperty("Glu-Upsell-Enabled", "false");
            upsellEnabled = Parser.parseBoolean(tmp);
            demoUrl = getProperty("Glu-Demo-URL", null);
            upsellUrl = getProperty("Glu-Upsell-URL", null);
            tmp = getProperty("Glu-Demo-Play-Limit", null);
            if (tmp != null) {
                demoPlayLimit = Integer.parseInt(getProperty("Glu-Demo-Play-Limit", null));
            }
            tmp = getProperty("Glu-Demo-Time-Limit", null);
            if (tmp != null) {
                // The property value is multiplied by 1000 before it is stored, so 300 becomes
                // 300000.
                demoTimeLimit = Integer.parseInt(getProperty("Glu-Demo-Time-Limit", null)) * 1000;
            }
            tmp = getProperty("Glu-Demo-Game-Limit", null);
            if (tmp != null) {
                demoGameLimit = Integer.parseInt(getProperty("Glu-Demo-Game-Limit", null));
            }
            // When no play, time or game limit is configured, the game limit is set to 1 so that
            // at least one limit is always set.
            if (demoPlayLimit == 0 && demoTimeLimit == 0L && demoGameLimit == 0) {
                demoGameLimit = 1;
            }
        }
        tmp = getProperty("Glu-SM-Handle-KeyPressed", "false");
        GameCanvas.holdMode = Parser.parseBoolean(tmp);
        tmp = getProperty("Glu-SM-Handle-I600Key", "false");
        GameCanvas.specialKeyMode = Parser.parseBoolean(tmp);
        tmp = getProperty("Glu-SM-Handle-I600PlatformReq", "false");
        GameCanvas2.pendingExitCheck = Parser.parseBoolean(tmp);
    }

    /**
     * Returns the trimmed property value, or defaultVal as given when Framework.instance has no
     * such property. The default itself is not trimmed.
     */
    public static String getProperty(String key, String defaultVal) {
        String v = Framework.instance.getAppProperty(key);
        if (v == null) {
            return defaultVal;
        } else {
            return v.trim();
        }
    }
}
