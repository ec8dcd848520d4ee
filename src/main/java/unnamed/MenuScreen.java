/*
 * Builds the game's menu screens and turns key presses into moves between them. Static factories
 * fill an ItemForm with items, icons, text and soft keys, put it inside a new or cached
 * MenuScreen, and set that screen's back target. onKeyPressed and handleCommand take the focused
 * item id, or the id returned by menu.onKey, build the next screen into parent and pass it to
 * Platform.game.setScreen. Shared static state spans screens: selectedSlot picks the level image,
 * pendingBack delays a profile save until back is pressed, and clickCount and menuOpen drive the
 * debug text path. reset moves the shared Platform panel, logo and spark values each frame, and
 * paint draws them under the menu.
 */
package unnamed;

import vallevel.Framework;

// ====================================================================
//  MenuScreen - Menu/UI screen with static factory methods
// ====================================================================
public final class MenuScreen extends Component {

    /**
     * Form this screen paints and forwards keys to; it is null until a factory assigns it, so
     * paint, onKeyPressed and reset need a screen built by a factory.
     */
    public ItemForm menu;
    /**
     * Picks the direction of the reset animation: true slides the panel down to 176, raises the
     * logo to 0 and spawns sparks; false lowers the logo to 234 and slides the panel back to 0.
     */
    public boolean isRoot;

    public static boolean wasPaused = false;

    /**
     * Indexed by profile.difficulty, which createOptionsMenu clamps to 3 and onKeyPressed keeps
     * within 0..3, so all four entries can be reached.
     */
    public static int[] difficultyTextIds = new int[] { 25, 26, 27, 28 };
    /**
     * Indexed by profile.scoreLevel; the arrow handling in onKeyPressed stops at 0 and 2, matching
     * the three entries.
     */
    public static int[] scoreTextIds = new int[] { 29, 30, 31 };
    /**
     * Indexed by profile.soundChoice, which handleCommand flips with 1 - value, so it stays 0 or 1
     * as long as it starts there.
     */
    public static int[] soundTextIds = new int[] { 52, 53 };
    /**
     * Shares its two text ids with the sound labels; profile.vibrationChoice alternates through
     * (value + 1) % 2.
     */
    public static int[] vibrationTextIds = new int[] { 52, 53 };

    // Help pane menu icon references
    public static int[] menuIconIdsA = new int[] {
        80, 81, 82, 87, 88, 89, 94, 95, 96
    };
    /**
     * Parallel to menuIconIdsA: drawMenuItem uses the same index for the icon here and for the
     * string id of its caption, three entries per help page (0-2, 3-5, 6-8).
     */
    public static int[] menuIconIdsB = new int[] {
        83, 84, 85, 90, 91, 92, 97, 98, 99
    };
    /**
     * Chosen by drawMenuItem when profile.unlocked[index] is nonzero; iconColorsB is used for the
     * same index otherwise.
     */
    public static int[] iconColorsA = new int[] {
        97, 101, 105, 98, 102, 106, 99, 103, 107
    };
    public static int[] iconColorsB = new int[] {
        96, 100, 104, 96, 100, 104, 96, 100, 104
    };

    /**
     * Debug-build counter bumped by key 131072 while menuOpen is set; once it passes 3 it wraps to
     * 0. createForm passes it to addText in its debug branch instead of the usual 1.
     */
    public static int clickCount = 1;
    /**
     * Set by createMainMenu and never cleared in this class; only the debug key path reads it.
     */
    public static boolean menuOpen = false;
    /**
     * Time of the last accepted or ignored toggle of items 34 and 35; 0 means no press yet, so the
     * first press is never rejected by the 300 ms guard.
     */
    public long lastKeyTime = 0L;
    /**
     * Image id of the level picture drawn in paint: it starts at 77, arrow keys keep it within
     * 77..83, and choosing level i sets it to 77 + i.
     */
    public static int selectedSlot = 77;
    /**
     * Set when sound or vibration is toggled; the back key clears it and saves the profile, so
     * several toggles lead to a single save.
     */
    public static boolean pendingBack = false;

    // ========================================================================
    //  Factory methods to create menu screens
    // ========================================================================

    public static MenuScreen createMainMenu()
    {
        // Starts track 0 only when channel 0 is silent, sound is not muted and Framework.b_4 is
        // false; Config.musicOn picks the second argument of Sound.play.
        if (!Sound.isPlaying(0) && !Sound.isMuted() && !Framework.b_4)
        {
            if (Config.musicOn) {
                Sound.play(0, true);
            } else {
                Sound.play(0, false);
            }
        }

        // The cached Platform.game.titleMenu is returned as it is; only a freshly made screen is
        // filled with items below.
        MenuScreen screen = Platform.game.titleMenu;
        menuOpen = true;

        if (screen == null)
        {
            // No back target is set here, so pressing key 64 on the main menu opens
            // createRankingMenu (see onKeyPressed).
            screen = new MenuScreen(true);
            if (Config.extended || Config.premium) {
                screen.menu = new ItemForm(25, 68, 130, 130, 11, true);
            } else {
                screen.menu = new ItemForm(25, 68, 130, 130, 8, true);
            }

            // Premium builds list items 200 and 201 first and move item 7 after the optional item
            // 11; other builds show 7 first and add 9. Every item id here is a case in
            // handleCommand.
            if (Config.premium) {
                screen.menu.addItem(200, 0, 20);
                screen.menu.addItem(201, 0, 20);
            } else {
                screen.menu.addItem(7, 0, 20);
            }
            if (Config.extended) {
                screen.menu.addItem(11, 0, 20);
            }
            if (Config.premium) {
                screen.menu.addItem(7, 0, 20);
            }
            if (!Config.premium) {
                screen.menu.addItem(9, 0, 20);
            }
            screen.menu.addItem(10, 0, 20);
            screen.menu.addItem(12, 0, 20);
            screen.menu.addItem(13, 0, 20);
            screen.menu.addItem(14, 0, 20);
            screen.menu.setSoftKeys(181, 182);
        }

        return screen;
    }

