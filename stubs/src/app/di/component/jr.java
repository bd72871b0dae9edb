// Stand-in for the start-up of the Google Mobile Ads SDK (not served by any registry here), under the names ApplicationManager calls.
package app.di.component;

import android.content.Context;

/** The SDK's flags. */
public class jr {
    public static final dr<Boolean> i3 = new dr<>(true);

    public static void a(Context context) {
    }
}
