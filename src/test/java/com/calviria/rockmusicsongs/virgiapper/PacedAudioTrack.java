package com.calviria.rockmusicsongs.virgiapper;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack takes audio as played the moment it is written; this one plays it at its
 * sample rate on the looper clock, so a stream lasts as long as it would on a device.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject AudioTrack track;
    private long playedMs;
    private long lastCall = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        // Time counts only while the track plays, and only from the second call on. Pauses and the
        // first call add nothing.
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && lastCall >= 0) playedMs += now - lastCall;
        lastCall = now;
        // Capped by the frames written. At 44100 Hz, 250 ms of play allows at most 11025 frames.
        return (int) Math.min(super.getPlaybackHeadPosition(), playedMs * track.getSampleRate() / 1000);
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        // Resets played time so the next stream starts from frame 0.
        playedMs = 0;
    }
}
