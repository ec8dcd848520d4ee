/*
 * Builds and runs the game's menu screens. Each factory makes a GameInfo, fills its Menu with
 * items keyed by ids, sets Framework.curr_event to the screen's title id and stores in
 * nextSibling the scene that the back key returns to. onCommand turns keys into actions: the
 * select key goes to handleCommand, which switches on the selected item's id. Left and right keys
 * change option values, and menu.handleKey returns neighbouring page ids that open the next page.
 * onStart and paint share GameScreen's static cursorX, cursorY, screenHeightLimit and
 * keyHoldState/keyHoldCount fields: onStart moves them each frame and paint draws them. Most
 * factories wrap their work in processEvent(true) and processEvent(false) when
 * AppConfig.idleThreshold is above zero.
 */
package unnamed;

import vallevel.Framework;

/**
 * Each screen owns one Menu. The static fields are shared by every screen, so a value changed on
 * one screen is seen by the next.
 */
public final class GameInfo extends Widget2 {

    /**
     * Item list that is drawn, hit-tested and keyed. It is null only between the constructor and
     * the factory's assignment; keyAt checks for null, but paint, onCommand and onStart do not.
     */
    public Menu menu;
    /**
     * Chosen by the factory. In onStart, true slides cursorX up to 176 and then shrinks
     * screenHeightLimit to 0; false grows screenHeightLimit to 234 and then runs cursorX back to
     * 0.
     */
    public boolean isRoot;
    /**
     * Read only in onStart, together with GameScreen.hidden and ticked, to gate the one-time music
     * restart.
     */
    public static boolean started = false;
    /**
     * Indexed by state.speed, which createOptionsMenu clamps to at most 3 and onCommand keeps
     * within 0..3.
     */
    public static int[] sizeLabels = {25, 26, 27, 28};
    /**
     * Indexed by state.ammo, which onCommand keeps within 0..2.
     */
    public static int[] modeValues = {29, 30, 31};
    /**
     * Indexed by state.soundSetting. The toggle in handleCommand (1 - soundSetting) keeps it at 0
     * or 1 as long as it starts there.
     */
    public static int[] musicLabels = {52, 53};
    /**
     * Indexed by state.hintsSetting, which handleCommand steps with (hintsSetting + 1) % 2.
     */
    public static int[] hintLabels = {52, 53};
    /**
     * These four arrays run in parallel, nine entries each, indexed by the slot number given to
     * drawSlot: slots 0-2 belong to stage 1, 3-5 to stage 2 and 6-8 to stage 3.
     */
    public static int[] slotSprites = {80, 81, 82, 87, 88, 89, 94, 95, 96};
    public static int[] slotLabels = {83, 84, 85, 90, 91, 92, 97, 98, 99};
    /**
     * Used when state.unlocks[index] is non-zero; disabledSprites is used otherwise.
     */
    public static int[] enabledSprites = {98, 102, 106, 99, 103, 107, 100, 104, 108};
    public static int[] disabledSprites = {97, 101, 105, 97, 101, 105, 97, 101, 105};
    /**
     * Passed as the radio item's second argument in the cheat version of the 68/69 dialog. Key
     * 131072 moves it through 1, 2, 3, 0 and back to 1.
     */
    public static int cheatStep = 1;
    /**
     * Set by createMainMenu. It enables the cheat key in onCommand and the music restart in
     * onStart.
     */
    public static boolean active = false;
    /**
     * Per-screen time of the last accepted or rejected sound toggle; 0 means no tap has been seen
     * yet.
     */
    public long lastTapTime = 0L;
    /**
     * Image id of the chosen level-select entry. onCommand keeps it within the list. The
     * constructor loads it and paint draws it.
     */
    public static int selectedLevel = 78;
    /**
     * Set by the sound toggles. The back key in onCommand saves the state once and clears the
     * flag.
     */
    public static boolean settingsChanged = false;
    /**
     * Once true, through onStart or setTicked, onStart skips its music-restart block.
     */
    public static boolean ticked = false;
    public static String splashText = "";

    /**
     * Restarts music channel 0 when nothing is playing and the user has not paused, then returns
     * GameScreen.instance.loadingScene if it is set. Otherwise it builds a fresh root screen; this
     * method does not store that screen back into loadingScene.
     */
    public static GameInfo createMainMenu() {
        // The loop flag given to setPaused comes from AppConfig.soundSupportLoop.
        if (!SoundManager.isChannelActive(0) && !SoundManager.isMuted() && !Framework.pauseMidlet) {
            if (AppConfig.soundSupportLoop) {
                SoundManager.playMusic(0, true);
            } else {
                SoundManager.playMusic(0, false);
            }
        }

        active = true;

        GameInfo cached = GameScreen.instance.loadingScene;

        if (cached == null) {
            cached = new GameInfo(true);

            // Capacity must cover the items added below. A demo build with upsell adds 200, 201,
            // 11, 7, 10, 12, 13 and 14, which is 8 items within 11. A plain build adds 7, 9, 10,
            // 12, 13 and 14, which is 6 within 8.
            if (AppConfig.upsellEnabled || AppConfig.demoEnabled) {
                cached.menu = new Menu(25, 68, 130, 130, 11, true);
            } else {
                cached.menu = new Menu(25, 68, 130, 130, 8, true);
            }

            // Item order depends on the build. Demo builds put 200 and 201 first and item 7 after
            // the optional 11; other builds put 7 first. The ids go to handleCommand.
            if (AppConfig.demoEnabled) {
                cached.menu.addIcon(200, 0, 20);
                cached.menu.addIcon(201, 0, 20);
            } else {
                cached.menu.addIcon(7, 0, 20);
            }

            if (AppConfig.upsellEnabled) {
                cached.menu.addIcon(11, 0, 20);
            }

            if (AppConfig.demoEnabled) {
                cached.menu.addIcon(7, 0, 20);
            }

            // Item 9 opens the save menu and exists only outside demo builds.
            if (!AppConfig.demoEnabled) {
                cached.menu.addIcon(9, 0, 20);
            }

            cached.menu.addIcon(10, 0, 20);
            cached.menu.addIcon(12, 0, 20);
            cached.menu.addIcon(13, 0, 20);
            cached.menu.addIcon(14, 0, 20);
            cached.menu.setSoftKeys(181, 182);
        }

        return cached;
    }

