/*
 * Runs one roaming creature through a numbered state machine and draws it as tile animations. Each
 * tick, update applies hazard damage and counts down the stun timer, then advances the animation.
 * When the animation wraps to frame zero, the next state is chosen, and then the current state
 * moves the creature. setState picks the frame table, its length and any position shift for a
 * state, and it restarts the animation whenever the state changes. render and renderLabel only
 * read state, position and frames, and draw nothing in state 0.
 */
package unnamed;

public final class Creature
{
  /**
   * 0 is inactive and undrawn, 1 stands still, 3 moves left and 4 moves right by 3 pixels a tick;
   * the others are one-shot or scripted states.
   */
  public int state;
  /**
   * Set when a hit lands in state 1 or 2, and cleared by entering state 1 or when the stun
   * expires.
   */
  public boolean hurt;
  public boolean fast;
  public boolean dead;
  public int stunTimer;
  public int posX;
  public int posY;
  public int minX;
  public int maxX;
  /**
   * update advances this modulo frameDelay, so frameDelay doubles as the animation length; every
   * table chosen here has exactly frameDelay entries.
   */
  public int frameIndex;
  public int frameDelay;
  public int[] frames;
  public boolean facingRight;
  /**
   * A hit is fatal only once energy drops below zero, so from 250 at 5 per hit the 51st hit kills
   * (250 - 255 = -5).
   */
  public int energy;
  public long startTick;
  public GameWorld world;
  public TextLabel label;
  /**
   * Each right-facing table has a left-facing twin of equal length, chosen by facingRight.
   */
  public static int[] attackFramesRight = { 357, 358, 359, 358, 357, 358, 359, 358, 357, 358, 359, 358 };
  public static int[] attackFramesLeft = { 618, 619, 620, 619, 618, 619, 620, 619, 618, 619, 620, 619 };
  public static int[] idleFramesRight = { 360 };
  public static int[] idleFramesRightAlt = { 361 };
  public static int[] idleFramesLeft = { 621 };
  public static int[] idleFramesLeftAlt = { 622 };
  public static int[] fallFramesRight = { 382, 383, 384, 385, 386, 387, 388 };
  public static int[] fallFramesLeft = { 643, 644, 645, 646, 647, 648, 649 };
  public static int[] runFramesRight = { 362, 363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 376, 377, 378, 379, 380, 381 };
  public static int[] runFramesLeft = { 623, 624, 625, 626, 627, 628, 629, 630, 631, 632, 633, 634, 635, 636, 637, 638, 639, 640, 641, 642 };
  public static int[] hopFramesRight = { 389, 390, 391, 392, 393, 394 };
  public static int[] hopFramesLeft = { 650, 651, 652, 653, 654, 655 };
  public static int[] ascendFramesRight = { 513, 514, 515, 516, 517, 518 };
  public static int[] ascendFramesLeft = { 686, 687, 688, 689, 690, 691 };
  public static int[] dropFramesRight = { 401, 402, 403, 404, 405, 406 };
  public static int[] dropFramesLeft = { 662, 663, 664, 665, 666, 667 };
  public static int[] descendFramesRight = { 395, 396, 397, 398, 399, 400 };
  public static int[] descendFramesLeft = { 656, 657, 658, 659, 660, 661 };
  public static int[] turnFramesRight = { 413, 414, 415, 416, 417, 418 };
  public static int[] turnFramesLeft = { 674, 675, 676, 677, 678, 679 };
  public static int[] glideFramesRight = { 407, 408, 409, 410, 411, 412 };
  public static int[] glideFramesLeft = { 668, 669, 670, 671, 672, 673 };
  public static int[] crouchFramesRight = { 519, 520, 521, 522, 523, 524 };
  public static int[] crouchFramesLeft = { 692, 693, 694, 695, 696, 697 };
  public static int[] standFramesRight = { 486, 487, 488, 489, 490, 491 };
  public static int[] standFramesLeft = { 680, 681, 682, 683, 684, 685 };
  public static int[] spawnFramesRight = { 385, 383 };
  public static int[] spawnFramesLeft = { 646, 644 };
  public static int[] stoopFramesRight = { 520, 520, 520, 520, 520, 520 };
  public static int[] standStillFramesRight = { 487, 487, 487, 487, 487, 487 };
  public static int[] stoopFramesLeft = { 693, 693, 693, 693, 693, 693 };
  public static int[] standStillFramesLeft = { 681, 681, 681, 681, 681, 681 };

  /**
   * Only left and right are kept, as walking bounds; setState(1) fills frames and frameDelay
   * before any update or render.
   */
  public Creature(GameWorld gw, int left, int top, int right, int bottom, int posX, int posY)
  {
    this.world = gw;
    this.energy = 250;
    this.minX = left;
    this.maxX = right;
    this.hurt = false;
    this.fast = false;
    this.state = 0;
    this.stunTimer = 0;
    this.posX = posX;
    this.posY = posY;
    this.startTick = Platform.startTime;
    facingRight = Component.randomBelow(3) > 0;
    this.dead = false;
    setState(1);
  }

