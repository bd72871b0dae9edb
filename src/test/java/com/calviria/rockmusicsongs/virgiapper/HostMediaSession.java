package com.calviria.rockmusicsongs.virgiapper;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * The system's part of a media session, which Robolectric leaves out: a controller's transport
 * controls reach the callback that the session set, on the session's handler.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {
    /**
     * These are static because the Controls shadow has no link to a session. The last session to
     * set a callback receives every command.
     */
    private static MediaSession.Callback callback;
    private static Handler handler;

    @Implementation
    protected void setCallback(MediaSession.Callback sessionCallback, Handler sessionHandler) {
        callback = sessionCallback;
        handler = sessionHandler;
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void play() {
            // Posted, not called directly, so the callback runs on the session's handler as it
            // would with the system. A test must let that looper run before it checks the result.
            handler.post(() -> callback.onPlay());
        }

        @Implementation
        protected void pause() {
            handler.post(() -> callback.onPause());
        }

        @Implementation
        protected void stop() {
            handler.post(() -> callback.onStop());
        }
    }
}