    /**
     * Builds the options page. Choice 22 shows state.speed through sizeLabels and choice 23
     * shows state.ammo through modeValues. Item 24 starts a Level with those two values.
     */
    private static GameInfo createOptionsMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;
        GameState state = GameScreen.instance.gameState;

        // Clamps a stored speed above 3 so that sizeLabels[state.speed] stays in range.
        if (state.speed > 3) {
            state.speed = 3;
        }

        (screen = new GameInfo(true)).menu = new Menu(25, 68, 130, 130, 7, true);

        // curr_event holds the current screen's title id; paint tests it against 192 and onStart
        // tests it against 69.
        Framework.curr_event = 20;

        screen.menu.addGraphic(20, 3, 17);
        screen.menu.addIcon(24, 0, 33);
        screen.menu.scrollBy(15);
        // The last two flags enable decreasing and increasing. For example, speed 0 gives (false,
        // true) and speed 3 gives (true, false). onCommand refreshes them with setSubtextLabel
        // after each change.
        screen.menu.addChoice(22, sizeLabels[state.speed], 17, state.speed != 0, state.speed != 3);
        screen.menu.addChoice(23, modeValues[state.ammo], 17, state.ammo != 0, state.ammo != 2);
        screen.menu.alignColumns();

        // softkeyReverse swaps which of the two soft keys gets the flag.
        if (AppConfig.softkeyReverse) {
            screen.menu.setSoftKeysFlagged(181, 183, false, true);
        } else {
            screen.menu.setSoftKeysFlagged(181, 183, true, false);
        }

        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Returns GameScreen.instance.menuScene when it exists and refreshes its two labels. Otherwise
     * it builds the sound page with music item 34, effects item 35 and item 36.
     */
    private static GameInfo createSoundMenu(Widget2 nextSibling) {
        GameInfo screen;
        GameState state;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        screen = GameScreen.instance.menuScene;
        state = GameScreen.instance.gameState;

        // The cached screen's labels may be stale, because soundSetting and hintsSetting can change
        // after it was built.
        if (screen != null) {
            screen.menu.getItemById(34).setLabel(musicLabels[state.soundSetting]);
            screen.menu.getItemById(35).setLabel(hintLabels[state.hintsSetting]);
        } else {
            (screen = new GameInfo(true)).menu = new Menu(25, 68, 130, 130, 7, true);

            Framework.curr_event = 32;
            screen.menu.addGraphic(32, 2, 17);
            screen.menu.scrollBy(Canvas2.fontHeight(2));

            // With noSound the music toggle is left out and only items 35 and 36 are added.
            if (!AppConfig.noSound) {
                screen.menu.addIcon(34, musicLabels[state.soundSetting], 17);
            }

            screen.menu.addIcon(35, hintLabels[state.hintsSetting], 17);
            screen.menu.addIcon(36, 0, 17);
            screen.menu.alignColumns();
        }

        // Soft keys and the back target are set on both paths, so a reused screen returns to the
        // caller given now.
        screen.menu.setSoftKeys(181, 183);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Returns a bare Menu, not a screen. The two cursor ids passed to setCursor are the page ids
     * that menu.handleKey reports. The page factories use them to form a ring that onCommand
     * follows: 56 with (69, 58), 58 with (56, 60), 60 with (58, 62), 62 with (60, 64), 64 with
     * (62, 69) and 69 with (64, 56).
     */
    public static Menu createDialog(int titleId, int textId, int cursorRow, int cursorCol, boolean small) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        // small uses the short three-item constructor and skips the header graphic and spacing
        // below.
        Menu dialog = small ? new Menu(54, 3, false) : new Menu(25, 63, 150, 170, 4, false);

        // Overwritten by titleId at the end, so after this call curr_event always equals titleId.
        Framework.curr_event = 54;

        if (!small) {
            dialog.addGraphic(54, 2, 17);
            dialog.scrollBy(15);
        }

        dialog.addGraphic(titleId, 2, 17);
        dialog.scrollBy(2);

        // Titles other than 68 and 69 show text textId unchanged with step 1.
        if (titleId != 69 && titleId != 68) {
            dialog.addRadioItem(StringTable.getString(textId), 1, 8, 20);
        } else {
            // The %s in the text is replaced by the application's version property.
            String text = Widget2.replaceAll(StringTable.getString(textId), "%s", GameScreen.getProperty("MIDlet-Version"));

            // With cheats enabled, the text gets a fixed identifier and text 214 appended, and
            // cheatStep is passed instead of 1.
            if (AppConfig.cheatsEnabled) {
                String combined = text + "\n\n$Name: FIREFIGHT_20091216-2202_J $\n\n";
                combined += StringTable.getString(214);
                dialog.addRadioItem(combined, cheatStep, 8, 20);
            } else {
                dialog.addRadioItem(text, 1, 8, 20);
            }
        }

        dialog.setSoftKeys(-1, 183);
        dialog.setCursor(cursorRow, cursorCol);

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        // Set last so that paint and onStart see the dialog's title id. For title 69 this enables
        // the long cheat check in onStart.
        Framework.curr_event = titleId;

        return dialog;
    }

