/*
 * Exercises SoundManager's channels and volume groups, reading its private clips array to see each
 * channel's state. The Sound class here only records whether a clip is playing or stopped. Volume
 * is static and shared by all tests, so it is reset before each one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class SoundManagerTest {

    /**
     * Sound here never parses the bytes, so eight zeros serve as data.
     */
    private static final byte[] data = new byte[8];

    private static Sound clip(int channel) throws Exception {
        Field clips = SoundManager.class.getDeclaredField("clips");
        clips.setAccessible(true);
        return ((Sound[]) clips.get(null))[channel];
    }

    @Before
    public void fullVolume() {
        // Group volume 0 blocks playing, so both groups start each test at 100.
        SoundManager.setVolume(0, 100);
        SoundManager.setVolume(1, 100);
    }

    @Test
    public void wavClipLoadsPlaysAndStops() throws Exception {
        SoundManager.load(0, 0, 1, data);
        SoundManager.playSound(0);
        assertEquals(Sound.SOUND_PLAYING, clip(0).getState());
        SoundManager.stop(0);
        assertEquals(Sound.SOUND_STOPPED, clip(0).getState());
    }

    @Test
    public void unsupportedTypesAreSkipped() throws Exception {
        SoundManager.load(5, 0, 0, data);
        SoundManager.load(6, 0, 2, data);
        // Types 0 and 2 leave the channel empty instead of throwing.
        assertNull(clip(5));
        assertNull(clip(6));
    }

    @Test
    public void volumeIsClampedAndZeroStopsTheGroup() throws Exception {
        // 150 is clamped to 100, and -5 later becomes 0.
        SoundManager.setVolume(0, 150);
        assertEquals(100, SoundManager.getVolume(0));
        SoundManager.load(1, 0, 1, data);
        SoundManager.load(2, 1, 3, data);
        SoundManager.play(1, 1, false);
        SoundManager.play(2, 1, false);
        SoundManager.setVolume(0, -5);
        assertEquals(0, SoundManager.getVolume(0));
        assertEquals(Sound.SOUND_STOPPED, clip(1).getState());
        // Setting group 0 to volume 0 stops channel 1, which is in group 0, but not channel 2,
        // which is in group 1.
        assertEquals(Sound.SOUND_PLAYING, clip(2).getState());

        // a group at volume 0 does not play
        SoundManager.playSound(1);
        assertEquals(Sound.SOUND_STOPPED, clip(1).getState());
    }

    @Test
    public void playClearingPreviousStopsTheCurrentClip() throws Exception {
        SoundManager.load(3, 0, 1, data);
        SoundManager.load(4, 0, 1, data);
        SoundManager.playSound(3);
        // The true argument stops channel 3, which was playing before, as channel 4 starts.
        SoundManager.play(4, 1, true);
        assertEquals(Sound.SOUND_STOPPED, clip(3).getState());
        assertEquals(Sound.SOUND_PLAYING, clip(4).getState());
    }
}
