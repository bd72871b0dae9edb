/*
 * Plays stations by calling MainActivity.onStationSelected with station(category, position), then
 * waits on RadioService's public state: the playbackState string, the ExoPlayer in player, the
 * current station and the events the test records. Choosing the station that is already playing
 * pauses it, and choosing another switches to it. A phone call pauses playback until the call
 * ends. An ended stream still accepts a pause. onDestroy removes the progress updater from the
 * service's handler. A failing URL gives an error toast. Seeking is by percent, and the pause
 * position is saved per station in RecentStationStore. The notification's first action pauses
 * playback.
 */
package com.calviria.rockmusicsongs.virgiapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;
import com.calviria.rockmusicsongs.virgiapper.player.RadioController;
import com.calviria.rockmusicsongs.virgiapper.player.RadioService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import models.RadioStation;
import utils.RecentStationStore;

/** Playback through the main screen, RadioController and RadioService on ExoPlayer. */
public class PlaybackTest extends AppTestBase {

    @Test
    public void selectingPlaysTogglesSwitchesAndStops() throws Exception {
        RadioService service = startService();
        MainActivity main = startMain();
        main.onStationSelected(station(0, 0));
        waitFor("playing", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        idle();
        assertTrue(events.contains("PlaybackStatus_PLAYING"));
        assertEquals(View.VISIBLE, main.getSubPlayer().getVisibility());
        assertEquals("Classic Rock One", main.getChannelTitle().getText().toString());
        assertEquals("Classic Rock", main.getCategoryName().getText().toString());
        // getCreatedFromResId reports which drawable resource the button shows. While playing, it
        // is the pause icon.
        assertEquals(R.drawable.ic_action_pause, shadowOf(main.getPlayButton().getDrawable()).getCreatedFromResId());

        main.onStationSelected(station(0, 0));
        // Choosing the playing station again pauses it at once, so this is asserted without
        // waiting.
        assertEquals("PlaybackStatus_PAUSED", service.playbackState);
        assertEquals(R.drawable.ic_action_play, shadowOf(main.getPlayButton().getDrawable()).getCreatedFromResId());

        main.onStationSelected(station(1, 0));
        waitFor("the other station", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        // After a switch, service.station holds the new station, "Hard Rock One".
        assertEquals("Hard Rock One", service.station.getTitle());

        main.getStopButton().performClick();
        // Stop hides the mini player with GONE once the service has stopped.
        waitFor("stopped", () -> main.getSubPlayer().getVisibility() == View.GONE);
    }

    @Test
    public void aCallPausesPlaybackAndItsEndResumesIt() throws Exception {
        RadioService service = startService();
        MainActivity main = startMain();
        main.onStationSelected(station(0, 0));
        waitFor("playing", () -> service.player.isPlaying());
        // RINGING pauses at once, so the check needs no wait. The number argument is unused by
        // this check and is passed empty.
        service.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertFalse(service.player.isPlaying());
        service.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        // Resuming after IDLE goes back through the player, so it is awaited, and the state string
        // must return to PLAYING.
        waitFor("playing after the call", () -> service.player.isPlaying());
        assertEquals("PlaybackStatus_PLAYING", service.playbackState);
    }

    @Test
    public void anEndedStreamCanBePausedAndTheServiceEndsItsProgressUpdates() throws Exception {
        RadioService service = startService();
        MainActivity main = startMain();
        main.onStationSelected(station(0, 0));
        waitFor("playing", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        // Seeking to 99 percent puts the position near the end, so the stream runs out and a
        // STOPPED event follows.
        RadioController.getInstance(main).seekTo(99);
        waitFor("the end", () -> events.contains("PlaybackStatus_STOPPED"));
        // The noisy broadcast is delivered straight to the service's receiver. It must still set
        // PAUSED after the stream has ended.
        service.noisyReceiver.onReceive(service, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals("PlaybackStatus_PAUSED", service.playbackState);

        main.onStationSelected(station(0, 1));
        waitFor("the next station", () -> service.player.isPlaying());
        // A new station posts progressUpdater on service.handler again, and onDestroy must remove
        // it so no update runs afterwards.
        assertTrue(service.handler.hasCallbacks(service.progressUpdater));
        service.onDestroy();
        assertFalse(service.handler.hasCallbacks(service.progressUpdater));
    }

    @Test
    public void aStationThatFailsReportsAnErrorWithAToast() throws Exception {
        startService();
        MainActivity main = startMain();
        // The URL names the station list on the local test server. The player cannot play JSON, so
        // the station fails with an error.
        RadioStation broken = new RadioStation(9, "Broken", "", "http://127.0.0.1:8765/stations.json",
                station(0, 0).getCategory());
        main.onStationSelected(broken);
        waitFor("an error", () -> events.contains("PlaybackStatus_ERROR"));
        idle();
        assertEquals(main.getString(R.string.no_stream), ShadowToast.getTextOfLatestToast());
        // After the error, the thumbnail stays visible.
        assertEquals(View.VISIBLE, main.getThumbnail().getVisibility());
    }

    @Test
    public void seekingMovesByPercentAndThePositionIsKeptPerStation() throws Exception {
        RadioService service = startService();
        MainActivity main = startMain();
        main.onStationSelected(station(0, 0));
        waitFor("playing", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        assertEquals(View.VISIBLE, main.getSeekBar().getVisibility());

        events.clear();
        RadioController.getInstance(main).seekTo(50);
        waitFor("the seek", () -> events.contains("PlaybackStatus_PLAYING"));
        // A seek to 50 percent lands at or past 10000 ms, so the test stream lasts at least 20
        // seconds.
        assertTrue(service.player.getCurrentPosition() >= 10000);
        main.onStationSelected(station(0, 0));
        // Choosing the same station pauses it and stores its position in milliseconds under
        // "station-1", the key of station(0, 0). The default "0" is returned when nothing is
        // stored.
        long paused = Long.parseLong(RecentStationStore.get("station-1", "0"));
        // The upper bound of 11000 allows about a second of play between the seek and the pause.
        assertTrue("paused at " + paused, paused >= 10000 && paused < 11000);

        main.onStationSelected(station(0, 1));
        waitFor("the other station", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        // The other station starts near its own beginning, under 5000 ms, not at the first
        // station's position.
        assertTrue(service.player.getCurrentPosition() < 5000);
        main.onStationSelected(station(0, 0));
        waitFor("the first station again", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        // Returning to the first station resumes it at or past the stored pause position.
        assertTrue(service.player.getCurrentPosition() >= paused);
    }

    @Test
    public void theNotificationsPauseActionPauses() throws Exception {
        RadioService service = startService();
        MainActivity main = startMain();
        main.onStationSelected(station(1, 1));
        waitFor("playing", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        // The last foreground notification carries the current station's title.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Hard Rock Two", notification.extras.getString(Notification.EXTRA_TITLE));
        Notification.Action pause = notification.actions[0];
        assertEquals(main.getString(R.string.pause), pause.title.toString());

        // getSavedIntent unwraps the pause action's PendingIntent, and that intent is handed to
        // onStartCommand the way the system would deliver it, with flags 0 and start id 1.
        service.onStartCommand(shadowOf(pause.actionIntent).getSavedIntent(), 0, 1);
        idle();
        assertEquals("PlaybackStatus_PAUSED", service.playbackState);
        assertTrue(!service.player.getPlayWhenReady());
    }
}
