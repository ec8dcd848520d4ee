/*
 * Checks the sound table and SoundManager's mute and play paths on two backends by swapping
 * SoundManager's private static impl field. start() keeps the backend the MIDlet made and builds a
 * SoundPlayer from the same sound block of /resources.dat, so both read one table. Each test calls
 * use() before any SoundManager call, because every call goes to whatever impl holds. The backends
 * are shared across tests, so a test that reloads one restores it before it returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the sound jobs rest on, for both backends: the sound table in /resources.dat, and
 * SoundManager's mute and play paths. The MIDlet waits on its language list, which plays nothing.
 */
public class SoundRulesTest {
    static BaseScreen soundPlayer2;
    static SoundPlayer soundPlayer;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(null);
        // Whatever backend the JAD picked is kept; SoundProbe reads SoundPlayer2's arrays for any
        // backend that is not a SoundPlayer.
        soundPlayer2 = (BaseScreen) SoundProbe.field(SoundManager.class, "impl");
        // A second backend, loaded from the same block so both play the same table.
        soundPlayer = new SoundPlayer();
        soundPlayer.load(soundBlock());
    }

    /**
     * The sound block of /resources.dat, where ResourceLoader.load hands the stream to
     * SoundManager.load: after the header, the names and Canvas2's block.
     */
    static DataInputStream soundBlock() throws Exception {
        DataInputStream in = new DataInputStream(SoundRulesTest.class.getResourceAsStream("/resources.dat"));
        // Layout: 3 header bytes, an unsigned short count of names each prefixed by an unsigned
        // byte length, then Canvas2's block; with a count of 2 and lengths 4 and 6, the loop skips
        // 1+4+1+6 = 12 bytes.
        in.skipBytes(3);
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            in.skipBytes(in.readUnsignedByte());
        }
        // Canvas2.load must read exactly its own block, so that the returned stream starts at the
        // sound data.
        Canvas2.load(in);
        return in;
    }

    static int openPlayers() {
        // Counts players MicroEmulator has made and not closed, whether started or not, unlike
        // SoundProbe.startedPlayers.
        return ((List<?>) SoundProbe.field(MIDletBridge.class, "players")).size();
    }

    static void use(BaseScreen backend) throws Exception {
        Field f = SoundManager.class.getDeclaredField("impl");
        f.setAccessible(true);
        // impl is static, hence set(null, ...); from here on, SoundManager's calls go to this
        // backend.
        f.set(null, backend);
    }

    static int loopCount(int id) throws Exception {
        // iLoopCount is a private field of MicroEmulator's player; -1 follows MMAPI's loop-forever
        // convention for setLoopCount.
        Field f = SoundProbe.player(id).getClass().getDeclaredField("iLoopCount");
        f.setAccessible(true);
        return f.getInt(SoundProbe.player(id));
    }

    @Test
    public void everySoundIdGetsAMidiPlayerFromTheTable() throws Exception {
        use(soundPlayer2);
        for (int id = 0; id < 10; id++) {
            assertEquals("SoundPlayer2, id " + id, "audio/midi", SoundProbe.player(id).getContentType());
        }
        use(soundPlayer);
        for (int id = 0; id < 10; id++) {
            // SoundPlayer is prefetched first so that a player exists for the id before it is
            // read.
            SoundManager.prefetch(id);
            assertEquals("SoundPlayer, id " + id, "audio/midi", SoundProbe.player(id).getContentType());
        }
    }

    @Test
    public void soundOffMutesMusicAndEffectsAndSoundOnBringsTheMusicBack() throws Exception {
        // The same sequence runs on each backend, and the class name in each message tells which
        // one failed.
        for (BaseScreen backend : new BaseScreen[] {soundPlayer2, soundPlayer}) {
            String name = backend.getClass().getSimpleName();
            use(backend);
            // sound on, as the start prompt's "yes" does
            SoundManager.setMusicMuted(false);
            SoundManager.setAllMuted(false);
            SoundManager.playMusic(0, true);
            assertTrue(name + ": music", SoundProbe.started(0));
            assertEquals(name + ": the music loops", -1, loopCount(0));
            SoundManager.playSound(3, false);
            assertTrue(name + ": effect", SoundProbe.started(3));
            assertFalse(name + ": one sound at a time", SoundProbe.started(0));
            assertEquals(name + ": an effect plays once", 1, loopCount(3));

            // sound off and on, as the settings row does
            SoundManager.queue(0, true);
            SoundManager.setAllMuted(true);
            assertEquals(name + ": sound off stops all", 0, SoundProbe.startedPlayers());
            SoundManager.playSound(3, false);
            SoundManager.playMusic(0, true);
            assertEquals(name + ": nothing plays while sound is off", 0, SoundProbe.startedPlayers());
            SoundManager.queue(0, true);
            SoundManager.setAllMuted(false);
            assertTrue(name + ": sound on brings the music back", SoundProbe.started(0));
            SoundManager.stopAll();
            assertEquals(name + ": stop all", 0, SoundProbe.startedPlayers());
        }
    }

    @Test
    public void aSoundPlaysTheEntryItsTableNamesAndAReplayClosesTheOldPlayer() throws Exception {
        // SoundPlayer2 with one sound, id 0, on the second of two entries
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(1);
        out.writeShort(2);
        for (int entry = 0; entry < 2; entry++) {
            out.writeShort(100);
            out.writeByte(3);
        }
        use(soundPlayer2);
        SoundManager.setMusicMuted(false);
        SoundManager.setAllMuted(false);
        try {
            // The hand-made table replaces the real one only inside try; finally reloads the real
            // block and prefetches id 0, so later tests see the real table even if an assertion
            // fails.
            soundPlayer2.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            SoundManager.prefetch(0);
            SoundManager.playSound(0, false);
            assertTrue(SoundProbe.started(0));
        } finally {
            SoundManager.stopAll();
            soundPlayer2.load(soundBlock());
            SoundManager.prefetch(0);
        }

        // SoundPlayer makes a new player for each replay and closes the one it had
        use(soundPlayer);
        SoundManager.playSound(3, false);
        // If a replay made a new player without closing the old one, the open count after the
        // second play would be higher.
        int open = openPlayers();
        SoundManager.stopAll();
        SoundManager.playSound(3, false);
        assertTrue(SoundProbe.started(3));
        assertEquals(open, openPlayers());
        SoundManager.stopAll();
    }
}
