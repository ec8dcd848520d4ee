/*
 * Plays sounds through the MMAPI Player, with one current sound at a time. load reads a table that
 * maps each sound index to a player slot and gives each slot a resource id and a format index;
 * players are then built per slot on demand. playSound (type 1) and playMusic (type 2) both go
 * through playInternal. It stops the current sound, builds, prefetches and starts the new one, and
 * records it in playingSlot and lastRequested. The mute setters and playerUpdate stop or restart
 * sounds through that same shared static state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends BaseScreen implements PlayerListener {
    private SoundPlayer listener;
    public boolean paused;
    /**
     * Minimum gap between playSound starts of the same sound index. With 200, a sound played at
     * 1000 ms is accepted again from 1201 ms; at 0, only a second call in the same millisecond is
     * dropped.
     */
    public static int replayIntervalMs;
    /**
     * Indexed by sound number and giving the player slot, so several sounds can share one slot and
     * its Player.
     */
    private static short[] slotIndices;
    private static int[] resourceIds;
    /**
     * Per slot, read as a byte by load and used as the index into mimeTypes when that slot's
     * Player is created.
     */
    private static short[] volumes;
    private static short slotCount;
    private static boolean sfxMuted;
    private static boolean musicMuted;
    private static int sfxVolume;
    private static int musicVolume;
    private static Player[] players;
    private static int musicLevel;
    private static int sfxLevel;
    /**
     * playTypes and loopFlags are indexed by sound number and hold the type and loop flag of the
     * latest request for that sound.
     */
    private static byte[] playTypes;
    private static boolean[] loopFlags;
    /**
     * lastRequested is the latest sound passed to playInternal, even one left unstarted because
     * its type was muted. playingSlot holds the sound index actually started last. Both are -1
     * when none applies.
     */
    private static int lastRequested;
    private static int playingSlot;
    private static final String[] mimeTypes;
    private static long[] lastPlayTimes;

    public SoundPlayer() {
        this.paused = false;
        this.listener = this;
    }

    public final void setSfxMuted(boolean v) {
        // sfxMuted true means effects are muted; a change stops or resumes the last looping
        // effect of type 1.
        if (SoundPlayer.sfxMuted != v) {
            SoundPlayer.sfxMuted = v;
            this.resumeCurrent(v, (byte)1);
        }
    }

    public final boolean isMuted() {
        return SoundPlayer.sfxMuted;
    }

    public final void playSound(final int n, final boolean b) {
        if (this.paused) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        if (SoundPlayer.lastPlayTimes[n] + SoundPlayer.replayIntervalMs < currentTimeMillis) {
            SoundPlayer.lastPlayTimes[n] = currentTimeMillis;
            this.playInternal(n, b, SoundPlayer.sfxMuted, (byte)1, false, SoundPlayer.sfxVolume);
        }
    }

    public final void stopAll() {
        GameInfo.ticked = false;
        for (int i = 0; i < SoundPlayer.slotCount; ++i) {
            this.stopPlayer(i, true);
        }
    }

    public final void setMusicMuted(final boolean b) {
        if (!b) {
            GameInfo.ticked = false;
        }
        // musicMuted true means music is muted; flipping it stops or restarts the last looping
        // type 2 track.
        if (SoundPlayer.musicMuted != b) {
            SoundPlayer.musicMuted = b;
            this.resumeCurrent(b, (byte)2);
        }
    }

    public final void playMusic(final int n, final boolean b) {
        if (n != 0) {
            GameInfo.ticked = false;
        }
        if (this.paused) {
            return;
        }
        this.playInternal(n, b, SoundPlayer.musicMuted, (byte)2, false, SoundPlayer.musicVolume);
    }

    /**
     * True only for the latest requested sound whose slot has a Player, and then only if it was
     * requested looping or its Player is in STARTED.
     */
    public final synchronized boolean isPlaying(final int n) {
        if (n < 0) {
            return false;
        }
        final int slotOf = slotOf(n);
        return SoundPlayer.players[slotOf] != null && SoundPlayer.lastRequested == n && (SoundPlayer.loopFlags[n] || SoundPlayer.players[slotOf].getState() == Player.STARTED);
    }

    public final synchronized void prefetch(final int n) {
        GameCanvas2.enableFeedback();
        this.createPlayer(n);
        try {
            SoundPlayer.players[slotOf(n)].prefetch();
        }
        catch (Exception ex) {}
        GameCanvas2.disableFeedback();
    }

    private synchronized void releaseSlot(final int n) {
        final int slotOf = slotOf(n);
        clearCurrentIf(n);
        if (SoundPlayer.players[slotOf] == null) {
            return;
        }
        try {
            SoundPlayer.players[slotOf].removePlayerListener(this.listener);
            SoundPlayer.players[slotOf].close();
        }
        catch (Exception ex) {}
        SoundPlayer.players[slotOf] = null;
    }

    private static void setVolume(final Player player, final int level) {
        try {
            final VolumeControl volumeControl;
            if ((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null) {
                volumeControl.setLevel(level);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Stream layout: an unsigned 16-bit sound count, then that many signed 16-bit slot indices,
     * then an unsigned 16-bit slot count. After that, each slot has an unsigned 16-bit resource id
     * and an unsigned byte format index.
     */
    public final void load(final DataInputStream dataInputStream) throws IOException {
        GameCanvas2.enableFeedback();
        SoundPlayer.slotCount = (short)dataInputStream.readUnsignedShort();
        SoundPlayer.slotIndices = new short[SoundPlayer.slotCount];
        SoundPlayer.lastPlayTimes = new long[SoundPlayer.slotCount];
        for (int i = 0; i < SoundPlayer.slotCount; ++i) {
            SoundPlayer.slotIndices[i] = dataInputStream.readShort();
            SoundPlayer.lastPlayTimes[i] = 0L;
        }
        final int unsignedShort = dataInputStream.readUnsignedShort();
        SoundPlayer.resourceIds = new int[unsignedShort];
        SoundPlayer.volumes = new short[unsignedShort];
        for (int j = 0; j < unsignedShort; ++j) {
            SoundPlayer.resourceIds[j] = dataInputStream.readUnsignedShort();
            SoundPlayer.volumes[j] = (short)dataInputStream.readUnsignedByte();
        }
        SoundPlayer.players = new Player[unsignedShort];
        SoundPlayer.playTypes = new byte[SoundPlayer.slotCount];
        SoundPlayer.loopFlags = new boolean[SoundPlayer.slotCount];
        GameCanvas2.disableFeedback();
    }

    public final void prepare() {
        // With a single slot, its player is built and prefetched up front through sound index 0.
        if (SoundPlayer.players.length == 1) {
            this.prefetch(0);
        }
    }

    public final void releaseAll() {
        // releaseAll and suspend pass sound indices, which slotOf maps to slots. A slot shared by
        // several sounds is therefore closed once, and later passes find it null.
        for (int i = 0; i < SoundPlayer.slotCount; ++i) {
            this.releaseSlot(i);
        }
    }

    public final void suspend() {
        for (int i = 0; i < SoundPlayer.slotCount; ++i) {
            this.releaseSlot(i);
        }
    }

    public final void resumeMusic() {
    }

    public final synchronized void playerUpdate(final Player player, final String s, final Object o) {
        if (this.paused) {
            return;
        }
        // Only the end of the current, non-looping sound on its own Player stops it and clears the
        // current state. A later request for that sound then starts it again instead of being
        // skipped as already playing.
        if (SoundPlayer.playingSlot >= 0 && s.equals("endOfMedia")) {
            if (player == SoundPlayer.players[slotOf(SoundPlayer.playingSlot)] && !SoundPlayer.loopFlags[SoundPlayer.playingSlot]) {
                this.stopPlayer(SoundPlayer.playingSlot, true);
            }
        }
    }

    private synchronized void playInternal(final int n, final boolean b, final boolean b2, final byte b3, final boolean b4, final int n2) {
        if (this.paused) {
            return;
        }
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        if (!b2) {
            // A new start happens when forced, when the sound is not already playing, or when it
            // is the current one but its loop flag, its type or that type's volume changed. An
            // identical request for a sound that is playing leaves it running. A muted type skips
            // this whole block.
            if (b4 || !this.isPlaying(n) || (SoundPlayer.playingSlot == n && (SoundPlayer.loopFlags[SoundPlayer.playingSlot] != b || SoundPlayer.playTypes[SoundPlayer.playingSlot] != b3 || (b3 == 2 && SoundPlayer.musicLevel != n2) || (b3 == 1 && SoundPlayer.sfxLevel != n2)))) {
                if (b3 == 2) {
                    SoundPlayer.musicLevel = n2;
                }
                else if (b3 == 1) {
                    SoundPlayer.sfxLevel = n2;
                }
                this.stopPlayer(SoundPlayer.playingSlot, true);
                this.prefetch(n);
                final int slotOf = slotOf(n);
                try {
                    // Volume is applied only for levels 1 to 100; any other level leaves the
                    // Player at its own level.
                    if (n2 > 0 && n2 <= 100) {
                        setVolume(SoundPlayer.players[slotOf], n2);
                    }
                    // A sound requested with the loop flag loops in the player; others play once.
                    SoundPlayer.players[slotOf].setLoopCount(b ? -1 : 1);
                    SoundPlayer.players[slotOf].addPlayerListener(this.listener);
                    SoundPlayer.playingSlot = n;
                    SoundPlayer.players[slotOf].start();
                }
                catch (Exception ex) {}
            }
        }
        // Recorded even when the type is muted, so isPlaying and resumeCurrent see the request.
        SoundPlayer.loopFlags[n] = b;
        SoundPlayer.playTypes[n] = b3;
        SoundPlayer.lastRequested = n;
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
    }

    public final void stop(final int n) {
        this.stopPlayer(n, true);
    }

    public final void reset() {
        GameInfo.ticked = false;
        SoundPlayer.lastRequested = -1;
        SoundPlayer.playingSlot = -1;
    }

    /**
     * Stops and rewinds the slot's Player but keeps it; only releaseSlot closes and drops it. Each
     * step has its own try, so a failed stop still rewinds.
     */
    private synchronized void stopPlayer(final int n, final boolean b) {
        if (n < 0) {
            return;
        }
        GameCanvas2.enableFeedback();
        if (b) {
            clearCurrentIf(n);
        }
        final int slotOf = slotOf(n);
        try {
            if (SoundPlayer.players[slotOf] != null) {
                try {
                    SoundPlayer.players[slotOf].removePlayerListener(this.listener);
                    SoundPlayer.players[slotOf].stop();
                }
                catch (Exception ex) {}
                try {
                    SoundPlayer.players[slotOf].setMediaTime(0L);
                }
                catch (Exception ex2) {}
            }
        }
        catch (Exception ex3) {}
        GameCanvas2.disableFeedback();
    }

    private void resumeCurrent(final boolean b, final byte b2) {
        // Acts only when the latest request has the given type. Muting stops that sound. Unmuting
        // replays it only if it was requested looping, forcing playInternal past its
        // already-playing check and using that type's stored volume, 60 by default.
        if (SoundPlayer.lastRequested >= 0 && b2 == SoundPlayer.playTypes[SoundPlayer.lastRequested]) {
            if (b) {
                this.stopPlayer(SoundPlayer.lastRequested, true);
            }
            else if (SoundPlayer.loopFlags[SoundPlayer.lastRequested]) {
                this.playInternal(SoundPlayer.lastRequested, true, false, b2, true, (b2 == 2) ? SoundPlayer.musicVolume : ((b2 == 1) ? SoundPlayer.sfxVolume : 0));
            }
        }
    }

    private final void createPlayer(final int n) {
        GameCanvas2.enableFeedback();
        final int slotOf = slotOf(n);
        try {
            // Any Player already in the slot is closed first, so each prefetch, and so each
            // restart in playInternal, builds a fresh one.
            if (SoundPlayer.players[slotOf] != null) {
                SoundPlayer.players[slotOf].close();
            }
            // When ResourceLoader reports write support, the resource is read fully into memory;
            // otherwise the Player reads the opened stream directly.
            if (!ResourceLoader.supportsWrite()) {
                SoundPlayer.players[slotOf] = Manager.createPlayer(ResourceLoader.openStreamById(SoundPlayer.resourceIds[slotOf]), SoundPlayer.mimeTypes[SoundPlayer.volumes[slotOf]]);
            }
            else {
                SoundPlayer.players[slotOf] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readBytes(SoundPlayer.resourceIds[slotOf])), SoundPlayer.mimeTypes[SoundPlayer.volumes[slotOf]]);
            }
            SoundPlayer.players[slotOf].realize();
        }
        catch (Exception ex) {}
        GameCanvas2.disableFeedback();
    }

    private static void clearCurrentIf(final int n) {
        if (SoundPlayer.playingSlot == n) {
            SoundPlayer.lastRequested = -1;
            SoundPlayer.playingSlot = -1;
        }
    }

    private static int slotOf(final int n) {
        if (n < 0) {
            return -1;
        }
        return SoundPlayer.slotIndices[n];
    }

    static {
        SoundPlayer.replayIntervalMs = 0;
        SoundPlayer.sfxMuted = false;
        SoundPlayer.musicMuted = false;
        SoundPlayer.sfxVolume = 60;
        SoundPlayer.musicVolume = 60;
        SoundPlayer.musicLevel = -1;
        SoundPlayer.sfxLevel = -1;
        SoundPlayer.lastRequested = -1;
        SoundPlayer.playingSlot = -1;
        mimeTypes = new String[] { "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf", "audio/qcelp", "audio/x-pmd" };
    }
}