    /**
     * Builds the title screen. Items 3 and 4 both start a new game through handleCommand: item 3
     * sets stage and soundSetting to 1, item 4 sets them to 0.
     */
    public static GameInfo createTitleMenu() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameScreen.pauseEnabled = true;
        GameInfo screen;

        (screen = new GameInfo(false)).menu = new Menu(1, 5, true);
        screen.menu.addRadioItem(StringTable.getString(2), 3, 3, 17);
        screen.menu.addIcon(3, 0, 17);
        screen.menu.addIcon(4, 0, 17);
        screen.menu.setSoftKeys(181, -1);
        screen.menu.alignColumns();

        // Points back at itself, so the back key in onCommand re-shows the same screen instead of
        // moving elsewhere.
        screen.nextSibling = screen;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Builds the level-select list, one entry per ResourceLoader.resourceTypes entry. Entry i gets
     * id -(i + 1), so the first entry is -1. handleCommand handles ids -1 through -7.
     */
    public static GameInfo createLevelSelect() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen = new GameInfo(false);

        // Loads image 78 + i for every entry so that paint can draw whichever one selectedLevel
        // names.
        for (int i = 0; i < ResourceLoader.resourceTypes.length; i++) {
            Canvas2.loadImage(78 + i);
        }

        // Capacity is the entry count plus two.
        screen.menu = new Menu(192, ResourceLoader.resourceTypes.length + 2, true);

        for (int i = 0; i < ResourceLoader.resourceTypes.length; i++) {
            screen.menu.addLabel(ResourceLoader.resourcePaths[i], -(i + 1), 0, 17);
        }

        screen.menu.setSoftKeys(181, -1);
        screen.nextSibling = screen;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Shop page (id 56). Its neighbours in the page ring are 69 and 58.
     */
    private static GameInfo createShopMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = createDialog(56, 57, 69, 58, false);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Weapon page (id 58), between 56 and 60 in the ring.
     */
    private static GameInfo createWeaponMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = createDialog(58, 59, 56, 60, false);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Armor page (id 60), between 58 and 62 in the ring.
     */
    private static GameInfo createArmorMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = createDialog(60, 61, 58, 62, false);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Item page (id 62), between 60 and 64 in the ring.
     */
    private static GameInfo createItemMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = createDialog(62, 63, 60, 64, false);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Skill page (id 64), between 62 and 69 in the ring.
     */
    private static GameInfo createSkillMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = createDialog(64, 65, 62, 69, false);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Stats page (id 69), between 64 and 56, which closes the ring. Because createDialog leaves
     * curr_event at 69, onStart's long cheat check runs on this page.
     */
    private static GameInfo createStatsMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = createDialog(69, 70, 64, 56, false);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Builds the save/continue page. Its capacity grows by the number of unlocked slots counted by
     * state.countUnlocked.
     */
    private static GameInfo createSaveMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen = new GameInfo(true);
        GameState state;

        int unlocked = (state = GameScreen.instance.gameState).countUnlocked();

        Framework.curr_event = 71;

        // For example, with 2 unlocks the capacity is 9.
        screen.menu = new Menu(25, 68, 130, 130, 7 + unlocked, true);
        screen.menu.addGraphic(71, 2, 20);
        screen.menu.scrollBy(15);

        // Text 72 with %i replaced by GameState.highScore + 1. A highScore of 0 shows 1.
        String text = Widget2.replaceWithInt(StringTable.getString(72), "%i", GameState.highScore + 1);

        screen.menu.addCaption(text, 3, 20);
        screen.menu.addGraphic(73, 3, 20);

        // The icon row is added only when at least one slot is unlocked.
        if (unlocked != 0) {
            screen.menu.addIconRow(20, 1);
        }

        // Item 74 continues from GameState.highScore and is offered only when resource 111 exists.
        // Item 75 is always offered.
        if (ResourceLoader.exists(111)) {
            screen.menu.addIcon(74, 0, 40);
        }

        screen.menu.addIcon(75, 0, 40);
        screen.menu.setSoftKeys(181, 183);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Adds three items for one slot: its sprite, an animated marker chosen by
     * state.unlocks[index], and its label text. index must be 0..8 to fit the slot arrays.
     */
    private void drawSlot(int index, GameState state) {
        menu.addGraphic(slotSprites[index], 3, 20);
        menu.addAnimatedAtEnd(state.unlocks[index] != 0 ? enabledSprites[index] : disabledSprites[index]);
        menu.addRadioItem(StringTable.getString(slotLabels[index]), 1, -1, 20);
    }

    /**
     * A negative level argument leaves that slot out. Each slot adds three items, so capacity and
     * scroll range shrink by three per missing slot. The stage wrappers always pass three slots,
     * so for them missing is 0.
     */
    private static GameInfo createLevelMenu(Widget2 nextSibling, int titleId, int levelA, int levelB, int levelC, int cursorRow, int cursorCol) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        // Three rows fewer for every slot that is left out
        int missing = 3 * ((levelA >= 0 ? 0 : 1) + (levelB >= 0 ? 0 : 1) + (levelC >= 0 ? 0 : 1));
        GameState state = GameScreen.instance.gameState;
        GameInfo screen = new GameInfo(false);

        Framework.curr_event = 76;

