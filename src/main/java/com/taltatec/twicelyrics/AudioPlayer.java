/*
 * Only groups the playback-state enum and holds no player state itself.
 */
package com.taltatec.twicelyrics;

public class AudioPlayer {

    /** The status that the audio service broadcasts. */
    public enum PlaybackState {
        Paused,
        Preparing,
        Playing,
        Stopped
    }
}
