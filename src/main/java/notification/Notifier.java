/*
 * Builds and posts the foreground notification for RadioService. The constructor creates a
 * low-importance channel on Android O and later, where notifications require a channel. update
 * rebuilds the whole notification from the service's current station and the given state. It posts
 * it through startForeground under one fixed id, so each call replaces the previous one. Its
 * buttons are PendingIntents that start RadioService with an action made of ACTION_PREFIX plus
 * PLAY, PAUSE or STOP.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calviria.rockmusicsongs.virgiapper.R;
import com.calviria.rockmusicsongs.virgiapper.player.RadioService;

/**
 * The service's foreground notification: the current station with play or pause, and stop, whose
 * intents go back to the service.
 */
public class Notifier {
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "radio_playback";
    public static final String ACTION_PREFIX = "com.calviria.rockmusicsongs.virgiapper.player.ACTION_";

    public final RadioService service;

    public Notifier(RadioService service) {
        this.service = service;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, service.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void update(String playbackState) {
        // Any other state string shows the play button and sets setOngoing to false, so the user
        // can swipe the notification away.
        boolean playing = playbackState.equals("PlaybackStatus_PLAYING");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_play)
                .setContentTitle(service.station != null ? service.station.getTitle() : service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.live_broadcast))
                .setOngoing(playing);
        if (playing) {
            // Each action has its own request code: PLAY 0, PAUSE 1, STOP 2.
            builder.addAction(R.drawable.ic_action_pause, service.getString(R.string.pause), action("PAUSE", 1));
        } else {
            builder.addAction(R.drawable.ic_action_play, service.getString(R.string.play), action("PLAY", 0));
        }
        builder.addAction(R.drawable.ic_action_stop, service.getString(R.string.stop), action("STOP", 2));
        // Calling startForeground again with the same id updates the posted notification and keeps
        // the service in the foreground.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent action(String name, int requestCode) {
        Intent intent = new Intent(service, RadioService.class).setAction(ACTION_PREFIX + name);
        // On Android 12 and later a PendingIntent must declare itself mutable or immutable, and
        // this one is immutable.
        return PendingIntent.getService(service, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
