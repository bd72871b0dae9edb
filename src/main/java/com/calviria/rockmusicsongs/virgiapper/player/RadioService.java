/*
 * Streams a RadioStation URL through ExoPlayer as a started and bound service, keeping a string
 * playbackState in step with the player and posting each change to the EventBus and the Notifier.
 * Controls arrive through switchStation over the binder, through media-session transport callbacks
 * (which ACTION_PLAY, ACTION_PAUSE and ACTION_STOP start intents also use), and through audio
 * focus changes, the becoming-noisy broadcast and, below Android S, call-state changes. pause and
 * stop store the position per station in RecentStationStore, and play seeks back to it, so items
 * of finite length continue where they left off. A Handler runnable moves the SeekBar every 200 ms
 * while the item has a known duration.
 */
package com.calviria.rockmusicsongs.virgiapper.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.calviria.rockmusicsongs.virgiapper.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import models.RadioStation;

import notification.Notifier;

import org.greenrobot.eventbus.EventBus;

import utils.RecentStationStore;

public class RadioService extends Service implements AudioManager.OnAudioFocusChangeListener {

    public final IBinder binder = new LocalBinder();

    public ExoPlayer player;
    public Notifier notifier;

    public TelephonyManager telephonyManager;

    public AudioManager audioManager;

    public WifiManager.WifiLock wifiLock;

    public MediaSessionCompat mediaSession;
    public MediaControllerCompat.TransportControls transportControls;

    /**
     * Holds one of the PlaybackStatus_* strings; isPlaying and onUnbind compare against them by
     * exact text, and the same strings are posted on the EventBus.
     */
    public String playbackState;

    /**
     * Set only when a call pauses audio that was playing, so only playback the call stopped
     * resumes once the call ends.
     */
    public boolean pausedByCall = false;

    /**
     * The loaded station; it is null after stop or once an item ends. switchStation uses it to
     * tell a toggle from a switch, and saving a position needs its id.
     */
    public RadioStation station = null;
    /**
     * The bar from the most recent caller; the player listener, onStop and progressUpdater use it
     * without a null check.
     */
    public SeekBar seekBar;

    /**
     * Created without a looper argument, so it runs on the thread that constructs the service, the
     * main thread, where the SeekBar may be updated.
     */
    public final Handler handler = new Handler();
    /**
     * When false, progressUpdater keeps rescheduling itself but leaves the bar untouched.
     */
    public boolean progressEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();

        String broadcastText = getResources().getString(R.string.live_broadcast);

        pausedByCall = false;

        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        notifier = new Notifier(this);

