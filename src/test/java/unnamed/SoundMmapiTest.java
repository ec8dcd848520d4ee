package unnamed;

import org.junit.Test;

/** Music and effects through SoundPlayer, the backend the JAD picks with "mmapi". */
public class SoundMmapiTest {
    @Test
    public void musicInTheMenusEffectInABuildingAndSoundOff() {
        SoundTest.musicEffectAndSoundOff("sound-mmapi.jad", SoundPlayer.class);
    }
}
