// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package adinternal;

import android.os.RemoteException;

public class AdLoaderBuilderProxy {
    public void setNativeAdListener(NativeAdListenerWrapper listener) throws RemoteException {
    }

    public void setNativeAdOptions(NativeAdOptionsParcel options) throws RemoteException {
    }

    public NoOpAdLoaderWrapper build() throws RemoteException {
        return new NoOpAdLoaderWrapper(new NoOpAdLoader());
    }
}
