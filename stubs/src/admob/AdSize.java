// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package admob;

/** A banner's size in dp; d marks an adaptive size. */
public class AdSize {
    public static final AdSize INVALID = new AdSize(-1, -1);

    public final int width;
    public final int height;
    public boolean d;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
