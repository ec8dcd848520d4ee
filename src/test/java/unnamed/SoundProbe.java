package unnamed;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.media.Player;

/** Test helper: reads the sound backends' players and MicroEmulator's list of open players. */
final class SoundProbe {
    static Object field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The player the running backend keeps for a sound id (null if none was made). */
    static Player player(int id) {
        if (field(SoundManager.class, "impl") instanceof SoundPlayer) {
            return ((Player[]) field(SoundPlayer.class, "players"))[((short[]) field(SoundPlayer.class, "slotIndices"))[id]];
        }
        return ((Player[]) field(SoundPlayer2.class, "players"))[((short[]) field(SoundPlayer2.class, "soundIds"))[id]];
    }

    static boolean started(int id) {
        Player p = player(id);
        return p != null && p.getState() == Player.STARTED;
    }

    /** How many of the players MicroEmulator's Manager has made and not closed are started. */
    static int startedPlayers() {
        int n = 0;
        for (Object p : ((List<?>) field(org.microemu.MIDletBridge.class, "players")).toArray()) {
            if (((Player) p).getState() == Player.STARTED) {
                n++;
            }
        }
        return n;
    }

    static Emulator.Condition startedCondition(final int id) {
        return new Emulator.Condition() {
            public boolean holds() {
                return started(id);
            }
        };
    }
}
