package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SoundManager {
    private static BaseScreen impl;
    public static String soundSystem = null;

    /**
     * The backend is chosen once. Only "mmapi" selects SoundPlayer; unset or any other value
     * selects SoundPlayer2.
     */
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
     * force is ignored. Every wrapper except load assumes load() has already created impl.
     */
    public static void playOnce(int soundId, boolean force) {
        impl.onAction(soundId);
    }

    public static void play(int soundId) {
        impl.onKey(soundId);
    }

    public static void stop(int soundId) {
        impl.onSelect(soundId);
    }

    /**
     * Sound on/off: SoundPlayer keeps separate mutes for effects (onFocus) and music (setPaused),
     * so both are set; in SoundPlayer2 both hooks set its single mute.
     */
    public static void setEnabled(boolean enabled) {
        impl.onFocus(enabled);
        impl.setPaused(enabled);
    }

    public static void setPaused(int soundId, boolean paused) {
        impl.onPointer(soundId, paused);
    }

    public static void setVolume(int soundId, boolean on) {
        impl.onKeyEvent(soundId, on);
    }

    public static void setMuted(boolean muted) {
        impl.setPaused(muted);
    }

    public static boolean isChannelActive(int soundId) {
        return impl.isKeyDown(soundId);
    }

    public static boolean isPlaying() {
        return impl.isModal();
    }

    /**
     * The only entry point that creates impl, so it must run before any other call here.
     */
    public static void load(DataInputStream stream) throws IOException {
        ensureImpl();
        impl.load(stream);
    }

    public static void reset() {
        impl.reset();
    }

    public static void initialize() {
        impl.onStart();
    }

    public static void pause() {
        impl.onEnter();
    }

    public static void resume() {
        impl.onExit();
    }

    /**
     * force is ignored.
     */
    public static void flush(boolean force) {
        impl.onUpdate();
    }

    public static void close() {
        impl.onRender();
    }
}
