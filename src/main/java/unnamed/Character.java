/*
 * Runs one figure, either the human player or an AI, on a Level grid whose cells the code treats
 * as 32 units wide starting at x 40 and 41 units tall. Key handlers only pick a new state. update,
 * called once per tick, advances the frame counter, runs the end-of-animation transition when the
 * frame wraps to 0, and then applies that state's movement. setState installs frames and any
 * position jump, and always resets frame to 0. Rendering is split four ways: draw, drawFrame (the
 * four crouch and climb sequences only), drawBubble and drawLives. goalReached, lastPosX and
 * slideOffset are static and so shared by every instance.
 */
package unnamed;

/**
 * A walking figure on a Level, driven by an integer state machine: state 0 is inactive, setState
 * installs a state's frames and frameCount, update advances one tick, and nextState chooses the
 * follow-up state for an AI character at the end of each step.
 */
public final class Character
{
	/**
	 * Shared grid that every cell, monster, marker and hazard query goes through.
	 */
	public Level level;
	public Character partner;
	/**
	 * Monster being carried; it counts as attached only while its own state is 12.
	 */
	public Monster target;
	/**
	 * Counts down by the screen's frameDelta each tick, clamped at 0; tryInteract sets it to 300
	 * so a human attack lasts at least that long.
	 */
	public int waitTimer;
	/**
	 * Set when the interaction key is released during state 9; state 9 ends only once this is true
	 * and waitTimer has reached 0.
	 */
	public boolean ready;
	/**
	 * Separate cycle for the state-9 effect sprites: setState(9) sets animLength to 3, so it runs
	 * 0, 1, 2 to index the three-entry effect tables.
	 */
	public int animFrame;
	public int animLength;
	/**
	 * Static, so the first human to reach row 1 shows the message once for all instances.
	 */
	public static boolean goalReached = false;
	/**
	 * Countdown in frameDelta units; showBubble sets it to 2000 and the bubble is drawn while it
	 * is positive.
	 */
	public int bubbleTimer;
	/**
	 * When positive, an expiring bubbleTimer restarts at 2000 instead of stopping.
	 */
	public int bubbleCount;
	public Tooltip bubble;
	/**
	 * The constructor gives AI characters 2, and the human 9, 6 or 3 by level mode 0, 1 or other.
	 */
	public int lives;
	/**
	 * Runs from 0 to 100; state 9 spends one per tick, and refillEnergy or the end of an AI
	 * climb-down restores 100.
	 */
	public int energy;
	/**
	 * Only the AI gap check in tryInteract reads this; it is cleared when a state-21 step finishes
	 * and restored when a climb-down ends.
	 */
	public boolean canFall;
	/**
	 * 0 means vulnerable. Any other value counts up each tick and resets after 30, and odd values
	 * skip drawing, so the figure blinks.
	 */
	public int hitTimer;
	public int posX;
	public int posY;
	/**
	 * minX and maxX clamp walking; baseY is the origin of the 41-unit row grid used when snapping
	 * y.
	 */
	public int minX;
	public int baseY;
	public int maxX;
	/**
	 * setState(27) sets 10, and each tick adds it to y and then subtracts 5: y moves +10, +5, 0,
	 * -5, -10, and the jump ends when it reaches -15, with a net change of 0.
	 */
	public int jumpVelocity;
	public boolean isAi;
	public boolean isCompanion;
	/**
	 * Selects the AI's follow-up path in nextState; attachTo sets it, and some states overwrite it
	 * with 0 or 5.
	 */
	public int moveMode;
	public int state;
	/**
	 * An AI walking right in state 4 stops at this x and calls nextState.
	 */
	public int stopX;
	/**
	 * Target y for climbing states 13 and 15, computed as 28 + row * 41.
	 */
	public int climbLimit;
	public boolean facingLeft;
	public int[] frames;
	/**
	 * Frames actually cycled, which can be fewer than the array length: state 14 uses 1 of the 2
	 * spawn frames.
	 */
	public int frameCount;
	public int frame;
	public int ticks;
	/**
	 * setState clears this on every change and sets it again for a subset of states.
	 */
	public boolean animChanged;
	/**
	 * 0 means no flash. The end of state 26 sets it to 1, update increments it each tick and
	 * clears it after 15, and draw picks the flash frame from it.
	 */
	public int effectTimer;
	public boolean effectFacingLeft;
	public int effectX;
	public int effectY;
	/**
	 * Static, so it holds the x of whichever character draw rendered last.
	 */
	public static int lastPosX = 0;
	/**
	 * Written only by setState(12), which sets it to -30 when that state keeps its previous
	 * frames.
	 */
	public static int slideOffset = 0;
	/**
	 * 27 entries, matching the frameCount of 27 that setState(1) installs.
	 */
	public static int[] idleLeftFrames = new int[] {
		287, 287, 287, 287, 287, 287, 287, 287, 287, 287, 288, 288, 288, 288, 288, 287, 287, 287, 287, 287, 288, 289, 288, 289, 288
		, 289, 288
	};
	public static int[] idleRightFrames = new int[] {
		194, 194, 194, 194, 194, 194, 194, 194, 194, 194, 195, 195, 195, 195, 195, 194, 194, 194, 194, 194, 195, 196, 195, 196, 195
		, 196, 195
	};
	public static int[] runLeftFrames = new int[] {281, 282, 283, 284, 285, 286};
	public static int[] runRightFrames = new int[] {164, 165, 166, 167, 168, 169};
	public static int[] crouchDownFrames = new int[] {176, 177, 178, 179, 180, 181};
	public static int[] climbUpFrames = new int[] {170, 171, 172, 173, 174, 175};
	public static int[] crouchUpFrames = new int[] {188, 189, 190, 191, 192, 193};
	public static int[] climbDownFrames = new int[] {182, 183, 184, 185, 186, 187};
	public static int[] attackLeftFrames = new int[] {290, 291};
	public static int[] attackRightFrames = new int[] {197, 198};
	public static int[] alertLeftFrames = new int[] {292, 293};
	public static int[] alertRightFrames = new int[] {199, 200};
	public static int[] effectLeftFrames = new int[] {497, 498, 499};
	public static int[] effectRightFrames = new int[] {494, 495, 496};
	public static int[] pullUpLeftFrames = new int[] {294, 295, 296, 297, 298, 299, 300, 301};
	public static int[] pullUpRightFrames = new int[] {201, 202, 203, 204, 205, 206, 207, 208};
	public static int[] hurtFrames = new int[] {209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222};
	public static int[] spawnFrames = new int[] {223, 224};
	public static int[] bounceFrames = new int[] {225, 226, 227, 228, 229, 230, 231};
	public static int[] stunFrames = new int[] {232, 233, 234, 235};
	public static int[] wallHitFrames = new int[] {236, 237, 238, 237, 236, 239};
	public static int[] bumpFrames = new int[] {244, 245, 246, 247, 248, 249};
	public static int[] dieFrames = new int[] {250, 251, 252, 253, 254};
	public static int[] hitLeftFrames = new int[] {281, 282, 283, 284, 285, 286};
	/**
	 * Same 27 entries as the idle tables, so frameCount 27 for state 28 fits.
	 */
	public static int[] fallLeftFrames = new int[] {
		287, 287, 287, 287, 287, 287, 287, 287, 287, 287, 288, 288, 288, 288, 288, 287, 287, 287, 287, 287, 288, 289, 288, 289, 288
		, 289, 288
	};
	public static int[] fallRightFrames = new int[] {
		194, 194, 194, 194, 194, 194, 194, 194, 194, 194, 195, 195, 195, 195, 195, 194, 194, 194, 194, 194, 195, 196, 195, 196, 195
		, 196, 195
	};
	public static int[] slideLeftFrames = new int[] {281, 282, 283, 284, 285, 286};
	public static int[] slideRightFrames = new int[] {164, 165, 166, 167, 168, 169};
	public static int[] launchFrames = new int[] {308, 309, 310, 311, 312, 313};
	public static int[] sinkFrames = new int[] {247, 245};
	public static int[] kickRightFrames = new int[] {267, 268, 269, 269, 269};
	public static int[] kickLeftFrames = new int[] {314, 315, 316, 316, 316};
	public static int[] waitFrames = new int[] {270, 271, 272, 271};
	public static int[] shootLeftFrames = new int[] {317};
	public static int[] shootRightFrames = new int[] {273};
	public static int[] flashLeftFrames = new int[] {318, 319, 320, 321, 322, 323, 324};
	public static int[] flashRightFrames = new int[] {274, 275, 276, 277, 278, 279, 280};
	/**
	 * x of the first life icon; bubbleStepX spaces the icons by the width of image 76, the same
	 * image drawLives draws.
	 */
	public static final int bubbleStartX = 1 + AppConfig.networkOffset;
	public static final int bubbleStepX = Canvas2.imageWidth(76);

