/*
 * Static facade that forwards each sound call to one BaseScreen implementation, chosen from the
 * sound-manager property. Only load creates the implementation, so it must run before any other
 * method, which would otherwise call through a null impl. The value mmapi selects SoundPlayer; an
 * absent or any other value selects SoundPlayer2. Several methods take a flag that is not passed
 * on.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SoundManager {
    private static BaseScreen impl;
    public static String soundSystem = null;

    private static void ensureImpl() {
        if (impl == null) {
            soundSystem = AppConfig.getProperty("Glu-Combined-Sound-Manager", null);
            if (soundSystem == null) {
                impl = new SoundPlayer2();
            } else if (soundSystem.equals("mmapi")) {
                impl = new SoundPlayer();
            } else if (soundSystem.equals("combined_mmapi")) {
                impl = new SoundPlayer2();
            } else {
                impl = new SoundPlayer2();
            }
        }
    }

    /**
     * Only soundId reaches the implementation; force is not forwarded.
     */
    public static void queue(int soundId, boolean force) {
        impl.queue(soundId);
    }

    public static void prefetch(int soundId) {
        impl.prefetch(soundId);
    }

    public static void stop(int soundId) {
        impl.stop(soundId);
    }

    /**
     * Sound on/off: SoundPlayer keeps separate mutes for effects and music, so both are set; in
     * SoundPlayer2 both set its single mute.
     */
    public static void setAllMuted(boolean muted) {
        impl.setSfxMuted(muted);
        impl.setMusicMuted(muted);
    }

    public static void playMusic(int soundId, boolean loop) {
        impl.playMusic(soundId, loop);
    }

    public static void playSound(int soundId, boolean loop) {
        impl.playSound(soundId, loop);
    }

    public static void setMusicMuted(boolean muted) {
        impl.setMusicMuted(muted);
    }

    public static boolean isChannelActive(int soundId) {
        return impl.isPlaying(soundId);
    }

    public static boolean isMuted() {
        return impl.isMuted();
    }

    public static void load(DataInputStream stream) throws IOException {
        ensureImpl();
        impl.load(stream);
    }

    public static void reset() {
        impl.reset();
    }

    public static void stopAll() {
        impl.stopAll();
    }

    public static void prepare() {
        impl.prepare();
    }

    public static void releaseAll() {
        impl.releaseAll();
    }

    /**
     * force is not forwarded; the implementation's suspend takes no arguments.
     */
    public static void suspend(boolean force) {
        impl.suspend();
    }

    public static void resumeMusic() {
        impl.resumeMusic();
    }
}
