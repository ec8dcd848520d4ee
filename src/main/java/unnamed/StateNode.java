/*
 * Runs in-game menu screens as nodes, each holding a Menu in code, the component painted beneath
 * it in previous, and a child to fall back to. onKeyPressed turns a key into a next component,
 * chosen by the key's target id for five linked pages, by the back key, or by the selected item
 * id, then passes it to Platform.instance.setScreen. Static factories build each kind of node,
 * wrapping the work in Platform.setBusy when Config.busyLevel is positive. The statics toggled and
 * waiting are shared by all nodes: toggled tells the back key to save option changes, and waiting
 * marks a pending wait prompt.
 */
package unnamed;

public final class StateNode extends Component {

    /**
     * Four parallel nine-entry tables indexed by the same index 0 to 8: stackOps holds the label
     * id, arrayOps the description string id, longArithOps the image for a non-zero count and
     * intArithOps the other image. createStatsPage uses indices 6, 7 and 8.
     */
    public static int[] stackOps = {
        80, 81, 82, 87, 88, 89, 94, 95, 96
    };
    public static int[] arrayOps = {
        83, 84, 85, 90, 91, 92, 97, 98, 99
    };
    public static int[] longArithOps = {
        97, 101, 105, 98, 102, 106, 99, 103, 107
    };
    public static int[] intArithOps = {
        96, 100, 104, 96, 100, 104, 96, 100, 104
    };
    /**
     * Set when the sound or option setting changes; the back key clears it and calls data.save(),
     * so several changes cost one save.
     */
    public static boolean toggled = false;
    /**
     * Static, so every constructor call clears it; createWaitNode sets it only after building its
     * node.
     */
    public static boolean waiting;

    /**
     * Component painted under this node's menu, and the return target of resume and confirm items.
     */
    public Component previous;
    /**
     * Menu whose selection and key targets drive onKeyPressed; while it is null, key presses do
     * nothing.
     */
    public Menu code;

    public StateNode() {
        this.previous = null;
        this.code = null;
        waiting = false;
    }

    public final void onExit() {
    }

