package listeners;

import android.app.Activity;
import android.view.View;

import com.calviria.rockmusicsongs.virgiapper.player.RadioController;
import com.calviria.rockmusicsongs.virgiapper.player.RadioService;

/** The mini player's play/pause button: pauses the current station while it plays, else resumes it. */
public class PlayClickListener implements View.OnClickListener {
    public final Activity activity;

    public PlayClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RadioService service = RadioController.service;
        // Before a service is bound and a station is chosen there is nothing to resume, so the tap
        // is ignored.
        if (service == null || service.station == null) return;
        // The choice follows the player's state at the tap, not the icon shown.
        if (service.isPlaying()) {
            service.pause();
        } else {
            service.resume();
        }
    }
}
