/*
 * Plain stand-in for Nokia's Sound API: there is no phone speaker here, so a clip only checks
 * its format and keeps whether it is playing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        if (type != FORMAT_TONE && type != FORMAT_WAV) {
            throw new IllegalArgumentException("unsupported format " + type);
        }
    }

    public void setGain(int gain) {
        // no speaker to set
    }

    public int getState() {
        return state;
    }

    /**
     * Ignores loops; unlike Nokia's, never stops by itself.
     */
    public void play(int loops) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }
}
