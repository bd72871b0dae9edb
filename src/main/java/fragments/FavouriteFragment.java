/*
 * The same screen as RecentFragment, except that it reads the FAVOURITE store file instead of the
 * RECENT one.
 */
package fragments;

import callbacks.PlaybackListener;
import utils.RecentStationStore;

/** The stations marked favourite. */
public class FavouriteFragment extends RecentFragment {

    public FavouriteFragment(PlaybackListener listener) {
        super(listener);
    }

    @Override
    protected String fileName() {
        return RecentStationStore.FAVOURITE;
    }
}
