// Stand-in for the start-up of the Google Mobile Ads SDK (not served by any registry here), under the names ApplicationManager calls.
package a3;

import android.content.Context;

/** The SDK's process-wide initialiser. */
public class t_2 {
    public static t_2 w;

    public void b(Context context, Object listener) {
    }
}
