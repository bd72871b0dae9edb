package utils;

import model.RemoteResponse;

/**
 * The fetched station list and the tab that MainActivity should show when it resumes, shared
 * between the screens.
 */
public class PendingTabState {
    /**
     * A new process starts with a fresh instance, so database is null until the launcher screen
     * fetches the list again.
     */
    public static PendingTabState instance = new PendingTabState();

    public RemoteResponse database;
    public boolean showRecent;
    public boolean showFavourite;

    public void requestRecent(boolean show) {
        showRecent = show;
    }

    public void requestFavourite(boolean show) {
        showFavourite = show;
    }
}
