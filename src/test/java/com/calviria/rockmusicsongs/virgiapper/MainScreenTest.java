/*
 * Checks how the main screen is built from the categories held in
 * PendingTabState.instance.database. With several categories, there are three tabs tagged Recent,
 * Categories and Favourite, opening on Categories, and choosing a tab checks the matching drawer
 * item. With one category, the Categories tab is dropped and that category's stations open
 * straight away. Clicking a category starts StationsActivity with the clicked position as
 * category_id, and tapping a station there plays it through RadioService.
 */
package com.calviria.rockmusicsongs.virgiapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;
import com.calviria.rockmusicsongs.virgiapper.activities.StationsActivity;
import com.calviria.rockmusicsongs.virgiapper.player.RadioController;
import com.calviria.rockmusicsongs.virgiapper.player.RadioService;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import utils.PendingTabState;

/** The main screen's tabs, the categories tab and a category's stations. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void withSeveralCategoriesThreeTabsOpenOnCategoriesAndSelectTheirDrawerItem() throws Exception {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getTag());
        assertEquals("Categories", tabs.getTabAt(1).getTag());
        assertEquals("Favourite", tabs.getTabAt(2).getTag());
        assertEquals(1, main.getViewPager().getCurrentItem());

        // items is indexed by tab position, so items[tab] is the drawer item that must be checked
        // when that tab is shown.
        int[] items = {R.id.nav_recent, R.id.nav_home, R.id.nav_favorite};
        // The order 2, 0, 1 from the starting page 1 makes every selection a real change: 1→2, 2→0
        // and 0→1.
        for (int tab : new int[] {2, 0, 1}) {
            tabs.getTabAt(tab).select();
            bringBack(main);
            assertEquals(tab, main.getViewPager().getCurrentItem());
            assertEquals(items[tab], drawer.getCheckedItem().getItemId());
        }
    }

    @Test
    public void withOneCategoryTwoTabsAndItsStationsOpen() throws Exception {
        // The second category is removed before startMain(), so the screen is built with one
        // category only.
        PendingTabState.instance.database.getCategories().remove(1);
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        // With the Categories tab gone, Favourite moves from index 2 to index 1.
        assertEquals("Favourite", tabs.getTabAt(1).getTag());
        Intent stations = shadowOf(main).getNextStartedActivity();
        assertEquals(StationsActivity.class.getName(), stations.getComponent().getClassName());
        // The default -1 makes a missing extra fail. Position 0 is the only category left.
        assertEquals(0, stations.getIntExtra("category_id", -1));
    }

    @Test
    public void aCategoryOpensItsStationsAndAStationPlays() throws Exception {
        RadioService service = startService();
        MainActivity main = startMain();
        // The categories tab is fragment 1 of the pager adapter, and its root view is the ListView
        // itself.
        ListView categories = (ListView) main.getPagerAdapter().fragments.get(1).getView();
        assertEquals("Hard Rock", categories.getItemAtPosition(1));
        // performItemClick passes no view, position 1 and id 1, so the click handler must work
        // from the position alone.
        categories.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("category_id", -1));

        StationsActivity stations = start(StationsActivity.class, intent);
        assertEquals(2, stations.recyclerView.getAdapter().getItemCount());
        tapRow(stations.recyclerView, 1);
        // waitFor polls until the service's state string reports playing, because the stream is
        // fetched before it can play.
        waitFor("playing", () -> "PlaybackStatus_PLAYING".equals(service.playbackState));
        assertEquals("Hard Rock Two", RadioController.getInstance(stations).getStation().getTitle());
        assertEquals("Hard Rock Two", stations.channelTitle.getText().toString());
    }

    @Test
    public void stationsOpenedWithoutACategoryShowAMessageAndNoRows() {
        // A null intent means no category_id extra. The screen shows no_station_found as a toast
        // and an empty list rather than failing.
        StationsActivity stations = start(StationsActivity.class, null);
        assertEquals(stations.getString(R.string.no_station_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stations.recyclerView.getAdapter().getItemCount());
    }
}
