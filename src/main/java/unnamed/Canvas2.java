/*
 * Draws strings, images and shapes through the Graphics of one paint, turning every anchored
 * position into a top-left corner with left and top before calling Graphics. Images sit in static
 * arrays that load sizes, so load must run before any image id resolves; until then every id is
 * out of range and nothing is drawn. Each image is read and decoded on first use, and its tried
 * flag stops a failed decode from being retried until unloadImage clears it. Shape methods read
 * the public color, strokeColor and rectMode fields, so callers set those before drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import vallevel.Framework;

/**
 * Drawing surface of the game: wraps the lcdui Graphics of the current paint, addresses images
 * by image id (loaded on demand from the resources) and fonts by font id 0-3.
 */
public class Canvas2 {
    // Image id i is resource firstImageResource + i
    private static int firstImageResource;
    /**
     * Empty until load runs, so image() returns null for every id before then.
     */
    private static Image[] images = new Image[0];
    /**
     * tried[i] set with images[i] null marks an attempt that failed, and image() does not retry
     * it.
     */
    private static boolean[] tried = new boolean[0];

    // Font ids: 0 small dark (on white boxes), 1 small light, 2 medium bold highlight, 3 medium light
    private static final Font[] fonts = {
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) };
    /**
     * Indexed by the same font id as fonts; drawString reaches it through fontId, so an
     * out-of-range id also takes the colour of font 3.
     */
    private static final int[] fontColors = { 0x000000, 0xFFFFFF, 0xFFCC00, 0xFFFFFF };

    public Graphics graphics;
    public int color;
    public int strokeColor;
    /**
     * Bit 1 fills with color and bit 2 outlines with strokeColor, in fillRect, drawRoundRect and
     * drawTriangle; 3 does both and 0 draws nothing.
     */
    public int rectMode = 1;
    public int tint;
    /**
     * Stored as given by setFont and mapped through fontId only when a string is drawn.
     */
    private int font = 3;

    public Canvas2() {
    }

    /**
     * Reads the image table of /resources.dat: u16 image count, u16 resource id of image 0.
     */
    public static void load(DataInputStream dis) throws IOException {
        int count = dis.readUnsignedShort();
        firstImageResource = dis.readUnsignedShort();
        // Replacing both arrays drops every image loaded so far; they must keep the same length,
        // because image() bounds-checks images but also indexes tried.
        images = new Image[count];
        tried = new boolean[count];
    }

    /**
     * Gives null for an id outside the table. A first call reads resource firstImageResource + id
     * and decodes it; any exception leaves null, and because tried is already set, later calls
     * return that null without reading again.
     */
    private static Image image(int id) {
        if (id < 0 || id >= images.length) {
            return null;
        }
        if (!tried[id]) {
            tried[id] = true;
            try {
                byte[] data = ResourceLoader.readBytes(firstImageResource + id);
                images[id] = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                images[id] = null;
            }
        }
        return images[id];
    }

    public static Image loadImage(int id) {
        return image(id);
    }

    /**
     * Clearing tried as well as the image lets the next image() call load it again.
     */
    public static void unloadImage(int id) {
        if (id >= 0 && id < images.length) {
            images[id] = null;
            tried[id] = false;
        }
    }

    /**
     * Every image is reloaded on its next use; the table size set by load stays.
     */
    public static void resetState() {
        for (int i = 0; i < images.length; i++) {
            unloadImage(i);
        }
    }

    public static int imageWidth(int id) {
        // Measuring loads the image if needed; a missing or failed image measures 0 by 0.
        Image img = image(id);
        return img == null ? 0 : img.getWidth();
    }

    public static int imageHeight(int id) {
        Image img = image(id);
        return img == null ? 0 : img.getHeight();
    }

    // Out-of-range font ids fall back to font 3
    private static int fontId(int f) {
        return f < 0 || f >= fonts.length ? 3 : f;
    }

    private static Font font(int f) {
        return fonts[fontId(f)];
    }

    public static int fontHeight(int f) {
        return font(f).getHeight();
    }

    public static int fontAscent(int f) {
        return font(f).getBaselinePosition();
    }

    public static int stringWidth(int f, String s) {
        // A null string measures 0 wide instead of reaching the font.
        return s == null ? 0 : font(f).stringWidth(s);
    }

    public static int charWidth(int f, char c) {
        return font(f).charWidth(c);
    }

    public static void prepareText(String s) {
    }

    public static void releaseText(String s) {
    }

    public void setGraphics(Graphics g) {
        graphics = g;
    }

    public int getWidth() {
        // Size comes from Framework.canvas, not from the current Graphics or its clip.
        return Framework.canvas.width;
    }

    public int getHeight() {
        return Framework.canvas.height;
    }

    public void setClip(int x, int y, int w, int h) {
        // Calls made before setGraphics, or after it was given null, are ignored, as in every
        // drawing method below.
        if (graphics != null) {
            graphics.setClip(x, y, w, h);
        }
    }

    public void setFont(int f) {
        font = f;
    }

    // Left edge of a box of width w anchored at x: RIGHT beats HCENTER
    private static int left(int x, int w, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - w;
        }
        // For x=100 and w=40: RIGHT gives 60, HCENTER gives 80, and any other anchor gives 100.
        return (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : x;
    }

    // Top edge of a box of height h anchored at y: BOTTOM beats VCENTER, BASELINE centres too
    private static int top(int y, int h, int anchor) {
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - h;
        }
        // BASELINE is handled like VCENTER, so text anchored on a baseline at y is centred on y;
        // for y=50 and h=20 both give 40.
        return (anchor & (Graphics.VCENTER | Graphics.BASELINE)) != 0 ? y - h / 2 : y;
    }

    public void drawString(String s, int x, int y, int anchor) {
        if (graphics == null || s == null) {
            return;
        }
        Font f = font(font);
        graphics.setFont(f);
        graphics.setColor(fontColors[fontId(font)]);
        // Graphics always gets TOP|LEFT, because the corner has already been worked out here from
        // the string width and the font height.
        graphics.drawString(s, left(x, f.stringWidth(s), anchor), top(y, f.getHeight(), anchor),
                Graphics.TOP | Graphics.LEFT);
    }

    public void drawSprite(int id, int x, int y, int anchor) {
        drawSprite(id, x, y, anchor, Sprite.TRANS_NONE);
    }

    public void drawSprite(int id, int x, int y, int anchor, int transform) {
        if (graphics == null) {
            return;
        }
        Image img = image(id);
        if (img == null) {
            return;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        // Transforms 4-7 turn the image a quarter, so the anchored box is h wide and w high
        boolean turned = transform >= 4;
        // For a 30x10 image drawn with transform 5 and HCENTER|VCENTER at (100,100), the box is 10
        // wide and 30 high, so the region lands at (95,85).
        graphics.drawRegion(img, 0, 0, w, h, transform, left(x, turned ? h : w, anchor),
                top(y, turned ? w : h, anchor), Graphics.TOP | Graphics.LEFT);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (graphics != null && img != null) {
            graphics.drawImage(img, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public void fillRect(int x, int y, int w, int h) {
        if (graphics == null) {
            return;
        }
        if ((rectMode & 1) != 0) {
            graphics.setColor(color);
            graphics.fillRect(x, y, w, h);
        }
        if ((rectMode & 2) != 0) {
            graphics.setColor(strokeColor);
            // The outline uses w-1 and h-1 because drawRect spans one pixel more than its size;
            // this way it covers the same w by h pixels as the fill.
            graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        if (graphics == null) {
            return;
        }
        if ((rectMode & 1) != 0) {
            graphics.setColor(color);
            graphics.fillRoundRect(x, y, w, h, arcW, arcH);
        }
        if ((rectMode & 2) != 0) {
            graphics.setColor(strokeColor);
            // Same one-pixel shrink as in fillRect, so the outline lies on the fill's edge.
            graphics.drawRoundRect(x, y, w - 1, h - 1, arcW, arcH);
        }
    }

    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (graphics == null) {
            return;
        }
        if ((rectMode & 1) != 0) {
            graphics.setColor(color);
            graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
        if ((rectMode & 2) != 0) {
            // The outline goes through drawLine, which sets strokeColor itself for each edge.
            drawLine(x1, y1, x2, y2);
            drawLine(x2, y2, x3, y3);
            drawLine(x3, y3, x1, y1);
        }
    }

    /**
     * Always draws in strokeColor, never in color.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (graphics != null) {
            graphics.setColor(strokeColor);
            graphics.drawLine(x1, y1, x2, y2);
        }
    }
}
