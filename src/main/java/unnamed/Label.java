/*
 * Builds the game's menu screens and routes their commands. Each Label draws a backdrop widget
 * (previous) and then a Menu (builder) over it. Every static factory fills a Menu and links the
 * new Label to the widgets it can return to. When idleThreshold is positive, each factory also
 * wraps its setup in processEvent(true) and processEvent(false). onCommand maps a key or the
 * selected item to the next scene, stores it in the inherited parent field and hands it to
 * GameScreen.setScene. The static flags settingsChanged and waitingForInput carry state between
 * screens.
 */
package unnamed;

/**
 * A screen made of a Menu painted over an earlier widget. onCommand decides which screen comes
 * next, and the inherited nextSibling is where key 64 goes back to.
 */
public final class Label
extends Widget2
{
    /**
     * The Menu that draws this screen's items and resolves keys and hits. While it is null, keyAt
     * returns 0, onCommand does nothing and paint draws only the backdrop.
     */
    public Menu builder;
    /**
     * The widget painted under the menu. Most "back" items (16, 141, 140, 118, 132, 151, 152) make
     * it the next scene.
     */
    public Widget2 previous;
    /**
     * storeSlots, loadSlots, incSlots and decSlots are parallel tables of nine entries, all read
     * with the same index n. createCounterBump and createGameOver use them, so that index must be
     * 0 to 8. storeSlots feeds addGraphic, loadSlots gives string ids, and incSlots or decSlots
     * feed addAnimated.
     */
    public static int[] storeSlots;
    public static int[] loadSlots;
    public static int[] incSlots;
    public static int[] decSlots;
    /**
     * Set when sound or hints are toggled. The settings are saved once, when the screen is left
     * with 64 through nextSibling, and the flag is cleared there.
     */
    public static boolean settingsChanged;
    /**
     * Set only by createPrompt. While it is true, any accepted command in onCommand skips the item
     * switch, saves and drops the sprites, and goes to the main menu. Every Label constructor
     * clears it.
     */
    public static boolean waitingForInput;
    
    static {
        Label.storeSlots = new int[]{ 80, 81, 82, 87, 88, 89, 94, 95, 96 };
        Label.loadSlots = new int[]{ 83, 84, 85, 90, 91, 92, 97, 98, 99 };
        Label.incSlots = new int[]{ 98, 102, 106, 99, 103, 107, 100, 104, 108 };
        Label.decSlots = new int[]{ 97, 101, 105, 97, 101, 105, 97, 101, 105 };
        Label.settingsChanged = false;
        Label.waitingForInput = false;
    }
    
    /**
     * Clears waitingForInput, so building any other screen cancels a pending prompt. For that
     * reason createPrompt must set the flag after it calls this constructor.
     */
    public Label() {
        this.previous = null;
        this.builder = null;
        Label.waitingForInput = false;
    }
    
    public final void clearState() {
    }
    
    /**
     * Hands the point to the menu's hit test and returns the id it reports, or 0 when no menu is
     * attached.
     */
    public final int keyAt(final int n, final int n2) {
        if (this.builder != null) {
            return this.builder.hitTest(n, n2);
        }
        return 0;
    }
    
    /**
     * Dispatches on the command code n in three ways. If isValidDepth(n) holds, or n is 64 while
     * item 202 is selected, the selected item's id picks the action. Otherwise n == 64 returns to
     * nextSibling, and any other code goes through builder.handleKey. The screen chosen is kept in
     * parent and applied once at the end. A branch that sets nothing leaves parent as it was.
     */
    public final void onCommand(final int n) {
        // Read once here, because several cases below save the settings or the reset progress
        // through this object.
        final GameState gameState = GameScreen.instance.gameState;
        if (this.builder != null) {
            if (isValidDepth(n) || (n == 64 && this.builder.getSelectedId() == 202)) {
                // A prompt from item 19 is pending, so the selected item does not matter. Sprite
                // state is saved before the reference is dropped, and the options scene is cleared
                // before the main menu is built.
                if (Label.waitingForInput) {
                    Label.waitingForInput = false;
                    if (GameScreen.instance.sprites != null) {
                        GameScreen.instance.sprites.saveState();
                    }
                    GameScreen.instance.sprites = null;
                    Canvas2.resetState();
                    GameScreen.instance.optionsScene = null;
                    GameScreen.instance.setScene(GameInfo.createMainMenu());
                }
                else {
                    switch (this.builder.getSelectedId()) {
                        case 16:
                        // Both ids return straight to the widget underneath.
                        case 141: {
                            this.parent = this.previous;
                            break;
                        }
                        case 17: {
                            // Opens the settings screen with this screen as its nextSibling, so
                            // key 64 there saves any changes and comes back here.
                            this.parent = createToggle(this.previous, this);
                            break;
                        }
                        case 18: {
                            // Opens the first screen of the five-dialog ring that handleKey moves
                            // through below.
                            this.parent = createAltFirst(this.previous, this);
                            break;
                        }
                        case 122: {
                            // Acts only on a fire key. After nextIndex(0) there are three
                            // outcomes. If the screen is visible, the main menu opens, behind an
                            // exit dialog when demoEnabled. If the demo limit is reached, the exit
                            // dialog opens. Otherwise a Task restarts at the current highScore and
                            // the sprite state is rebuilt.
                            if (isFireKey(n)) {
                                GameScreen.nextIndex(0);
                                if (GameScreen.instance.visible) {
                                    Canvas2.resetState();
                                    GameScreen.instance.optionsScene = null;
                                    if (AppConfig.demoEnabled) {
                                        this.parent = GameInfo.createExitDialog(GameInfo.createMainMenu());
                                    }
                                    else {
                                        this.parent = GameInfo.createMainMenu();
                                    }
                                }
                                else if (AppConfig.demoEnabled && AppConfig.demoGameLimit != 0 && GameState.highScore >= AppConfig.demoGameLimit - 1) {
                                    Canvas2.resetState();
                                    GameScreen.instance.optionsScene = null;
                                    this.parent = GameInfo.createExitDialog(GameInfo.createMainMenu());
                                }
                                else {
                                    Canvas2.resetState();
                                    // Any Throwable from the Level casts or the sprite calls is
                                    // discarded. If it is thrown after the Task is assigned, that
                                    // Task still becomes the next scene.
                                    try {
                                        // These are the three tests createGameOver uses, read
                                        // before the Task replaces the level, so the pending flags
                                        // below match the results that screen showed.
                                        final boolean completed = ((Level)GameScreen.instance.optionsScene).needsRedraw;
                                        final boolean b = ((Level)GameScreen.instance.optionsScene).elapsedTime < 300000 && ((Level)GameScreen.instance.optionsScene).difficulty == 3;
                                        final boolean perfect = ((Level)GameScreen.instance.optionsScene).levelWon;
                                        this.parent = new Task(false, GameState.highScore, false);
                                        // State is loaded and the current cell cleared before the
                                        // pending flags are written. saveState runs after all four
                                        // flags are set.
                                        GameScreen.instance.sprites.loadState();
                                        GameScreen.instance.sprites.clearCurrentCell();
                                        GameScreen.instance.sprites.isRepeatMove();
                                        GameScreen.instance.sprites.pendingQuit = !completed;
                                        GameScreen.instance.sprites.pendingHint = b;
                                        GameScreen.instance.sprites.pendingMenu = perfect;
                                        // True when the run is unfinished and 120000 + highScore *
                                        // 10000 - timeLeft < 60000. For example, with highScore 2
                                        // the sum is 140000, so this needs timeLeft above 80000.
                                        GameScreen.instance.sprites.pendingPrompt = (!GameScreen.instance.sprites.hasFinishedCreature() && 120000 + GameState.highScore * 10000 - GameScreen.instance.sprites.timeLeft < 60000);
                                        GameScreen.instance.sprites.saveState();
                                    }
                                    catch (Throwable t) {}
                                }
                                break;
                            }
                            break;
                        }
                        case 55: {
                            // Moves on to the widget linked as nextSibling, with no save.
                            this.parent = this.nextSibling;
                            break;
                        }
                        case 118:
                        case 132:
                        case 151:
                        case 152: {
                            // These confirmation screens return to their backdrop only on a fire
                            // key. Other accepted codes leave the screen in place.
                            if (isFireKey(n)) {
                                this.parent = this.previous;
                                break;
                            }
                            break;
                        }
                        case 133: {
                            // Acts only on a fire key, with the same visible and demo-limit checks
                            // as item 122. The continue path restarts a Task at the current
                            // highScore without reading results from the Level.
                            if (isFireKey(n)) {
                                GameScreen.nextIndex(0);
                                if (GameScreen.instance.visible) {
                                    Canvas2.resetState();
                                    GameScreen.instance.optionsScene = null;
                                    if (AppConfig.demoEnabled) {
                                        this.parent = GameInfo.createExitDialog(GameInfo.createMainMenu());
                                    }
                                    else {
                                        this.parent = GameInfo.createMainMenu();
                                    }
                                }
                                else if (AppConfig.demoEnabled && AppConfig.demoGameLimit != 0 && GameState.highScore >= AppConfig.demoGameLimit - 1) {
                                    Canvas2.resetState();
                                    GameScreen.instance.optionsScene = null;
                                    this.parent = GameInfo.createExitDialog(GameInfo.createMainMenu());
                                }
                                else {
                                    Canvas2.resetState();
                                    this.parent = new Task(false, GameState.highScore, false);
                                    GameScreen.instance.sprites.loadState();
                                    // With no waves left, a miss screen over the sprites replaces
                                    // the Task. saveState() still runs.
                                    if (!GameScreen.instance.sprites.respawnPawn()) {
                                        this.parent = createMissWait(GameScreen.instance.sprites);
                                    }
                                    GameScreen.instance.sprites.saveState();
                                }
                                break;
                            }
                            break;
                        }
                        case 140: {
                            // Sprite movement starts before the screen returns to its backdrop.
                            GameScreen.instance.sprites.startMoving();
                            this.parent = this.previous;
                            break;
                        }
                        case 150: {
                            if (isFireKey(n)) {
                                // The demo limit is checked before highScore is incremented. With
                                // demoGameLimit 3 and highScore 2, the exit dialog is shown and no
                                // level 3 Task is built.
                                if (AppConfig.demoEnabled && AppConfig.demoGameLimit != 0 && GameState.highScore >= AppConfig.demoGameLimit - 1) {
                                    Canvas2.resetState();
                                    GameScreen.instance.optionsScene = null;
                                    this.parent = GameInfo.createExitDialog(GameInfo.createMainMenu());
                                }
                                else {
                                    GameScreen.nextIndex(0);
                                    GameScreen.instance.sprites = null;
                                    // Arguments are evaluated left to right, so isValidLevel sees
                                    // highScore + 1 before the increment. Both arguments therefore
                                    // carry the same new level number.
                                    this.parent = new Task(Task.isValidLevel(GameState.highScore + 1), ++GameState.highScore, false);
                                    // Saved after the increment so the new highScore persists.
                                    // sprites is nulled before the Task is built, and saveState() runs
                                    // on whatever sprites holds afterwards.
                                    gameState.save();
                                    GameScreen.instance.sprites.saveState();
                                }
                                break;
                            }
                            break;
                        }
                        case 157:
                        case 165:
                        case 168: {
                            // Resets all progress on a fire key. Resource 111 is deleted and
                            // highScore is zeroed before gameState.save(), so the saved state
                            // starts again from 0.
                            if (isFireKey(n)) {
                                ResourceLoader.deleteResource(111, null);
                                GameScreen.instance.sprites = null;
                                GameState.highScore = 0;
                                gameState.save();
                                Canvas2.resetState();
                                GameScreen.instance.optionsScene = null;
                                this.parent = GameInfo.createMainMenu();
                                break;
                            }
                            break;
                        }
                        case 19: {
                            // In the demo build this item goes to the exit dialog. Otherwise it
                            // opens a prompt that sets waitingForInput and links back to this
                            // screen.
                            if (AppConfig.demoEnabled) {
                                Canvas2.resetState();
                                GameScreen.instance.optionsScene = null;
                                this.parent = GameInfo.createExitDialog(GameInfo.createMainMenu());
                            }
                            else {
                                this.parent = createPrompt(this.previous, this);
                            }
                            break;
                        }
                        case 202: {
                            // Both tests can fire on the same code. A valid-depth code records
                            // demoUrl as platformUrl and stays on this screen, and only code 64
                            // leaves for the main menu.
                            if (isValidDepth(n)) {
                                GameCanvas2.platformUrl = AppConfig.demoUrl;
                            }
                            if (n == 64) {
                                Canvas2.resetState();
                                GameScreen.instance.optionsScene = null;
                                this.parent = GameInfo.createMainMenu();
                                break;
                            }
                            break;
                        }
                        case 34: {
                            Label.settingsChanged = true;
                            // soundSetting alternates between 0 and 1. It indexes musicLabels, so it
                            // must stay in that range, and sound is muted only at 0.
                            gameState.soundSetting = 1 - gameState.soundSetting;
                            // The selected row's text is replaced in place, so the menu shows the
                            // new setting without being rebuilt.
                            this.builder.getSelected().setLabel(GameInfo.musicLabels[gameState.soundSetting]);
                            // The sound is queued before setAllMuted is applied, both when muting
                            // and when unmuting.
                            SoundManager.queue(5, false);
                            SoundManager.setAllMuted(gameState.soundSetting == 0);
                            break;
                        }
                        case 35: {
                            Label.settingsChanged = true;
                            // hintsSetting alternates between 0 and 1 and indexes hintLabels.
                            gameState.hintsSetting = (gameState.hintsSetting + 1) % 2;
                            this.builder.getSelected().setLabel(GameInfo.hintLabels[gameState.hintsSetting]);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            else if (n == 64) {
                // With no nextSibling, code 64 is ignored and parent keeps its earlier value.
                if (this.nextSibling != null) {
                    if (Label.settingsChanged) {
                        Label.settingsChanged = false;
                        gameState.save();
                    }
                    Label.waitingForInput = false;
                    this.parent = this.nextSibling;
                }
            }
            else {
                // handleKey moves through a ring of five dialogs with ids 56, 58, 60, 62 and 64.
                // Each result opens the dialog with that id, and each is passed this screen's
                // nextSibling. Code 64 on any of them therefore returns to the screen that opened
                // the ring.
                switch (this.builder.handleKey(n)) {
                    case 56: {
                        this.parent = createAltFirst(this.previous, this.nextSibling);
                        break;
                    }
                    case 58: {
                        this.parent = createAltSecond(this.previous, this.nextSibling);
                        break;
                    }
                    case 60: {
                        this.parent = createAltThird(this.previous, this.nextSibling);
                        break;
                    }
                    case 62: {
                        this.parent = createAltFourth(this.previous, this.nextSibling);
                        break;
                    }
                    case 64: {
                        this.parent = createAltFifth(this.previous, this.nextSibling);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // Only a screen that has been chosen is applied. A null parent leaves the current
            // scene showing.
            if (this.parent != null) {
                GameScreen.instance.setScene(this.parent);
            }
        }
    }
    
    /**
     * The backdrop is painted first so the menu is drawn on top of it.
     */
    public final void paint(final Canvas2 canvas2) {
        if (this.previous != null) {
            this.previous.paint(canvas2);
        }
        if (this.builder != null) {
            this.builder.draw(canvas2);
        }
    }
    
    public final void finish() {
    }
    
    /**
     * Reuses GameScreen.instance.errorScene when it is set and builds the four-item menu (16 to
     * 19) only when it is null. In both cases item 16 is selected again and previous is rebound to
     * the caller's widget, while a reused Label keeps its own nextSibling.
     */
    public static Label createRoot(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        Label instance;
        if ((instance = GameScreen.instance.errorScene) == null) {
            instance = new Label();
            instance.builder = new Menu(15, 6, true);
            instance.builder.scrollBy(15);
            instance.builder.addIcon(16, 0, 20);
            instance.builder.addIcon(17, 0, 20);
            instance.builder.addIcon(18, 0, 20);
            instance.builder.addIcon(19, 0, 20);
        }
        instance.builder.selectById(16);
        instance.builder.setSoftKeys(181, -1);
        instance.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return instance;
    }
    
    /**
     * Rows show the current labels, so soundSetting and hintsSetting must already be 0 or 1 to
     * index musicLabels and hintLabels. When noSound is set, the sound row (34) is left out and
     * only the hints row (35) remains. nextSibling is where code 64 returns after saving.
     */
    private static Label createToggle(final Widget2 previous, final Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final GameState gameState = GameScreen.instance.gameState;
        final Label label = new Label();
        (label.builder = new Menu(32, 6, true)).scrollBy(15);
        if (!AppConfig.noSound) {
            label.builder.addIcon(34, GameInfo.musicLabels[gameState.soundSetting], 17);
        }
        label.builder.addIcon(35, GameInfo.hintLabels[gameState.hintsSetting], 17);
        label.builder.alignColumns();
        label.builder.setSoftKeys(181, 183);
        label.previous = previous;
        label.nextSibling = nextSibling;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * The third and fourth createDialog arguments are the ids of this dialog's neighbours in the
     * ring. Here they are 64 and 58, which wraps the ring from 56 back to 64.
     */
    private static Label createAltFirst(final Widget2 previous, final Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = GameInfo.createDialog(56, 57, 64, 58, true);
        label.nextSibling = nextSibling;
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Second dialog in the ring, with neighbours 56 and 60.
     */
    private static Label createAltSecond(final Widget2 previous, final Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = GameInfo.createDialog(58, 59, 56, 60, true);
        label.nextSibling = nextSibling;
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Third dialog in the ring, with neighbours 58 and 62.
     */
    private static Label createAltThird(final Widget2 previous, final Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = GameInfo.createDialog(60, 61, 58, 62, true);
        label.nextSibling = nextSibling;
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Fourth dialog in the ring, with neighbours 60 and 64.
     */
    private static Label createAltFourth(final Widget2 previous, final Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = GameInfo.createDialog(62, 63, 60, 64, true);
        label.nextSibling = nextSibling;
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Fifth dialog in the ring. Its neighbours are 62 and 56, which closes the ring back to the
     * first dialog.
     */
    private static Label createAltFifth(final Widget2 previous, final Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = GameInfo.createDialog(64, 65, 62, 56, true);
        label.nextSibling = nextSibling;
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * A three-row screen with an animation, a text row and item 118. Item 118 returns to previous
     * on a fire key.
     */
    public static Label createCheck(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = new Menu(117, 3, false);
        label.builder.addAnimated(423, 17, 5);
        label.builder.addRadioItem(StringTable.getString(119), 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(118, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * GameScreen.instance.optionsScene must be a Level, because three results are read from it by
     * cast. n gives 2 for each result shown: not completed, the fast difficulty-3 run, and
     * levelWon. n2 adds 5 and 1 more when the screen is not visible. For example, an uncompleted
     * run that was also won, not visible, gives n = 4 and n2 = 10, and the scroll range becomes
     * (5, 9).
     */
    public static Label createGameOver(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        SoundManager.playSound(8, false);
        final GameState gameState = GameScreen.instance.gameState;
        final boolean completed = ((Level)GameScreen.instance.optionsScene).needsRedraw;
        final boolean b = ((Level)GameScreen.instance.optionsScene).elapsedTime < 300000 && ((Level)GameScreen.instance.optionsScene).difficulty == 3;
        final boolean perfect = ((Level)GameScreen.instance.optionsScene).levelWon;
        final int n = (completed ? 0 : 2) + (b ? 2 : 0) + (perfect ? 2 : 0);
        final int n2 = 5 + n + (GameScreen.instance.visible ? 0 : 1);
        final Label label = new Label();
        label.builder = new Menu(120, n2, false);
        label.builder.addRadioItem(StringTable.getString(121), 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1) / 2);
        final String replaceWithInt = Widget2.replaceWithInt(StringTable.getString(147), "%d", Level.score);
        label.builder.addRadioItem(replaceWithInt, 3, -1, 17);
        // Only when not visible is the score inserted into gameState and the points row added,
        // which matches the extra 1 counted in n2.
        if (!GameScreen.instance.visible) {
            gameState.insertScore();
            final String replaceWithInt2 = Widget2.replaceWithInt(StringTable.getString(148), "%d", gameState.points);
            label.builder.addRadioItem(replaceWithInt2, 3, -1, 17);
        }
        // Each result row uses one fixed index into storeSlots and incSlots: 6 for not completed,
        // 8 for the fast run, 7 for levelWon.
        if (!completed) {
            label.builder.scrollBy(Canvas2.fontHeight(1) / 2);
            label.builder.addGraphic(Label.storeSlots[6], 3, 17);
            label.builder.addAnimated(Label.incSlots[6], 17, 1);
            Level.unlockAchievement(6);
        }
        if (b) {
            label.builder.scrollBy(Canvas2.fontHeight(1) / 2);
            label.builder.addGraphic(Label.storeSlots[8], 3, 17);
            label.builder.addAnimated(Label.incSlots[8], 17, 1);
            Level.unlockAchievement(8);
        }
        if (perfect) {
            label.builder.scrollBy(Canvas2.fontHeight(1) / 2);
            label.builder.addGraphic(Label.storeSlots[7], 3, 17);
            label.builder.addAnimated(Label.incSlots[7], 17, 1);
        }
        label.builder.scrollBy(Canvas2.fontHeight(1));
        // Item 122 leads to the restart, menu or demo-exit handling in onCommand.
        label.builder.addIcon(122, 0, 33);
        // The scroll range and offset are set only when at least one result row was added.
        if (n > 0) {
            label.builder.setScrollRange(n2 - 1 - n, n2 - 1, 58);
            label.builder.shiftOffset(-13);
        }
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Shows highScore + 1, the same number item 150 assigns when it increments highScore and
     * starts the next Task.
     */
    public static Label createLevelStart(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = new Menu(143, 2, false);
        final String replaceWithInt = Widget2.replaceWithInt(StringTable.getString(146), "%d", GameState.highScore + 1);
        label.builder.addRadioItem(replaceWithInt, 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(150, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    public static Label createWait(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = new Menu(145, 2, false);
        // The third argument uses integer division. With a font height of 12, it is 314 / 36 = 8.
        label.builder.addRadioItem(StringTable.getString(144), 1, 314 / (Canvas2.fontHeight(1) * 3), 20);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(151, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Built with this screen as nextSibling from item 19. The flag is set after new Label(),
     * because the constructor clears it.
     */
    private static Label createPrompt(final Widget2 previous, final Widget2 nextSibling) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        Label.waitingForInput = true;
        label.builder = new Menu(40, 4, false);
        label.builder.addRadioItem(StringTable.getString(43), 3, -1, 17);
        label.builder.setSoftKeys(45, 48);
        label.previous = previous;
        label.nextSibling = nextSibling;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * A two-row notice whose item 151 returns to previous on a fire key.
     */
    public static Label createExit(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = new Menu(188, 2, false);
        label.builder.addRadioItem(StringTable.getString(189), 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(151, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * n is the menu's id and n2 the string id of its one text row. Item 132 returns to previous on
     * a fire key.
     */
    public static Label createKeyLabel(final Widget2 previous, final int n, final int n2) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = new Menu(n, 3, false);
        label.builder.addRadioItem(StringTable.getString(n2), 1, 8, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(132, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * unlocks[n] is incremented before the rows are built, so the animation choice sees the new
     * count. decSlots is used only when that new count is zero. n must index unlocks and all four
     * tables.
     */
    public static Label createCounterBump(final Widget2 previous, final int n) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = new Menu(169, 5, false);
        final GameState gameState = GameScreen.instance.gameState;
        ++gameState.unlocks[n];
        label.builder.addRadioItem(StringTable.getString(170), 1, -1, 17);
        label.builder.addGraphic(Label.storeSlots[n], 3, 17);
        label.builder.addAnimated((gameState.unlocks[n] != 0) ? Label.incSlots[n] : Label.decSlots[n], 17, 1);
        label.builder.addRadioItem(StringTable.getString(Label.loadSlots[n]), 1, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(132, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Plays sound 7, and when the screen is not visible it inserts the score before building the
     * menu. Its item 133 triggers the continue-or-exit handling in onCommand.
     */
    public static Label createSoundToggle(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        SoundManager.playSound(7, false);
        if (!GameScreen.instance.visible) {
            GameScreen.instance.gameState.insertScore();
        }
        final Label label = new Label();
        label.builder = new Menu(135, 2, false);
        label.builder.addRadioItem(StringTable.getString(134), 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(133, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Shown by item 133 when respawnPawn() fails, painted over the sprites. Its item 157 resets
     * all progress.
     */
    private static Label createMissWait(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        SoundManager.playSound(7, false);
        final Label label = new Label();
        label.builder = new Menu(155, 2, false);
        label.builder.addRadioItem(StringTable.getString(156), 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(157, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Item 165 resets all progress. Its alignment combines 0x20 with Widget2.leftAnchor() instead
     * of the fixed 33 the other screens use.
     */
    public static Label createMenuExit(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        SoundManager.playSound(7, false);
        final Label label = new Label();
        label.builder = new Menu(163, 2, false);
        label.builder.addRadioItem(StringTable.getString(164), 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(165, 0, 0x20 | Widget2.leftAnchor());
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Item 168 resets all progress, the same as items 157 and 165.
     */
    public static Label createSkip(final Widget2 previous) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        SoundManager.playSound(7, false);
        final Label label = new Label();
        label.builder = new Menu(166, 2, false);
        label.builder.addRadioItem(StringTable.getString(167), 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(1));
        label.builder.addIcon(168, 0, 33);
        label.previous = previous;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
    
    /**
     * Shows n + 1 through a "%i" placeholder, where the other screens use "%d". Item 140 starts
     * sprite movement before returning to previous, and item 141 only returns.
     */
    public static Label createLevelLabel(final Widget2 previous, final int n) {
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        final Label label = new Label();
        label.builder = new Menu(112, 5, true);
        final String replaceWithInt = Widget2.replaceWithInt(StringTable.getString(139), "%i", n + 1);
        label.builder.addRadioItem(replaceWithInt, 3, -1, 17);
        label.builder.scrollBy(Canvas2.fontHeight(3));
        label.builder.addIcon(140, 0, 20);
        label.builder.addIcon(141, 0, 20);
        label.previous = previous;
        label.builder.setSoftKeys(181, -1);
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return label;
    }
}
