/*
 * Button handler that stops playback through the transportControls of the RadioService held in
 * RadioController.service.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import com.calviria.rockmusicsongs.virgiapper.player.RadioController;

/** The mini player's stop button. */
public class StopClickListener implements View.OnClickListener {
    public final Activity activity;

    public StopClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Does nothing while RadioController.service is null.
        if (RadioController.service != null) RadioController.service.transportControls.stop();
    }
}
