/*
 * Plays sounds through the MMAPI Player, driven by a table that load reads from a data stream. A
 * sound index goes through soundIds to an entry number, and that entry gives the resource id and
 * MIME type index used to build the player. Depending on AppConfig, players are either built and
 * prefetched ahead of time by preparePlayers or created on each play and closed on stop. The mute
 * flag and the current and queued sound are static and shared by every instance; unmuting can
 * restart the queued sound.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer2 extends BaseScreen {
	private static int currentSound = -1;

	private static int queuedSound = -1;

	private static boolean muted = false;

	private boolean pendingRestart = false;

	private static final String[] mimeTypes = {
			"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi",
			"audio/x-tone-seq", "audio/amr", "audio/x-smaf", "audio/qcelp",
			"audio/x-pmd" };
	private static Player currentPlayer;
	private static Player[] players;
	private static short soundCount;
	private static short[] soundIds;
	private static long[] soundTimes;
	private static int[] soundOffsets;
	private static short[] soundTypes;
	private static boolean[] playerLoaded;

	public final void prefetch(int action) {
		preparePlayers();
	}

	private void preparePlayers() {
		try {
			// In this mode players are created on each play, so nothing is prepared ahead of time.
			if (AppConfig.soundCpet) {
				return;
			}
			// The first failure ends the loop, leaving the later entries null.
			for (int i = 0; i < players.length; i++) {
				players[i] = createPlayer(i);
				players[i].realize();
				players[i].prefetch();
			}
		} catch (Exception e) {
			/* ignore */
		}
	}

  public final void load(DataInputStream stream) throws IOException
  {
	  int nEntries;
    GameCanvas2.enableFeedback();
    // The stream holds a count of sound ids, the ids, then a count of entries, each a 2-byte
    // resource id and a 1-byte index into mimeTypes.
    soundCount = (short)stream.readUnsignedShort();
    soundIds = new short[soundCount];
    soundTimes = new long[soundCount];

    for (int i = 0; i < soundCount; i++) {
      soundIds[i] = stream.readShort();
      soundTimes[i] = 0L;
    }

    nEntries = stream.readUnsignedShort();
    soundOffsets = new int[nEntries];
    soundTypes = new short[nEntries];

    for (int i = 0; i < nEntries; i++) {
      soundOffsets[i] = stream.readUnsignedShort();
      soundTypes[i] = (short)stream.readUnsignedByte();
    }

    players = new Player[nEntries];
    playerLoaded = new boolean[soundCount];
    GameCanvas2.disableFeedback();
  }

	public final void reset() {
		GameInfo.ticked = false;
		queuedSound = -1;
		currentSound = -1;
	}

	private static int soundIdAt(int index) {
		if (index < 0)
			return -1;
		return soundIds[index];
	}

	public final void prepare() {
		prefetch(0);
	}

	public final void releaseAll() {
		stopAll();
	}

	public final void suspend() {
		stopAll();
	}

	public final void resumeMusic() {
		if (!isMuted()) {
			if (AppConfig.soundSupportLoop && GameInfo.active) {
				playSound(0, AppConfig.soundSupportLoop);
			}
		}
	}

	private void applySoundState(boolean muted) {
		if (queuedSound >= 0) {
			// Cleared first so isPlaying reports false for the old sound while its state changes.
			currentSound = -1;
			if (muted) {
				stop(queuedSound);
			} else {
				// On unmute, the queued sound restarts only if it was loaded or a restart was
				// requested.
				if (playerLoaded[queuedSound] || pendingRestart) {
					playSound(queuedSound, playerLoaded[queuedSound]);
				}
			}
		}
	}

	public final void setMusicMuted(boolean muted) {
		if (!muted) {
			GameInfo.ticked = false;
		}
		// Only a change of state stops or restarts sound; music and effects share this one flag.
		if (SoundPlayer2.muted != muted) {
			SoundPlayer2.muted = muted;
			applySoundState(muted);
		}
	}

	public final void setSfxMuted(boolean muted) {
		setMusicMuted(muted);
	}

	public final boolean isMuted() {
		return muted;
	}

	public final void queue(int selectedItem) {
		queuedSound = selectedItem;
		// Marks the sound so the next unmute starts it even if its player is not loaded.
		pendingRestart = true;
	}

	public final void playMusic(int key, boolean restart) {
		if (key != 0)
			GameInfo.ticked = false;
		playSound(key, restart);
	}

	public final boolean isPlaying(int index) {
		if (index < 0) {
			return false;
		}
		if (currentPlayer != null && currentSound == index
				&& (currentPlayer.getState() == Player.STARTED)) {
			return true;
		}
		return false;
	}

	public final void playSound(int index, boolean restart) {
		if (isMuted())
			return;
		// The index becomes an entry number through soundIds; that number picks the player,
		// resource and MIME type.
		int soundId = soundIdAt(index);
		try {
			stopPlayer();
			if (currentPlayer != null
					&& currentPlayer.getState() == Player.PREFETCHED
					&& AppConfig.soundDeallocate) {
				currentPlayer.deallocate();
			}
			if (AppConfig.soundCpet) {
				currentPlayer = createPlayer(soundId);
				if (AppConfig.soundRealize) {
					currentPlayer.realize();
				}
				if (AppConfig.soundPrefetch) {
					currentPlayer.prefetch();
				}
			} else {
				currentPlayer = players[soundId];
			}
			currentSound = index;
			// Remembered even without looping so that unmuting can restart it.
			queuedSound = index;
			if (AppConfig.soundSetMediaTime) {
				if (AppConfig.soundPrefetch) {
					currentPlayer.prefetch();
				}
				currentPlayer.setMediaTime(0L);
			}
			// Sound 0 loops forever when looping is supported
			if (AppConfig.soundSupportLoop && index == 0) {
				// A loop count of -1 repeats without end.
				currentPlayer.setLoopCount(-1);
			} else {
				currentPlayer.setLoopCount(1);
			}
			// Any failure along the way is swallowed, leaving no sound playing instead of an
			// error.
			currentPlayer.start();
		} catch (Exception e) {
			/* ignore */
		}
	}

	public final void stop(int index) {
		stopPlayer();
	}

	public final void stopAll() {
		stopPlayer();
		currentSound = -1;
		queuedSound = -1;
	}

	private static void stopPlayer() {
		try {
			if (currentPlayer == null) {
				return;
			}
			currentPlayer.stop();

			if (AppConfig.soundSetMediaTime) {
				if (AppConfig.soundPrefetch) {
					currentPlayer.prefetch();
				}
				currentPlayer.setMediaTime(0L);
			}
			if (AppConfig.soundDeallocate) {
				currentPlayer.deallocate();
			}
			// A player made per play is closed here because the next play builds a new one.
			if (AppConfig.soundClose || AppConfig.soundCpet) {
				currentPlayer.close();
			}
			currentPlayer = null;
		} catch (Exception e) {
			/* ignore */
		}
	}

	private static Player createPlayer(int soundId) {
		Player p = null;
		try {
			// The entry's resource bytes are wrapped in a stream with the matching MIME type;
			// volume is set only when a positive initial level is configured, which needs the
			// player realized first. On failure, null is returned.
			p = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader
					.readBytes(soundOffsets[soundId])),
					mimeTypes[soundTypes[soundId]]);
			if (AppConfig.soundVolumeInit > 0) {
				p.realize();
				VolumeControl volumeControl;
				if ((volumeControl = (VolumeControl) p
						.getControl("VolumeControl")) != null) {
					volumeControl.setLevel(AppConfig.soundVolumeInit);
				}
			}
		} catch (Exception e) {
		}
		return p;
	}
}
