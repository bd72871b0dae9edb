// The start command's host: Robolectric stands in for Android. It starts the station-list server,
// launches the launcher activity as Android would, follows it to the main screen and prints what
// that screen shows. Run it with the README's start command.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calviria.rockmusicsongs.virgiapper.R;
import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import adapters.TabPagerAdapter;
import splash.AppActionsHelper;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StationListServer server = new StationListServer(StationListServer.STATIONS);
        try {
            AppActionsHelper splash = Robolectric.buildActivity(AppActionsHelper.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("Launcher screen: "
                        + ((TextView) splash.findViewById(R.id.splash_message)).getText());
                return;
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TabLayout tabs = main.findViewById(R.id.tabLayout);
            ViewPager pager = main.findViewById(R.id.viewPager);
            System.out.println("Main screen: " + main.getString(R.string.app_name));
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("  tab: " + tabs.getTabAt(i).getTag() + (pager.getCurrentItem() == i ? " (shown)" : ""));
            }
            for (Fragment fragment : ((TabPagerAdapter) pager.getAdapter()).fragments) {
                if (!(fragment.getView() instanceof ListView)) continue;
                ListView categories = (ListView) fragment.getView();
                for (int i = 0; i < categories.getCount(); i++) {
                    System.out.println("  category: " + categories.getItemAtPosition(i));
                }
            }
        } finally {
            server.stop();
        }
    }
}