	public Character(Level level, boolean ai, boolean companion, int minX, int baseY, int maxX, int startAction)
	{
		this.level = level;
		this.isAi = ai;
		this.isCompanion = companion;
		this.hitTimer = 0;
		// An AI character leaves posX and posY unset and stays in state 0 until attachTo starts
		// it.
		if (ai) {
			this.lives = 2;
		} else if (this.level.mode == 0) {
			this.lives = 9;
		} else if (this.level.mode == 1) {
			this.lives = 6;
		} else {
			this.lives = 3;
		}
		this.energy = 100;
		this.canFall = true;
		this.minX = minX;
		this.baseY = baseY;
		this.maxX = maxX;
		this.facingLeft = false;
		this.moveMode = 0;
		this.state = 0;
		this.ready = false;
		if (!ai) {
			this.posX = minX;
			this.posY = baseY;
			// Works because state was just set to 0; setState ignores a request for the current
			// state.
			this.setState(1);
		}
		this.bubble = null;
		if (!ai) {
			this.bubble = new Tooltip(0);
		}
		// Safe for AI characters because showBubble returns early for them before touching the
		// null bubble.
		this.showBubble(171);
	}

	public final void handleKey(int action)
	{
		if (this.state != 0) {
			// Row taken 20 units above the feet; the up, down and bounce choices compare it with
			// level.rows.
			int centerRow = Level.rowOf(this.posY + 20);
			// The human player facing a cell of kind 1 six units ahead switches to the kick state.
			if (!this.isAi && (this.state == 1 || this.state == 3 || this.state == 4 || this.isAirborne(this.state))) {
				int aheadX = (this.facingLeft ? this.posX - 6 : this.posX + 6);
				if (this.level.cellTypeAt(aheadX, this.posY) == 1) {
					this.setState(10);
				}
			}
			// The interaction key runs tryInteract from the walk, idle, kick and carrying states;
			// at the top of a climb below the last row it bounces off with state 16.
			if (Widget2.isValidDepth(action)) {
				if (this.state == 1 || this.state == 3 || this.state == 4 || this.state == 10 || this.isAirborne(this.state)) {
					this.tryInteract();
					return;
				}
				if (this.state == 14 && centerRow < this.level.rows) {
					this.setState(16);
					return;
				}
			} else if (Widget2.isLeftKey(action)) {
				// Left starts walking left from idle, right-walk or kick; while carrying, left
				// turns into the left slide 29.
				if (this.state == 1 || this.state == 4 || this.state == 10) {
					this.setState(3);
					return;
				}
				if (this.state == 29 || this.state == 28 || this.state == 10) {
					this.setState(29);
					return;
				}
			} else if (Widget2.isRightKey(action)) {
				if (this.state == 1 || this.state == 3 || this.state == 10) {
					this.setState(4);
					return;
				}
				if (this.state == 14) {
					if (centerRow < this.level.rows) {
						this.setState(16);
						return;
					}
				} else if (this.state == 30 || this.state == 28 || this.state == 10) {
					this.setState(30);
					return;
				}
			} else if (Widget2.isUpKey(action)) {
				if (this.state == 1 || this.state == 3 || this.state == 4 || this.isAirborne(this.state)) {
					int tileAt = this.level.cellSpriteAt(this.posX, this.posY);
					// Tile 29 starts the two-step climb (5, then 6). On the last row this is
					// allowed only when not carrying; otherwise the character jumps (27).
					if (tileAt == 29 && (centerRow < this.level.rows - 1 || (centerRow == this.level.rows - 1 && !this.isAirborne(this.state)))) {
						this.setState(5);
					} else {
						this.setState(27);
					}
					return;
				}
				if (this.state == 14 && centerRow < this.level.rows - 1) {
					// Example: centerRow 2 gives 28 + 3 * 41 = 151, the y where the climb in state
					// 13 stops.
					this.climbLimit = 28 + (centerRow + 1) * 41;
					this.setState(13);
					return;
				}
			} else if (Widget2.isDownKey(action)) {
				if (this.state == 14) {
					if (centerRow > 0) {
						// Example: centerRow 2 gives 28 + 41 = 69; on row 0 there is nothing
						// lower, so it bounces off instead.
						this.climbLimit = 28 + (centerRow - 1) * 41;
						this.setState(15);
						return;
					}
					this.setState(16);
					return;
				}
				if (this.state == 1 || this.state == 3 || this.state == 4 || this.isAirborne(this.state)) {
					int tileAt = this.level.cellSpriteAt(this.posX, this.posY);
					// Example: posX 250 gives (250 - 10) / 32 = 7, so on the row equal to
					// level.rows it counts as the exit even without tile 28.
					boolean exitTile = (centerRow == this.level.rows && (this.posX - 10) / 32 == 7);
					if (tileAt == 28 || exitTile) {
						this.setState(7);
					}
				}
			}
		}
	}