    private static MenuScreen createOptionsMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        // Clamps before difficultyTextIds is indexed below, because that array only has entries
        // 0..3.
        PlayerProfile profile = Platform.game.profile;
        if (profile.difficulty > 3) {
            profile.difficulty = 3;
        }

        MenuScreen screen = new MenuScreen(true);
        screen.menu = new ItemForm(25, 68, 130, 130, 7, true);
        screen.menu.addIcon(20, 3, 17);
        screen.menu.addItem(24, 0, 33);
        screen.menu.addSpacer(15);
        // The last two flags tell whether a lower and a higher choice exist: at difficulty 0 they
        // are (false, true), at 3 (true, false). onKeyPressed recomputes them with setOptions.
        screen.menu.addChoice(22, difficultyTextIds[profile.difficulty], 17,
                              profile.difficulty != 0, profile.difficulty != 3);
        // Same flag scheme for the score level, whose range ends at 2.
        screen.menu.addChoice(23, scoreTextIds[profile.scoreLevel], 17,
                              profile.scoreLevel != 0, profile.scoreLevel != 2);
        screen.menu.addIcon(180, 1, 20);
        screen.menu.layout();

        // Config.swapSoftKeys only swaps the two boolean flags given to addToggle.
        if (Config.swapSoftKeys) {
            screen.menu.addToggle(181, 183, false, true);
        } else {
            screen.menu.addToggle(181, 183, true, false);
        }
        // Back points to the calling screen, so key 64 returns there; handleCommand passes the
        // main menu for items 7 and 8.
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createSoundMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        // A cached sound menu is refreshed in place from the profile rather than rebuilt; both
        // paths then reset soft keys and back to the current parent.
        MenuScreen screen = Platform.game.soundMenu;
        PlayerProfile profile = Platform.game.profile;

        if (screen != null)
        {
            screen.menu.getItem(34).setValue(soundTextIds[profile.soundChoice]);
            screen.menu.getItem(35).setValue(vibrationTextIds[profile.vibrationChoice]);
        }
        else
        {
            screen = new MenuScreen(true);
            screen.menu = new ItemForm(25, 68, 130, 130, 7, true);
            screen.menu.addIcon(32, 2, 17);
            screen.menu.addSpacer(Renderer.spacing(2));
            // With Config.hideSlot the sound toggle (item 34) is left out of a newly built menu,
            // leaving vibration and item 36.
            if (!Config.hideSlot) {
                screen.menu.addItem(34, soundTextIds[profile.soundChoice], 17);
            }
            screen.menu.addItem(35, vibrationTextIds[profile.vibrationChoice], 17);
            screen.menu.addItem(36, 0, 17);
            screen.menu.layout();
        }

        screen.menu.setSoftKeys(181, 183);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    /**
     * Builds a one-page text form. The non-thick form adds header icon 54 and a spacer before
     * iconId and its text. setCommands stores softL and softR, the ids onKeyPressed matches after
     * menu.onKey to build the neighbouring page. Framework.a records iconId, which paint tests
     * against 192 and reset against 69.
     */
    public static ItemForm createForm(int iconId, int textId, int softL, int softR, boolean thick)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        ItemForm form;
        if (thick) {
            form = new ItemForm(54, 3, false);
        } else {
            form = new ItemForm(25, 63, 150, 170, 4, false);
        }

        if (!thick)
        {
            form.addIcon(54, 2, 17);
            form.addSpacer(15);
        }

        form.addIcon(iconId, 2, 17);
        form.addSpacer(2);

        // For icons 69 and 68 the "%s" in the text is replaced with the MIDlet-Version application
        // property; debug builds append two more text blocks and pass clickCount to addText.
        if (iconId == 69 || iconId == 68)
        {
            String text = Strings.get(textId);
            text = Component.replace2(text, "%s", Platform.getProperty("MIDlet-Version"));
            if (Config.debugBuild)
            {
                text += "\n\n$Name: FIREFIGHT_20091203-2351_J $\n\n";
                text += Strings.get(214);
                form.addText(text, clickCount, 8, 20);
            }
            else
            {
                form.addText(text, 1, 8, 20);
            }
        }
        else
        {
            form.addText(Strings.get(textId), 1, 8, 20);
        }

