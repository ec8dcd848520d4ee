/*
 * Models a small effect whose slots (one bit each, up to tier) age at random through three layers
 * and are drawn as looping tiles. It is built either from a kind and origin or from saved fields,
 * and configure then derives tier and chance from kind. advance is called once per tick: it
 * activates the effect, ages bits on random rolls and reports expiry after 500 ticks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Spark
{
  public int originX;
  public int originY;
  public int kind;
  public char tier;
  public int active;
  public int bitsOne;
  public int bitsTwo;
  public int bitsThree;
  public int chance;
  public int tick;
  public static int[][] levelTable = {
    { 20, 10, 5, 3 }, { 34, 10, 5, 4 }, { 32, 11, 5, 5 }, { 30, 11, 5, 6 }, { 28, 11, 6, 7 }, 
    { 26, 12, 6, 8 }, { 24, 12, 6, 9 }, { 22, 12, 6, 10 }, { 20, 13, 7, 11 }, { 18, 13, 7, 12 }, 
    { 17, 13, 7, 12 }, { 16, 14, 7, 14 }, { 15, 14, 8, 16 }, { 14, 14, 8, 18 }, { 13, 15, 8, 20 }, 
    { 12, 15, 8, 22 }, { 11, 15, 9, 24 }, { 10, 16, 9, 26 }, { 9, 16, 9, 28 }, { 8, 16, 9, 30 }, 
    { 7, 17, 10, 32 }, { 7, 17, 10, 33 }, { 6, 17, 10, 34 }, { 6, 18, 10, 35 }, { 5, 18, 11, 36 }, 
    { 5, 18, 11, 37 }, { 4, 19, 11, 38 }, { 4, 19, 11, 39 }, { 3, 20, 12, 40 }, { 3, 20, 12, 41 } };

  public Spark(DataInputStream stream)
  {
    // tier and chance are not saved, so configure recomputes them from the loaded kind.
    load(stream);
    configure();
  }

  public Spark(int x, int y, int kind) {
    this.kind = kind;
    active = 0;
    bitsOne = 0;
    bitsTwo = 0;
    bitsThree = 0;
    originX = x;
    originY = y;
    configure();
  }

  private void configure() {
    if (Config.profileLevel > 0) {
      Platform.setProfiling(true);
    }

    switch (kind) {
    case 0:
      tier = 1;
      break;
    case 1:
      tier = 2;
      break;
    case 2:
      tier = 5;
      break;
    case 3:
      tier = 7;
      break;
    default:
      tier = 5;
    }

    // A higher tier means a smaller roll range and more frequent ageing: tier 2 gives 250 - 48 =
    // 202, tier 7 gives 82.
    chance = 250 - 24 * tier;
    if (Config.profileLevel > 0)
      Platform.setProfiling(false);
  }

  public final void render(Graphics context, int x, int y)
  {
    if (active == 1) {
      for (int i = 0; i < tier; i++) {
        int bit = 1 << i;
        int drawX = x;
        int drawY = y;
        if ((bitsOne & bit) != 0)
          context.drawTile(525 + tick % 4, drawX, drawY, 3);
        if ((bitsTwo & bit) != 0)
          context.drawTile(529 + tick % 5, drawX, drawY, 3);
        if ((bitsThree & bit) != 0)
          context.drawTile(534 + tick % 5, drawX, drawY, 3);
      }
    }
  }

  public final boolean advance(long time) {
    if (this.active == 0) {
      this.active = 1;
      // The first call only activates the effect and sets one random slot in layer one.
      this.bitsOne |= 1 << Component.random(this.tier);
    }
    else if (Component.random(this.chance) == 0) {
      // Layer-two bits join layer three and layer-one bits join layer two, a random slot is set in
      // layer one, then each layer drops bits held by the next. Example: bitsOne 1, bitsTwo 0 and
      // slot 1 end as bitsOne 2, bitsTwo 1, bitsThree 0.
      this.bitsThree |= this.bitsTwo;
      this.bitsTwo |= this.bitsOne;
      this.bitsOne |= 1 << Component.random(this.tier);
      this.bitsOne &= (this.bitsOne ^ this.bitsTwo);
      this.bitsTwo &= (this.bitsTwo ^ this.bitsThree);
    }

    // tick also drives the tile cycling in render.
    if (++tick > 500)
      return true;
    return false;
    
  }

  public final void save(DataOutputStream stream) {
    if (stream != null) {
      try {
        // The order must match load field by field; errors are swallowed and leave a partial
        // record.
        stream.writeInt(this.kind);
        stream.writeInt(this.originX);
        stream.writeInt(this.originY);
        stream.writeInt(this.active);
        stream.writeInt(this.bitsOne);
        stream.writeInt(this.bitsTwo);
        stream.writeInt(this.bitsThree);
        stream.writeInt(this.tick);
      }
      catch (Exception ex) {
      }
    }
  }

  private void load(DataInputStream stream) {
    if (Config.profileLevel > 0) {
      Platform.setProfiling(true);
    }

    if (stream != null) {
      try {
        // A failed read keeps the values read so far and leaves the rest at zero.
        kind = stream.readInt();
        originX = stream.readInt();
        originY = stream.readInt();
        active = stream.readInt();
        bitsOne = stream.readInt();
        bitsTwo = stream.readInt();
        bitsThree = stream.readInt();
        tick = stream.readInt();
      }
      catch (Exception ex) {
      }
    }

    if (Config.profileLevel > 0)
      Platform.setProfiling(false);
  }

  public final boolean isActive()
  {
    if (active == 1) {
      return true;
    }
    return false;
  }
}
