// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package admob;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: it takes its size, unit id and request, and stays empty. */
public class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public BaseAdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize size) { adSize = size; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String id) { adUnitId = id; }

    /**
     * Loads nothing here, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }
}