        // Wi-Fi lock
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mcScPAmpLock");

        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
        // Start-command actions go through these controls into mediaCallback, so intents and media
        // buttons share one path.
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);

        MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getResources().getString(R.string.app_name))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, broadcastText)
                .build();

        // Update the current metadata
        mediaSession.setMetadata(mediaMetadataCompat);

        mediaSession.setCallback(mediaCallback, null);

        // Call-state listening is only registered below Android S; on newer releases
        // telephonyManager stays null, which onDestroy checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        player = new ExoPlayer.Builder(getApplicationContext()).build();
        player.addListener(playerListener);

        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Reported to the notifier directly because the player listener skips the notifier for the
        // idle state.
        playbackState = "PlaybackStatus_IDLE";
        notifier.update(playbackState);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service stops itself on unbind only while the state is idle, so audio that is
        // playing or paused keeps running after the UI unbinds.
        if (playbackState.equals("PlaybackStatus_IDLE")) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = intent.getAction();
            // Intents with no action, like the one RadioController starts with, return here before
            // audio focus is requested.
            if (TextUtils.isEmpty(action)) {
                return START_NOT_STICKY;
            }

            // Focus is requested before every control action; if it is refused, playback stops and
            // no action runs.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                //Could not gain focus
                stop();
                return START_NOT_STICKY;
            }

            // Actions are compared ignoring case; any other non-empty action only requests focus
            // and returns START_STICKY.
            if (action.equalsIgnoreCase("com.calviria.rockmusicsongs.virgiapper.player.ACTION_PLAY")) {
                transportControls.play();
            } else if (action.equalsIgnoreCase("com.calviria.rockmusicsongs.virgiapper.player.ACTION_PAUSE")) {
                transportControls.pause();
            } else if (action.equalsIgnoreCase("com.calviria.rockmusicsongs.virgiapper.player.ACTION_STOP")) {
                transportControls.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // pause comes first so the position is saved and focus and the Wi-Fi lock are given up
        // while the player still exists.
        pause();
        handler.removeCallbacks(progressUpdater);

        // Release the player
        player.release();

        // Remove the player listener
        player.removeListener(playerListener);

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        notifier.service.stopForeground(true);
        mediaSession.release();

        unregisterReceiver(noisyReceiver);

        super.onDestroy();
    }

    /**
     * Any exception raised while loading, such as from a bad URL or an unparsable saved offset, is
     * printed and swallowed, so callers get no error.
     */
    public void play(RadioStation station, SeekBar seekBar) {
        try {
            this.seekBar = seekBar;

            this.station = station;
            RecentStationStore.add(RecentStationStore.RECENT, station);

            if (wifiLock != null && !wifiLock.isHeld()) wifiLock.acquire();

            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(station.getUrl()));

            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    new DefaultDataSource.Factory(this), new DefaultExtractorsFactory())
                    .setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES)
                    .createMediaSource(mediaItem);

            player.setMediaSource(mediaSource);

            // Prepare the player
            player.prepare();

            // Reads the key "station-" plus the id, defaulting to "0": for id 7 with "90000"
            // stored, playback starts at 90 s.
            long seekTo = Long.parseLong(RecentStationStore.get("station-" + this.station.getId(), "0"));
            player.seekTo(seekTo);

            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports PLAYING right away instead of waiting for the player listener to see the state
     * change.
     */
    public void resume() {
        player.setPlayWhenReady(true);

        playbackState = "PlaybackStatus_PLAYING";
        notifier.update(playbackState);

        EventBus.getDefault().post(playbackState);
    }

    public void pause() {
        // The position is saved before play-when-ready changes, and the state string is set by
        // hand because a pause does not change the player's state.
        savePlaybackPosition();

        player.setPlayWhenReady(false);

        audioManager.abandonAudioFocus(this);

        playbackState = "PlaybackStatus_PAUSED";
        notifier.update(playbackState);

        EventBus.getDefault().post(playbackState);

        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }

    public void stop() {
        // Unlike pause, this sets no state itself; the player's return to idle runs the listener.
        // Saving comes before station is cleared because the key needs its id.
        savePlaybackPosition();

        player.stop();

        audioManager.abandonAudioFocus(this);

        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();

        station = null;
    }

    public boolean isPlaying() {
        return playbackState.equals("PlaybackStatus_PLAYING");
    }

    /**
     * The same URL as the loaded station toggles pause and resume; a different URL pauses the old
     * one (saving its position) and plays the new one; with nothing loaded it just plays.
     */
    public void switchStation(RadioStation station, SeekBar seekBar) {
        this.seekBar = seekBar;

        if (this.station != null) {
            if (this.station.getUrl().equals(station.getUrl())) {
                if (!isPlaying()) {
                    resume();
                } else {
                    pause();
                }
                return;
            } else {
                pause();
            }
        }
        play(station, seekBar);
    }

    public final void savePlaybackPosition() {
        // Only a loaded station with a known positive duration saves a position; live streams keep
        // whatever was stored before, and after a stream ends or stops there is no station to save.
        if (this.station != null && player.getDuration() > 0L) {
            saveStationPosition(player.getCurrentPosition());
        }
    }

    /**
     * Writes under the same "station-" plus id key that play reads, so station must be non-null.
     */
    public final void saveStationPosition(long position) {
        RecentStationStore.put("station-" + this.station.getId(), String.valueOf(position));
    }

    //Becoming noisy
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            pause();
        }
    };

    //Handle incoming phone calls
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // A call pauses playback only if it was playing, and pausedByCall marks it for
                    // resuming once the call ends.
                    if (!isPlaying()) return;

                    pausedByCall = true;
                    pause();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Phone idle. Resume if playback was paused by a call.
                    if (pausedByCall) {
                        pausedByCall = false;
                        resume();
                    }
                    break;
            }
        }
    };

    /**
     * Maps ExoPlayer states onto playbackState and posts every result on the EventBus, but idle
     * never reaches the notifier.
     */
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Buffering is shown as loading; when ready, playing or paused follows play-when-ready.
            switch (state) {
                case Player.STATE_IDLE:
                    playbackState = "PlaybackStatus_IDLE";
                    break;
                case Player.STATE_BUFFERING:
                    playbackState = "PlaybackStatus_LOADING";
                    break;
                case Player.STATE_READY:
                    playbackState = (player.getPlayWhenReady() ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED");

                    // Only items with a positive duration show the bar and start progressUpdater;
                    // a live stream's duration is unknown and not positive, so its bar stays
                    // hidden.
                    if (player.getDuration() > 0L) {
                        seekBar.setVisibility(View.VISIBLE);
                        handler.postDelayed(progressUpdater, 1);
                    }
                    updateSeekBar(seekBar);
                    break;
                case Player.STATE_ENDED:
                    playbackState = "PlaybackStatus_STOPPED";

                    handler.removeCallbacks(progressUpdater);

                    // Resetting to 0 before station is cleared means the next play of this item
                    // starts at the beginning.
                    saveStationPosition(0);
                    seekBar.setProgress(0);

                    station = null;
                    break;
            }

            if (!playbackState.equals("PlaybackStatus_IDLE")) {
                notifier.update(playbackState);
            }
            EventBus.getDefault().post(playbackState);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Errors are posted as their own string, and playbackState is left as it was.
            EventBus.getDefault().post("PlaybackStatus_ERROR");
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                player.setVolume(0.8f);
                resume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time. Stop playback
                stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (isPlaying()) {
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (isPlaying()) {
                    player.setVolume(0.1f);
                }
                break;
        }
    }

    /**
     * Returned from onBind; in-process clients such as RadioController cast it to reach this
     * instance directly.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    public final MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            resume();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            // Besides stop(), this removes the foreground notification, ends progress updates, and
            // hides and resets the bar.
            stop();

            notifier.service.stopForeground(true);

            handler.removeCallbacks(progressUpdater);
            seekBar.setVisibility(View.GONE);
            seekBar.setProgress(0);
        }
    };

    public void updateSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        // The bar is visible only for items with a known positive duration.
        seekBar.setVisibility(player.getDuration() > 0L ? View.VISIBLE : View.GONE);
    }

    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Rescheduling happens first, so the chain keeps running until removeCallbacks in
            // onStop, STATE_ENDED or onDestroy.
            handler.postDelayed(progressUpdater, 200);
            if (!progressEnabled) return;

            // Both times are cut to tenths of a second and their ratio is scaled to 0–100: 45000
            // ms of 180000 ms gives 450 / 1800 * 100 = 25; the float cast keeps the division
            // fractional.
            seekBar.setProgress((int) ((float) (player.getCurrentPosition() / 100L) / (player.getDuration() / 100L) * 100.0F));
        }
    };
}