    /**
     * Three paths: a key that is neither select nor back-on-item-202 goes to back handling or page
     * switching; otherwise a pending wait prompt ends the level; otherwise the selected item id
     * decides. Whatever ends up in this.next is shown at the end.
     */
    public final void onKeyPressed(int keycode) {
        GameData data = Platform.instance.gameData;
        if (this.code != null) {
            // Back (64) on item 202 is sent into the selected-item switch, where case 202 handles
            // it, instead of the plain back path.
            if (!isSelectKey(keycode) && (keycode != 64 || this.code.getSelectedId() != 202)) {
                // Only a node whose factory set a child reacts to back; the others ignore it here.
                if (keycode == 64) {
                    // Back key: return to the parent node, saving any changed option first
                    if (this.child != null) {
                        if (toggled) {
                            toggled = false;
                            data.save();
                        }
                        waiting = false;
                        this.next = this.child;
                    }
                } else {
                    // Target ids form a ring of pages 56, 58, 60, 62 and 64, and each factory
                    // hands createPage its two neighbours (56 gets 64 and 58, 64 gets 62 and 56).
                    // Passing this.child rather than this makes back from any page return to the
                    // node that opened the first page.
                    switch (this.code.getTargetForKey(keycode)) {
                        case 56:
                            this.next = createBranchOne(this.previous, this.child);
                            break;
                        case 58:
                            this.next = createBranchTwo(this.previous, this.child);
                            break;
                        case 60:
                            this.next = createBranchThree(this.previous, this.child);
                            break;
                        case 62:
                            this.next = createBranchFour(this.previous, this.child);
                            break;
                        case 64:
                            this.next = createBranchFive(this.previous, this.child);
                            break;
                        default:
                            break;
                    }
                }
            } else if (waiting) {
                // Select while the wait prompt is up drops the level screen, world and graphics
                // cache and goes to the main menu.
                waiting = false;
                if (Platform.instance.levelScreen != null) {
                    Platform.instance.levelScreen.refresh();
                }
                Platform.instance.levelScreen = null;
                Graphics.clearCache();
                Platform.instance.world = null;
                Platform.instance.setScreen(MenuFactory.createMainMenu());
            } else {
                switch (this.code.getSelectedId()) {
                    case 16:
                    case 141:
                        this.next = this.previous;
                        break;
                    case 17:
                        // The options node gets this as child, so back returns to the pause menu
                        // and saves any changes.
                        this.next = createToggleHandler(this.previous, this);
                        break;
                    case 18:
                        // Opens the first page with this pause menu as child; later page switches
                        // pass that child along.
                        this.next = createBranchOne(this.previous, this);
                        break;
                    case 19:
                        // In demo builds the wait prompt is skipped and play leaves straight to
                        // the demo screen.
                        if (Config.demo) {
                            Graphics.clearCache();
                            Platform.instance.world = null;
                            this.next = MenuFactory.createDemoScreen(MenuFactory.createMainMenu());
                            break;
                        }
                        this.next = createWaitNode(this.previous, this);
                        break;
                    case 34:
                        toggled = true;
                        // 1 - x flips between 0 and 1; the label is taken at the new value, and
                        // sound is enabled only when the setting is 0. The effect plays before
                        // setEnabled runs.
                        data.soundSetting = 1 - data.soundSetting;
                        this.code.getSelectedItem().setLabel(MenuFactory.soundLabels[data.soundSetting]);
                        Sound.playEffect(5, false);
                        Sound.setEnabled(data.soundSetting == 0);
                        break;
                    case 35:
                        toggled = true;
                        // Cycles 0, 1, 0 across the two option labels.
                        data.optionSetting = (data.optionSetting + 1) % 2;
                        this.code.getSelectedItem().setLabel(MenuFactory.optionLabels[data.optionSetting]);
                        break;
                    case 55:
                        this.next = this.child;
                        break;
                    case 118:
                    case 132:
                    case 151:
                    case 152:
                        // These information screens close only on the confirm key.
                        if (isConfirmKey(keycode)) {
                            this.next = this.previous;
                        }
                        break;
                    case 122:
                        if (isConfirmKey(keycode)) {
                            Sound.stop(8);
                            Platform.setState(0);
                            // Single-level play has no next round, so the world is dropped and the
                            // main menu or demo screen shown.
                            if (Platform.instance.singleLevel) {
                                Graphics.clearCache();
                                Platform.instance.world = null;
                                if (Config.demo) {
                                    this.next = MenuFactory.createDemoScreen(MenuFactory.createMainMenu());
                                    break;
                                }
                                this.next = MenuFactory.createMainMenu();
                                break;
                            }
                            // The demo ends after its last playable level
                            if (Config.demo && Config.demoLevels != 0 && GameData.level >= Config.demoLevels - 1) {
                                Graphics.clearCache();
                                Platform.instance.world = null;
                                this.next = MenuFactory.createDemoScreen(MenuFactory.createMainMenu());
                                break;
                            }
                            Graphics.clearCache();
                            try {
                                // World results are read before the new LevelScreen is built and
                                // copied onto it after load, reset and initRound. A Throwable
                                // anywhere in this block is ignored, and this.next keeps whatever
                                // was already assigned.
                                GameWorld world = (GameWorld) Platform.instance.world;
                                boolean success = world.success;
                                // Speedrun needs world mode 3 and elapsedTime under 300000;
                                // createStatsPage applies the same rule.
                                boolean speedrun = world.elapsedTime < 300000 && world.mode == 3;
                                boolean prosperity = world.prosperity;
                                this.next = new LevelScreen(false, GameData.level, false);
                                Platform.instance.levelScreen.load();
                                Platform.instance.levelScreen.reset();
                                Platform.instance.levelScreen.initRound();
                                Platform.instance.levelScreen.noSuccess = !success;
                                Platform.instance.levelScreen.speedrun = speedrun;
                                Platform.instance.levelScreen.prosperity = prosperity;
                                // The budget is 120000 plus 10000 per level, and timeBonus is set
                                // on an unfinished level when less than 60000 of it remains. Level
                                // 2 with elapsedTime 90000: 140000 - 90000 = 50000 < 60000, so
                                // true.
                                Platform.instance.levelScreen.timeBonus = !Platform.instance.levelScreen.isFinished() && 120000 + GameData.level * 10000 - Platform.instance.levelScreen.elapsedTime < 60000;
                                Platform.instance.levelScreen.refresh();
                            } catch (Throwable e1) {
                            }
                        }
                        break;
                    case 133:
                        if (isConfirmKey(keycode)) {
                            Sound.stop(7);
                            Platform.setState(0);
                            if (Platform.instance.singleLevel) {
                                Graphics.clearCache();
                                Platform.instance.world = null;
                                if (Config.demo) {
                                    this.next = MenuFactory.createDemoScreen(MenuFactory.createMainMenu());
                                    break;
                                }
                                this.next = MenuFactory.createMainMenu();
                                break;
                            }
                            // The same demo cut-off as above: with Config.demoLevels 3, levels 0
                            // and 1 go on and level 2 ends the demo; demoLevels 0 turns the
                            // cut-off off.
                            if (Config.demo && Config.demoLevels != 0 && GameData.level >= Config.demoLevels - 1) {
                                Graphics.clearCache();
                                Platform.instance.world = null;
                                this.next = MenuFactory.createDemoScreen(MenuFactory.createMainMenu());
                                break;
                            }
                            Graphics.clearCache();
                            this.next = new LevelScreen(false, GameData.level, false);
                            Platform.instance.levelScreen.load();
                            // With no lives left, the retry node replaces the loaded level and
                            // keeps the level screen as previous for painting.
                            if (!Platform.instance.levelScreen.hasLives()) {
                                this.next = createRetryEntry(Platform.instance.levelScreen);
                            }
                            Platform.instance.levelScreen.refresh();
                        }
                        break;
                    case 140:
                        // continueGame runs before control returns to the node underneath.
                        Platform.instance.levelScreen.continueGame();
                        this.next = this.previous;
                        break;
                    case 150:
                        if (isConfirmKey(keycode)) {
                            Sound.stop(8);
                            if (Config.demo && Config.demoLevels != 0 && GameData.level >= Config.demoLevels - 1) {
                                Graphics.clearCache();
                                Platform.instance.world = null;
                                this.next = MenuFactory.createDemoScreen(MenuFactory.createMainMenu());
                                break;
                            }
                            Platform.setState(0);
                            Platform.instance.levelScreen = null;
                            // Arguments are evaluated left to right, so hasIntro gets level + 1
                            // and the pre-increment then passes that same value as the new level;
                            // level 4 gives hasIntro(5) and a LevelScreen for level 5.
                            this.next = new LevelScreen(LevelScreen.hasIntro(GameData.level + 1), ++GameData.level, false);
                            data.save();
                            Platform.instance.levelScreen.refresh();
                        }
                        break;
                    case 157:
                    case 165:
                    case 168:
                        if (isConfirmKey(keycode)) {
                            // Progress is reset: the level goes back to 0 and is saved before the
                            // main menu is shown.
                            Storage.write(110, null);
                            Platform.instance.levelScreen = null;
                            GameData.level = 0;
                            data.save();
                            Graphics.clearCache();
                            Platform.instance.world = null;
                            this.next = MenuFactory.createMainMenu();
                        }
                        break;
                    case 202:
                        // Select opens Config.externalLink; only the back key sets a next screen
                        // here.
                        if (isSelectKey(keycode)) {
                            TimedEventScreen.openLink(Config.externalLink);
                        }
                        if (keycode == 64) {
                            Graphics.clearCache();
                            Platform.instance.world = null;
                            this.next = MenuFactory.createMainMenu();
                        }
                        break;
                    default:
                        break;
                }
            }
            // The screen changes only when one of the paths above set next.
            if (this.next != null) {
                Platform.instance.setScreen(this.next);
            }
        }
    }

