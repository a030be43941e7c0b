package com.zalvadex.player;

/**
 * Mutable playback state shared by the player and its sound and light parts:
 * 0 off, 1 fading in, 2 playing, 3 fading out, 4 paused, 5 stopped, 6 waiting, 7 silent (fade out done).
 */
public final class PlaybackState {

    private static final String[] NAMES = {
        "POWER_OFF", "FADE_IN", "PLAY", "FADE_OUT", "PAUSE", "STOP", "WAIT", "SILENT"
    };

    /**
     * Volatile, with synchronized accessors; get and set are plain aliases for getState and
     * setState.
     */
    private volatile int state = 0;

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int newState) {
        state = newState;
    }

    public int get() {
        return getState();
    }

    public void set(int newState) {
        setState(newState);
    }

    /**
     * Values outside 0 to 7 give UNKNOWN(n); for example, 9 gives UNKNOWN(9).
     */
    public static String stateName(int s) {
        if (s >= 0 && s < NAMES.length) {
            return NAMES[s];
        }
        return "UNKNOWN(" + s + ")";
    }

    @Override
    public String toString() {
        return stateName(getState());
    }
}
