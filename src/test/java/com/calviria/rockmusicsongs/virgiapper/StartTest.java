/*
 * Runs the launcher activity AppActionsHelper against the local station-list server. On success,
 * it fills PendingTabState.instance.database from the fetched list, starts MainActivity and
 * finishes. When the server is down or replies with something that is not the list, it shows
 * station_list_failed, starts nothing, stays open and leaves the database null.
 */
package com.calviria.rockmusicsongs.virgiapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.StationListServer;
import models.StationCategory;
import splash.AppActionsHelper;
import utils.PendingTabState;

/** The launcher screen: it fetches the list and opens the main screen, or says why it can't. */
public class StartTest extends AppTestBase {

    @Test
    public void theLauncherFetchesTheListAndOpensTheMainScreen() throws Exception {
        PendingTabState.instance.database = null;
        AppActionsHelper splash = start(AppActionsHelper.class, null);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it on the next line.
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        List<StationCategory> categories = PendingTabState.instance.database.getCategories();
        assertEquals(2, categories.size());
        assertEquals("Hard Rock", categories.get(1).getName());
        assertEquals("Hard Rock Two", station(1, 1).getTitle());
        assertEquals("Hard Rock", station(1, 1).getCategory().getName());
        // Station URLs point at the local test server on port 8765, where the WAV streams are
        // served.
        assertEquals("http://127.0.0.1:8765/hard-2.wav", station(1, 1).getUrl());
    }

    @Test
    public void aFailedFetchShowsItsMessageAndStays() throws Exception {
        PendingTabState.instance.database = null;
        // With the server stopped, the fetch cannot connect at all.
        server.stop();
        assertFetchFails();

        // The second failure is a reply that arrives but is HTML, not a station list.
        File folder = Files.createTempDirectory("stations").toFile();
        Files.write(new File(folder, "stations.json").toPath(), "<html>No list here</html>".getBytes());
        server = new StationListServer(folder);
        assertFetchFails();
    }

    private void assertFetchFails() throws Exception {
        AppActionsHelper splash = start(AppActionsHelper.class, null);
        TextView message = splash.findViewById(R.id.splash_message);
        String failed = splash.getString(R.string.station_list_failed);
        waitFor("the message", () -> failed.contentEquals(message.getText()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // A failed fetch must leave the database null rather than partly filled.
        assertNull(PendingTabState.instance.database);
    }
}
