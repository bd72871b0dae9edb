package listeners;

import android.view.View;

/** The exit overlay's Cancel button: hides the overlay. */
public class CancelExitClickListener implements View.OnClickListener {
    public final View overlay;

    public CancelExitClickListener(View overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        // Only hides the overlay; the activity and playback stay as they were.
        overlay.setVisibility(View.GONE);
    }
}
