/*
 * Runs the game's main canvas: it owns the current scene, turns key and pointer input into game
 * key bits and hands them to that scene, and paints the scene each frame. Painting can go through
 * an offscreen image and can be scaled up twice with paintFrame. While flashFrames is positive,
 * render shows a dots screen instead of the scene and input is shut out; setScene likewise blocks
 * input until the next queryState clears transitioning. processEvent pairs pause and resume so
 * time spent in scene changes and start-up is added to Framework.time_elapsed. Most state is
 * static and read by other classes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vallevel.Framework;

public final class GameScreen extends GameCanvas2 {
	public static int flashFrames;
	public static int animFrame;

	// Translates a raw key code into the game's key bit mask
	private static int mapKey(int code) {
		// Each pair is checked in order against the current code, so a later pair can remap a code
		// an earlier pair produced.
		if (keyMap != null) {
			for (int i = 0; i < keyMap.length; i += 2) {
				if (keyMap[i] == code) {
					code = keyMap[i + 1];
				}
			}
		}
		if (AppConfig.cheatsEnabled) {
			// onPress reopens entry before calling here and this call closes it, so each key press
			// adds at most one digit; the mapKey call made on release records nothing. Pressing 1,
			// 2, 3 leaves 0x123 in the low twelve bits.
			if (cheatEntryOpen && code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
				cheatCode = (cheatCode << 4) | (code - Canvas.KEY_NUM0);
			}
			cheatEntryOpen = false;
		}
		// Soft-key codes are matched in both signs, so a device reporting either sign maps the
		// same way.
		if (code == Widget2.keyCodeLeft || code == -Widget2.keyCodeLeft) {
			return 32;
		}
		if (code == Widget2.keyCodeRight || code == -Widget2.keyCodeRight
				|| code == Widget2.keyCodeBack) {
			return 64;
		}

		switch (code) {
		case Canvas.KEY_NUM2:
			return 4;
		case Canvas.KEY_NUM6:
			return 2;
		case Canvas.KEY_NUM4:
			return 1;
		case Canvas.KEY_NUM8:
			return 8;
		case Canvas.KEY_NUM5:
			return 16;
		case Canvas.KEY_NUM0:
			return 128;
		case Canvas.KEY_NUM1:
			return 256;
		case Canvas.KEY_NUM3:
			return 1024;
		case Canvas.KEY_NUM7:
			return 16384;
		case Canvas.KEY_NUM9:
			return 65536;
		case Canvas.KEY_STAR:
			return 262144;
		case Canvas.KEY_POUND:
			return 131072;
		default:
			int gameAction = 0;
			try {
				// An invalid key code makes getGameAction throw; the action then stays 0 and the
				// raw code is returned.
				gameAction = Framework.canvas.getGameAction(code);
			} catch (Exception ex) {
				/* ignore */
			}
			switch (gameAction) {
			case Canvas.UP:
				return 4;
			case Canvas.LEFT:
				return 1;
			case Canvas.RIGHT:
				return 2;
			case Canvas.DOWN:
				return 8;
			case Canvas.FIRE:
				return 16;
			default:
				return code;
			}
		}
	}

	public static final int[][] hitAreas = { { 0, 0, 40, 40 },
			{ 100, 0, 140, 40 }, { 200, 0, 240, 40 }, };
	public static int buttonMask;
	public static boolean debugEnabled = false;
	public static boolean inputBlocked = false;
	public static int[] keyHoldCount = new int[3];
	public static int[] keyHoldState = new int[3];
	private int dotPhase = 2;
	public static int lastTouchTime;
	public static int cursorX;
	public static int cursorY;
	public static GameScreen instance;
	public static boolean hidden = false;
	public static boolean transitioning = false;
	public int frameDelta;
	public static int screenHeightLimit;
	public static int[] colorTable;
	public static int cheatCode;
	public static boolean cheatEntryOpen = true;
	public static int[] keyMap;
	public static boolean pauseEnabled = false;
	public static Image bufferImage = null;
	public static Graphics bufferGraphics = null;
	public static Image tileImage;

	/**
	 * The old images are dropped first so their memory can be reclaimed before the new ones are
	 * allocated; the buffer is twice as wide because paintFrame doubles columns into it.
	 */
	public static void createOffscreenImages(int dstWidth, int dstHeight) {
		tileImage = null;
		bufferGraphics = null;
		bufferImage = null;
		tileImage = Image.createImage(dstWidth, dstHeight);
		bufferImage = Image.createImage(dstWidth << 1, dstHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	// Draws the tile image scaled by two: columns are doubled into the
	// buffer first, then rows are doubled onto the target
	private static void paintFrame(Graphics g) {
		// Anchor 20 is TOP|LEFT. Each loop pass clips a 2-pixel strip at 2i+1 and draws the source
		// shifted by i+1, so buffer columns 2i+1 and 2i+2 get source columns i and i+1; overall,
		// buffer column c shows source column c/2, e.g. columns 2 and 3 both show column 1.
		int scrWidth2 = GameCanvas2.getScreenWidth() << 1;
		int scrHeight2 = GameCanvas2.getScreenHeight() << 1;

		bufferGraphics.setClip(0, 0, scrWidth2, GameCanvas2.getScreenHeight());
		bufferGraphics.drawImage(tileImage, 0, 0, 20);
		bufferGraphics.drawImage(tileImage, GameCanvas2.getScreenWidth(), 0, 20);
		for (int i = 0, srcX = 1, dstX = 1; i < GameCanvas2.getScreenWidth(); i++, srcX++, dstX += 2) {
			bufferGraphics.setClip(dstX, 0, 2, GameCanvas2.getScreenHeight());
			bufferGraphics.drawImage(tileImage, srcX, 0, 20);
		}

		g.setClip(0, 0, scrWidth2, scrHeight2);
		g.drawImage(bufferImage, 0, 0, 20);
		g.drawImage(bufferImage, 0, GameCanvas2.getScreenHeight(), 20);
		// Same pattern down the rows, giving a picture twice the screen size in both directions.
		for (int i = 0, srcY = 1, dstY = 1; i < GameCanvas2.getScreenHeight(); i++, srcY++, dstY += 2) {
			g.setClip(0, dstY, scrWidth2, 2);
			g.drawImage(bufferImage, 0, srcY, 20);
		}
	}

	/**
	 * Calls do not nest: a second pause keeps the first start time, and the first resume adds the
	 * whole paused span to Framework.time_elapsed and clears it.
	 */
	public static void processEvent(boolean pause) {
		if (pause) {
			if (pauseStart == 0) {
				pauseStart = System.currentTimeMillis();
			}
		} else {
			if (pauseStart > 0) {
				Framework.time_elapsed += System.currentTimeMillis() - pauseStart;
				pauseStart = 0;
			}
		}
	}

	public static long pauseStart = 0;
	public boolean visible;
	public GameInfo loadingScene;
	public Label errorScene;
	public GameInfo menuScene;
	public static Widget2 currentScene;
	public Widget2 optionsScene;
	public static long startTime;
	public GameState gameState;
	public Task sprites;

	public static int touchKey = 0;

	public final void onStart() {
		if (AppConfig.idleThreshold > 0) {
			GameScreen.processEvent(true);
		}
		visible = true;
		frameDelta = 0;

		gameState = new GameState();
		instance = this;
		startTime = Widget2.nextRandom(0xFFFFFF);
		initTables();
		gameState.load();

		SoundManager.setMusicMuted(true);
		SoundManager.setAllMuted(true);
		// A locale other than "multi" selects the matching resources and a level number of 78 plus
		// the index of the first resource type ending with that locale; "multi" goes to the level
		// select scene instead.
		String locale = AppConfig.getProperty("Glu-Locale", "multi");
		if (!"multi".equals(locale)) {
			ResourceLoader.selectByName(locale);
			for (int i = 0; i < ResourceLoader.resourceTypes.length; i++) {
				if (ResourceLoader.resourceTypes[i].endsWith(locale)) {
					GameInfo.selectedLevel = 78 + i;
					break;
				}
			}
			if (AppConfig.noSound) {
				GameScreen.instance.setScene(GameInfo.createNewGame());
			} else {
				GameScreen.instance.setScene(GameInfo.createTitleMenu());
			}
		} else {
			GameScreen.instance.setScene(GameInfo.createLevelSelect());
		}
		if (AppConfig.idleThreshold > 0) {
			GameScreen.processEvent(false);
		}
	}

	/**
	 * A step runs only once the scene's interval has passed since the last one; frameDelta gets
	 * the real gap in milliseconds. Returns 0 after a step and 20 otherwise. Clearing
	 * transitioning here is what lifts the input block set by setScene.
	 */
	public final int queryState(int nowMillis) {
		transitioning = false;
		if (currentScene != null) {
			if (currentScene.stepInterval != 0) {
				if (nowMillis >= (GameScreen.lastTouchTime + currentScene.stepInterval)) {
					frameDelta = nowMillis - GameScreen.lastTouchTime;
					GameScreen.lastTouchTime = nowMillis;
					currentScene.onStart();
					return 0;
				}
			}
		}
		return 20;
	}

	public final void onPointerPress(int newX, int newY) {
		if (currentScene != null) {
			int key = 0;
			if (!transitioning) {
				key = currentScene.keyAt(newX, newY);
			}
			// The key is kept so onPointerRelease can send the same code even if the pointer has
			// moved.
			if (key != 0) {
				touchKey = key;
				onPress(touchKey);
			}
		}
	}

	public final void onPointerRelease() {
		if (touchKey != 0) {
			onRelease(touchKey);
			touchKey = 0;
		}
	}

	public static boolean releaseAllKeys = false;

	public final void onRelease(int code) {
		// While flashing, changing scene or inputBlocked, releases are routed to the blocked-key
		// handler; releases are also blocked by the key lock, which presses ignore.
		if (flashFrames <= 0 && !transitioning && !inputBlocked && !releaseAllKeys) {
			if (currentScene != null) {
				Widget2.currentKey = mapKey(code);
				currentScene.onKeyEvent(Widget2.currentKey);
			}
			// Cleared so the released key is not left as the current key for later handlers.
			Widget2.currentKey = 0;
		} else {
			requestReset();
		}
	}

	public final void onPress(int code) {
		if (flashFrames <= 0 && !transitioning && !inputBlocked) {
			if (currentScene != null) {
				if (AppConfig.cheatsEnabled) {
					cheatEntryOpen = true;
				}
				// setScene sets transitioning, so if one handler switches scene, the remaining
				// handlers are skipped instead of getting the key.
				if (!transitioning) {
					Widget2.currentKey = mapKey(code);
				}
				if (!transitioning) {
					currentScene.onCommand(Widget2.currentKey);
				}
				if (!transitioning) {
					currentScene.onSelectItem(Widget2.currentKey);
				}
			}
		} else {
			requestReset();
		}
	}

	public static void nextIndex(int frames) {
		// A non-positive count falls back to ten frames.
		flashFrames = frames > 0 ? frames : 10;
	}

	public final void render(Canvas2 g) {
		Graphics graphics = null;

		try {
			if (AppConfig.doubleBuffer) {
				// The real target is saved so the offscreen image can be drawn onto it at the end.
				graphics = g.graphics;
				g.setGraphics(tileImage.getGraphics());
			}
			if (Framework.orientationChanged) {
				Framework.drawHelp(g);
				if (!AppConfig.doubleBuffer) {
					return;
				}
				g.setGraphics(graphics);
				if (AppConfig.doublePixel) {
					paintFrame(g.graphics);
					return;
				}
				g.drawImage(tileImage, 0, 0, 0);
				return;
			}
		} catch (Exception e) {
		}

		if (flashFrames > 0) {
			try {
				if (g.graphics != null) {
					g.color = 0xA44FF;
					g.rectMode = 1;
					g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
					g.setClip(0, 0, getScreenWidth(), getScreenHeight());
					g.graphics.setColor(0xFFFFFF);
					// Cycles the dot count 3, 1, 2, 3...; the dots sit 4 pixels apart from the
					// screen centre with anchor 0x21 (HCENTER|BOTTOM).
					dotPhase = dotPhase % 3 + 1;
					for (int i = 0; i < dotPhase; i++) {
						g.graphics.drawString(".", (GameCanvas2.getScreenWidth() >> 1)
								+ i * 4, GameCanvas2.getScreenHeight() >> 1, 0x21);
					}
				}
				--flashFrames;

				if (AppConfig.doubleBuffer) {
					g.setGraphics(graphics);
					if (AppConfig.doublePixel) {
						paintFrame(g.graphics);
					} else {
						g.drawImage(tileImage, 0, 0, 0);
					}
				}
			} catch (Exception e) {
			}
			// The inputBlocked flag blocks key input until the flash frames run out.
			inputBlocked = true;
			return;
		} else {
			if (flashFrames <= 0) {
				inputBlocked = false;
			}
		}

		// Drawing state is reset each frame so nothing set by the flash screen or the last scene
		// carries over.
		g.tint = 0;
		g.color = 255;
		g.rectMode = 1;
		g.setClip(0, 0, g.getWidth(), g.getHeight());

		if (currentScene != null) {
			currentScene.paint(g);
		}

		try {
			if (AppConfig.doubleBuffer) {
				g.setGraphics(graphics);
				if (AppConfig.doublePixel) {
					paintFrame(g.graphics);
				} else {
					g.drawImage(tileImage, 0, 0, 0);
				}
			}
		} catch (Exception e) {
			/* ignore */
		}
	}

	public final void onSuspend() {
		if (gameState != null) {
			gameState.save();
		}
		// The game state is saved before refreshFramework runs.
		refreshFramework();
	}

	public final void onReset() {
		hidden = true;
		if (currentScene != null) {
			currentScene.onStop();
		}
	}

	public final void onResume() {
		hidden = false;
		if (currentScene != null) {
			currentScene.onEnter();
		}
	}

	/**
	 * The loading, error, menu and options scenes are kept for reuse, so setScene never sends them
	 * onExit.
	 */
	private boolean isSceneDetachable(Widget2 currentScene) {
		if (currentScene == loadingScene || currentScene == errorScene) {
			return false;
		}
		if (currentScene == menuScene || currentScene == optionsScene) {
			return false;
		}
		return true;
	}

	public final void setScene(Widget2 scene) {
		if (AppConfig.idleThreshold > 0) {
			GameScreen.processEvent(true);
		}
		transitioning = true;
		// Setting the same scene again only blocks input; the old parent is exited only when it is
		// not the incoming scene.
		if (currentScene != scene) {
			if (currentScene != null) {
				if (currentScene.parent != null
						&& currentScene.parent != scene) {
					if (isSceneDetachable(currentScene.parent)) {
						currentScene.parent.onExit();
					}
				}
				currentScene.parent = null;
				if (isSceneDetachable(currentScene)) {
					currentScene.onExit();
				}
			}
			currentScene = scene;
		}
		if (AppConfig.idleThreshold > 0) {
			GameScreen.processEvent(false);
		}
	}

	public final void readResource(byte[] ref, int offs, int len, int id) {
		byte[] data;
		if ((data = ResourceLoader.readBytes(id)) != null) {
			// Copies at most len bytes, fewer if the resource is shorter; a missing resource
			// leaves ref unchanged.
			System.arraycopy(data, 0, ref, offs, len > data.length ? data.length
					: len);
		}
	}

	private static void initTables() {
		cursorX = 0;
		cursorY = 30;
		screenHeightLimit = 234;

		for (int i = 0; i < keyHoldState.length; i++) {
			keyHoldState[i] = -1;
			keyHoldCount[i] = 0;
		}
		colorTable = new int[14];
		colorTable[0] = colorTable[1] = 0x1F;
		// Fills pairs from index 2: each even index gets 0x1E and the odd one after it 0x1D for
		// odd i or 0x1C for even i, so indexes 2 to 5 hold 0x1E, 0x1D, 0x1E, 0x1C.
		for (int i = 1; i < 7; ++i) {
			colorTable[i << 1] = 0x1E;
			colorTable[(i << 1) + 1] = ((i & 0x1) != 0 ? 0x1D : 0x1C);
		}
	}

	public static boolean matchesCheat(int code) {
		if (!AppConfig.cheatsEnabled) {
			return false;
		}
		// Compares the last three digits entered; on a match all bits are set, so a code made only
		// of decimal digits cannot match again until its digits are entered anew.
		if ((cheatCode & 0xFFF) == code) {
			cheatCode = 0xFFFFFFFF;
			return true;
		}
		return false;
	}

	public static boolean matchesLongCheat(int code) {
		if (!AppConfig.cheatsEnabled) {
			return false;
		}
		// Same as matchesCheat but over the last seven digits, and it also plays sound 5.
		if ((cheatCode & 0xFFFFFFF) == code) {
			cheatCode = 0xFFFFFFFF;

			SoundManager.playSound(5, false);
			return true;
		}
		return false;
	}

}
