// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package androidx.fragment.app;

import admob.LoadAdError;

/** The ads SDK's callbacks: k when a full screen ad is dismissed, o when it shows, m when a load fails, n with a loaded ad. */
public class w_2 {
    public void k() {}

    public void o() {}

    public void m(LoadAdError error) {}

    public void n(Object ad) {}
}