	/**
	 * Drops a walk, attack or kick back to idle, or to the carrying stance 28 when one of the
	 * carrying states is active.
	 */
	public final void cancelMove()
	{
		if (this.state == 9 || this.state == 10 || this.state == 3 || this.state == 4 || this.isAirborne(this.state)) {
			this.setState(this.isAirborne(this.state) ? 28 : 1);
		}
	}

	private boolean isTargetAttached()
	{
		return (this.target != null && this.target.state == 12);
	}

	/**
	 * Key release only ends held actions. For state 9 it just sets ready, and update ends the
	 * attack once waitTimer has drained.
	 */
	public final void handleKeyUp(int action)
	{
		if (this.state != 0) {
			if (this.state == 9 && Widget2.isValidDepth(action)) {
				this.ready = true;
			}
			if (((this.state == 3 && Widget2.isLeftKey(action))
				 || (this.state == 4 && Widget2.isRightKey(action)) || (this.state == 10 && Widget2.isValidDepth(action)))) {
				this.setState(this.isTargetAttached() ? 28 : 1);
			}
			if (((this.state == 29 && Widget2.isLeftKey(action)) || (this.state == 30 && Widget2.isRightKey(action)))) {
				this.setState(28);
			}
		}
	}

	public final void draw(Canvas2 canvas, int originX, int originY)
	{
		// Odd hitTimer values skip drawing, which makes a hit character blink; drawFrame and
		// onClick use the same test.
		if (this.state == 0 || (this.hitTimer & 1) != 0) {
			return;
		}
		int screenX = this.posX - originX;
		// World y grows upward while screen y grows downward, hence the subtraction.
		int screenY = originY - this.posY;
		lastPosX = this.posX;
		if (this.state == 9 && this.energy != 0) {
			if (this.facingLeft) {
				canvas.drawSprite(effectLeftFrames[this.animFrame], screenX - 6, screenY - 16, 10);
			} else {
				canvas.drawSprite(effectRightFrames[this.animFrame], screenX + 6, screenY - 16, 6);
			}
		}
		// Tint -1 for AI characters and 55 for the human player; drawFrame sets the same value.
		canvas.tint = this.isAi ? -1 : 55;
		// The four crouch and climb sequences are left to drawFrame, so the caller can draw them
		// in a separate pass.
		if (this.frames != crouchDownFrames && this.frames != climbUpFrames && this.frames != crouchUpFrames
			&& this.frames != climbDownFrames) {
			canvas.drawSprite(this.frames[this.frame], screenX, screenY, 3);
		}
		if (this.state == 9) {
			// Ceiling of 9 * energy / 100: energy 100 gives 9, 50 gives (450 + 99) / 100 = 5, 1
			// gives 1 and 0 gives 0.
			int barHeight = (9 * this.energy + 100 - 1) / 100;
			canvas.color = 16711680;
			canvas.rectMode = 1;
			// Adding frame & 1 shifts the bar by one unit on alternate frames, in step with the
			// two-frame attack.
			canvas.fillRect(screenX + (this.facingLeft ? -11 : 8), screenY + (this.frame & 1) - 6 - barHeight, 3, barHeight);
		}
		if (this.effectTimer != 0) {
			if ((this.facingLeft && screenX > this.minX + 40) || (!this.facingLeft && screenX > this.minX && screenX < this.maxX - 80)) {
				// effectTimer values 1 to 6 map to flash frames 0 to 5, then 7 to 15 hold frame 6
				// until update clears the timer.
				int effectFrame = (this.effectTimer < 7 ? this.effectTimer - 1 : 6);
				canvas.drawSprite(this.effectFacingLeft ? flashLeftFrames[effectFrame] : flashRightFrames[effectFrame],
					this.effectX - originX, originY - this.effectY, 3);
			}
		}
	}

	/**
	 * The coordinates are not used; a visible character in state 2 just shows a bubble.
	 */
	public final void onClick(int x, int y)
	{
		if (this.state == 0 || (this.hitTimer & 1) != 0) {
			return;
		}
		if (this.state == 2) {
			this.showBubble(198);
		}
	}

