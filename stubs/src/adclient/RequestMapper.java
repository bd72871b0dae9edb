// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package adclient;

public class RequestMapper {
    public static final RequestMapper DEFAULT = new RequestMapper();
}
