package com.calviria.rockmusicsongs.virgiapper.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioTrack;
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
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;

import com.calviria.rockmusicsongs.virgiapper.R;

import j6.j_2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import l6.p_2;

import m6.f0_2;
import m6.l_2;
import m6.o;

import model.RadioStation;

import n6.t_2;

import notification.Notifier;

import storage.RecentStationStore;

import v5.a0_2;
import v5.j0_2;
import v5.z;

import w4.a1_2;
import w4.b2_2;
import w4.e_2;
import w4.f2_2;
import w4.i2_2;
import w4.j2_2;
import w4.k2_2;
import w4.l1_2;
import w4.n_2;
import w4.o1_2;
import w4.p1_2;
import w4.q;
import w4.x0;
import w4.z1_2;

import x4.t0_2;

/**
 * Bound and started service that owns the player, the media session, the Wi-Fi lock and the
 * audio-focus, call and noisy-output handling; playbackState is the string the UI and
 * notifications read.
 */
public class RadioService extends Service implements AudioManager.OnAudioFocusChangeListener {

    public final IBinder binder = new LocalBinder();

    public q player;
    public Notifier notifier;

    public TelephonyManager telephonyManager;

    public AudioManager audioManager;

    public WifiManager.WifiLock wifiLock;

    public MediaSessionCompat mediaSession;
    public MediaControllerCompat.TransportControls transportControls;

    public String playbackState;

    public boolean pausedByCall = false;

    public RadioStation station = null;
    public SeekBar seekBar;

    public final Handler handler = new Handler();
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
        // The high-performance Wi-Fi lock is held only while a stream plays: play() acquires it,
        // and pause() and stop() release it.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mcScPAmpLock");

        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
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

