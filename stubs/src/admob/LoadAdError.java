// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package admob;

public class LoadAdError {
    public final int code;
    public final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