	/**
	 * Draws only the crouch and climb sequences that draw skips, with the same blink test and
	 * tint.
	 */
	public final void drawFrame(Canvas2 canvas, int originX, int originY)
	{
		if (this.state == 0 || (this.hitTimer & 1) != 0) {
			return;
		}
		if (this.frames != crouchDownFrames && this.frames != climbUpFrames && this.frames != crouchUpFrames
			&& this.frames != climbDownFrames) {
			return;
		}
		int screenX = this.posX - originX;
		int screenY = originY - this.posY;
		canvas.tint = this.isAi ? -1 : 55;
		canvas.drawSprite(this.frames[this.frame], screenX, screenY, 3);
	}

	/**
	 * Returns true when a new action was started. An AI character first checks for a gap in front
	 * and steps to its edge; the human player can grab a monster when the cell ahead reads -1.
	 */
	private boolean tryInteract()
	{
		int frontColumn = Level.columnOf(this.posX + (this.facingLeft ? -5 : 5));
		// Left example: posX 100 gives 40 + (60 / 32) * 32 + 5 = 77, 5 units inside the current
		// cell. Facing right, frontColumn 2 gives 40 + 64 - 5 = 99.
		if (this.isAi && this.canFall && this.level.getCellHp(frontColumn, Level.rowOf(this.posY)) <= 0) {
			if (this.facingLeft) {
				this.posX = 40 + (this.posX - 40) / 32 * 32 + 5;
			} else {
				this.posX = 40 + frontColumn * 32 - 5;
			}
			this.setState(21);
			return true;
		}
		Monster monsterAt = this.level.findPersonAt(this.posX, this.posY);
		int interactAhead = (this.level.cellTypeAt((this.facingLeft ? this.posX - 6 : this.posX + 6), this.posY));
		// Grabbing needs the cell ahead to read -1, a monster at the position and no current
		// carry.
		if ((interactAhead == -1) && (monsterAt != null) && (!this.isAi) && (!this.isTargetAttached())) {
			this.target = monsterAt;
			monsterAt.setPosition(this.posX, this.posY);
			// This branch requires a human character, so the monster always gets state 12 and the
			// character 28.
			monsterAt.setState(this.isAi ? 11 : 12);
			this.setState(this.isAi ? 22 : 28);
			this.showBubble(178);
			return true;
		} else if (!this.isAi) {
			// With energy, the human starts a state-9 attack that update holds for at least 300
			// frameDelta units; with none, it jumps and reports false.
			if (this.energy != 0) {
				this.waitTimer = 300;
				this.ready = false;
				this.setState(9);
				return true;
			}
			this.setState(27);
		} else if (interactAhead >= 2) {
			// An AI attacks when the cell ahead reads 2 or more, unless it has no energy and faces
			// left, in which case it waits in state 2.
			this.setState((this.energy != 0 || !this.facingLeft ? 9 : 2));
			return true;
		}
		return false;
	}

