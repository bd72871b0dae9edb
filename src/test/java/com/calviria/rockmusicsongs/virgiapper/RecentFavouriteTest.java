/*
 * Covers the Recent and Favourite tabs, whose fragments are both RecentFragment instances with a
 * recyclerView of stations. Stations are played or starred from a category's stations screen. A
 * main screen started afterwards must list them: recent ones with the latest first and no
 * duplicates, starred ones until they are unstarred. Tapping a row in either list plays that
 * station through RadioService.
 */
package com.calviria.rockmusicsongs.virgiapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;
import com.calviria.rockmusicsongs.virgiapper.activities.StationsActivity;
import com.calviria.rockmusicsongs.virgiapper.player.RadioService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import fragments.RecentFragment;

/** The Recent and Favourite tabs. */
public class RecentFavouriteTest extends AppTestBase {

    private StationsActivity category(int position) {
        return start(StationsActivity.class, new Intent().putExtra("category_id", position));
    }

    /**
     * Selecting the tab and then calling idle() comes before the list is read. The Favourite tab's
     * fragment is cast to RecentFragment as well.
     */
    private static RecyclerView tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        return ((RecentFragment) main.getPagerAdapter().fragments.get(position)).recyclerView;
    }

    private static String title(RecyclerView list, int position) {
        tapRow(list, -1);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // make this line throw.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.station_title)).getText().toString();
    }

    @Test
    public void aPlayedStationComesFirstInRecentOnceAndStaysAfterARestart() throws Exception {
        RadioService service = startService();
        StationsActivity stations = category(1);
        // Rows 0, 1 and 0 are played in turn. Each one is awaited before the next tap, so all
        // three plays are recorded.
        for (int row : new int[] {0, 1, 0}) {
            tapRow(stations.recyclerView, row);
            // In Hard Rock, row 0 has id 3 and row 1 has id 4, so the id is 3 plus the row.
            int id = 3 + row;
            waitFor("playing", () -> service.station != null && service.station.getId() == id && "PlaybackStatus_PLAYING".equals(service.playbackState));
        }

        MainActivity restarted = startMain();
        // Here the new main screen opens on Recent, page 0, not on Categories.
        assertEquals(0, restarted.getViewPager().getCurrentItem());
        RecyclerView recent = tab(restarted, 0);
        // Three plays of two stations give two rows, so a replayed station is listed once. The
        // last played, "Hard Rock One", comes first.
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals("Hard Rock One", title(recent, 0));
        assertEquals("Hard Rock Two", title(recent, 1));

        tapRow(recent, 1);
        waitFor("the recent station", () -> service.station != null && service.station.getId() == 4);
        // Playing from Recent also sets the mini player's category label to the station's own
        // category.
        assertEquals("Hard Rock", restarted.getCategoryName().getText().toString());
    }

    @Test
    public void aStarredStationIsInFavouritesUntilUnstarred() throws Exception {
        RadioService service = startService();
        StationsActivity stations = category(0);
        tapRow(stations.recyclerView, -1);
        // Row 1 of Classic Rock is "Classic Rock Two", id 2, and its star button adds it to
        // favourites.
        stations.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.station_favourite).performClick();

        MainActivity main = startMain();
        RecyclerView favourites = tab(main, 2);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Classic Rock Two", title(favourites, 0));
        // A starred row shows its star button as selected.
        assertTrue(favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.station_favourite).isSelected());

        tapRow(favourites, 0);
        waitFor("the favourite", () -> service.station != null && service.station.getId() == 2);

        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.station_favourite).performClick();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(0, tab(main, 2).getAdapter().getItemCount());
    }
}
