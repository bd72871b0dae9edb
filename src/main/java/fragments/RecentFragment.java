/*
 * Shows a station list read from the RecentStationStore file that fileName() names, which
 * subclasses override. onCreateView builds an empty RecyclerView. Each onResume builds a new
 * StationAdapter from the file, so changes made elsewhere, such as a new favourite, show whenever
 * the page is resumed.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.StationAdapter;
import callbacks.PlaybackListener;
import utils.RecentStationStore;

/** The stations played last, newest first; the list is read again each time the tab is shown. */
public class RecentFragment extends Fragment {
    public final PlaybackListener listener;
    /**
     * Set in onCreateView. onResume uses it without a check, which relies on the view being
     * created before the fragment resumes.
     */
    public RecyclerView recyclerView;

    public RecentFragment(PlaybackListener listener) {
        this.listener = listener;
    }

    protected String fileName() {
        return RecentStationStore.RECENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        StationAdapter adapter = new StationAdapter(fileName(), RecentStationStore.load(fileName()), requireContext());
        // Taps on rows go to the listener given at construction.
        adapter.listener = listener;
        recyclerView.setAdapter(adapter);
    }
}
