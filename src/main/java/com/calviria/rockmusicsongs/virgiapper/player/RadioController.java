/*
 * Routes UI playback requests to one RadioService. play() either forwards straight to a bound
 * service or keeps the station as pending, then starts and binds the service. The connection
 * callback later hands the pending station over. The service reference is static, so every
 * controller shares it, and it stays set once a binding has delivered it.
 */
package com.calviria.rockmusicsongs.virgiapper.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import models.RadioStation;

import org.greenrobot.eventbus.EventBus;

public class RadioController {

    public final Context context;
    public RadioStation station;
    public SeekBar seekBar;

    public static RadioController instance;
    public static RadioService service;


    /**
     * Creates the shared controller lazily; the context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static RadioController getInstance(Context context) {
        if (instance == null) {
            instance = new RadioController(context);
        }
        return instance;
    }


    public RadioController(Context context) {
        this.context = context;
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((RadioService.LocalBinder) iBinder).getService();
            // A service that already holds a station gets that same station back, so switchStation
            // sees an equal URL and toggles pause and resume; otherwise the pending station is
            // played and then dropped.
            if (service.station != null) {
                service.switchStation(service.station, seekBar);
            } else {
                service.switchStation(station, seekBar);
                station = null; // station is played
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            station = null;
        }
    };

    public void connect() {
        Intent i = new Intent(context, RadioService.class);
        // The service is started as a foreground service only while no bound instance is known,
        // but it is bound with BIND_AUTO_CREATE on every call.
        if (service == null) {
            ContextCompat.startForegroundService(context, i);
        }
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        // When the service is already bound, its current state string is posted again so
        // subscribers can refresh their UI.
        if (service != null) {
            EventBus.getDefault().post(service.playbackState);
        }
    }

    public void play(RadioStation station, SeekBar seekBar) {
        this.seekBar = seekBar;

        if (service == null) {
            this.station = station;
            connect();
        } else {
            service.switchStation(station, seekBar);
        }
    }

    public RadioStation getStation() {
        if (service != null) {
            return service.station;
        }
        return null;
    }

    public void seekTo(int newPosition) {
        // newPosition is a percentage of the duration: 25 on a 200000 ms item gives 25 * 200000 /
        // 100 = 50000 ms; a bound service is required.
        long position = newPosition * service.player.getDuration() / 100L;
        service.player.seekTo(position);
    }
}