    /**
     * The underlying component is painted first so the menu draws over it; a chain of nodes
     * repaints recursively down to its first non-node screen.
     */
    public final void paint(Graphics g) {
        if (this.previous != null) {
            this.previous.paint(g);
        }

        if (this.code != null) {
            this.code.paint(g);
        }
    }

    public final void reset() {
    }

    public static StateNode getInstance(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        // The cached pause menu is reused when present
        StateNode result = Platform.instance.pauseMenu;

        if (result == null) {
            result = new StateNode();
            // A new node gets the items whose handlers return to previous (16), open options (17),
            // open page 56 (18) and open the wait prompt (19).
            result.code = new Menu(15, 6, true);
            result.code.addSpacing(15);
            result.code.addItem(16, 0, 20);
            result.code.addItem(17, 0, 20);
            result.code.addItem(18, 0, 20);
            result.code.addItem(19, 0, 20);
        }

        // For a cached node and a new one alike, the selection goes back to item 16 and previous
        // is rebound, so one node can sit over different screens.
        result.code.selectItem(16);
        result.code.setSoftKeys(181, -1);
        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }
        return result;
    }

    /**
     * Builds the options list with the current values as subtext labels, each row using the same
     * ids that onKeyPressed handles.
     */
    private static StateNode createToggleHandler(Component parent, Component child) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        GameData data = Platform.instance.gameData;

        StateNode result = new StateNode();
        result.code = new Menu(32, 6, true);
        result.code.addSpacing(15);
        // With Config.noSound the sound row is left out, so only the option row remains.
        if (!Config.noSound) {
            result.code.addItem(34, MenuFactory.soundLabels[data.soundSetting], 17);
        }
        result.code.addItem(35, MenuFactory.optionLabels[data.optionSetting], 17);
        result.code.layout();
        result.code.setSoftKeys(181, 183);
        result.previous = parent;
        result.child = child;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * The five page factories differ only in the createPage ids; parent stays the painted
     * background and child the target of the back key.
     */
    private static StateNode createBranchOne(Component parent, Component child) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = MenuFactory.createPage(56, 57, 64, 58, true);
        result.child = child;
        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    private static StateNode createBranchTwo(Component parent, Component child) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = MenuFactory.createPage(58, 59, 56, 60, true);
        result.child = child;
        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    private static StateNode createBranchThree(Component parent, Component child) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = MenuFactory.createPage(60, 61, 58, 62, true);
        result.child = child;
        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    private static StateNode createBranchFour(Component parent, Component child) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = MenuFactory.createPage(62, 63, 60, 64, true);
        result.child = child;
        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    private static StateNode createBranchFive(Component parent, Component child) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = MenuFactory.createPage(64, 65, 62, 56, true);
        result.child = child;
        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * Confirmation screen whose single item 118 returns to parent on the confirm key.
     */
    public static StateNode createStatusCheck(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = new Menu(117, 3, false);

        result.code.addImage(422, 17, 5);
        result.code.addText(Strings.get(119), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(118, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * Builds the end-of-round summary and needs Platform.instance.world to be a GameWorld. Sound 8
     * starts here, and case 122 stops it when the player goes on.
     */
    public static StateNode createStatsPage(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        Sound.play(8, false);

        GameData data = Platform.instance.gameData;

        GameWorld world = (GameWorld) Platform.instance.world;
        boolean success = world.success;
        boolean speedrun = world.elapsedTime < 300000 && world.mode == 3;
        boolean prosperity = world.prosperity;

        // Each award shown below adds 2: failure, speedrun and prosperity. A failed speedrun in a
        // multi-level game gives codesToSkip 4 and itemCount 5 + 4 + 1 = 10.
        int codesToSkip = (success ? 0 : 2) + (speedrun ? 2 : 0) + (prosperity ? 2 : 0);
        int itemCount = 5 + codesToSkip + (Platform.instance.singleLevel ? 0 : 1);

        StateNode result = new StateNode();
        result.code = new Menu(120, itemCount, false);

        result.code.addText(Strings.get(121), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1) / 2);
        result.code.addText(Component.replaceWithNumber(Strings.get(147), "%d", GameWorld.vudeen), 3, -1, 17);

        if (!Platform.instance.singleLevel) {
            // The total is recomputed before it is printed.
            data.updateTotal();
            result.code.addText(Component.replaceWithNumber(Strings.get(148), "%d", data.total), 3, -1, 17);
        }

        if (!success) {
            result.code.addSpacing(Graphics.fontHeight(1) / 2);

            // Each award block passes its table index to GameWorld.markAward as well: 6 for
            // failure, 8 for speedrun, 7 for prosperity.
            result.code.addLabel(stackOps[6], 3, 17);
            result.code.addImage(longArithOps[6], 17, 1);

            GameWorld.markAward(6);
        }

        if (speedrun) {
            result.code.addSpacing(Graphics.fontHeight(1) / 2);

            result.code.addLabel(stackOps[8], 3, 17);
            result.code.addImage(longArithOps[8], 17, 1);

            GameWorld.markAward(8);
        }

        if (prosperity) {
            result.code.addSpacing(Graphics.fontHeight(1) / 2);

            result.code.addLabel(stackOps[7], 3, 17);
            result.code.addImage(longArithOps[7], 17, 1);

            GameWorld.markAward(7);
        }

        result.code.addSpacing(Graphics.fontHeight(1));

        result.code.addItem(122, 0, 33);

        if (codesToSkip > 0) {
            // With the example above this is setItemRange(5, 9, 58); setOffset(-13) runs only when
            // some award was shown.
            result.code.setItemRange(itemCount - 1 - codesToSkip, itemCount - 1, 58);
            result.code.setOffset(-13);
        }

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * Shows the next level number, GameData.level + 1; its item 150 advances the level on confirm.
     */
    public static StateNode createLevelEntry(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = new Menu(143, 2, false);

        result.code.addText(Component.replaceWithNumber(Strings.get(146), "%d", GameData.level + 1), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(150, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    public static StateNode createReturnEntry(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = new Menu(145, 2, false);

        // Integer division: a font height of 14 gives 314 / 42 = 7, passed to addText where most
        // other screens pass -1.
        int lines = 314/(3 * Graphics.fontHeight(1));

        result.code.addText(Strings.get(144), 1, lines, 20);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(151, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    private static StateNode createWaitNode(Component parent, Component child) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        // Set after the constructor, which clears it, so the flag survives; it stays set until
        // back clears it or select on any node acts on it.
        waiting = true;
        result.code = new Menu(40, 4, false);

        result.code.addText(Strings.get(43), 3, -1, 17);
        result.code.setSoftKeys(45, 48);

        result.previous = parent;
        result.child = child;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    public static StateNode createQuitEntry(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = new Menu(188, 2, false);

        result.code.addText(Strings.get(189), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(151, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * content becomes the menu id and title the string shown; item 132 closes the screen on
     * confirm.
     */
    public static StateNode createIndexedEntry(Component parent, int content, int title) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = new Menu(content, 3, false);

        result.code.addText(Strings.get(title), 1, 8, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(132, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * index must be 0 to 8 for the nine-entry tables; the count is incremented before the image is
     * picked, so the choice sees the new value.
     */
    public static StateNode createCounterEntry(Component parent, int index) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = new Menu(169, 5, false);

        GameData data = Platform.instance.gameData;
        data.counts[index]++;

        result.code.addText(Strings.get(170), 1, -1, 17);

        result.code.addLabel(stackOps[index], 3, 17);
        result.code.addImage(data.counts[index] != 0 ? longArithOps[index] : intArithOps[index], 17, 1);
        result.code.addText(Strings.get(arrayOps[index]), 1, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(132, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    public static StateNode createOptionsEntry(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        // Sound 7 starts here and case 133 stops it; item 133 reloads the current level on
        // confirm.
        Sound.play(7, false);

        if (!Platform.instance.singleLevel) {
            GameData data = Platform.instance.gameData;
            data.updateTotal();
        }

        StateNode result = new StateNode();
        result.code = new Menu(135, 2, false);

        result.code.addText(Strings.get(134), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(133, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * Reached when no lives remain; its item 157 resets progress to level 0.
     */
    private static StateNode createRetryEntry(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        Sound.play(7, false);

        StateNode result = new StateNode();
        result.code = new Menu(155, 2, false);

        result.code.addText(Strings.get(156), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(157, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    public static StateNode createHelpEntry(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        Sound.play(7, false);

        StateNode result = new StateNode();
        result.code = new Menu(163, 2, false);

        result.code.addText(Strings.get(164), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        // Flag 32 is ORed onto the small spacing value instead of the fixed 33 the other screens
        // use.
        result.code.addItem(165, 0, Component.getSmallSpacing() | 32);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    public static StateNode createExitEntry(Component parent) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        Sound.play(7, false);

        StateNode result = new StateNode();
        result.code = new Menu(166, 2, false);

        result.code.addText(Strings.get(167), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(1));
        result.code.addItem(168, 0, 33);

        result.previous = parent;

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }

    /**
     * index counts from zero and is shown as index + 1 through the %i placeholder; item 140
     * continues the level and 141 returns to parent.
     */
    public static StateNode createSlotEntry(Component parent, int index) {
        if (Config.busyLevel > 0) {
            Platform.setBusy(true);
        }

        StateNode result = new StateNode();
        result.code = new Menu(112, 5, true);

        result.code.addText(Component.replaceWithNumber(Strings.get(139), "%i", index + 1), 3, -1, 17);

        result.code.addSpacing(Graphics.fontHeight(3));
        result.code.addItem(140, 0, 20);
        result.code.addItem(141, 0, 20);

        result.previous = parent;

        result.code.setSoftKeys(181, -1);

        if (Config.busyLevel > 0) {
            Platform.setBusy(false);
        }

        return result;
    }
}
