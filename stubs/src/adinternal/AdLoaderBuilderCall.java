// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package adinternal;

import android.content.Context;

/** Makes the builder of a native ad loader for one unit id. */
public class AdLoaderBuilderCall {
    public AdLoaderBuilderCall(Object clientFactory, Context context, String adUnitId, MediationAdapterCreator creator) {
    }

    public Object execute(Context context, boolean remote) {
        return new AdLoaderBuilderProxy();
    }
}