        form.setSoftKeys(-1, 183);
        // The six info pages form a ring through these ids: page 56 passes (69, 58), 58 passes
        // (56, 60), and so on up to 69 passing (64, 56). Each id is a case in onKeyPressed that
        // rebuilds that page.
        form.setCommands(softL, softR);

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }

        // Stored after the form is built, so Framework.a always names the icon of the most recent
        // createForm call.
        Framework.a = iconId;
        return form;
    }

    public static MenuScreen createAboutMenu()
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        // Sets Platform.titleOpen before the choice between items 3 and 4; handleCommand answers
        // both by going on to createNewGameMenu.
        Platform.titleOpen = true;

        MenuScreen screen = new MenuScreen(false);
        screen.menu = new ItemForm(1, 5, true);
        screen.menu.addText(Strings.get(2), 3, 3, 17);

        screen.menu.addItem(3, 0, 17);
        screen.menu.addItem(4, 0, 17);
        screen.menu.setSoftKeys(181, -1);
        screen.menu.layout();
        // Back points at the screen itself, so key 64 re-shows this same screen and the player can
        // only leave by picking item 3 or 4.
        screen.back = screen;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    public static MenuScreen createLevelMenu()
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);

        // Loads one level image per level (77, 78, ...) so the picture for selectedSlot can be
        // drawn while the player browses. handleCommand unloads them all once a level is picked.
        for (int i = 0; i < Resources.levels.length; i++) {
            Renderer.load(77 + i);
        }

        screen.menu = new ItemForm(192, Resources.levels.length + 2, true);
        for (int i = 0; i < Resources.levels.length; i++) {
            // Level i gets action id -(i + 1): level 0 is -1 and level 2 is -3. handleCommand
            // reverses this with -action - 1.
            screen.menu.addAction(Resources.levelTextIds[i], -(i + 1), 0, 17);
        }
        screen.menu.setSoftKeys(181, -1);
        screen.back = screen;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createPlayerMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        // Page 56 of the info-page ring; its neighbours are 69 on the left and 58 on the right.
        // The sibling factories below differ only in their createForm arguments.
        screen.menu = createForm(56, 57, 69, 58, false);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createFirstMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = createForm(58, 59, 56, 60, false);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createSecondMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = createForm(60, 61, 58, 62, false);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createThirdMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = createForm(62, 63, 60, 64, false);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createFourthMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = createForm(64, 65, 62, 69, false);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createFifthMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        // Last page of the ring: its right command 56 leads back to createPlayerMenu, closing the
        // loop.
        screen.menu = createForm(69, 70, 64, 56, false);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createProfileMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        PlayerProfile profile = Platform.game.profile;
        int unlockedCount = profile.unlockedCount();

        MenuScreen screen = new MenuScreen(true);
        // The fifth ItemForm argument grows by one for each unlocked entry reported by
        // profile.unlockedCount().
        screen.menu = new ItemForm(25, 68, 130, 130, 7 + unlockedCount, true);
        screen.menu.addIcon(71, 2, 20);
        screen.menu.addSpacer(15);

        String profileText = Strings.get(72);
        // Shows the profile position counted from 1, so PlayerProfile.currentIndex 0 appears as 1.
        profileText = Component.replaceNumber(profileText, "%i", PlayerProfile.currentIndex + 1);
        screen.menu.addLine(profileText, 3, 20);
        screen.menu.addIcon(73, 3, 20);

        if (unlockedCount != 0) {
            screen.menu.setSpacing(20, 1);
        }

        // Item 74 (continue at PlayerProfile.currentIndex) is offered only while Resources flag
        // 110 is set. Item 75 starts a fresh stage or, with the flag set, opens the credits menu.
        if (Resources.hasFlag(110)) {
            screen.menu.addItem(74, 0, 40);
        }
        screen.menu.addItem(75, 0, 40);
        screen.menu.setSoftKeys(181, 183);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    /**
     * Adds one help entry: icon menuIconIdsA[index], a colour chosen by profile.unlocked[index],
     * then the caption whose string id is menuIconIdsB[index]. index must be 0..8.
     */
    private void drawMenuItem(int index, PlayerProfile profile)
    {
        menu.addIcon(menuIconIdsA[index], 3, 20);
        if (profile.unlocked[index] != 0) {
            menu.setColor(iconColorsA[index]);
        } else {
            menu.setColor(iconColorsB[index]);
        }
        menu.addText(Strings.get(menuIconIdsB[index]), 1, -1, 20);
    }

    private static MenuScreen createStatsMenu(Component parent, int iconId, int leftItem, int middleItem, int rightItem, int softL, int softR)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        // Each negative slot hides three form entries (icon, colour, text). With all three slots
        // shown hiddenCount is 0, giving 13 and 11 below; with one slot at -1 it is 3, giving 10
        // and 8.
        int hiddenCount = 3 * ((leftItem >= 0 ? 0 : 1) + (middleItem >= 0 ? 0 : 1) + (rightItem >= 0 ? 0 : 1));
        PlayerProfile profile = Platform.game.profile;

        MenuScreen screen = new MenuScreen(false);
        screen.menu = new ItemForm(25, 63, 149, 195, 13 - hiddenCount, true);
        screen.menu.addIcon(76, 2, 17);
        screen.menu.addSpacer(5);
        screen.menu.addIcon(78, 3, 17);
        screen.menu.addIcon(iconId, 2, 17);
        screen.menu.addSpacer(5);

        if (leftItem >= 0) {
            screen.drawMenuItem(leftItem, profile);
        }
        if (middleItem >= 0) {
            screen.drawMenuItem(middleItem, profile);
        }
        if (rightItem >= 0) {
            screen.drawMenuItem(rightItem, profile);
        }

        screen.menu.setRowSpacing(3, 11 - hiddenCount, 7 * Renderer.spacing(3));
        screen.menu.setSoftKeys(-1, 183);
        // The help pages form a four-step ring: 79 passes (100, 86), 86 passes (79, 93), 93 passes
        // (86, 100), and the score page 100 passes (93, 79).
        screen.menu.setCommands(softL, softR);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private MenuScreen createHelpMenu(Component parent) {
        // First help page, showing entries 0, 1 and 2.
        return createStatsMenu(parent, 79, 0, 1, 2, 100, 86);
    }

    private MenuScreen createHelpPageTwo(Component parent) {
        // Second help page, showing entries 3, 4 and 5.
        return createStatsMenu(parent, 86, 3, 4, 5, 79, 93);
    }

    private MenuScreen createHelpPageThree(Component parent) {
        // Third help page, showing entries 6, 7 and 8.
        return createStatsMenu(parent, 93, 6, 7, 8, 86, 100);
    }

    private static MenuScreen createScoreMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = new ItemForm(25, 63, 149, 195, 13, true);
        screen.menu.addIcon(76, 2, 17);
        screen.menu.addSpacer(5);
        screen.menu.addIcon(78, 3, 17);
        screen.menu.addIcon(100, 2, 17);
        screen.menu.addSpacer(5);
        // Same frame as the help pages but with seven empty rows in place of the entries; its
        // right soft key label 185 also differs from 183.
        screen.menu.addEmptyRows(7);
        screen.menu.setCommands(93, 79);
        screen.menu.setSoftKeys(-1, 185);
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createHelpMenuOne(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(true);
        screen.menu = new ItemForm(25, 68, 130, 130, 6, true);
        screen.menu.addIcon(37, 2, 17);
        screen.menu.addSpacer(15);
        screen.menu.addText(Strings.get(38), 1, -1, 17);
        screen.menu.addSpacer(Renderer.spacing(1));
        screen.menu.addItem(49, 0, 17);
        screen.menu.addItem(50, 0, 17);
        // Focus starts on item 50, which only returns, instead of item 49, which sets flag 110 and
        // clears the profile's progress.
        screen.menu.focusOn(50);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.layout();
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createCreditsMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(true);
        screen.menu = new ItemForm(25, 68, 130, 130, 6, true);
        screen.menu.addIcon(41, 2, 17);
        screen.menu.addSpacer(15);
        screen.menu.addText(Strings.get(44), 1, -1, 17);
        screen.menu.addSpacer(Renderer.spacing(1));
        screen.menu.addItem(46, 0, 17);
        screen.menu.addItem(47, 0, 17);
        // Focus starts on item 47, which only returns; item 46 restarts from stage 0 and saves the
        // profile.
        screen.menu.focusOn(47);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.layout();
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createRankingMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen;
        // The screen counts as root, and so slides the panel in, only when
        // TimedEventScreen.getHeight() is above 128.
        if (TimedEventScreen.getHeight() > 128) {
            screen = new MenuScreen(true);
        } else {
            screen = new MenuScreen(false);
        }

        screen.menu = new ItemForm(25, 68, 130, 130, 6, true);
        screen.menu.addIcon(39, 2, 17);
        screen.menu.addSpacer(15);
        screen.menu.addText(Strings.get(42), 1, -1, 17);
        screen.menu.addSpacer(Renderer.spacing(1));
        screen.menu.addItem(45, 0, 17);
        screen.menu.addItem(48, 0, 17);
        // Focus starts on item 48, which only returns; item 45 resets the game first.
        screen.menu.focusOn(48);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.layout();
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createRecordsMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = new ItemForm(25, 68, 130, 130, 6, true);
        screen.menu.addSpacer(15);
        screen.menu.addText(Strings.get(213), 1, -1, 17);
        screen.menu.addSpacer(Renderer.spacing(1));
        // Action -105 opens Config.urlMore through handleCommand, and action 48 returns to back.
        screen.menu.addAction(Strings.get(45), -105, 0, 17);
        screen.menu.addAction(Strings.get(48), 48, 0, 17);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.layout();
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createAltRecordsMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = new ItemForm(25, 68, 130, 130, 6, true);
        screen.menu.addSpacer(15);
        screen.menu.addText(Strings.get(208), 1, -1, 17);
        screen.menu.addSpacer(Renderer.spacing(1));
        // Same layout as createRecordsMenu, but action -106 opens Config.urlHelp instead.
        screen.menu.addAction(Strings.get(45), -106, 0, 17);
        screen.menu.addAction(Strings.get(48), 48, 0, 17);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.layout();
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    public static MenuScreen createTitleMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        // Sets Resources flag 110 before building the menu; createProfileMenu and item 75 read
        // this flag.
        Resources.setFlag(110, null);

        MenuScreen screen = new MenuScreen(false);
        screen.menu = new ItemForm(25, 68, 130, 130, 6, true);
        screen.menu.addSpacer(15);

        String titleText = Strings.get(202) + "\n\n" + Strings.get(207);
        screen.menu.addText(titleText, 1, -1, 17);
        // The only action is hidden and has id -106, so confirming opens Config.urlHelp.
        screen.menu.addHiddenAction("", -106, 0, 17);
        screen.menu.setSoftKeys(209, 211);
        screen.menu.layout();
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    private static MenuScreen createErrorMenu(Component parent)
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        MenuScreen screen = new MenuScreen(false);
        screen.menu = new ItemForm(25, 68, 130, 130, 6, true);
        screen.menu.addSpacer(15);
        // Stores text 203 in Config.statusText and shows it under text 201. The hidden action -107
        // opens the profile menu over a new main menu, in premium builds only.
        Config.statusText = Strings.get(203);

        String errorText = Strings.get(201) + "\n\n" + Config.statusText;
        screen.menu.addText(errorText, 1, -1, 17);
        screen.menu.addHiddenAction("", -107, 0, 17);
        screen.menu.setSoftKeys(181, 183);
        screen.menu.layout();
        screen.back = parent;

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }
        return screen;
    }

    /**
     * Returns a Transition rather than a MenuScreen; handleCommand stores it in parent like any
     * other screen. Image 698 is loaded before the ScreenRequest that refers to it, and sound 9
     * plays once.
     */
    public static Transition createNewGameMenu()
    {
        if (Config.profileDepth > 0) {
            Platform.setProfiling(true);
        }

        Platform.titleOpen = true;
        Renderer.load(698);
        Sound.playOnce(9);

        if (Config.profileDepth > 0) {
            Platform.setProfiling(false);
        }

        return new Transition(new ScreenRequest(97, 698), 0)
                .withDuration(9).withStyle(0).withListener(new Listener());
    }

    // ========================================================================
    //  Constructor
    // ========================================================================

    private MenuScreen(boolean root)
    {
        menu = null;
        this.isRoot = root;
        // Loads the sprites paint draws, including whatever selectedSlot is when the screen is
        // built.
        width = 70;

        // Pre-load common sprites for animation
        Renderer.load(76);
        Renderer.load(selectedSlot);
        Renderer.load(143);
        Renderer.load(85);
        Renderer.load(86);
        Renderer.load(326);
    }

    public final void onExit() {}

    // ========================================================================
    //  Paint
    // ========================================================================

    private static void paintSparks(Renderer g)
    {
        // Three spark slots; a negative type marks a free slot. Types run 0..5, so the images
        // drawn are 163..168.
        for (int i = 0; i < 3; i++)
        {
            if (Platform.sparkTypes[i] >= 0)
            {
                g.drawImage(163 + Platform.sparkTypes[i],
                            Platform.sparkX[i], 257, 3);
            }
        }
    }

    /**
     * Draws back to front: logo, scroll track, the panel at Platform.panelY, title bar and wedge,
     * sparks, the level image, then the menu on top. Finally clears Platform.repaintPending.
     */
    public final void paint(Renderer g)
    {
        drawLogo(g);
        drawScrollTrack(g, 168, Platform.logoY, 234);
        g.drawImage(85, Platform.panelY, 257, 40);

        // Uses the moved layout only when Framework.a is 192, Framework.c_3 is positive, and (c_3
        // == 1) differs from (height <= width). Example: c_3 = 1 on a screen taller than wide
        // gives 1 ^ 0 = 1, so the moved layout is drawn.
        if (192 == Framework.a && Framework.c_3 > 0 &&
            ((1 == Framework.c_3 ? 1 : 0) ^ (TimedEventScreen.getHeight() <= TimedEventScreen.getWidth() ? 1 : 0)) != 0)
        {
            drawTitleBar(g, TimedEventScreen.getHeight() - 64, 2, TimedEventScreen.getWidth() - 48);
            drawWedge(g, TimedEventScreen.getHeight() - 64, 2, TimedEventScreen.getWidth() - 48, 7, Platform.sparkOffset);
        }
        else
        {
            drawTitleBar(g, 188, 2, 257);
            drawWedge(g, 188, 2, 257, 7, Platform.sparkOffset);
        }

        paintSparks(g);
        // Draws the level picture for selectedSlot at half of TimedEventScreen.getHeight(), the
        // same dimension the spark positions are tested against.
        g.drawImage(selectedSlot, TimedEventScreen.getHeight() >> 1, 3, 17);

        menu.paint(g);
        Platform.repaintPending = false;
    }

    // ========================================================================
    //  Key Handling
    // ========================================================================

    public final void onKeyPressed(int key)
    {
        // Confirm keys bypass menu.onKey and send the focused item id straight to handleCommand.
        if (isLargeStyle(key))
        {
            handleCommand(menu.getSelected());
            return;
        }

        // Key 64 goes back. If a sound or vibration toggle is pending, the profile is saved first.
        // A screen with no back (the main menu) opens the ranking menu instead.
        if (key == 64)
        {
            if (back != null)
            {
                if (pendingBack)
                {
                    pendingBack = false;
                    Platform.game.profile.save();
                }
                Platform.game.setScreen(back);
            }
            else
            {
                Platform.game.setScreen(createRankingMenu(this));
            }
            return;
        }

        // Debug builds only: key 131072 on an open menu advances clickCount and is not passed to
        // the form. When the count passes 3 it wraps to 0.
        if (Config.debugBuild && menuOpen && key == 131072)
        {
            clickCount++;
            if (clickCount > 3) {
                clickCount = 0;
                return;
            }
        }
        else {
            int selected = menu.getSelected();
            PlayerProfile profile = Platform.game.profile;

            // Difficulty choice: an increase key raises it up to 3, a decrease key lowers it down
            // to 0, and the % 4 never changes a value inside these guards. Example: 2 plus
            // increase gives 3, and the flags become (true, false).
            if (selected == 22)
            {
                if (isStyleTwo(key) && profile.difficulty < 3)
                    profile.difficulty = (profile.difficulty + 1) % 4;
                if (isStyleOne(key) && profile.difficulty > 0)
                    profile.difficulty = (profile.difficulty - 1) % 4;
                menu.getCurrent().setOptions(difficultyTextIds[profile.difficulty],
                                             profile.difficulty != 0, profile.difficulty != 3);
            }
            else if (selected == 23)
            {
                if (isStyleTwo(key) && profile.scoreLevel < 2)
                    profile.scoreLevel = (profile.scoreLevel + 1) % 3;
                if (isStyleOne(key) && profile.scoreLevel > 0)
                    profile.scoreLevel = (profile.scoreLevel - 1) % 3;
                menu.getCurrent().setOptions(scoreTextIds[profile.scoreLevel],
                                             profile.scoreLevel != 0, profile.scoreLevel != 2);
            }
            else if (selected >= -7 && selected <= -1)
            {
                if (isStyleEight(key) && selectedSlot < 83)
                    selectedSlot++;
                else if (isStyleFour(key) && selectedSlot > 77)
                    selectedSlot--;
            }

            // Page ids returned by the form rebuild that page with the same back. Back from any
            // page therefore returns to the screen that opened the first page, not to the previous
            // page.
            parent = null;
            switch (menu.onKey(key))
            {
                case 56:
                    parent = createPlayerMenu(back);
                    break;
                case 58:
                    parent = createFirstMenu(back);
                    break;
                case 60:
                    parent = createSecondMenu(back);
                    break;
                case 62:
                    parent = createThirdMenu(back);
                    break;
                case 64:
                    parent = createFourthMenu(back);
                    break;
                case 69:
                    parent = createFifthMenu(back);
                    break;
                case 79:
                    parent = createHelpMenu(back);
                    break;
                case 86:
                    parent = createHelpPageTwo(back);
                    break;
                case 93:
                    parent = createHelpPageThree(back);
                    break;
                case 100:
                    parent = createScoreMenu(back);
                    break;
                default:
                    break;
            }
            // parent is the inherited Component field the switch above writes to; the screen
            // changes only when it is non-null.
            if (parent != null)
                Platform.game.setScreen(parent);
            return;
        }
    }

    /**
     * Carries out the effects of a confirmed id and stores the next screen in parent; ids that
     * match no case leave parent null, so the screen stays.
     */
    private void handleCommand(int action)
    {
        parent = null;
        PlayerProfile profile = Platform.game.profile;

        switch (action)
        {
            case -107:
                if (Config.premium) {
                    parent = createProfileMenu(createMainMenu());
                }
                break;

            // Both web actions hand a Config URL to TimedEventScreen.openUrl and change no screen
            // of their own.
            case -106:
                TimedEventScreen.openUrl(Config.urlHelp);
                break;

            case -105:
                TimedEventScreen.openUrl(Config.urlMore);
                break;

            // Level actions: the index is -action - 1, so -3 becomes level 2. The string cache is
            // cleared and the level selected. All level images are unloaded, then only the chosen
            // one is reloaded into selectedSlot. With hideSlot the game starts at once; otherwise
            // the About menu asks for item 3 or 4.
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            {
                Strings.clear();
                int levelIdx = -action - 1;

                Resources.select(Resources.levels[levelIdx]);

                for (int j = 0; j < Resources.levels.length; j++) {
                    Renderer.unload(77 + j);
                }

                selectedSlot = 77 + levelIdx;
                Renderer.load(selectedSlot);

                if (Config.hideSlot) {
                    parent = createNewGameMenu();
                } else {
                    parent = createAboutMenu();
                }
                break;
            }

            // Item 3 sets mode 1 and soundChoice 1, turns music and effects off, frees images 88,
            // 84 and 87, then starts the new-game transition.
            case 3:
                if (Config.profileDepth > 0) {
                    Platform.setProfiling(true);
                }
                profile.mode = 1;
                profile.soundChoice = 1;
                Sound.setMusicOn(false);
                Sound.setSfxOn(false);
                Renderer.unload(88);
                Renderer.unload(84);
                Renderer.unload(87);
                parent = createNewGameMenu();
                if (Config.profileDepth > 0) {
                    Platform.setProfiling(false);
                }
                break;

            // Item 4 sets mode 0 and soundChoice 0 and leaves the sound settings alone; otherwise
            // it goes on to the same transition.
            case 4:
                if (Config.profileDepth > 0) {
                    Platform.setProfiling(true);
                }
                profile.mode = 0;
                profile.soundChoice = 0;
                parent = createNewGameMenu();
                Renderer.unload(88);
                Renderer.unload(84);
                Renderer.unload(87);
                if (Config.profileDepth > 0) {
                    Platform.setProfiling(false);
                }
                break;

            case 6:
                parent = createMainMenu();
                break;

            // Premium builds read one byte from record 4 into Config.loadedLevel when
            // Config.savedLevel is positive and the record exists; otherwise they copy savedLevel.
            // Example: savedLevel 2 with a stored 0 leads to the title menu over a new main menu.
            // Any other result, and every non-premium build, opens the options menu.
            case 7:
            case 8:
                if (Config.premium)
                {
                    byte[] data;
                    if (Config.savedLevel > 0 && SaveStore.hasRecord(4))
                    {
                        data = SaveStore.readRecord(4, 1);
                        Config.loadedLevel = data[0];
                    }
                    else {
                        Config.loadedLevel = Config.savedLevel;
                    }

                    if (Config.savedLevel > 0 && Config.loadedLevel <= 0) {
                        parent = createTitleMenu(createMainMenu());
                    } else {
                        parent = createOptionsMenu(this);
                    }
                }
                else {
                    parent = createOptionsMenu(this);
                }
                break;

            case 9:
                parent = createProfileMenu(this);
                break;

            case 10:
                parent = createHelpMenu(this);
                break;

            case 11:
                if (Config.extended) {
                    parent = createRecordsMenu(this);
                }
                break;

            case 12:
                parent = createSoundMenu(this);
                break;

            case 13:
                parent = createPlayerMenu(this);
                break;

            case 14:
                parent = createRankingMenu(this);
                break;

            // Item 24 starts play. It saves the profile, clears cached images and pendingLevel,
            // stops all sound and sets platform state 0. It then builds a GameWorld from the
            // difficulty and score level chosen in the options menu and marks the game as in
            // progress.
            case 24:
                profile.save();
                Renderer.clearCache();
                Platform.game.pendingLevel = null;
                if (Config.profileDepth > 0) {
                    Platform.setProfiling(true);
                }

                Sound.stopAll();
                Platform.setState(0);
                Sound.stop(0);
                parent = new GameWorld(profile.difficulty, profile.scoreLevel);
                Platform.game.inGame = true;

                if (Config.profileDepth > 0) {
                    Platform.setProfiling(false);
                }
                break;

            // The sound toggle marks a save as pending. A press less than 300 ms after the
            // previous one is ignored, but still resets the timer, so presses at 0, 200 and 450 ms
            // toggle only once. The early return also skips the setScreen call at the end.
            case 34:
            {
                pendingBack = true;

                if (lastKeyTime != 0L)
                {
                    long elapsed = System.currentTimeMillis() - lastKeyTime;
                    lastKeyTime = System.currentTimeMillis();

                    if (elapsed < 300L) {
                        return;
                    }
                }
                else {
                    lastKeyTime = System.currentTimeMillis();
                }

                // Flips soundChoice between 0 and 1, relabels the item and reapplies volume; sound
                // effects are on only while soundChoice is 0.
                profile.soundChoice = 1 - profile.soundChoice;
                menu.getCurrent().setValue(soundTextIds[profile.soundChoice]);
                Sound.applyVolume(0, Config.musicOn);
                Sound.setSfxOn(profile.soundChoice == 0);
                break;
            }

            case 35:
            {
                pendingBack = true;

                if (lastKeyTime != 0L)
                {
                    long elapsed = System.currentTimeMillis() - lastKeyTime;
                    lastKeyTime = System.currentTimeMillis();

                    if (elapsed < 300L) {
                        return;
                    }
                }
                else {
                    lastKeyTime = System.currentTimeMillis();
                }

                // Vibration uses the same pending-save flag and 300 ms guard, then alternates
                // between 0 and 1.
                profile.vibrationChoice = (profile.vibrationChoice + 1) % 2;
                menu.getCurrent().setValue(vibrationTextIds[profile.vibrationChoice]);
                break;
            }

            case 36:
                parent = createHelpMenuOne(this);
                break;

            // Item 45 resets the game, then falls through to 48 and returns to back.
            case 45:
                Platform.game.resetGame();
                // fall through
            case 48:
                parent = back;
                break;

            // Item 46 restarts from the beginning: it builds a new StageScreen and sets
            // stageIndex, lastStage and PlayerProfile.currentIndex to 0 before saving, so the
            // saved profile holds the reset values.
            case 46:
            {
                Renderer.clearCache();
                Platform.game.pendingLevel = null;
                if (Config.profileDepth > 0) {
                    Platform.setProfiling(true);
                }

                Sound.stopAll();
                Platform.setState(0);
                Sound.stop(0);
                parent = new StageScreen(false, 0, true);
                Platform.game.inGame = false;
                StageScreen.stageIndex = 0;
                profile.lastStage = 0;
                PlayerProfile.currentIndex = 0;
                profile.save();

                if (Config.profileDepth > 0) {
                    Platform.setProfiling(false);
                }
                break;
            }

            case 47:
                parent = back;
                break;

            // Item 49 sets flag 110 and clears the profile's progress, then falls through to 50
            // and returns.
            case 49:
                Resources.setFlag(110, null);
                profile.clearProgress();
                // fall through
            case 50:
                parent = back;
                break;

            case 55:
            case 77:
                parent = back;
                break;

            // Item 74 continues play: it builds a StageScreen for the level at
            // PlayerProfile.currentIndex and resets the stage held in Platform.game.stageScreen.
            case 74:
                Renderer.clearCache();
                Platform.game.pendingLevel = null;
                if (Config.profileDepth > 0) {
                    Platform.setProfiling(true);
                }

                Sound.stopAll();
                Platform.setState(0);
                Sound.stop(0);
                parent = new StageScreen(StageScreen.levelForIndex(PlayerProfile.currentIndex), PlayerProfile.currentIndex, false);
                Platform.game.stageScreen.resetStage();
                Platform.game.inGame = false;

                if (Config.profileDepth > 0) {
                    Platform.setProfiling(false);
                }
                break;

            // Item 75 clears the cache, then either restarts from stage 0 and saves (flag 110
            // clear) or opens the credits menu (flag 110 set).
            case 75:
            {
                Renderer.clearCache();
                Platform.game.pendingLevel = null;

                if (!Resources.hasFlag(110))
                {
                    if (Config.profileDepth > 0) {
                        Platform.setProfiling(true);
                    }

                    Sound.stopAll();
                    Sound.stop(0);
                    parent = new StageScreen(false, 0, true);
                    StageScreen.stageIndex = 0;
                    Platform.game.inGame = false;
                    profile.lastStage = 0;
                    PlayerProfile.currentIndex = 0;
                    profile.save();

                    if (Config.profileDepth > 0) {
                        Platform.setProfiling(false);
                    }
                }
                else {
                    parent = createCreditsMenu(this);
                }
                break;
            }

            case 200:
                if (Config.premium) {
                    parent = createAltRecordsMenu(this);
                }
                break;

            // Item 201 loads the saved level the same way as items 7 and 8, but falls back to the
            // error menu; outside premium builds it does nothing.
            case 201:
                if (Config.premium)
                {
                    byte[] data;
                    if (Config.savedLevel > 0 && SaveStore.hasRecord(4))
                    {
                        data = SaveStore.readRecord(4, 1);
                        Config.loadedLevel = data[0];
                    }
                    else {
                        Config.loadedLevel = Config.savedLevel;
                    }

                    if (Config.savedLevel > 0 && Config.loadedLevel <= 0) {
                        parent = createTitleMenu(createMainMenu());
                    } else {
                        parent = createErrorMenu(this);
                    }
                }
                break;

            default:
                break;
        }

        if (parent != null) {
            Platform.game.setScreen(parent);
        }
    }

    // ========================================================================
    //  Update
    // ========================================================================

    public final void reset()
    {
        int selected = menu.getSelected();
        // The hint popup shows only while the difficulty or score choice has focus.
        Popup.showHint = (selected == 22 || selected == 23);

        // Debug builds: when the last built form used icon 69 and Platform.hasKey accepts the
        // given key mask, cheatEnabled is set.
        if (Config.debugBuild &&
            69 == Framework.a && Platform.hasKey(26705920))
        {
            Platform.cheatEnabled = true;
        }

        if (isRoot)
        {
            // Root screens slide the panel toward 176, adding the speed each frame and slowing by
            // 3 with a floor of 3. An overshoot sets the speed to the negative excess: 170 at
            // speed 10 becomes 180, the speed becomes -4, and the next frame lands on 176 exactly.
            if (Platform.panelY != 176)
            {
                Platform.panelY += Platform.panelSpeed;
                Platform.panelSpeed -= 3;
                if (Platform.panelY >= 176) {
                    Platform.panelSpeed = 176 - Platform.panelY;
                } else if (Platform.panelSpeed < 3) {
                    Platform.panelSpeed = 3;
                }
            }
            else if (Platform.logoY != 0)
            {
                Platform.logoY -= 20;
                if (Platform.logoY < 0) {
                    Platform.logoY = 0;
                }
            }

            // When random(20) returns 0, the first free spark slot gets a random type from
            // random(6); at most one spark is added per frame.
            if (random(20) == 0)
            {
                for (int i = 0; i < Platform.sparkTypes.length; i++)
                {
                    if (Platform.sparkTypes[i] < 0)
                    {
                        Platform.sparkTypes[i] = random(6);
                        break;
                    }
                }
            }
        }
        else if (Platform.logoY < 234)
        {
            Platform.logoY += 20;
            if (Platform.logoY > 234) {
                Platform.logoY = 234;
            }
        }
        else if (Platform.panelY != 0)
        {
            // Speeds up by 3 per frame, capped at 30. When the panel passes 0 it is clamped there
            // and the speed is reset to 30, ready for the next root slide-in.
            Platform.panelSpeed += 3;
            Platform.panelY -= Platform.panelSpeed;
            if (Platform.panelSpeed > 30) {
                Platform.panelSpeed = 30;
            }
            if (Platform.panelY < 0)
            {
                Platform.panelY = 0;
                Platform.panelSpeed = 30;
            }
        }

        // Every active spark steps its frame through 0..5 and moves 5 units. Once past getHeight()
        // + 5 it is freed (type -1) and its position reset to 0 for reuse.
        for (int i = 0; i < Platform.sparkTypes.length; i++)
        {
            if (Platform.sparkTypes[i] >= 0)
            {
                Platform.sparkTypes[i] = (Platform.sparkTypes[i] + 1) % 6;
                Platform.sparkX[i] += 5;

                if (Platform.sparkX[i] > TimedEventScreen.getHeight() + 5)
                {
                    Platform.sparkTypes[i] = -1;
                    Platform.sparkX[i] = 0;
                }
            }
        }
    }
}
