/*
 * Holds player progress, settings and a ten-entry score table, and stores them as one binary
 * record under resource id 110 through ResourceLoader. save writes the fields in a fixed
 * DataOutputStream order, and load reads them back in the same order. A field added to one method
 * must therefore be added to the other at the same position. When the record is missing or a read
 * fails, load calls reset, which restores defaults and saves them at once. highScore is static, so
 * all instances share it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameState {
    public int version;
    public int stage;
    public int soundSetting;
    public int hintsSetting;
    public int speed;
    public int ammo;
    public int ticks;
    public int bonus;
    public boolean musicOn;
    public boolean soundOn;
    public boolean vibrateOn;
    public boolean hintsOn;
    public boolean tutorialDone;
    public boolean hasSaved;
    public int points;
    public static int highScore;
    public int rank;
    public String[] names;
    public int[] scores;
    public int[] unlocks;
    public int[] defaultScores = {
        10023, 9838, 9278, 8634, 7483, 6234, 1023, 814, 531, 295
    };

    /**
     * The array sizes fix the record layout: 9 unlock ints, 10 scores and 10 names.
     */
    public GameState() {
        if (unlocks == null) {
            unlocks = new int[9];
        }
        if (scores == null) {
            scores = new int[10];
        }
        if (names == null) {
            names = new String[10];
        }
    }

    public final int countUnlocked() {
        int count = 0;
        if (unlocks != null) {
            for (int i = 0; i < unlocks.length; i++) {
                if (unlocks[i] != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    public final boolean load() {
        // processEvent(true) and processEvent(false) bracket the whole load as a pair. The closing
        // call sits after every path, including the reset paths.
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(true);
        }
        boolean ok = false;
        byte[] data = ResourceLoader.readBytes(110);
        if (data == null) {
            reset();
        } else {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                try {
                    DataInputStream dis = new DataInputStream(bais);
                    try {
                        // The stored version is read and discarded, so the version field keeps its
                        // current value.
                        dis.readInt();
                        points = dis.readInt();
                        highScore = dis.readInt();
                        rank = dis.readInt();
                        stage = dis.readInt();
                        soundSetting = dis.readInt();
                        hintsSetting = dis.readInt();
                        speed = dis.readInt();
                        ammo = dis.readInt();
                        ticks = dis.readInt();
                        bonus = dis.readInt();
                        // The layout holds soundSetting in two slots. The second read overwrites the
                        // first, so keep both slots in step with save().
                        soundSetting = dis.readInt();
                        for (int i = 0; i < unlocks.length; i++) {
                            unlocks[i] = dis.readInt();
                        }
                        for (int i = 0; i < scores.length; i++) {
                            scores[i] = dis.readInt();
                        }
                        for (int i = 0; i < names.length; i++) {
                            names[i] = dis.readUTF();
                        }
                        musicOn = dis.readBoolean();
                        soundOn = dis.readBoolean();
                        vibrateOn = dis.readBoolean();
                        hintsOn = dis.readBoolean();
                        tutorialDone = dis.readBoolean();
                        hasSaved = dis.readBoolean();
                        ok = true;
                    } finally {
                        dis.close();
                    }
                } finally {
                    bais.close();
                }
            } catch (IOException e) {
                reset();
            }
        }
        if (AppConfig.idleThreshold > 0) {
            GameScreen.processEvent(false);
        }
        return ok;
    }

    /**
     * Returns true only when writeResource returns without throwing. Any exception is swallowed
     * and reported as false.
     */
    public final boolean save() {
        boolean ok = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeInt(version);
                    dos.writeInt(points);
                    dos.writeInt(highScore);
                    dos.writeInt(rank);
                    dos.writeInt(stage);
                    dos.writeInt(soundSetting);
                    dos.writeInt(hintsSetting);
                    dos.writeInt(speed);
                    dos.writeInt(ammo);
                    dos.writeInt(ticks);
                    dos.writeInt(bonus);
                    dos.writeInt(soundSetting);
                    for (int i = 0; i < unlocks.length; i++) {
                        dos.writeInt(unlocks[i]);
                    }
                    for (int i = 0; i < scores.length; i++) {
                        dos.writeInt(scores[i]);
                    }
                    // writeUTF throws on a null name, and the outer catch turns that into a false
                    // result before anything is written.
                    for (int i = 0; i < names.length; i++) {
                        dos.writeUTF(names[i]);
                    }
                    dos.writeBoolean(musicOn);
                    dos.writeBoolean(soundOn);
                    dos.writeBoolean(vibrateOn);
                    dos.writeBoolean(hintsOn);
                    dos.writeBoolean(tutorialDone);
                    dos.writeBoolean(hasSaved);
                    dos.flush();
                    ResourceLoader.writeResource(110, baos.toByteArray(), null);
                    ok = true;
                } finally {
                    dos.close();
                }
            } finally {
                baos.close();
            }
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * Rank 11 lies past the ten slots, so no row is highlighted and insertScore accepts any
     * qualifying index.
     */
    public final void reset() {
        speed = 1;
        ammo = 1;
        hasSaved = true;
        tutorialDone = true;
        hintsOn = true;
        vibrateOn = true;
        soundOn = true;
        musicOn = true;
        hintsSetting = 1;
        points = 0;
        highScore = 0;
        rank = 11;
        for (int i = 0; i < names.length; i++) {
            // Default names come from string indices 102 to 111, paired in order with
            // defaultScores.
            names[i] = StringTable.getString(102 + i);
            scores[i] = defaultScores[i];
        }
        for (int i = 0; i < unlocks.length; i++) {
            unlocks[i] = 0;
        }
        // Saving here means load's failure paths also overwrite the stored record with defaults.
        save();
    }

    /**
     * Finds the first slot whose score is below points; a tie does not qualify. The entry is
     * written only if that slot is at or above the current rank. For example, with rank 3, points
     * that fall between scores[4] and scores[5] give idx 5, which is ignored.
     */
    public final void insertScore() {
        int idx = -1;
        for (int i = 0; i < names.length; i++) {
            if (points > scores[i]) {
                idx = i;
                break;
            }
        }
        if (idx >= 0 && idx <= rank) {
            rank = idx;
            names[idx] = StringTable.getString(101);
            scores[idx] = points;
            // Entries below the new one fall back to the default table
            for (int i = idx + 1; i < names.length; i++) {
                names[i] = StringTable.getString(102 + i - 1);
                scores[i] = defaultScores[i - 1];
            }
        }
        // save runs even when the table did not change.
        save();
    }
}
