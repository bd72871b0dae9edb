package config;

/** The ad unit ids of each placement; a null or "error" id turns that placement off. */
public class AdConfig {
    /**
     * Stored as passed, without checks; AdManager decides from each value whether that placement
     * is on.
     */
    public final String bannerAdUnitId;
    public final String appOpenAdUnitId;
    public final String nativeAdUnitId;

    public AdConfig(String bannerAdUnitId, String appOpenAdUnitId, String nativeAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
        this.appOpenAdUnitId = appOpenAdUnitId;
        this.nativeAdUnitId = nativeAdUnitId;
    }
}
