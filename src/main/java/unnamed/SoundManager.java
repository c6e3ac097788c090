/*
 * Keeps up to 16 loaded Nokia Sound clips in numbered channels, each tied to one of two volume
 * groups. Playing a clip normally stops the one tracked in currentSound first.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

public final class SoundManager {

    /**
     * Indexed by the type passed to load.
     */
    private static final int[] formats = {-1, Sound.FORMAT_WAV, -1, Sound.FORMAT_TONE};

    private static int[] volumes = {100, 100}; // volume per group
    private static Sound[] clips = new Sound[16];
    private static int[] channelGroups = new int[16]; // the group each channel belongs to

    private static Sound currentSound;

    /**
     * Clamps to 0..100 and maps the value to gain 0..255, so 50 becomes 127; a value of 0 stops
     * the group's clips instead.
     */
    public static final void setVolume(int group, int value) {
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        if (volumes[group] != value) {
            volumes[group] = value;
            for (int i = 0; i < clips.length; ++i) {
                if (clips[i] != null && channelGroups[i] == group) {
                    if (value > 0) {
                        clips[i].setGain(value * 255 / 100);
                    } else {
                        stop(i);
                    }
                }
            }
        }
    }

    public static final int getVolume(int group) {
        return volumes[group];
    }

    public static final void load(int channel, int group, int type, byte[] data) {
        try {
            // Errors are swallowed; if the Sound constructor throws, the channel keeps its
            // previous clip.
            clips[channel] = new Sound(data, formats[type]);
            clips[channel].setGain(volumes[group] * 255 / 100);
            channelGroups[channel] = group;
        } catch (Exception e) {
            return;
        }
    }

    public static final void playSound(int channel) {
        // Plays the clip once, restarting it and stopping the current sound.
        play(channel, 1, true);
    }

    public static final void play(int channel, int loops, boolean clearPrevious) {
        Sound sound;
        // Does nothing for an empty channel or a muted group. Without clearPrevious, a clip that
        // is already playing is left alone.
        if ((sound = clips[channel]) != null && volumes[channelGroups[channel]] > 0 && (clearPrevious || sound.getState() != Sound.SOUND_PLAYING)) {
            if (clearPrevious || sound != currentSound) {
                stopCurrent();
            }
            sound.play(loops);
            currentSound = sound;
        }
    }

    public static final void stop(int channel) {
        Sound sound;
        if ((sound = clips[channel]) != null) {
            sound.stop();
        }
    }

    public static final void stopCurrent() {
        if (currentSound != null) {
            currentSound.stop();
        }
    }
}
