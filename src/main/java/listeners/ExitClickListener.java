package listeners;

import android.app.Activity;
import android.view.View;

/** The exit overlay's Exit button: leaves the app. */
public class ExitClickListener implements View.OnClickListener {
    public final Activity activity;

    public ExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only finishes this activity; this listener stops nothing else.
        activity.finish();
    }
}
