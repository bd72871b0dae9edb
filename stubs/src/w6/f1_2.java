// Stand-in for the start-up of the Google Mobile Ads SDK (not served by any registry here), under the names ApplicationManager calls.
package w6;

import android.util.Log;

public class f1_2 {
    public static void f(String message) {
        Log.i("Ads", message);
    }

    public static void j(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
