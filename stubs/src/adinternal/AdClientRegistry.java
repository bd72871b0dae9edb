// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package adinternal;

public class AdClientRegistry {
    public static final AdClientRegistry INSTANCE = new AdClientRegistry();

    public final Object clientFactory = new Object();
}