  public final void render(Graphics context, int camX, int camY) {
    if (state != 0) {
      // Screen y grows as posY shrinks: posY 40 with camY 200 draws at y 160.
      int localY = camY - posY;
      int visible = 1;
      int id;
      // hidden while the lemming is in states 5 to 8
      if (
        state == 12 &&
        ((id = GameWorld.getLemming().state) == 5 || id == 6 ||
         id == 7 || id == 8)
      )
      {
        visible = 0;
      }

      if (visible != 0) {
        context.drawTile(frames[frameIndex], posX - camX, localY, 3);
      }

    }
  }

  public final void renderLabel(Graphics context, int camX, int camY) {
    if (state != 0) {
      int localY = camY - posY;
      if (state == 2) {
        label = null;
        (label = new TextLabel(0)).setText(Strings.get(198));
        label.paint(context, posX - camX + 10, localY - 20);
      }

    }
  }

  /**
   * Picks the state after a clamp at an edge from the tile there: tile 29 gives state 7, or state
   * 3 in the last row; tile 28 gives state 9; anything else gives state 1.
   */
  private void turnAround() {
    int terrain;
    if ((terrain = world.tileAt(posX, posY)) == 29) {
      if (GameWorld.rowOf(posY) < world.rows - 1) {
        setState(7);
        return;
      }

      setState(3);
    }
    else

    if (terrain == 28) {
      setState(9);
    }
    else {
      setState(1);
    }
  }

  public final void update() {
    // Damage comes before the countdown, so while takeHit accepts hits, a creature on hazard 2 has
    // its stun reset to 40 every tick and never recovers there.
    if (world.hazardAt(posX, posY) == 2) {
      takeHit(5);
    }

    if (this.stunTimer != 0 && --this.stunTimer == 0) {
      this.hurt = false;
      if (state == 3 ||
          state == 4) {
        setState(1);
      }

    }

    // Zero means the animation just wrapped. For example, state 7 has six frames, so its sixth
    // update wraps the index and the switch starts state 8.
    if (
      (frameIndex = (frameIndex + 1) % frameDelay) == 0
    )
    {
      switch (state) {
      case 5:
        setState(fast ? 3 : 4);
        break;
      case 10:
      case 8:
        setState(fast ? 3 : 4);
        break;
      case 6:
        setState(0);
        break;
      case 7:
        setState(8);
        break;
      case 9:
        setState(10);
        break;
      case 13:
        frameIndex = frameDelay - 1;
        break;
      case 2:
        // State 2 ends in state 1, or in a random moving state if hurt.
        setState(!this.hurt ? 1 : Component.random(2) == 0 ? 4 : 3);
        break;
      default:
        break;
      }
    }
    switch (state) {
    case 12:
      // follow the lemming until it reaches the left edge
      Lemming lemming = GameWorld.getLemming();
      int id = lemming.state;
      posX = lemming.posX;
      posY = lemming.posY;
      this.fast = lemming.facingLeft;
      if ((id == 28) || (id == 9) || (id == 1)) {
        frames = this.fast ? (facingRight ? stoopFramesRight : stoopFramesLeft) : (facingRight ? standStillFramesRight : standStillFramesLeft);
      }
      else
        frames = this.fast ? (facingRight ? crouchFramesRight : crouchFramesLeft) : (facingRight ? standFramesRight : standFramesLeft);
      // Reaching minX ends the ride: the creature switches to state 13 and the lemming is put into
      // state 1.
      if (posX <= minX) {
        posX = minX;
        setState(13);
        lemming.setState(1);
      }
      break;
    case 11:
      posX -= 5;
      if (posX < this.minX) {
        posX = this.minX;
        setState(13);
      }
      break;
    case 13:
      // From posY 50 the creature passes 35, 20 and 5, and reaches -10 on the fourth tick, which
      // scores 100, sets game state 3 and retires it.
      posY -= 15;
      if (this.posY <= 0) {
        world.tickCount++;
        GameWorld.gameState = 3;
        world.adjustScore(100, this.posX, posY);
        world.playSound(131);
        setState(0);
        this.dead = true;
      }
      break;
    case 1:
      // A solid tile here starts state 5; otherwise rare random rolls either start state 2 or flip
      // between the two single-frame poses.
      if (world.isSolidAt(this.posX, this.posY)) {
        setState(5);
      }
      else if (Component.random(20) == 0) {
        if (Component.random(7) == 0) {
          setState(2);
        }
        else {
          frames = this.facingRight ? frames == idleFramesRight ? idleFramesRightAlt : idleFramesRight : (frames == idleFramesLeft ? idleFramesLeftAlt : idleFramesLeft);
        }
      }
      break;
    case 3:
      // Leftward motion tests the boundary before the solid check; rightward motion below tests
      // solidity first.
      posX -= 3;

      if (posX < this.minX) {
        posX = this.minX;
        turnAround();
      }
      else if (world.isSolidAt(this.posX, this.posY)) {
        setState(5);
      }
      else if (Component.random(140) == 0) {
        setState(2);
      }
      break;
    case 4:
      posX += 3;

      if (world.isSolidAt(this.posX, this.posY)) {
        setState(5);
      }
      else if (this.posX > this.maxX) {
        posX = this.maxX;
        turnAround();
      }
      else if (Component.random(140) == 0) {
        setState(2);
      }
      break;
    default:
      break;
    }
  }