        // For example, with levelC = -1, missing is 3, the capacity is 10 and the scroll range
        // ends at 8.
        screen.menu = new Menu(25, 63, 149, 195, 13 - missing, true);
        screen.menu.addGraphic(76, 2, 17);
        screen.menu.scrollBy(5);
        screen.menu.addGraphic(78, 3, 17);
        screen.menu.addGraphic(titleId, 2, 17);
        screen.menu.scrollBy(5);

        if (levelA >= 0) {
            screen.drawSlot(levelA, state);
        }

        if (levelB >= 0) {
            screen.drawSlot(levelB, state);
        }

        if (levelC >= 0) {
            screen.drawSlot(levelC, state);
        }

        screen.menu.setScrollRange(3, 11 - missing, 7 * Canvas2.fontHeight(3));
        screen.menu.setSoftKeys(-1, 183);
        // The two ids are this page's neighbours in the level-page ring that onCommand follows.
        screen.menu.setCursor(cursorRow, cursorCol);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Stage 1 page (id 79) with slots 0-2. Its neighbours are 100 and 86.
     */
    private GameInfo createStage1Menu(Widget2 nextSibling) {
        return createLevelMenu(nextSibling, 79, 0, 1, 2, 100, 86);
    }

    /**
     * Stage 2 page (id 86) with slots 3-5. Its neighbours are 79 and 93.
     */
    private GameInfo createStage2Menu(Widget2 nextSibling) {
        return createLevelMenu(nextSibling, 86, 3, 4, 5, 79, 93);
    }

    /**
     * Stage 3 page (id 93) with slots 6-8. Its neighbours are 86 and 100.
     */
    private GameInfo createStage3Menu(Widget2 nextSibling) {
        return createLevelMenu(nextSibling, 93, 6, 7, 8, 86, 100);
    }

    /**
     * Final page (id 100) of the level ring. It has no slots and only a separator, and it links
     * back to 93 and 79.
     */
    private static GameInfo createStageEndMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen = new GameInfo(false);

        screen.menu = new Menu(25, 63, 149, 195, 13, true);

        Framework.curr_event = 76;

