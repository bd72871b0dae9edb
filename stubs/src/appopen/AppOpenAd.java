// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import admob.AdRequest;
import admob.LoadAdError;

/** An app-open ad: every load answers, on the main thread, through the load-failure callback. */
public class AppOpenAd {
    /**
     * Unlike the SDK, every load here fails.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No ad to show.")));
    }

    public void setFullScreenContentCallback(AppOpenAdCallback callback) {
    }

    public void show(Activity activity) {
    }
}
