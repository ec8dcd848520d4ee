/*
 * Full-screen MIDP canvas that connects the device to Framework. It paints each frame through a
 * Canvas2 renderer, forwards key and pointer events to Framework.controller, and pauses or resumes
 * the game when hidden or shown. attach has to run after construction to read the Glu canvas
 * settings into AppConfig. It then resizes again, since the constructor's resize used the settings
 * as they stood.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vallevel.Framework;

/**
 * Canvas implementation - handles key events and rendering.
 */
public final class GameCanvas extends Canvas {
    public static boolean holdMode         = false;
    public static long lastKeyTime     = 0L;
    public static int repeatDelay   = 1000;
    public static int heldKey = 0;
    public static long nextRepeatAt  = 0L;

    public static long lastFrameTime = 0L;

    public static int lastSpecialKey     = 0;
    public static boolean specialKeyMode = false;

    /**
     * Screen dimensions (after Glu-Double-Pixel scaling, if enabled).
     */
    public int width;
    public int height;

    private Framework framework;
    public Canvas2 renderer = new Canvas2();

    public GameCanvas() {
        setFullScreenMode(true);
        resize(getWidth(), getHeight());
    }

    /**
     * The variance is added to the height before any halving. With doublePixel, a 240 by 320
     * screen and variance 0 give a 120 by 160 logical size and matching offscreen images.
     */
    private void resize(int width, int height) {
        height += AppConfig.canvasVariance;
        if (AppConfig.doublePixel) {
            this.width  = width >> 1;
            this.height = height >> 1;
            GameScreen.createOffscreenImages(this.width, this.height);
        } else {
            this.width  = width;
            this.height = height;
            if (AppConfig.doubleBuffer) {
                GameScreen.tileImage = null;
                GameScreen.tileImage = Image.createImage(this.width, this.height);
            }
        }
        // A resize that arrives while the orientation flag is set and isOrientationChanged reports
        // false resumes the game.
        if (Framework.orientationChanged && !Framework.isOrientationChanged()) {
            Framework.resumeGame();
        }
    }

    public final void attach(Framework framework) {
        this.framework = framework;
        AppConfig.canvasVariance = Integer.parseInt(AppConfig.getProperty("Glu-Canvas-Variance", "0"));
        AppConfig.doubleBuffer = Parser.parseBoolean(AppConfig.getProperty("Glu-Double-Buffer", null));
        // Double pixel is only honoured together with double buffering.
        AppConfig.doublePixel = AppConfig.doubleBuffer
                && Parser.parseBoolean(AppConfig.getProperty("Glu-Double-Pixel", null));
        resize(getWidth(), getHeight());
    }

    /**
     * With disableServiceRepaints set, flush waits on this object's monitor, with no timeout,
     * until paint calls notifyAll. Otherwise serviceRepaints forces the paint before flush
     * returns.
     */
    public final void flush() {
        if (AppConfig.disableServiceRepaints) {
            synchronized(this) {
                repaint();
                try {
                    this.wait();
                }
                catch (InterruptedException e) {
                }
            }
        } else {
            try {
                repaint();
                if (!AppConfig.disableServiceRepaints)
                    serviceRepaints();
            } catch (Throwable t) {		}
        }
    }

    public final void paint(Graphics g) {
        try {
            renderer.setGraphics(g);
            Framework.renderFrame(renderer);
        } catch (Throwable t) {
        }
        if (AppConfig.disableServiceRepaints) {
            // wakes the thread waiting in flush(), also after a failed frame
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Only the first press of a held key reaches the controller, and it is kept in heldKey
        // only for positive codes. A press of another key first releases the held one. Further
        // presses of the same key only set repeatDelay to the gap since the previous press, never
        // under 100 ms: presses 250 ms apart give 250, and presses 40 ms apart give 100.
        if (holdMode) {
            long previousKeyTime = lastKeyTime;
            lastKeyTime = System.currentTimeMillis();
            if (heldKey != 0 && heldKey != keyCode) {
                keyReleased(heldKey);
            }
            if (heldKey == 0) {
                if (keyCode > 0) {
                    heldKey = keyCode;
                }
                repeatDelay = 1000;
                Framework.controller.pressKey(keyCode);
                return;
            }
            repeatDelay = Math.max(100, (int) (lastKeyTime - previousKeyTime));
            return;
        }
        // Remembers a positive key code and schedules nextRepeatAt 600 ms ahead. keyRepeated moves
        // it to now for that same key.
        if (specialKeyMode) {
            if (keyCode != lastSpecialKey) {
                keyReleased(lastSpecialKey);
            }
            if (keyCode > 0) {
                lastSpecialKey = keyCode;
                nextRepeatAt       = System.currentTimeMillis() + 600L;
            }
            Framework.controller.pressKey(keyCode);
            return;
        }
        Framework.controller.pressKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (holdMode) {
            heldKey = 0;
            Framework.controller.releaseKey(keyCode);
            return;
        }
        if (specialKeyMode) {
            lastSpecialKey = 0;
            Framework.controller.releaseKey(keyCode);
            return;
        }
        Framework.controller.releaseKey(keyCode);
    }

    public final void keyRepeated(int keyCode) {
        if (specialKeyMode && lastSpecialKey == keyCode) {
            nextRepeatAt = System.currentTimeMillis();
        }
    }

    public final void pointerPressed(int x, int y) {
        // Pointer coordinates are halved to match the logical size set in resize.
        if (AppConfig.doublePixel) {
            x >>= 1;
            y >>= 1;
        }
        Framework.controller.pointerPress(x, y);
    }

    public final void pointerDragged(int x, int y) {
        if (AppConfig.doublePixel) {
            x >>= 1;
            y >>= 1;
        }
        Framework.controller.pointerDrag(x, y);
    }

    public final void pointerReleased(int x, int y) {
        if (AppConfig.doublePixel) {
            x >>= 1;
            y >>= 1;
        }
        Framework.controller.pointerRelease(x, y);
    }

    public final synchronized void sizeChanged(int width, int height) {
        resize(width, height);
    }

    public final void showNotify() {
        if (!AppConfig.ignoreNotify) Framework.resumeGame();
    }

    public final void hideNotify() {
        if (!AppConfig.ignoreNotify) Framework.requestPause();
    }
}