        // Call-state listening through TelephonyManager is registered only below Android S, so
        // telephonyManager stays null on newer releases and onDestroy checks it before
        // unregistering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        q.b_2 builder = new q.b_2(getApplicationContext());
        // The builder may build only one player; the flag is checked and then set so a second
        // build from the same builder fails.
        m6.a_2.d(!builder.r);
        builder.r = true;
        z1_2 exoPlayer = new z1_2(builder);
        player = exoPlayer;
        p1_2.e_2 listener = playerListener;
        Objects.requireNonNull(listener);
        // The listener is added both to the wrapper list g and to the inner player d; onDestroy
        // removes it from both.
        exoPlayer.g.add(listener);
        exoPlayer.d.q(listener);

        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Starts out idle so an unbind before any playback stops the service.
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
        // The service stops itself on unbind only when nothing has played; paused or playing
        // sessions outlive the bound client.
        if (playbackState.equals("PlaybackStatus_IDLE")) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return START_NOT_STICKY;
            }

            // Audio focus is requested before every non-empty action; if it is refused, playback
            // stops and the service is not restarted.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                //Could not gain focus
                stop();
                return START_NOT_STICKY;
            }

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
        // Pausing first saves the current position and releases focus and the Wi-Fi lock before
        // the player is torn down.
        pause();

        // Release the player
        z1_2 exoPlayer = (z1_2) player;
        exoPlayer.B();
        if (f0_2.a < 21) {
            AudioTrack audioTrack = exoPlayer.o;
            if (audioTrack != null) {
                audioTrack.release();
                exoPlayer.o = null;
            }
        }
        exoPlayer.i.a(false);
        b2_2 volumeManager = exoPlayer.k;
        b2_2.c_2 volumeReceiver = volumeManager.e;
        if (volumeReceiver != null) {
            try {
                volumeManager.a.unregisterReceiver(volumeReceiver);
            } catch (RuntimeException e) {
                m6.p_2.c("StreamVolumeManager", "Error unregistering stream volume receiver", e);
            }
            volumeManager.e = null;
        }
        j2_2 wakeLockManager = exoPlayer.l;
        wakeLockManager.d = false;
        wakeLockManager.a();
        k2_2 wifiLockManager = exoPlayer.m;
        wifiLockManager.d = false;
        wifiLockManager.a();
        w4.d_2 audioFocusManager = exoPlayer.j;
        audioFocusManager.c = null;
        audioFocusManager.a();
        exoPlayer.d.B();
        t0_2 analyticsCollector = exoPlayer.h;
        l_2 handlerWrapper = analyticsCollector.B;
        m6.a_2.e(handlerWrapper);
        handlerWrapper.j(new x4.a_2(analyticsCollector));
        Surface surface = exoPlayer.q;
        if (surface != null) {
            surface.release();
            exoPlayer.q = null;
        }
        if (exoPlayer.B) {
            Objects.requireNonNull(null);
            throw null;
        }
        exoPlayer.y = Collections.emptyList();

        // Remove the player listener
        p1_2.e_2 listener = playerListener;
        Objects.requireNonNull(exoPlayer);
        Objects.requireNonNull(listener);
        exoPlayer.g.remove(listener);
        o listenerSet = exoPlayer.d.i;
        // Goes through the holders by hand so that a holder with pending events gets its release
        // callback before it is removed.
        for (Iterator iterator = listenerSet.d.iterator(); iterator.hasNext();) {
            o.c_2 holder = (o.c_2) iterator.next();
            if (holder.a.equals(listener)) {
                o.b_2 releasedEvent = listenerSet.c;
                holder.d = true;
                if (holder.c) {
                    releasedEvent.c(holder.a, holder.b.b());
                }
                listenerSet.d.remove(holder);
            }
        }

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        notifier.service.stopForeground(true);
        mediaSession.release();

        unregisterReceiver(noisyReceiver);

        super.onDestroy();
    }

    public void play(RadioStation station, SeekBar seekBar) {
        try {
            this.seekBar = seekBar;

            this.station = station;

            // Acquired only if not already held, so repeated play() calls do not nest the lock.
            if (wifiLock != null && !wifiLock.isHeld()) wifiLock.acquire();

            x0 mediaItem = x0.a(Uri.parse(station.getUrl()));

            p_2.a_2 dataSourceFactory = new p_2.a_2(this);
            b5.f_2 extractorsFactory = new b5.f_2();
            a0_2 progressiveExtractorFactory = new a0_2(extractorsFactory);
            a5.f_2 drmProvider = new a5.f_2();
            l6.t_2 loadErrorPolicy = new l6.t_2();

            Objects.requireNonNull(mediaItem.v);
            x0.g_2 localConfiguration = mediaItem.v;
            Objects.requireNonNull(localConfiguration);
            x0.e_2 drmConfiguration = mediaItem.v.c;
            a5.p_2 drmSessionManager;
            // A DRM session manager is built only for items that carry DRM configuration on API 18
            // and up, and is reused while the configuration stays the same.
            if (drmConfiguration != null && f0_2.a >= 18) {
                synchronized (drmProvider.a) {
                    if (!f0_2.a(drmConfiguration, drmProvider.b)) {
                        drmProvider.b = drmConfiguration;
                        drmProvider.c = drmProvider.a(drmConfiguration);
                    }
                    drmSessionManager = drmProvider.c;
                    Objects.requireNonNull(drmSessionManager);
                }
            } else {
                drmSessionManager = a5.p_2.a;
            }
            // The 1048576 argument is a byte count of 1 MiB passed to the progressive source.
            z mediaSource = new z(mediaItem, dataSourceFactory, progressiveExtractorFactory, drmSessionManager,
                    loadErrorPolicy, 1048576, null);

            ((z1_2) player).x(mediaSource);

            // Prepare the player
            z1_2 exoPlayer = (z1_2) player;
            exoPlayer.B();
            boolean playWhenReady = exoPlayer.u();
            int focusCommand = exoPlayer.j.e(playWhenReady, 2);
            exoPlayer.A(playWhenReady, focusCommand, z1_2.v(playWhenReady, focusCommand));
            exoPlayer.d.A();

            // Resumes from the position stored under "station-<id>", with "0" when nothing is
            // stored; a value that is not a number throws and is caught below, so nothing plays.
            long seekTo = Long.parseLong(RecentStationStore.get("station-" + this.station.getId(), "0"));
            p1_2 basePlayer = (e_2) player;
            basePlayer.e(basePlayer.h(), seekTo);

            ((z1_2) player).a(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        ((z1_2) player).a(true);

        playbackState = "PlaybackStatus_PLAYING";
        notifier.update(playbackState);

        ad.b_2.b().f(playbackState);
    }

    public void pause() {
        savePlaybackPosition();

        ((e_2) player).a(false);

        audioManager.abandonAudioFocus(this);

        playbackState = "PlaybackStatus_PAUSED";
        notifier.update(playbackState);

        ad.b_2.b().f(playbackState);

        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }

    public void stop() {
        // Stores the position before stopping, because station is cleared at the end and saving
        // needs its id.
        savePlaybackPosition();

        z1_2 exoPlayer = (z1_2) player;
        exoPlayer.B();
        exoPlayer.j.e(exoPlayer.u(), 1);
        exoPlayer.d.E(false, null);
        exoPlayer.y = Collections.emptyList();

        audioManager.abandonAudioFocus(this);

        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();

        station = null;
    }

    public boolean isPlaying() {
        return playbackState.equals("PlaybackStatus_PLAYING");
    }

    public void switchStation(RadioStation station, SeekBar seekBar) {
        this.seekBar = seekBar;

        // Selecting the station that is already loaded toggles pause and resume; any other station
        // pauses the current one, saving its position, before the new one plays.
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
        // Only streams with a known positive duration save a position; live streams keep whatever
        // was stored before.
        if (((z1_2) player).t() > 0L) {
            saveStationPosition(((z1_2) player).l());
        }
    }

    public final void saveStationPosition(long position) {
        // Throws if station is null, so callers must run this before station is cleared.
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
                    // A call stops playback only if it was playing, and pausedByCall marks it for
                    // resuming once the call ends.
                    if (!isPlaying()) return;

                    pausedByCall = true;
                    stop();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Phone idle. Resume if playback was stopped by a call.
                    if (pausedByCall) {
                        pausedByCall = false;
                        resume();
                    }
                    break;
            }
        }
    };

    public final p1_2.e_2 playerListener = new p1_2.e_2() {
        @Override
        public void I(int state) {
            // Player states 1 to 4 map to idle, loading, ready and ended; when ready, playing or
            // paused follows play-when-ready.
            switch (state) {
                case 1:
                    playbackState = "PlaybackStatus_IDLE";
                    break;
                case 2:
                    playbackState = "PlaybackStatus_LOADING";
                    break;
                case 3:
                    playbackState = (((z1_2) player).u() ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED");

                    // The seek bar and progress polling apply only to media with a known duration.
                    if (((z1_2) player).t() > 0L) {
                        seekBar.setVisibility(View.VISIBLE);
                        handler.postDelayed(progressUpdater, 1);
                    }
                    updateSeekBar(seekBar);
                    break;
                case 4:
                    playbackState = "PlaybackStatus_STOPPED";

                    handler.removeCallbacks(progressUpdater);

                    // On reaching the end, the stored position is reset so the next play starts
                    // from zero.
                    saveStationPosition(0);
                    seekBar.setProgress(0);

                    station = null;
                    break;
            }

            // Idle is still broadcast to listeners but never pushed to the notification.
            if (!playbackState.equals("PlaybackStatus_IDLE")) {
                notifier.update(playbackState);
            }
            ad.b_2.b().f(playbackState);
        }

        @Override
        public void E(float value) {}

        @Override
        public void J(boolean flag, int value) {}

        @Override
        public void O(int first, int second) {}

        @Override
        public void Q(p1_2.b_2 value) {}

        @Override
        public void U(l1_2 error) {
            ad.b_2.b().f("PlaybackStatus_ERROR");
        }

        @Override
        public void V(x0 mediaItem, int reason) {}

        @Override
        public void X(p1_2.f_2 oldPosition, p1_2.f_2 newPosition, int reason) {}

        @Override
        public void Y(p1_2 source, p1_2.d_2 events) {}

        @Override
        public void a(boolean flag) {}

        @Override
        public void b(List list) {}

        @Override
        public void c(t_2 value) {}

        @Override
        public void d(n5.a_2 value) {}

        @Override
        public void e(int value) {}

        @Override
        public void f(boolean flag, int value) {}

        @Override
        public void f0(a1_2 value) {}

        @Override
        public void g(f2_2 timeline, int reason) {}

        @Override
        public void h(i2_2 value) {}

        @Override
        public void h0(int value, boolean flag) {}

        @Override
        public void i(boolean flag) {}

        @Override
        public void i0(boolean flag) {}

        @Override
        public void j(int value) {}

        @Override
        public void l(l1_2 error) {}

        @Override
        public void m(j0_2 trackGroups, j_2 trackSelections) {}

        @Override
        public void q(n_2 value) {}

        @Override
        public void t(o1_2 value) {}

        @Override
        public void v(boolean flag) {}

        @Override
        public void w() {}

        @Override
        public void x() {}
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                ((z1_2) player).z(0.8f);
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
                    ((z1_2) player).z(0.1f);
                }
                break;
        }
    }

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
            stop();

            notifier.service.stopForeground(true);

            handler.removeCallbacks(progressUpdater);
            // Throws if no seek bar was ever passed in, since seekBar is set only by play,
            // switchStation or updateSeekBar.
            seekBar.setVisibility(View.GONE);
            seekBar.setProgress(0);
        }
    };

    public void updateSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        seekBar.setVisibility(((z1_2) player).t() > 0L ? View.VISIBLE : View.GONE);
    }

    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 200 ms before checking progressEnabled, so turning progress
            // off pauses updates without stopping the loop.
            handler.postDelayed(progressUpdater, 200);
            if (!progressEnabled) return;

            // Both times are divided by 100 ms first, so position 30000 of 120000 gives
            // 300/1200*100 = 25; a duration under 100 ms divides by zero.
            seekBar.setProgress((int) ((float) (((z1_2) player).l() / 100L) / (((z1_2) player).t() / 100L) * 100.0F));
        }
    };
}
