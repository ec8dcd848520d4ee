/*
 * Loads animations from a whitespace-separated text resource and draws any one of them at a given
 * tick. The constructor reads the resource and parse fills five parallel per-animation arrays
 * (names, part lists, tick lengths, frame durations and a slot-to-frame table), which are only
 * read afterwards. draw turns a tick into a frame through frameAt and then drawFrame places every
 * part of that frame, applying one of eight rotate/mirror transforms to the whole frame. readToken
 * and readInt share a two-slot cursor array, so the values must be read in exactly the order the
 * format lays them out.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class AnimationData {
	private String[] names;
	/**
	 * Indexed as [animation][frame][part][field]; the four fields are image index (already shifted
	 * by baseOffset), x, y and a 3-bit flip code.
	 */
	private short[][][][] frames;
	private short[] tickLengths;
	/**
	 * Per animation, how many tick slots each frame lasts; a frame with duration zero gets no slot
	 * and is never shown by frameAt.
	 */
	private short[][] frameDurations;
	private short[][] slotFrames;
	/**
	 * Indexed by a 3-bit code where bits 0-1 count quarter turns and bit 2 adds mirroring,
	 * matching the codes transformFlip returns.
	 */
	private static final int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_MIRROR_ROT270 };

	private void parse(byte[] data, int baseOffset) {
		// Slot 0 is the read position and slot 1 the end of the token just scanned; readToken and
		// readInt both advance it.
		int[] offsets = new int[] { 0, 0 };
		int maj;
		int mid;
		int min;
		try {
			String magic = readToken(data, offsets);
			if (magic.compareTo("aedit") != 0) {
				throw new RuntimeException(
						"Incorrect animation data format: not an aedit resource file");
			}
			maj = readInt(data, offsets);
			mid = readInt(data, offsets);
			min = readInt(data, offsets);

			// Only the first two version numbers are checked, so any third number is accepted.
			if (!(maj == 2 && mid == 2)) {
				throw new RuntimeException(
						"Incompatible animation data version " + maj + "."
								+ mid + "." + min + ", expected " + 2 + "."
								+ 2 + ".X");
			}

			int animCount = readInt(data, offsets);

			frames = new short[animCount][][][];
			names = new String[animCount];
			tickLengths = new short[animCount];
			frameDurations = new short[frames.length][];
			slotFrames = new short[frames.length][];
			for (int i = 0; i < frames.length; i++) {
				names[i] = readToken(data, offsets);
				tickLengths[i] = (short) readInt(data, offsets);

				short[][][] data2 = frames[i] = new short[readInt(data,
						offsets)][][];
				short[] dataCht2 = frameDurations[i] = new short[frames[i].length];

				int nFrames = 0;
				for (int j = 0; j < frames[i].length; j++) {
					nFrames += dataCht2[j] = (short) readInt(data, offsets);
					short[][] data3 = data2[j] = new short[readInt(data,
							offsets)][4];
					for (int k = 0; k < frames[i][j].length; k++) {
						short[] data4 = data3[k];

						// baseOffset is added here so drawFrame can hand the index straight to
						// Canvas2 without further adjustment.
						data4[0] = (short) (readInt(data, offsets) + baseOffset);
						data4[1] = (short) readInt(data, offsets);
						data4[2] = (short) readInt(data, offsets);
						data4[3] = (short) readInt(data, offsets);
					}
				}

				// Maps every tick slot to the frame it belongs to, skipping
				// frames with zero duration
				short[] data5 = slotFrames[i] = new short[nFrames];

				// Example: durations {2, 0, 1} give three slots mapped to frames {0, 0, 2}; frame
				// 1 is skipped by the inner do-while.
				int k = 0;
				while (k < dataCht2.length && (dataCht2[k]) == 0)
					k++;
				for (int j = 0, l = 0; j < nFrames;) {
					data5[j++] = (short) k;
					l++;
					if (l >= dataCht2[k]) {
						l = 0;
						do
							k++;
						while (k < dataCht2.length && (dataCht2[k]) == 0);
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Running off the end of the data shows up as IndexOutOfBoundsException from the raw
			// byte reads and is reported as a format error.
			throw new RuntimeException(
					"Incorrect animation data format: Index out of bounds");
		} catch (NumberFormatException e) {
			throw new RuntimeException(
					"Incorrect animation data format: Number format exception");
		}
	}

	/**
	 * Skips leading whitespace, then takes either a double-quoted run (quotes excluded, may
	 * contain spaces) or a run of non-space bytes, and leaves the cursor one byte past the closing
	 * quote or delimiter.
	 */
	private String readToken(byte[] data, int[] temp) {
		boolean quotedString = false;
		while (temp[0] < data.length && isSpace(data, temp[0]))
			temp[0]++;
		if (data[temp[0]] == '"') {
			quotedString = true;
			temp[0]++;
		}
		temp[1] = temp[0];
		if (quotedString) {
			while (temp[1] < data.length && (data[temp[1]]) != '"')
				temp[1]++;
		} else {
			while (temp[1] < data.length && !isSpace(data, temp[1]))
				temp[1]++;
		}
		String str = new String(data, temp[0], temp[1] - temp[0]);

		temp[0] = temp[1] + 1;

		return str;
	}

	/**
	 * Takes the run of digits and '-' after any whitespace and builds the value from right to
	 * left; for "-12", '2' gives 2, '1' gives 12 and the '-' negates it to -12. If no such byte
	 * follows, it returns 0 and still moves one byte on.
	 */
	private int readInt(byte[] data, int[] m) throws NumberFormatException {
		while (m[0] < data.length && isSpace(data, m[0]))
			m[0]++;
		m[1] = m[0];
		while (m[1] < data.length && isNumberChar(data, m[1]))
			m[1]++;
		int result = 0;
		int mulVal = 1;

		for (int i = m[1] - 1; i >= m[0]; i--) {
			if (data[i] == '-') {
				result *= -1;
			} else {
				result += (data[i] - 48) * mulVal;
				mulVal *= 10;
			}
		}

		m[0] = m[1] + 1;
		return result;
	}

	private static boolean isNumberChar(byte[] data, int i) {
		if (data[i] >= 48 && data[i] <= 57)
			return true;
		if (data[i] == '-')
			return true;
		return false;
	}

	private static boolean isSpace(byte[] data, int i) {
		// Java bytes are signed, so any byte from 0x80 upward is negative and is treated as
		// whitespace too.
		if (data[i] <= 32)
			return true;
		return false;
	}

	// Combines a part's own flip with the transform applied to the whole frame
	private static int transformFlip(int flip, int transform) {
		// The mirror bits combine by XOR; a mirrored frame reverses the part's own turn before
		// adding its own. Example: part code 1 with frame code 4 gives mirror 4 and turn (-1 + 0)
		// & 3 = 3, so code 7.
		int flip_base = flip & 0x3;
		return ((flip ^ transform) & 0x4)
				| ((((transform & 0x4) == 0) ? flip_base : (-flip_base))
						+ (transform & 0x3)) & 0x3;
	}

	/**
	 * Maps a point through the frame transform: mirroring negates x, bit 1 negates both axes and
	 * bit 0 then turns (x, y) into (-y, x). Example: (3, 5) with code 1 becomes (-5, 3).
	 */
	private static int transformX(int dx, int dy, int transform) {
		int result = dx;
		if ((transform & 0x4) != 0) {
			result = -result;
		}
		if ((transform & 0x2) != 0) {
			result = -result;
			dy = -dy;
		}
		if ((transform & 0x1) != 0) {
			result = -dy;
		}
		return result;
	}

	/**
	 * Same mapping as transformX but returns the y result, which after a quarter turn is the
	 * (possibly negated) x.
	 */
	private static int transformY(int dx, int dy, int transform) {
		int result = dx;
		if ((transform & 0x4) != 0) {
			result = -result;
		}
		if ((transform & 0x2) != 0) {
			result = -result;
			dy = -dy;
		}
		if ((transform & 0x1) != 0) {
			dy = result;
		}
		return dy;
	}

	private int drawFrame(Canvas2 g, int animId, int frameId, int dx, int dy,
			int transform) {
		if (animId < 0 || animId >= frames.length) {
			return -1;
		}
		if (frameId < 0 || frameId >= frames[animId].length) {
			return -2;
		}
		short[][] data = frames[animId][frameId];

		for (int i = 0; i < data.length; i++) {
			short[] data2 = data[i];
			short imageIndex = data2[0];
			short x = data2[1];
			short y = data2[2];
			short flip = data2[3];
			int w = Canvas2.imageWidth(imageIndex);
			int h = Canvas2.imageHeight(imageIndex);

			// A part whose own code has a quarter turn is drawn rotated, so its box uses the
			// image's height as width and width as height.
			int w2 = ((flip & 0x1) != 0) ? h : w;
			int h2 = ((flip & 0x1) != 0) ? w : h;

			int endX = x + w2;
			int endY = y + h2;

			int x1 = transformX(x, y, transform);
			int y1 = transformY(x, y, transform);

			int x2 = transformX(endX, endY, transform);
			int y2 = transformY(endX, endY, transform);

			// The transform can send the end corner above or left of the start corner, so the
			// smaller of each pair is the top-left. Example: a 10x4 part at (0, 0) with code 1
			// maps to (0, 0) and (-4, 10), giving top-left (-4, 0).
			int cx = (x1 < x2) ? x1 : x2;
			int cy = (y1 < y2) ? y1 : y2;

			int spriteFlip = transformFlip(flip, transform);
			g.drawSprite(imageIndex, dx + cx, dy + cy, 0,
					transforms[spriteFlip]);
		}
		return 0;
	}

	private int frameAt(int animId, int tick) {
		if (animId < 0 || animId >= frames.length) {
			return -1;
		}
		int nFrames = tickCount(animId);
		// Java's % keeps the sign of the dividend, so negative ticks are wrapped up. Example: tick
		// length 2 with 3 slots gives 6 ticks; tick -1 becomes 5, slot 2.
		int frameTick = tick % nFrames;
		if (frameTick < 0) {
			frameTick += nFrames;
		}
		int index = frameTick / tickLengths[animId];
		return slotFrames[animId][index];
	}

	public final int draw(Canvas2 g, int animId, int tick, int dx, int dy,
			int transform) {
		if (animId < 0 || animId >= frames.length) {
			return -1;
		}
		int frameId = frameAt(animId, tick);
		return drawFrame(g, animId, frameId, dx, dy, transform);
	}

	public final int tickCount(int animId) {
		if (animId < 0 || animId >= frames.length) {
			return -1;
		}
		// Total ticks in one loop: tick length times the number of non-empty slots.
		return tickLengths[animId] * slotFrames[animId].length;
	}

	public AnimationData(int resourceId, int baseOffset) {
		byte[] data = ResourceLoader.readBytes(resourceId);
		parse(data, baseOffset);
	}
}
