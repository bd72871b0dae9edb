/*
 * Drives the navigation drawer of MainActivity and StationsActivity by running its menu items
 * directly, then reads which activity each item started. Tab items on the main screen move its
 * view pager: recent to 0, home to 1, favourite to 2. From a stations screen, the same items start
 * MainActivity and finish the stations screen. Rate, more apps, share and about behave the same on
 * both screens. Back shows an exit overlay on the main screen but finishes a stations screen at
 * once.
 */
package com.calviria.rockmusicsongs.virgiapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calviria.rockmusicsongs.virgiapper.activities.AboutUsActivity;
import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;
import com.calviria.rockmusicsongs.virgiapper.activities.StationsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import utils.PendingTabState;

/** The drawer of both screens, the about screen and the exit overlay. */
public class DrawerExitTest extends AppTestBase {

    /**
     * performIdentifierAction with flags 0 runs the item as if the user had picked it. The result
     * is the next recorded activity start, which Robolectric removes from its queue, or null if
     * none is pending.
     */
    private static Intent tapDrawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Rate, more apps, share and about, which both screens share. */
    private static void assertAppActions(Activity activity) {
        Intent rate = tapDrawer(activity, R.id.rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.calviria.rockmusicsongs.virgiapper", rate.getDataString());
        Intent more = tapDrawer(activity, R.id.more_apps);
        assertEquals(activity.getString(R.string.more_apps_url), more.getDataString());
        Intent share = tapDrawer(activity, R.id.nav_share);
        // Share is wrapped in a chooser, so the real ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(rate.getDataString()));
        // getComponent() must be non-null here, so the about item has to start AboutUsActivity
        // through an explicit intent.
        assertEquals(AboutUsActivity.class.getName(), tapDrawer(activity, R.id.about_us).getComponent().getClassName());
    }

    @Test
    public void theMainDrawerSelectsTabsAndStartsItsActions() {
        MainActivity main = startMain();
        // The main screen opens on page 1, so the taps move it 1→0, 0→2 and 2→1. Each step changes
        // the page, and a tap that did nothing would fail its assertion.
        tapDrawer(main, R.id.nav_recent);
        assertEquals(0, main.getViewPager().getCurrentItem());
        tapDrawer(main, R.id.nav_favorite);
        assertEquals(2, main.getViewPager().getCurrentItem());
        tapDrawer(main, R.id.nav_home);
        assertEquals(1, main.getViewPager().getCurrentItem());
        assertAppActions(main);

        // The about screen is started on its own with no intent.
        AboutUsActivity about = start(AboutUsActivity.class, null);
        // contentEquals is used because getText() returns a CharSequence that need not be a
        // String, and String.equals would then fail.
        assertTrue(about.getString(R.string.about_text).contentEquals(((android.widget.TextView) about.findViewById(R.id.about_text)).getText()));
    }

    @Test
    public void theStationsDrawerHandsTheTabToTheMainScreen() {
        // The main screen is started first so that bringBack(main) has an existing instance to
        // resume.
        MainActivity main = startMain();
        StationsActivity stations = start(StationsActivity.class, new Intent().putExtra("category_id", 0));
        assertAppActions(stations);
        // A tab item on the stations screen starts MainActivity and finishes the stations screen
        // instead of switching any pager there.
        assertEquals(MainActivity.class.getName(), tapDrawer(stations, R.id.nav_recent).getComponent().getClassName());
        assertTrue(stations.isFinishing());
        bringBack(main);
        assertEquals(0, main.getViewPager().getCurrentItem());

        StationsActivity again = start(StationsActivity.class, new Intent().putExtra("category_id", 1));
        assertEquals(MainActivity.class.getName(), tapDrawer(again, R.id.nav_favorite).getComponent().getClassName());
        bringBack(main);
        assertEquals(2, main.getViewPager().getCurrentItem());

        StationsActivity home = start(StationsActivity.class, new Intent().putExtra("category_id", 1));
        assertEquals(MainActivity.class.getName(), tapDrawer(home, R.id.nav_home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backShowsTheExitOverlayWhichCancelHidesAndExitLeaves() {
        MainActivity main = startMain();
        View overlay = main.findViewById(R.id.confirmExitLayout);
        // On the main screen, the first back press only shows the overlay and does not finish the
        // activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        main.findViewById(R.id.btnCancelExit).performClick();
        // Cancel sets the overlay to GONE, not INVISIBLE.
        assertEquals(View.GONE, overlay.getVisibility());
        main.onBackPressed();
        main.findViewById(R.id.btnExit).performClick();
        assertTrue(main.isFinishing());

        StationsActivity stations = start(StationsActivity.class, new Intent().putExtra("category_id", 0));
        // A stations screen has no overlay, and back finishes it directly.
        stations.onBackPressed();
        assertTrue(stations.isFinishing());
    }
}