  public final void setState(int state) {
    // A dead creature accepts only state 0, and re-entering the current state changes nothing, not
    // even frameIndex.
    if (!this.dead || state == 0)
    {
      if (this.state != state) {
        switch (state) {
        case 5:
          // posY drops by 41 on entering state 5 or 10 and gains 41 on entering state 8.
          snapToGrid();
          posY -= 41;

          frames = this.facingRight ? fallFramesRight : fallFramesLeft;
          frameDelay = 7;
          break;
        case 6:
          frames = this.facingRight ? runFramesRight : runFramesLeft;
          frameDelay = 20;
          world.playSound(130);
          break;
        case 7:
          snapToGrid();
          frames = this.facingRight ? turnFramesRight : turnFramesLeft;
          frameDelay = 6;
          break;
        case 8:
          posY += 41;

          // posX 168 gives (168 - 40) / 32 = 4, so fast is true; posX 160 gives 3, so fast is
          // false.
          this.fast = (this.posX - 40) / 32 > 3;

          frames = this.facingRight ? glideFramesRight : glideFramesLeft;
          frameDelay = 6;
          break;
        case 9:
          snapToGrid();
          frames = this.facingRight ? dropFramesRight : dropFramesLeft;
          frameDelay = 6;
          break;
        case 10:
          posY -= 41;

          this.fast = (this.posX - 40) / 32 > 3;

          frames = this.facingRight ? descendFramesRight : descendFramesLeft;
          frameDelay = 6;
          break;
        case 3:
          this.fast = true;
          frames = this.facingRight ? ascendFramesRight : ascendFramesLeft;
          frameDelay = 6;
          break;
        case 4:
          this.fast = false;
          frames = this.facingRight ? hopFramesRight : hopFramesLeft;
          frameDelay = 6;
          break;
        case 11:
          this.fast = false;
          frames = this.fast ? (facingRight ? crouchFramesRight : crouchFramesLeft) : (facingRight ? standFramesRight : standFramesLeft);
          frameDelay = 6;
          break;
        case 12:
          this.fast = GameWorld.getLemming().facingLeft;
          frames = this.fast ? (facingRight ? crouchFramesRight : crouchFramesLeft) : (facingRight ? standFramesRight : standFramesLeft);
          frameDelay = 6;
          break;
        case 13:
          this.posX = 10;
          this.posY += 5;
          frames = this.facingRight ? spawnFramesRight : spawnFramesLeft;
          frameDelay = 2;
          break;
        case 1:
          hurt = false;
          this.stunTimer = 0;
          frames = this.facingRight ? idleFramesRight : idleFramesLeft;
          frameDelay = 1;
          break;
        case 2:
          frames = this.facingRight ? attackFramesRight : attackFramesLeft;
          frameDelay = 12;
          break;
        default:
          break;
        }

        this.state = state;
        frameIndex = 0;
      }

    }
  }

  // aligns the x position to the centre of a 32 pixel column
  private void snapToGrid() {
    // Example: posX 100 gives (100 - 40) / 32 = 1, so posX becomes 56 + 32 = 88.
    posX = 56 + (posX - 40) / 32 * 32;
  }
  public final boolean isNearby(int x, int y, int dist) {
    if (posY == y && Component.abs(posX - x) <= dist) {
      return true;
    }

    return false;
  }

  private void takeHit(int damage) {
    if (state != 0 && state != 11 && state != 12 && state != 13 && state != 6)
    {
      this.energy -= damage;
      this.stunTimer = 40;

      // On death, energy clamps to 0, 300 points are removed, game state 2 is set and state 6
      // starts, which the code below leaves alone.
      if (this.energy < 0) {
        world.adjustScore(-300, posX, posY);
        this.energy = 0;
        GameWorld.gameState = 2;
        setState(6);
      }

      // A creature in state 1 or 2 runs off in a random direction; one in state 3 or 4 reverses on
      // a zero roll against 3.
      if (this.state == 1 || this.state == 2) {
        this.hurt = true;
        setState(Component.random(2) == 0 ? 4 : 3);
      }
      else {
        boolean reverse = false;
        if (state == 3)
          reverse = Component.random(3) == 0;
        else if (state == 4) {
          reverse = Component.random(3) == 0;
        }

        if (reverse)
          setState(this.state == 3 ? 4 : 3);
      }
    }
  }

  public final void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }
}
