/*
 * Base class for the app's Robolectric tests. setUpApp creates the station list server, clears
 * RadioController's statics and AdManager's flags and counters, and loads the served list into a
 * new PendingTabState. Each test so starts as a new process would. tearDownApp stops started
 * activities, releases the service's player and stops the server. Subclasses open screens through
 * start, which records each controller for teardown and idles the looper. They call startService
 * before anything binds, so a bind reaches that service. Strings posted on EventBus are collected
 * in events.
 */
package com.calviria.rockmusicsongs.virgiapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;
import com.calviria.rockmusicsongs.virgiapper.player.RadioController;
import com.calviria.rockmusicsongs.virgiapper.player.RadioService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.AdManager;
import host.StationListServer;
import model.RemoteResponse;
import models.RadioStation;
import models.StationCategory;
import utils.PendingTabState;

/**
 * Runs the app as Android would: the stand-in server serves the station list, the RadioService that
 * bindService reaches is a real one, and the statics that a new process would clear are cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PacedAudioTrack.class, HostMediaSession.class, HostMediaSession.Controls.class}, instrumentedPackages = "com.google.android.exoplayer2.audio")
public abstract class AppTestBase {
    protected StationListServer server;
    protected RadioService service;
    // Each String posted on the default EventBus during a test, in order, added by onEvent.
    protected final List<String> events = new ArrayList<>();
    // Every controller made by start, so teardown can pause and stop those still running.
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        server = new StationListServer(StationListServer.STATIONS);
        // Statics survive from test to test in one JVM, so they are cleared by hand here.
        RadioController.instance = null;
        RadioController.service = null;
        PendingTabState.instance = new PendingTabState();
        // The list is loaded directly, so screens that need it work without going through the
        // splash screen.
        PendingTabState.instance.database = servedList();
        AdManager.INSTANCE.setAppOpenAd(null);
        AdManager.INSTANCE.setHasBanner(false);
        AdManager.INSTANCE.setHasInterstitial(false);
        AdManager.INSTANCE.setHasAppOpen(false);
        AdManager.INSTANCE.setHasNative(false);
        // These are private statics of AdManager, set through reflection by setAdManager.
        setAdManager("adShowCount", 0);
        setAdManager("launchHandled", false);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownApp() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : started) {
            // Activities that are already finishing are skipped; the others are paused and then
            // stopped.
            if (!controller.get().isFinishing()) controller.pause().stop();
        }
        // service is only non-null when the test called startService.
        if (service != null) service.player.release();
        server.stop();
    }

    @Subscribe
    public void onEvent(String status) {
        events.add(status);
    }

    protected static void setAdManager(String field, Object value) throws Exception {
        Field f = AdManager.class.getDeclaredField(field);
        // f.set(null, ...) only works on a static field, so field must name a static of AdManager.
        // A wrong name throws NoSuchFieldException.
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The served list, as the launcher screen hands it on. */
    protected static RemoteResponse servedList() throws IOException {
        try (FileReader reader = new FileReader(new File(StationListServer.STATIONS, "stations.json"))) {
            RemoteResponse list = new com.google.gson.Gson().fromJson(reader, RemoteResponse.class);
            for (StationCategory category : list.getCategories()) {
                // The same linking the splash screen does, since Gson leaves the transient
                // category null.
                for (RadioStation station : category.getStations()) station.setCategory(category);
            }
            return list;
        }
    }

    protected static RadioStation station(int category, int index) {
        // category and index are positions in the served list; an out-of-range value throws
        // IndexOutOfBoundsException.
        return PendingTabState.instance.database.getCategories().get(category).getStations().get(index);
    }

    /** The service that RadioController's bindService reaches, as Android would start it. */
    protected RadioService startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(RadioService.class).create().get();
        // Registers this service's binder, so a later bindService for RadioService in the app
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
        return service;
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup drives the activity through create, start, postCreate and resume, and makes it
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Android bringing a started activity back to the front. */
    protected void bringBack(Activity activity) {
        for (ActivityController<?> controller : started) {
            // Pauses and then resumes the matching controller, as Android does when an activity
            // returns to the front.
            if (controller.get() == activity) controller.pause().resume();
        }
        idle();
    }

    protected MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of 5 ms, about five seconds. Each round sleeps so background
        // threads can run, and moves the looper clock by the same 5 ms.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // A final check fails the test with the given name when the time runs out.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lays the list out as a screen would and taps the row; position -1 only lays it out. */
    protected static void tapRow(RecyclerView list, int position) {
        // A RecyclerView creates no rows until it is measured and laid out. 1080 by 1920 gives
        // room for the first rows, and findViewHolderForAdapterPosition returns null for a row
        // that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        if (position >= 0) list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