        screen.menu.addGraphic(76, 2, 17);
        screen.menu.scrollBy(5);
        screen.menu.addGraphic(78, 3, 17);
        screen.menu.addGraphic(100, 2, 17);
        screen.menu.scrollBy(5);
        screen.menu.addSeparator(7);
        screen.menu.setCursor(93, 79);
        // Uses soft key 185 where the level pages use 183.
        screen.menu.setSoftKeys(-1, 185);
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Builds a two-choice screen. Item 49 deletes resource 111, resets state and goes back; item
     * 50 only goes back.
     */
    private static GameInfo createPauseMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(true)).menu = new Menu(25, 68, 130, 130, 6, true);

        Framework.curr_event = 37;

        screen.menu.addGraphic(37, 2, 17);
        screen.menu.scrollBy(15);
        screen.menu.addRadioItem(StringTable.getString(38), 1, -1, 17);
        screen.menu.scrollBy(Canvas2.fontHeight(1));
        screen.menu.addIcon(49, 0, 17);
        screen.menu.addIcon(50, 0, 17);
        // The harmless choice 50 is preselected.
        screen.menu.selectById(50);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.alignColumns();
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Shown by item 75 when resource 111 exists. Item 46 starts a new run from zero and item 47
     * goes back.
     */
    private static GameInfo createResumeMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(true)).menu = new Menu(25, 68, 130, 130, 6, true);

        Framework.curr_event = 41;

        screen.menu.addGraphic(41, 2, 17);
        screen.menu.scrollBy(15);
        screen.menu.addRadioItem(StringTable.getString(44), 1, -1, 17);
        screen.menu.scrollBy(Canvas2.fontHeight(1));
        screen.menu.addIcon(46, 0, 17);
        screen.menu.addIcon(47, 0, 17);
        screen.menu.selectById(47);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.alignColumns();
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Two-choice screen. Item 45 suspends and then goes back; item 48 only goes back. It is also
     * the fallback target when the back key finds no nextSibling.
     */
    private static GameInfo createGameOverMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        // Screens wider than 128 get root behaviour in onStart; shorter ones slide the panel in
        // instead.
        if (GameCanvas2.getScreenWidth() > 128) {
            screen = new GameInfo(true);
        } else {
            screen = new GameInfo(false);
        }

        screen.menu = new Menu(25, 68, 130, 130, 6, true);

        Framework.curr_event = 39;

        screen.menu.addGraphic(39, 2, 17);
        screen.menu.scrollBy(15);
        screen.menu.addRadioItem(StringTable.getString(42), 1, -1, 17);
        screen.menu.scrollBy(Canvas2.fontHeight(1));
        screen.menu.addIcon(45, 0, 17);
        screen.menu.addIcon(48, 0, 17);
        screen.menu.selectById(48);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.alignColumns();
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Help page. Its label -105 sets GameCanvas2.platformUrl to AppConfig.upsellUrl in
     * handleCommand.
     */
    private static GameInfo createHelpMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = new Menu(25, 68, 130, 130, 6, true);

        Framework.curr_event = 213;

        screen.menu.scrollBy(15);
        screen.menu.addRadioItem(StringTable.getString(213), 1, -1, 17);
        screen.menu.scrollBy(Canvas2.fontHeight(1));
        // A negative id marks an action label handled by handleCommand; id 48 reuses the back
        // action.
        screen.menu.addLabel(StringTable.getString(45), -105, 0, 17);
        screen.menu.addLabel(StringTable.getString(48), 48, 0, 17);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.alignColumns();
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Same layout as the help page, but label -106 sets platformUrl to
     * AppConfig.demoUrl.
     */
    private static GameInfo createAboutMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = new Menu(25, 68, 130, 130, 6, true);

        Framework.curr_event = 208;

        screen.menu.scrollBy(15);
        screen.menu.addRadioItem(StringTable.getString(208), 1, -1, 17);
        screen.menu.scrollBy(Canvas2.fontHeight(1));
        screen.menu.addLabel(StringTable.getString(45), -106, 0, 17);
        screen.menu.addLabel(StringTable.getString(48), 48, 0, 17);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.alignColumns();
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Shown when the demo play counter has run out. It deletes resource 111 first, so no saved
     * game survives. The empty text item -106 carries the purchase action.
     */
    public static GameInfo createExitDialog(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        ResourceLoader.deleteResource(111, null);

        GameInfo screen = new GameInfo(false);

        Framework.curr_event = 202;
        screen.menu = new Menu(25, 68, 130, 130, 6, true);
        screen.menu.scrollBy(15);
        screen.menu.addRadioItem(StringTable.getString(202) + "\n\n" + StringTable.getString(207), 1, -1, 17);
        screen.menu.addText("", -106, 0, 17);
        screen.menu.setSoftKeys(209, 211);
        screen.menu.alignColumns();
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Demo confirm screen. It stores text 203 in AppConfig.extraText before using it. Its empty
     * item -107 opens the save menu over a new main menu.
     */
    private static GameInfo createConfirmMenu(Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameInfo screen;

        (screen = new GameInfo(false)).menu = new Menu(25, 68, 130, 130, 6, true);
        screen.menu.scrollBy(15);
        Framework.curr_event = 201;
        AppConfig.extraText = StringTable.getString(203);
        screen.menu.addRadioItem(StringTable.getString(201) + "\n\n" + AppConfig.extraText, 1, -1, 17);
        screen.menu.addText("", -107, 0, 17);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.alignColumns();
        screen.nextSibling = nextSibling;

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return screen;
    }

    /**
     * Returns a Banner that plays image 699 with sound 9 and then hands over to a SplashScreen.
     * Callers store it in parent like any other scene.
     */
    public static Banner createNewGame() {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }

        GameScreen.pauseEnabled = true;

        Canvas2.loadImage(699);

        SoundManager.prefetch(9);

        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }

        return new Banner(new AnimationData(98, 699), 0).setSound(9).setBackdrop(0).setOnDone(new SplashScreen());
    }

    /**
     * Private, so screens come only from the factories. The shared images are loaded here,
     * including selectedLevel as it is at construction time; a later change of selectedLevel needs
     * its own loadImage, which handleCommand does.
     */
    private GameInfo(boolean isRoot) {
        this.stepInterval = 70;
        this.menu = null;

        this.isRoot = isRoot;

        Canvas2.loadImage(77);
        Canvas2.loadImage(selectedLevel);
        Canvas2.loadImage(144);
        Canvas2.loadImage(86);
        Canvas2.loadImage(87);
        Canvas2.loadImage(327);
    }

    public final void onHide() {
    }

    /**
     * Draws at most the first three running effects. Frame image 164 + state, where state runs
     * 0..5, is drawn at the position held in keyHoldCount. Negative states are idle slots.
     */
    private static void drawEffects(Canvas2 graphics) {
        for (int i = 0; i < 3; i++) {
            if (GameScreen.keyHoldState[i] >= 0) {
                graphics.drawSprite(164 + GameScreen.keyHoldState[i], GameScreen.keyHoldCount[i], 257, 3);
            }
        }
    }

    /**
     * Draws from back to front: status bar, then a panel sized by screenHeightLimit, the image at
     * cursorX, tiles, effects, the selected level image and finally the menu on top.
     */
    public final void paint(Canvas2 graphics) {
        drawStatusBar(graphics);
        drawPanel(graphics, 168, GameScreen.screenHeightLimit, 234);
        graphics.drawSprite(86, GameScreen.cursorX, 257, 40);

        // The alternative tile position is used only when curr_event is 192, orientation is
        // positive and (orientation == 1) differs from "width <= height". For example, orientation
        // 1 on a landscape screen, or orientation 2 on a portrait one, takes the else branch.
        if (192 != Framework.curr_event || Framework.screenOrientation <= 0 || !((1 == Framework.screenOrientation) ^ (GameCanvas2.getScreenWidth() <= GameCanvas2.getScreenHeight()))) {
            Widget2.drawTileRow(graphics, 188, 2, 257);
            Widget2.drawGrid(graphics, 188, 2, 257, 7, GameScreen.colorTable);
        } else {
            Widget2.drawTileRow(graphics, GameCanvas2.getScreenWidth() - 64, 2, GameCanvas2.getScreenHeight() - 48);
            Widget2.drawGrid(graphics, GameCanvas2.getScreenWidth() - 64, 2, GameCanvas2.getScreenHeight() - 48, 7, GameScreen.colorTable);
        }

        drawEffects(graphics);
        // Uses half the screen width, so a 240-pixel screen gives 120.
        graphics.drawSprite(selectedLevel, GameCanvas2.getScreenWidth() >> 1, 3, 17);
        menu.draw(graphics);
        // Cleared after each completed paint.
        GameScreen.inputBlocked = false;
    }

    /**
     * Returns the menu's hit result for the point, or 0 when no menu is attached yet.
     */
    public final int keyAt(int x, int y) {
        if (menu != null) {
            return menu.hitTest(x, y);
        }
        return 0;
    }

    /**
     * Key handling runs in a fixed order: a select key runs the selected item's command, key 64
     * goes back, and the cheat key cycles cheatStep. Other keys first adjust the value row under
     * the cursor and then pass to menu.handleKey, whose result may open a neighbouring page.
     */
    public final void onCommand(int keyCode) {
        if (isValidDepth(keyCode)) {
            handleCommand(menu.getSelectedId());
            return;
        } else if (keyCode == 64) {
            if (nextSibling != null) {
                if (settingsChanged) {
                    settingsChanged = false;
                    GameScreen.instance.gameState.save();
                }

                GameScreen.instance.setScene(nextSibling);
            } else {
                GameScreen.instance.setScene(createGameOverMenu(this));
            }

            return;
        } else if (AppConfig.cheatsEnabled && active && keyCode == 131072) {
            cheatStep++;

            if (cheatStep > 3) {
                cheatStep = 0;
            }

            return;
        }

        int selectedId = menu.getSelectedId();
        GameState state = GameScreen.instance.gameState;

        if (selectedId == 22) {
            // The guards keep speed within 0..3, so the % 4 never changes the result. For example,
            // speed 3 with an increase key stays 3, and speed 1 with a decrease key becomes 0.
            if (isRightKey(keyCode) && state.speed < 3) {
                state.speed = (state.speed + 1) % 4;
            }

            if (isLeftKey(keyCode) && state.speed > 0) {
                state.speed = (state.speed - 1) % 4;
            }

            menu.getSelected().setSubtextLabel(sizeLabels[state.speed], state.speed != 0, state.speed != 3);
        } else if (selectedId == 23) {
            // Same stepping for ammo within 0..2.
            if (isRightKey(keyCode) && state.ammo < 2) {
                state.ammo = (state.ammo + 1) % 3;
            }

            if (isLeftKey(keyCode) && state.ammo > 0) {
                state.ammo = (state.ammo - 1) % 3;
            }

            menu.getSelected().setSubtextLabel(modeValues[state.ammo], state.ammo != 0, state.ammo != 2);
        } else if (selectedId >= -7 && selectedId <= -1) {
            if (isDownKey(keyCode) && selectedLevel < 78 + ResourceLoader.resourceTypes.length - 1) {
                selectedLevel++;
            } else if (isUpKey(keyCode) && selectedLevel > 78) {
                selectedLevel--;
            }
        }

        // handleKey reports a page id when the cursor leaves the current page. The ids match the
        // neighbours given to setCursor, so both rings of pages can be walked in either direction.
        switch (menu.handleKey(keyCode)) {
            case 56:
                parent = createShopMenu(nextSibling);
                break;
            case 58:
                parent = createWeaponMenu(nextSibling);
                break;
            case 60:
                parent = createArmorMenu(nextSibling);
                break;
            case 62:
                parent = createItemMenu(nextSibling);
                break;
            case 64:
                parent = createSkillMenu(nextSibling);
                break;
            case 69:
                parent = createStatsMenu(nextSibling);
                break;
            case 79:
                parent = createStage1Menu(nextSibling);
                break;
            case 86:
                parent = createStage2Menu(nextSibling);
                break;
            case 93:
                parent = createStage3Menu(nextSibling);
                break;
            case 100:
                parent = createStageEndMenu(nextSibling);
                break;
        }

        if (parent != null) {
            GameScreen.instance.setScene(parent);
        }
    }

    /**
     * Runs the action for the selected item's id. Most cases only set parent, and the scene
     * switch happens once at the end. The sound toggles can return early and skip that switch.
     */
    private void handleCommand(int commandId) {
        GameState state = GameScreen.instance.gameState;

        switch (commandId) {
            // Only demo builds act on -107, by stacking the save menu over a new main menu.
            case -107:
                if (AppConfig.demoEnabled) {
                    parent = createSaveMenu(createMainMenu());
                }
                break;

            case -106:
                GameCanvas2.platformUrl = AppConfig.demoUrl;
                break;

            case -105:
                GameCanvas2.platformUrl = AppConfig.upsellUrl;
                break;

            // Entries of the level select list carry the ids -1 to -7
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            // Turns the entry id into its index, switches the resource type, unloads every list
            // image and loads only the chosen one. For example, id -3 gives index 2 and
            // selectedLevel 80.
            case -1: {
                // Text is unloaded before the type changes, so later strings come from the new
                // type.
                StringTable.clearCache();
                int index = Math.abs(commandId) - 1;
                ResourceLoader.selectByName(ResourceLoader.resourceTypes[index]);

                for (int i = 0; i < ResourceLoader.resourceTypes.length; i++) {
                    Canvas2.unloadImage(78 + i);
                }

                selectedLevel = 78 + index;
                Canvas2.loadImage(selectedLevel);

                // Without sound the title screen is skipped and the new game starts at once.
                if (AppConfig.noSound) {
                    parent = createNewGame();
                    break;
                }

                parent = createTitleMenu();
                break;
            }

            // Starts a new game with stage 1 and soundSetting 1, which means sound on, as
            // setAllMuted(soundSetting == 0) in case 34 reads it, so sound is unmuted here too.
            case 3:
                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(true);
                }

                state.stage = 1;
                state.soundSetting = 1;
                SoundManager.setMusicMuted(false);
                SoundManager.setAllMuted(false);
                Canvas2.unloadImage(89);
                Canvas2.unloadImage(85);
                Canvas2.unloadImage(88);
                parent = createNewGame();

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(false);
                }
                break;

            case 6:
                parent = createMainMenu();
                break;

            // Same start with stage 0 and soundSetting 0. The sound state is left as it is, and the
            // banner is created before the three images are unloaded.
            case 4:
                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(true);
                }

                state.stage = 0;
                state.soundSetting = 0;
                parent = createNewGame();
                Canvas2.unloadImage(89);
                Canvas2.unloadImage(85);
                Canvas2.unloadImage(88);

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(false);
                }
                break;

            // In demo builds the remaining play count comes from the first byte of record 4 when a
            // limit is set, or from the limit itself. A limit above zero with a count of zero or
            // less shows the exit dialog instead of the options page.
            case 7:
            case 8:
                if (AppConfig.demoEnabled) {
                    if (AppConfig.demoPlayLimit > 0 && RecordStoreIo.hasRecord(4)) {
                        byte[] data = RecordStoreIo.readRecord(4, 1);
                        AppConfig.extraCounter = data[0];
                    } else {
                        AppConfig.extraCounter = AppConfig.demoPlayLimit;
                    }

                    if (AppConfig.demoPlayLimit > 0 && AppConfig.extraCounter <= 0) {
                        parent = createExitDialog(createMainMenu());
                    } else {
                        parent = createOptionsMenu(this);
                    }
                } else {
                    parent = createOptionsMenu(this);
                }
                break;

            case 9:
                parent = createSaveMenu(this);
                break;

            case 10:
                parent = createStage1Menu(this);
                break;

            case 11:
                if (AppConfig.upsellEnabled) {
                    parent = createHelpMenu(this);
                }
                break;

            case 12:
                parent = createSoundMenu(this);
                break;

            case 13:
                parent = createShopMenu(this);
                break;

            case 14:
                parent = createGameOverMenu(this);
                break;

            // Saves state, frees images and sound, then starts a Level with the speed and ammo
            // chosen on the options page.
            case 24:
                state.save();
                Canvas2.resetState();
                GameScreen.instance.optionsScene = null;

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(true);
                }

                SoundManager.reset();
                GameScreen.nextIndex(0);
                SoundManager.stop(0);
                parent = new Level(state.speed, state.ammo);
                GameScreen.instance.visible = true;

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(false);
                }
                break;

            case 34:
                // Set before the debounce check, so even a rejected tap makes the back key save.
                settingsChanged = true;

                // Ignore taps that follow each other within 300 ms
                if (lastTapTime != 0L) {
                    long elapsed = System.currentTimeMillis() - lastTapTime;
                    lastTapTime = System.currentTimeMillis();

                    if (elapsed < 300L) {
                        // Returning here skips the scene switch at the end of the method; nothing
                        // else in this case runs.
                        return;
                    }
                } else {
                    lastTapTime = System.currentTimeMillis();
                }

                // Flips soundSetting between 0 and 1; for example, 0 becomes 1 and shows
                // musicLabels[1].
                state.soundSetting = 1 - state.soundSetting;
                menu.getSelected().setLabel(musicLabels[state.soundSetting]);
                SoundManager.queue(0, AppConfig.soundSupportLoop);
                // Sound is muted only while soundSetting is 0.
                SoundManager.setAllMuted(state.soundSetting == 0);
                break;

            case 35:
                settingsChanged = true;

                if (lastTapTime != 0L) {
                    long elapsed = System.currentTimeMillis() - lastTapTime;
                    lastTapTime = System.currentTimeMillis();

                    if (elapsed < 300L) {
                        return;
                    }
                } else {
                    lastTapTime = System.currentTimeMillis();
                }

                // Steps hintsSetting through 0 and 1. It uses the same debounce as case 34, sharing
                // lastTapTime, so a quick tap on either toggle blocks the other.
                state.hintsSetting = (state.hintsSetting + 1) % 2;
                menu.getSelected().setLabel(hintLabels[state.hintsSetting]);
                break;

            case 36:
                parent = createPauseMenu(this);
                break;

            case 45:
                // Falls through into case 48, so item 45 suspends and then returns to the back
                // target.
                GameScreen.instance.onSuspend();
            case 48:
                parent = nextSibling;
                break;

            // Starts a fresh run. It clears Task.totalMoves, points and GameState.highScore and
            // saves them before the Task runs.
            case 46:
                Canvas2.resetState();

                GameScreen.instance.optionsScene = null;

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(true);
                }

                SoundManager.reset();
                GameScreen.nextIndex(0);
                SoundManager.stop(0);
                parent = new Task(false, 0, true);
                GameScreen.instance.visible = false;
                Task.totalMoves = 0;
                state.points = 0;
                GameState.highScore = 0;
                state.save();

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(false);
                }
                break;

            case 47:
                parent = nextSibling;
                break;

            case 49:
                // Discards the saved game and resets state, then falls through to case 50's back
                // action.
                ResourceLoader.deleteResource(111, null);
                state.reset();
            case 50:
                parent = nextSibling;
                break;

            case 55:
            case 77:
                parent = nextSibling;
                break;

            case 74:
                Canvas2.resetState();

                GameScreen.instance.optionsScene = null;

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(true);
                }

                SoundManager.reset();
                GameScreen.nextIndex(0);
                SoundManager.stop(0);
                // Continues from GameState.highScore. Whether the Task is special is decided by
                // Task.isValidLevel for that level.
                parent = new Task(Task.isValidLevel(GameState.highScore), GameState.highScore, false);
                GameScreen.instance.sprites.loadState();
                GameScreen.instance.visible = false;

                if (AppConfig.idleThreshold > 0) {
                    GameScreen.processEvent(false);
                }
                break;

            case 75:
                Canvas2.resetState();

                GameScreen.instance.optionsScene = null;

                // An existing save routes through the resume menu so the player confirms first.
                // Otherwise this does the same fresh start as case 46, except for the nextIndex
                // call.
                if (ResourceLoader.exists(111)) {
                    parent = createResumeMenu(this);
                } else {
                    if (AppConfig.idleThreshold > 0) {
                        GameScreen.processEvent(true);
                    }

                    SoundManager.reset();
                    SoundManager.stop(0);
                    parent = new Task(false, 0, true);
                    Task.totalMoves = 0;
                    GameScreen.instance.visible = false;
                    state.points = 0;
                    GameState.highScore = 0;
                    state.save();

                    if (AppConfig.idleThreshold > 0) {
                        GameScreen.processEvent(false);
                    }
                }
                break;

            case 200:
                if (AppConfig.demoEnabled) {
                    parent = createAboutMenu(this);
                }
                break;

            case 201:
                if (AppConfig.demoEnabled) {
                    if (AppConfig.demoPlayLimit > 0 && RecordStoreIo.hasRecord(4)) {
                        byte[] data = RecordStoreIo.readRecord(4, 1);
                        AppConfig.extraCounter = data[0];
                    } else {
                        AppConfig.extraCounter = AppConfig.demoPlayLimit;
                    }

                    if (AppConfig.demoPlayLimit > 0 && AppConfig.extraCounter <= 0) {
                        parent = createExitDialog(createMainMenu());
                    } else {
                        parent = createConfirmMenu(this);
                    }
                }
                break;
        }

        if (parent != null) {
            GameScreen.instance.setScene(parent);
        }
    }

    /**
     * Runs once per frame. It hides menu buttons on value rows, checks the long cheat on page 69,
     * advances the slide animation for this screen's isRoot, moves the effects and restarts music
     * once.
     */
    public final void onStart() {
        int selectedId;

        // MenuButton.hideMenus is true only while row 22 or 23 is selected.
        MenuButton.hideMenus = (selectedId = menu.getSelectedId()) == 22 || selectedId == 23;

        if (AppConfig.cheatsEnabled && 69 == Framework.curr_event && GameScreen.matchesLongCheat(26705920)) {
            GameScreen.debugEnabled = true;
        }

        if (isRoot) {
            // cursorX moves by cursorY while cursorY drops by 3 a frame, down to a minimum of 3.
            // An overshoot is pulled back on the next frame: cursorX 170 with cursorY 10 gives 180
            // and -4, then 176 and 0, and there it stops.
            if (GameScreen.cursorX != 176) {
                GameScreen.cursorX += GameScreen.cursorY;
                GameScreen.cursorY -= 3;

                if (GameScreen.cursorX >= 176) {
                    GameScreen.cursorY = 176 - GameScreen.cursorX;
                } else if (GameScreen.cursorY < 3) {
                    GameScreen.cursorY = 3;
                }
            } else if (GameScreen.screenHeightLimit != 0) {
                // The panel shrinks only after the cursor has settled at 176, by 20 a frame down
                // to 0.
                GameScreen.screenHeightLimit -= 20;

                if (GameScreen.screenHeightLimit < 0) {
                    GameScreen.screenHeightLimit = 0;
                }
            }

            // When randomBelow(20) returns 0, the first idle effect slot gets a random start
            // state. At most one effect starts per frame.
            if (randomBelow(20) == 0) {
                for (int i = 0; i < GameScreen.keyHoldState.length; i++) {
                    if (GameScreen.keyHoldState[i] < 0) {
                        GameScreen.keyHoldState[i] = randomBelow(6);
                        break;
                    }
                }
            }
        } else if (GameScreen.screenHeightLimit < 234) {
            // Non-root screens first grow the panel by 20 a frame up to 234.
            GameScreen.screenHeightLimit += 20;

            if (GameScreen.screenHeightLimit > 234) {
                GameScreen.screenHeightLimit = 234;
            }
        } else if (GameScreen.cursorX != 0) {
            // Only after the panel is full, cursorX moves back with a step that grows by 3 a frame
            // up to 30. At 0 it stops, with cursorY left at 30.
            GameScreen.cursorY += 3;
            GameScreen.cursorX -= GameScreen.cursorY;

            if (GameScreen.cursorY > 30) {
                GameScreen.cursorY = 30;
            }

            if (GameScreen.cursorX < 0) {
                GameScreen.cursorX = 0;
                GameScreen.cursorY = 30;
            }
        }

        // Each running effect advances its frame through 0..5 and its position by 5. It is freed
        // once past the screen width plus 5; for example, on a 240-pixel screen it is freed when
        // the position exceeds 245.
        for (int i = 0; i < GameScreen.keyHoldState.length; i++) {
            if (GameScreen.keyHoldState[i] >= 0) {
                GameScreen.keyHoldState[i] = (GameScreen.keyHoldState[i] + 1) % 6;
                GameScreen.keyHoldCount[i] += 5;

                if (GameScreen.keyHoldCount[i] > GameCanvas2.getScreenWidth() + 5) {
                    GameScreen.keyHoldState[i] = -1;
                    GameScreen.keyHoldCount[i] = 0;
                }
            }
        }

        // Runs at most once while ticked stays true. It repeats createMainMenu's music restart but
        // also requires active.
        if (started && !GameScreen.hidden && !ticked) {
            if (!SoundManager.isChannelActive(0) && !SoundManager.isMuted() && active && !Framework.pauseMidlet) {
                if (AppConfig.soundSupportLoop) {
                    SoundManager.playMusic(0, true);
                } else {
                    SoundManager.playMusic(0, false);
                }
            }

            ticked = true;
        }
    }

    /**
     * Lets other code mark the one-time onStart block as done, so no music restart follows.
     */
    public final void setTicked() {
        ticked = true;
    }
}
