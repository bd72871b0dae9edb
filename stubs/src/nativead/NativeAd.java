// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package nativead;

import android.graphics.drawable.Drawable;

/** A loaded native ad's assets; the stand-in loader never delivers one. */
public abstract class NativeAd {
    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getAdvertiser();
    public abstract String getCallToAction();
    public abstract String getPrice();
    public abstract String getStore();
    public abstract Double getStarRating();
    public abstract Image getIcon();
    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
