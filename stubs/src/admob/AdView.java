// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package admob;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
