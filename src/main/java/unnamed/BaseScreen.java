/*
 * Every method is an empty hook. isMuted and isPlaying always return false, and load only prints
 * "Default" to standard output without reading dins. The result is a backend that accepts every
 * call and never plays or tracks a sound.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Default no-op sound backend; SoundPlayer and SoundPlayer2 override only the hooks they need.
 */
public class BaseScreen {
    public void setMusicMuted(boolean muted) {}
    public boolean isMuted() { return false; }
    public void setSfxMuted(boolean muted) {}
    public void stopAll() {}
    public void playMusic(int soundId, boolean loop) {}
    public void playSound(int soundId, boolean loop) {}
    public boolean isPlaying(int soundId) { return false; }
    public void prefetch(int soundId) {}
    public void load(DataInputStream dins) throws IOException { System.out.println("Default"); }
    public void prepare() {}
    public void releaseAll() {}
    public void suspend() {}
    public void resumeMusic() {}
    public void queue(int soundId) {}
    public void stop(int soundId) {}
    public void reset() {}

}
