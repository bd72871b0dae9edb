// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package adinternal;

import nativead.NativeAd;

public class NativeAdListenerWrapper {
    public final Listener listener;

    public NativeAdListenerWrapper(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