	public final void update()
	{
		this.tickBubble();
		// Runs even while inactive: the human gets a hint whenever a grab would succeed.
		if (!this.isAi && !this.isTargetAttached()) {
			Monster nearbyMonster = this.level.findPersonAt(this.posX, this.posY);
			int nearbyKind = (this.level.cellTypeAt((this.facingLeft ? this.posX - 6 : this.posX + 6), this.posY));
			if (((nearbyKind == -1) && nearbyMonster != null)) {
				this.showBubble(179);
			}
		}
		if (!this.isAi && (this.state == 1 || this.state == 28)
			&& this.level.cellTypeAt((this.facingLeft ? this.posX - 6 : this.posX + 6), this.posY) == 1) {
			this.setState(10);
		}
		if (this.state == 0) {
			return;
		}
		int column = Level.columnOf(this.posX);
		int row = Level.rowOf(this.posY);
		// Counts 1 to 30 and then resets; while non-zero, loseLife ignores further hits.
		if (this.hitTimer != 0 && ++this.hitTimer > 30) {
			this.hitTimer = 0;
		}
		// Hazards are only checked for characters other than the companion, inside columns 0..6.
		boolean inPlayfield = !this.isCompanion && column >= 0 && column < 7;
		if (inPlayfield) {
			if (this.level.cellTypeAt(this.posX, this.posY) == 2) {
				this.loseLife();
			}
			// Hits from isPopupAt are skipped while jumping (27), in state 11 or during the blink
			// window.
			if (this.state != 27 && this.state != 11 && this.hitTimer == 0 && this.level.isPopupAt(this.posX, this.posY)) {
				this.loseLife();
			}
			if (this.level.touchesRoofFire(this.posX, this.posY)) {
				this.loseLife();
			}
		}
		if (!this.isAi) {
			int center = Level.rowOf(this.posY + 20);
			if (center == 1 && !goalReached) {
				goalReached = true;
				this.showBubble(174);
			}
			// At or beyond the last row a bubble appears if the level reports itself alive;
			// otherwise an empty cell just ahead triggers a different bubble.
			if (center >= this.level.rows) {
				if (this.level.isAlive()) {
					this.showBubble(176);
				}
			} else {
				int frontColumn = Level.columnOf(this.posX + (this.facingLeft ? -10 : 10));
				if (this.level.getCellHp(frontColumn, Level.rowOf(this.posY)) <= 0) {
					this.showBubble(177);
				}
			}
			this.waitTimer -= GameScreen.instance.frameDelta;
			if (this.waitTimer < 0) {
				this.waitTimer = 0;
			}
			if (this.state == 9 && this.ready && this.waitTimer <= 0) {
				this.setState(1);
			}
			// Repeats every tick while energy is 0: it shows one of two bubbles by row and calls
			// sendWater for the current row.
			if (this.energy <= 0) {
				int centerRow = Level.rowOf(this.posY + 20);
				if (centerRow < this.level.rows) {
					this.showBubble(173);
				} else {
					this.showBubble(175);
				}
				this.level.sendWater(row, true);
			}
		}
		// Advancing before the check means frame == 0 marks a completed cycle, not a fresh
		// setState. With frameCount 1 it is 0 on every tick, so state 26 ends after one tick.
		this.frame = (this.frame + 1) % this.frameCount;
		++this.ticks;
		if (this.state == 9) {
			this.animFrame = (this.animFrame + 1) % this.animLength;
		}
		if (this.effectTimer != 0) {
			++this.effectTimer;
			if (this.effectTimer > 15) {
				this.effectTimer = 0;
			}
		}
		if (this.frame == 0) {
			switch (this.state) {
			case 2:
			case 16:
			case 20:
				if (this.isAi) {
					this.nextState();
				} else {
					this.setState(1);
				}
				break;
			case 5:
				this.setState(6);
				break;
			case 6:
			case 8:
				this.setState(this.isTargetAttached() ? 28 : 1);
				break;
			case 7:
				this.setState(8);
				break;
			case 11:
				// Falls through so that state 11 also holds its last frame; since that frame wraps
				// to 0 again next tick, notifyDrop is called on every tick spent in state 11.
				this.level.notifyDrop(this);
				//$FALL-THROUGH$
			case 12:
			case 24:
				// Setting frameCount - 1 makes the next tick wrap back to 0 and return here, so
				// the last frame stays on screen.
				this.frame = this.frameCount - 1;
				break;
			case 17:
				if (this.isAi) {
					this.nextState();
				} else {
					this.setState(14);
				}
				break;
			case 18:
				// Records a marker on the current row; refillEnergy can later consume it.
				this.level.setMarker(row);
				this.nextState();
				break;
			case 21:
				// Acts on the cell next to the current column in the facing direction: column - 1
				// facing left, column + 1 facing right.
				this.level.setCellInvulnerable(column + (this.facingLeft ? -1 : 1), row);
				this.nextState();
				break;
			case 25:
				// Starts the 30-tick invulnerability blink once the state-25 animation is over.
				this.hitTimer = 1;
				if (this.isAi) {
					this.nextState();
				} else {
					this.setState(1);
				}
				break;
			case 26:
				// Stores the flash's position and facing here, so draw places it where the shot
				// ended even if the character moves away.
				this.effectTimer = 1;
				this.effectFacingLeft = this.facingLeft;
				this.effectX = this.posX;
				this.effectY = this.posY;
				if (this.isAi) {
					this.nextState();
				} else {
					this.setState(this.isTargetAttached() ? 28 : 1);
				}
				break;
			default:
				break;
			}
		}
		switch (this.state) {
		case 1:
			// When canWalk reports true, state 20 snaps x to a cell centre and lowers y by one
			// 41-unit row.
			if (this.level.canWalk(this.posX, this.posY)) {
				this.setState(20);
				return;
			}
			this.refillEnergy();
			break;
		case 3:
			// Walking moves 5 units per tick. At minX an AI calls nextState and the human enters
			// state 17 on a roof row.
			this.posX -= 5;
			if (this.posX < this.minX) {
				this.posX = this.minX;
				if (this.isAi) {
					this.nextState();
				} else if (this.level.isRoofRow(this.posY)) {
					this.setState(17);
				}
			} else if (!this.isCompanion && this.level.canWalk(this.posX, this.posY)) {
				this.setState(20);
			} else if (this.moveMode == 4 || this.moveMode == 6) {
				this.tryInteract();
			}
			// Returning here skips the switch's shared exit, so only this step and the bounds
			// checks run for state 3.
			this.refillEnergy();
			return;
		case 4:
			this.posX += 5;
			if (this.posX > this.maxX) {
				this.posX = this.maxX;
			}
			if (!this.isCompanion && this.level.canWalk(this.posX, this.posY)) {
				this.setState(20);
				return;
			}
			// Checked after the canWalk drop, so an AI that drops never reaches stopX this tick.
			if (this.isAi && this.posX >= this.stopX) {
				this.posX = this.stopX;
				this.nextState();
				return;
			}
			if (this.moveMode == 4 || this.moveMode == 6) {
				this.tryInteract();
				return;
			}
			break;
		case 9:
			if (this.level.canWalk(this.posX, this.posY)) {
				this.setState(20);
				return;
			}
			if (this.energy != 0) {
				// One energy per tick, so a full 100 lasts 100 ticks of attacking before state 26
				// is forced.
				--this.energy;
				int aheadCell = (this.facingLeft ? this.posX - 21 : this.posX + 21);
				// Hits the cell 21 units ahead for 30. When nothing more is damaged, the alert
				// frames switch to the plain attack frames and an AI moves on.
				if (!this.level.damageCell(aheadCell, this.posY, 30, true)
					&& (this.frames == alertLeftFrames || this.frames == alertRightFrames)) {
					this.frames = (this.facingLeft ? attackLeftFrames : attackRightFrames);
					if (this.isAi) {
						this.nextState();
						return;
					}
				}
			} else {
				this.setState(26);
			}
			break;
		case 10:
			if (this.level.canWalk(this.posX, this.posY)) {
				this.setState(20);
				return;
			}
			int kickRightCell = (this.facingLeft ? this.posX - 6 : this.posX + 6);
			// The kick hits 6 units ahead; once damageCell returns false the kick ends, to idle or
			// to the carrying stance.
			if (!this.level.damageCell(kickRightCell, this.posY, 30, false)) {
				if (this.isAi) {
					this.nextState();
					return;
				}
				this.setState(this.isTargetAttached() ? 28 : 1);
				return;
			}
			break;
		case 13:
			// Climbs 4 units per tick and clamps exactly at climbLimit; an AI continues through
			// nextState, while the human waits at the top in state 14.
			this.posY += 4;
			if (this.posY >= this.climbLimit) {
				this.posY = this.climbLimit;
				if (this.isAi) {
					this.nextState();
					return;
				}
				this.setState(14);
				return;
			}
			break;
		case 15:
			this.posY -= 4;
			if (this.isAi) {
				if (this.posY <= this.baseY) {
					// An AI character climbing down below baseY is placed at y 0 and then goes inactive
					// via nextState.
					this.posY = 0;
					this.nextState();
					return;
				}
			} else if (this.posY <= this.climbLimit) {
				this.posY = this.climbLimit;
				this.setState(14);
				return;
			}
			break;
		case 22:
			this.posX -= 5;
			if (this.posX <= this.minX) {
				this.posX = this.minX;
				if (this.isAi) {
					this.nextState();
					return;
				}
				this.setState(1);
				return;
			}
			if (!this.isCompanion && this.level.canWalk(this.posX, this.posY)) {
				// Dropping while dragging sets the carried monster back to state 1 before the
				// drop; states 28, 29 and 30 do the same below.
				this.target.setState(1);
				this.setState(20);
				return;
			}
			break;
		case 23:
			this.posX -= 5;
			if (this.posX < this.minX) {
				this.posX = this.minX;
				this.setState(24);
				return;
			}
			break;
		case 24:
			// Sinks 15 units per tick; at y 0 or below the character turns inactive through
			// setState(0).
			this.posY -= 15;
			if (this.posY <= 0) {
				this.setState(0);
				return;
			}
			break;
		case 27:
			// Trace: y gains 10, 5, 0, -5 and -10 over five ticks; jumpVelocity then reads -15 and
			// the jump ends.
			this.posY += this.jumpVelocity;
			this.jumpVelocity -= 5;
			if (this.jumpVelocity < -10) {
				this.setState(this.isTargetAttached() ? 28 : 1);
			}
			break;
		case 28:
			if (!this.isCompanion && this.level.canWalk(this.posX, this.posY)) {
				this.target.setState(1);
				this.setState(20);
				return;
			}
			break;
		case 29:
			this.posX -= 5;
			this.facingLeft = true;
			if (this.posX < this.minX) {
				this.posX = this.minX;
				this.setState(28);
				return;
			}
			if (!this.isCompanion && this.level.canWalk(this.posX, this.posY)) {
				this.target.setState(1);
				this.setState(20);
				return;
			}
			break;
		case 30:
			this.posX += 5;
			this.facingLeft = false;
			if (this.posX > this.maxX) {
				this.posX = this.maxX;
				this.setState(28);
				return;
			}
			if (!this.isCompanion && this.level.canWalk(this.posX, this.posY)) {
				this.target.setState(1);
				this.setState(20);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Repeating the current state does nothing, so an animation cannot restart through this call.
	 * state is assigned only at the end, so the cases that test this.state see the previous state.
	 */
	public final void setState(int next)
	{
		if (next == this.state) {
			return;
		}
		this.animChanged = false;
		switch (next) {
		case 27:
			// A jump resets its velocity and then shares the idle frames.
			this.jumpVelocity = 10;
			//$FALL-THROUGH$
		case 1:
			this.animChanged = true;
			this.frames = (this.facingLeft ? idleLeftFrames : idleRightFrames);
			this.frameCount = 27;
			break;
		case 2:
			this.moveMode = 5;
			this.frames = waitFrames;
			this.frameCount = 4;
			break;
		case 3:
			this.animChanged = true;
			this.facingLeft = true;
			this.frames = runLeftFrames;
			this.frameCount = 6;
			break;
		case 4:
			this.animChanged = true;
			this.facingLeft = false;
			this.frames = runRightFrames;
			this.frameCount = 6;
			break;
		case 5:
			this.snapX();
			this.frames = crouchDownFrames;
			this.frameCount = 6;
			break;
		case 6:
			this.posY += 41;
			// Faces left from column 4 onward: posX 184 gives 144 / 32 = 4, which is greater than
			// 3.
			this.facingLeft = (this.posX - 40) / 32 > 3;
			this.frames = climbUpFrames;
			this.frameCount = 6;
			break;
		case 7:
			this.snapX();
			this.frames = crouchUpFrames;
			this.frameCount = 6;
			break;
		case 8:
			this.posY -= 41;
			this.facingLeft = (this.posX - 40) / 32 > 3;
			this.frames = climbDownFrames;
			this.frameCount = 6;
			break;
		case 9:
			this.animChanged = true;
			// Alert frames are used when the cell 21 units ahead reads positive; state 9 in update
			// switches them to attack frames once damage stops.
			if (this.level.cellTypeAt((this.facingLeft ? this.posX - 21 : this.posX + 21), this.posY) > 0) {
				this.frames = (this.facingLeft ? alertLeftFrames : alertRightFrames);
			} else {
				// With nothing 21 units ahead, an AI character walks left instead of attacking; this
				// returns before state and frame are updated, since setState(3) already did both.
				if (this.isAi) {
					this.setState(3);
					return;
				}
				this.frames = (this.facingLeft ? attackLeftFrames : attackRightFrames);
			}
			this.frameCount = 2;
			this.animFrame = 0;
			this.animLength = 3;
			break;
		case 10:
			this.animChanged = true;
			this.frames = (this.facingLeft ? kickLeftFrames : kickRightFrames);
			this.frameCount = 5;
			break;
		case 11:
			this.moveMode = 0;
			if (this.isAi) {
				this.level.showMessage(129);
			}
			//$FALL-THROUGH$
		case 25:
			// Snaps y down to the row grid: baseY + 100 becomes baseY + 2 * 41 = baseY + 82.
			this.posY = (this.posY - this.baseY) / 41 * 41 + this.baseY;
			// Entering state 11 or 25 from the drag state 22 puts the dragged monster back to
			// state 1.
			if (this.state == 22) {
				this.target.setState(1);
			}
			this.frames = (this.facingLeft ? pullUpLeftFrames : pullUpRightFrames);
			this.frameCount = 8;
			break;
		case 12:
			// x relative to the level's scroll plus shake; near either edge, or when ending a
			// carry, frames are left as they were and only slideOffset is set.
			int slideDistance = this.posX - (this.level.scrollX + this.level.shakeX);
			if (this.isAirborne(this.state) && this.target != null) {
				this.target.setState(1);
			}
			if ((this.isAirborne(this.state) && this.target != null) || slideDistance <= this.minX + 40 || slideDistance >= this.maxX - 80) {
				slideOffset = -30;
				break;
			}
			this.frames = hurtFrames;
			this.frameCount = 14;
			break;
		case 13:
			this.animChanged = true;
			if (this.isAi) {
				// An AI climbing up starts from baseY; every climb state pins x to 20.
				this.posY = this.baseY;
			}
			this.posX = 20;
			this.frames = spawnFrames;
			this.frameCount = 2;
			break;
		case 14:
			this.animChanged = true;
			this.posX = 20;
			this.frames = spawnFrames;
			// With frameCount 1, state 14 shows only the first spawn frame and wraps on every
			// tick.
			this.frameCount = 1;
			break;
		case 15:
			this.animChanged = true;
			this.posX = 20;
			this.frames = spawnFrames;
			this.frameCount = 2;
			break;
		case 16:
			this.facingLeft = false;
			// The bounce moves 45 units right and 5 down, and always faces right.
			this.posX += 45;
			this.posY -= 5;
			this.frames = bounceFrames;
			this.frameCount = 7;
			break;
		case 17:
			this.moveMode = 0;
			this.posX = 20;
			this.frames = stunFrames;
			this.frameCount = 4;
			break;
		case 18:
			this.frames = wallHitFrames;
			this.frameCount = 6;
			break;
		case 20:
			this.snapX();
			this.posY -= 41;
			this.frames = bumpFrames;
			this.frameCount = 6;
			break;
		case 21:
			this.animChanged = true;
			this.frames = dieFrames;
			this.frameCount = 5;
			break;
		case 22:
			this.animChanged = true;
			this.facingLeft = true;
			this.frames = hitLeftFrames;
			this.frameCount = 6;
			break;
		case 23:
			this.facingLeft = true;
			this.frames = launchFrames;
			this.frameCount = 6;
			break;
		case 24:
			// Sinking starts from x 10, 5 units higher, and state 24 then lowers it 15 per tick.
			this.posX = 10;
			this.posY += 5;
			this.frames = sinkFrames;
			this.frameCount = 2;
			break;
		case 26:
			this.animChanged = true;
			this.frames = (this.facingLeft ? shootLeftFrames : shootRightFrames);
			this.frameCount = 1;
			break;
		case 28:
			this.animChanged = true;
			this.frames = (this.facingLeft ? fallLeftFrames : fallRightFrames);
			this.frameCount = 27;
			break;
		case 29:
			this.animChanged = true;
			this.facingLeft = true;
			this.frames = slideLeftFrames;
			this.frameCount = 6;
			break;
		case 30:
			this.animChanged = true;
			this.facingLeft = false;
			this.frames = slideRightFrames;
			this.frameCount = 6;
			break;
		}
		this.state = next;
		this.frame = 0;
	}

	/**
	 * Starts an AI character. setState(13) runs first, placing it at x 20 and baseY, and the
	 * parameters are stored afterwards; state 13 does not read them on entry.
	 */
	public final void attachTo(int mode, int targetX, int climbY, Character peer)
	{
		this.setState(13);
		this.moveMode = mode;
		this.stopX = targetX;
		this.climbLimit = climbY;
		this.partner = peer;
	}

	/**
	 * Only called for AI characters, or from paths guarded by isAi, after the current state's
	 * step finishes.
	 */
	private void nextState()
	{
		switch (this.state) {
		case 1:
			// In mode 6, reaching the exit sprite's row starts an attack; cases 9, 10 and 21
			// repeat this check.
			if (this.moveMode == 6 && this.level.exitSprite != null) {
				int currentRow = Level.rowOf(this.posY);
				int exitRow = Level.rowOf(this.level.exitSprite.posY);
				if (currentRow == exitRow) {
					this.setState(9);
					return;
				}
			}
			break;
		case 2:
			// tryInteract is called only when the cell 6 units to the left reads below 2, and it
			// may change state itself; walking left starts only if it returns false.
			if (this.level.cellTypeAt(this.posX - 6, this.posY) < 2 && !this.tryInteract()) {
				this.setState(3);
				return;
			}
			break;
		case 3:
		case 22:
			// Mode 6 turns back right, mode 4 turns right only while canSpawnAt allows, and every
			// other mode climbs out through state 17.
			if (this.moveMode == 6) {
				this.setState(4);
				return;
			}
			if (this.moveMode == 4) {
				if (this.level.canSpawnAt(Level.rowOf(this.posY), this.energy, this.canFall)) {
					this.setState(4);
					return;
				}
				this.setState(17);
				return;
			}
			this.setState(17);
			return;
		case 4:
			if (this.moveMode == 6) {
				if (!this.level.canSpawnAt(Level.rowOf(this.posY), this.energy, this.canFall) && !Level.gameOver) {
					this.setState(5);
				} else {
					this.setState(3);
				}
				return;
			}
			if (this.moveMode == 3) {
				// Mode 3 sends the partner into the launch state 23 and this character into the
				// drag state 22.
				this.partner.setState(23);
				this.setState(22);
				return;
			}
			this.setState(3);
			return;
		case 21:
			// After a gap edge is handled, canFall stays false, so tryInteract skips the gap check
			// until a climb-down restores it.
			this.canFall = false;
			//$FALL-THROUGH$
		case 9:
		case 10:
			if (this.moveMode == 6 && this.level.exitSprite != null) {
				int currentRow = Level.rowOf(this.posY);
				int exitRow = Level.rowOf(this.level.exitSprite.posY);
				if (currentRow == exitRow) {
					this.setState(9);
					return;
				}
			}
			// When tryInteract starts nothing, canSpawnAt decides between retrying it and
			// continuing in the facing direction, or walking left.
			if (!this.tryInteract()) {
				if (this.level.canSpawnAt(Level.rowOf(this.posY), this.energy, this.canFall)) {
					if (!this.tryInteract()) {
						this.setState(this.facingLeft ? 3 : 4);
						return;
					}
					return;
				}
				this.setState(3);
				return;
			}
			break;
		case 13:
			if (this.moveMode == 4 || this.moveMode == 3) {
				this.setState(16);
				return;
			}
			if (this.moveMode == 1) {
				this.setState(18);
				return;
			}
			if (this.moveMode == 2) {
				this.setState(19);
				return;
			}
			break;
		case 15:
			this.energy = 100;
			this.canFall = true;
			// Sets state directly rather than through setState, so frames stay as they are; with
			// lives left, isReady then reports true and attachTo can reuse the character.
			this.state = 0;
			this.moveMode = 0;
			return;
		case 16:
			// A companion always walks on after the bounce; others need canSpawnAt to allow it, or
			// else climb out.
			if (this.isCompanion || this.level.canSpawnAt(Level.rowOf(this.posY), this.energy, this.canFall)) {
				this.setState(4);
				return;
			}
			this.setState(17);
			return;
		case 17:
		case 18:
		case 19:
			// Stun, wall-hit and state 19 all end by climbing down.
			this.setState(15);
			return;
		case 20:
			this.moveMode = 5;
			this.setState(3);
			return;
		case 23:
			this.setState(24);
			return;
		case 25:
		case 26:
			this.setState(3);
			break;
		default:
			break;
		}
	}

	private void loseLife()
	{
		// Ignored while blinking, inactive, already falling or dying, launching, sinking, stunned
		// or recovering.
		if (this.hitTimer != 0 || this.state == 0 || this.state == 11 || this.state == 23 || this.state == 24 || this.state == 17
			|| this.state == 25 || this.state == 11) {
			return;
		}
		// When the character is carrying or pulling a target, the target is put back to state 1
		// first; for the human player it is also snapped down to the 41-unit row grid so it does not
		// stay mid-air.
		if (this.state == 22 || this.state == 29 || this.state == 30 || this.state == 28 || this.isTargetAttached()) {
			if (!this.isAi) {
				this.target.posY = (this.posY - this.baseY) / 41 * 41 + this.baseY;
			}
			this.target.setState(1);
		}
		if (!this.isAi) {
			// Only the human player queues a sound.
			Level.pendingSound = 2;
		}
		// While help is shown no life is taken, but the hit state and bubble still happen.
		if (!Level.helpVisible) {
			--this.lives;
		}
		// Example: with 1 life left, lives drops to 0 and state 11 starts instead of the recovery
		// state 25.
		this.setState(this.lives > 0 ? 25 : 11);
		this.showBubble(172);
	}

	public final void drawLives(Canvas2 canvas)
	{
		for (int i = 0; i < this.lives; ++i) {
			// One icon per life, stepped by bubbleStepX: icon i sits at bubbleStartX + i *
			// bubbleStepX, one unit from the top.
			canvas.drawSprite(76, bubbleStartX + i * bubbleStepX, 1, 20);
		}
	}

	private void snapX()
	{
		// Snaps to 16 units past the cell start: posX 100 gives 56 + (60 / 32) * 32 = 88, inside
		// the cell starting at 72.
		this.posX = 56 + (this.posX - 40) / 32 * 32;
	}

	private void refillEnergy()
	{
		// Refills only in column 0, only when energy is fully spent, and only if the level has a
		// marker to consume on this row.
		if (Level.columnOf(this.posX) == 0 && this.energy == 0 && this.level.consumeMarker(Level.rowOf(this.posY))) {
			this.energy = 100;
		}
	}

	public final boolean isReady()
	{
		// True for an inactive character with lives left, the condition under which it can be
		// started again.
		return (this.state == 0 && this.lives > 0);
	}

	public final boolean isActive()
	{
		return (this.state != 2 && this.lives > 0);
	}

	/**
	 * Only the human player's character owns a bubble, so AI characters never build a Tooltip and
	 * this does nothing for them.
	 */
	private void showBubble(int key)
	{
		if (!this.isAi) {
			this.bubbleTimer = 2000;
			this.bubble.setWrappedText(StringTable.getString(key));
		}
	}

	private void tickBubble()
	{
		if (!this.isAi && this.bubbleTimer > 0) {
			// A timer that lands exactly on 0 stops there; one that goes negative restarts at 2000
			// while bubbleCount is positive, and is otherwise clamped to 0.
			this.bubbleTimer -= GameScreen.instance.frameDelta;
			if (this.bubbleTimer < 0) {
				if (this.bubbleCount > 0) {
					this.bubbleTimer = 2000;
				} else {
					this.bubbleTimer = 0;
				}
			}
		}
	}

	public final void drawBubble(Canvas2 canvas, int originX, int originY)
	{
		if (this.state == 0 || this.lives <= 0) {
			return;
		}
		if (!this.isAi && this.bubbleTimer > 0) {
			if (this.state == 24) {
				return;
			}
			int screenX = this.posX - originX;
			// Places the bubble above the character by the height of image 145; it is hidden while
			// sinking in state 24.
			int screenY = originY - this.posY - Canvas2.imageHeight(145);
			this.bubble.drawAt(canvas, screenX, screenY);
		}
	}

	private boolean isAirborne(int state)
	{
		// True in the drag and carrying states 22, 28, 29 and 30, and in state 9 only while a
		// target is attached.
		return (state == 22 || state == 29 || state == 30 || state == 28 || (state == 9 && this.isTargetAttached()));
	}
}
