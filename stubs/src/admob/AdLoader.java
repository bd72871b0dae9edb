// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package admob;

import android.content.Context;

import adclient.RequestMapper;
import adinternal.NoOpAdLoaderWrapper;

/** Loads native ads; here every load delivers nothing. */
public class AdLoader {
    public AdLoader(Context context, NoOpAdLoaderWrapper loader, RequestMapper mapper) {
    }

    /**
     * Loads nothing here, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }
}
