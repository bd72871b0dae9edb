/*
 * Robolectric tests for AdManager built on AppTestBase. They cover which placements an AdConfig
 * turns on, when a loaded app-open ad is shown, how the splash screen's two steps meet, and the
 * exit overlay on MainActivity. AppTestBase resets AdManager's flags and counters before each
 * test, so the show counts here start from zero.
 */
package com.calviria.rockmusicsongs.virgiapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calviria.rockmusicsongs.virgiapper.activities.AboutUsActivity;
import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;


import admob.BaseAdView;
import ads.AdManager;
import appopen.AppOpenAd;
import config.AdConfig;
import host.StationListServer;
import splash.AppActionsHelper;

/** AdManager's own rules, on the stand-in ads SDK. */
public class AdManagerTest extends AppTestBase {
    private int shows;

    /**
     * A ready ad whose show only counts. Setting it with setAppOpenAd skips loading, so each test
     * decides when an ad is ready.
     */
    private final AppOpenAd loadedAd = new AppOpenAd() {
        @Override
        public void show(Activity activity) {
            shows++;
        }
    };

    @Test
    public void unitIdsTurnPlacementsOnAndABannerIsAddedOnlyWithItsUnit() {
        Activity activity = start(AboutUsActivity.class, null);
        RelativeLayout container = new RelativeLayout(activity);
        // A null id and the string "error" both count as no unit. Interstitial also stays off,
        // since AdConfig carries no interstitial id.
        AdManager.INSTANCE.initialize(new AdConfig(null, "error", null), activity);
        assertFalse(AdManager.INSTANCE.getHasBanner());
        assertFalse(AdManager.INSTANCE.getHasInterstitial());
        assertFalse(AdManager.INSTANCE.getHasAppOpen());
        assertFalse(AdManager.INSTANCE.getHasNative());
        AdManager.showBanner(activity, container);
        assertEquals(0, container.getChildCount());

        // getHasBanner is not asserted here; the banner view that showBanner adds shows the
        // placement is on.
        AdManager.INSTANCE.initialize(new AdConfig("banner-unit", "app-open-unit", "native-unit"), activity);
        assertTrue(AdManager.INSTANCE.getHasInterstitial());
        assertTrue(AdManager.INSTANCE.getHasAppOpen());
        assertTrue(AdManager.INSTANCE.getHasNative());
        AdManager.showBanner(activity, container);
        assertEquals(1, container.getChildCount());
        BaseAdView banner = (BaseAdView) container.getChildAt(0);
        assertEquals("banner-unit", banner.getAdUnitId());
        assertTrue(banner.getAdSize().d);
    }

    @Test
    public void anAppOpenAdShowsOnTheFourthCallAndOnLaunchCountsOnce() throws Exception {
        Activity activity = start(AboutUsActivity.class, null);
        AdManager.INSTANCE.initialize(new AdConfig("error", "app-open-unit", null), activity);
        AdManager.INSTANCE.setAppOpenAd(loadedAd);
        // An ad is ready, yet three calls show nothing, so the number of calls decides when the ad
        // shows.
        for (int i = 0; i < 3; i++) AdManager.showAdIfReady(activity, activity);
        assertEquals(0, shows);
        AdManager.showAdIfReady(activity, activity);
        assertEquals(1, shows);
        idle();
        // After idle the manager holds no ad, so the next showing needs the ad set again.
        assertNull("the stand-in SDK has no ad to load again", AdManager.INSTANCE.getAppOpenAd());

        AdManager.INSTANCE.setAppOpenAd(loadedAd);
        // onLaunch shows the ready ad at once, without the call count that showAdIfReady waits
        // for.
        AdManager.onLaunch(activity, activity);
        assertEquals(2, shows);
        AdManager.INSTANCE.setAppOpenAd(loadedAd);
        // An ad is ready again, but only the first onLaunch of a run shows it. launchHandled,
        // reset in AppTestBase, starts each test false.
        AdManager.onLaunch(activity, activity);
        assertEquals(2, shows);
    }

    @Test
    public void anAppOpenAdThatLoadsAfterItsTurnShowsOnTheNextCall() {
        Activity activity = start(AboutUsActivity.class, null);
        AdManager.INSTANCE.initialize(new AdConfig("error", "app-open-unit", null), activity);
        // onLaunch finds no ad. An ad set after that shows on the very next showAdIfReady call,
        // not after three more.
        AdManager.onLaunch(activity, activity);
        idle();
        AdManager.INSTANCE.setAppOpenAd(loadedAd);
        AdManager.showAdIfReady(activity, activity);
        assertEquals(1, shows);
    }

    @Test
    public void theSplashOpensTheMainScreenWhicheverStepEndsLast() throws Exception {
        // the ad step ends first: the list, held back until then, opens the main screen on arrival
        server.stop();
        // Released once the splash screen has started, so the list arrives only after the ad step.
        CountDownLatch listSent = new CountDownLatch(1);
        // The base class's server was stopped just before, so this server can take the same port
        // and answer the splash screen's fetch.
        HttpServer heldBack = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StationListServer.PORT), 0);
        heldBack.createContext("/", exchange -> {
            try {
                // Blocks this server's thread, not the main looper, until the test releases the
                // list.
                listSent.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] list = Files.readAllBytes(new File(StationListServer.STATIONS, "stations.json").toPath());
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        heldBack.start();
        AppActionsHelper splash = start(AppActionsHelper.class, null);
        // start has idled the looper, so the ad step has ended while the list is still held back.
        assertTrue(AppActionsHelper.appOpenAdLoaded);
        assertFalse(AppActionsHelper.playerLoaded);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        listSent.countDown();
        // waitFor moves the looper along with real time, so the Retrofit callback, posted from
        // OkHttp's thread, gets to run.
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        heldBack.stop(0);

        // the list comes first: the ad step's end opens it
        AppActionsHelper waiting = start(AppActionsHelper.class, null);
        // No server is listening now, so this fetch fails; playerLoaded is then set by hand as if
        // the list had arrived first.
        TextView message = waiting.findViewById(R.id.splash_message);
        waitFor("the failed fetch", () -> waiting.getString(R.string.station_list_failed).contentEquals(message.getText()));
        AppActionsHelper.playerLoaded = true;
        AppActionsHelper.appOpenAdLoaded = false;
        // With playerLoaded true and appOpenAdLoaded false, the end of the ad step must open
        // MainActivity. Before idle, nothing has started yet.
        AdManager.INSTANCE.loadAppOpenAd(waiting, true);
        assertNull(shadowOf(waiting).peekNextStartedActivity());
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void aBackPressWithNoNativeAdHidesTheAdFrame() throws Exception {
        MainActivity main = startMain();
        // Only the native unit is on, and no native ad has loaded. So a back press shows the exit
        // overlay with its ad frame INVISIBLE.
        AdManager.INSTANCE.initialize(new AdConfig("error", "error", "native-unit"), main);
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.confirmExitLayout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.frame_exit_native_ad).getVisibility());
    }
}
