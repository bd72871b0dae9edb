// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package appopen;

import admob.LoadAdError;

/** The ads SDK's callbacks for an app-open ad: its load, and the full screen it shows. */
public class AppOpenAdCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdShowedFullScreenContent() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded(AppOpenAd ad) {}
}
