/*
 * Keeps the platform audio focus in line with whether playback is wanted. updateFocus requests
 * focus when playback is requested, not paused and volume is above zero, and abandons it
 * otherwise. The platform's focus callbacks overwrite the same hasAudioFocus flag, and the
 * callback is told after each attempt or change so it can react to the new state.
 */
package app.di.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

@TargetApi(14)
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    public final AudioManager audioManager;
    public final AudioFocusCallback focusCallback;
    public boolean hasAudioFocus;
    /**
     * paused, playbackRequested and volume are read only by updateFocus, so changing them has no
     * effect on focus until updateFocus runs.
     */
    public boolean paused;
    public boolean playbackRequested;
    public float volume = 1.0f;

    public AudioFocusHelper(Context context, AudioFocusCallback focusCallback) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.focusCallback = focusCallback;
    }

    public final void stop() {
        this.playbackRequested = false;
        updateFocus();
    }

    public final void updateFocus() {
        boolean requested = this.playbackRequested;
        boolean result = false;
        // Any of these three conditions means focus is not wanted; with no focus held there is
        // nothing to release, so it returns without notifying.
        if (!requested || this.paused || !(this.volume > 0.0f)) {
            if (this.hasAudioFocus) {
                AudioManager audioManager = this.audioManager;
                if (audioManager != null) {
                    // Focus is still held when abandoning it fails.
                    if (audioManager.abandonAudioFocus(this) == 0) {
                        result = true;
                    }
                    this.hasAudioFocus = result;
                }
            } else {
                return;
            }
        } else if (this.hasAudioFocus) {
            // Already holding focus while playback is wanted needs no request and no notification.
            return;
        } else {
            AudioManager audioManager = this.audioManager;
            if (audioManager != null) {
                // Only a return of 1 marks focus as held; any other result leaves hasAudioFocus
                // false.
                if (audioManager.requestAudioFocus(this, 3, 2) == 1) {
                    result = true;
                }
                this.hasAudioFocus = result;
            }
        }
        // Reached after every request or release attempt, even when audioManager is null, so the
        // callback can fire with no change in focus.
        this.focusCallback.onFocusStateChanged();
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        boolean gained = true;
        // Positive values count as a gain, and zero or negative values as a loss; for example, -1
        // clears hasAudioFocus.
        if (focusChange <= 0) {
            gained = false;
        }
        this.hasAudioFocus = gained;
        this.focusCallback.onFocusStateChanged();
    }
}
