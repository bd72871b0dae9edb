/*
 * Stores station lists as JSON arrays in files under the app's files directory, one file per list
 * name, and string values in the "station_store" preferences. Every change loads the whole file,
 * edits the list in memory and writes it all back. Entries are matched by station id alone, and
 * add keeps each id at most once. Every call takes ApplicationManager.instance as its context, so
 * that must be set before any call.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calviria.rockmusicsongs.virgiapper.application.ApplicationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import models.RadioStation;
import models.StationCategory;

/**
 * Keeps lists of stations (the recent ones, the favourites) in files of the app's own folder, newest
 * first, and single values such as a station's saved position in its preferences.
 */
public class RecentStationStore {
    public static final String RECENT = "recent_radio_stations";
    public static final String FAVOURITE = "favourite_radio_stations";

    private static Context context() {
        return ApplicationManager.instance;
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences("station_store", Context.MODE_PRIVATE);
    }

    public static String get(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        // apply writes to disk in the background, but a get right after it already sees the new
        // value in the in-memory preferences.
        preferences().edit().putString(key, value).apply();
    }

    /** The stations kept in the file; an empty list when there is none or it can't be read. */
    public static ArrayList<RadioStation> load(String fileName) {
        ArrayList<RadioStation> stations = new ArrayList<>();
        // The list name is the file name, so RECENT is kept in the file recent_radio_stations
        // under getFilesDir.
        File file = new File(context().getFilesDir(), fileName);
        if (!file.exists()) return stations;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A loaded station gets a new StationCategory holding only the saved name, with
                // null stations, not the category object from the fetched list. An item with a
                // missing field throws JSONException, and the method then returns the stations
                // read up to that item.
                stations.add(new RadioStation(item.getInt("id"), item.getString("title"), item.getString("name"),
                        item.getString("url"), new StationCategory(item.getString("category"), null)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return stations;
    }

    public static void save(String fileName, ArrayList<RadioStation> stations) {
        JSONArray array = new JSONArray();
        try {
            for (RadioStation station : stations) {
                array.put(new JSONObject().put("id", station.getId()).put("title", station.getTitle())
                        .put("name", station.getName()).put("url", station.getUrl())
                        .put("category", station.getCategory().getName()));
            }
            // Files.write replaces the file's whole content with the new array.
            Files.write(new File(context().getFilesDir(), fileName).toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean contains(String fileName, RadioStation station) {
        // Matches by id. For example, a station with id 7 counts as present even when it is a
        // different object with a different category object.
        return indexOf(load(fileName), station) >= 0;
    }

    /** Puts the station at the head of the list, once. */
    public static void add(String fileName, RadioStation station) {
        // Removing first and then inserting at index 0 moves an existing entry to the front. For
        // example, ids [5, 7, 9] with 9 added become [9, 5, 7].
        ArrayList<RadioStation> stations = remove(load(fileName), station);
        stations.add(0, station);
        save(fileName, stations);
    }

    public static void remove(String fileName, RadioStation station) {
        save(fileName, remove(load(fileName), station));
    }

    private static ArrayList<RadioStation> remove(ArrayList<RadioStation> stations, RadioStation station) {
        int index = indexOf(stations, station);
        // Only the first match is removed, because indexOf stops there.
        if (index >= 0) stations.remove(index);
        return stations;
    }

    private static int indexOf(ArrayList<RadioStation> stations, RadioStation station) {
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).getId() == station.getId()) return i;
        }
        return -1;
    }
}
