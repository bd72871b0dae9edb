/*
 * A named group of stations, filled by Gson from the server's list. RecentStationStore.load also
 * builds categories that have only a name and null stations.
 */
package models;

import java.util.ArrayList;

public class StationCategory {
    private String name;
    private ArrayList<RadioStation> stations;

    public StationCategory(String name, ArrayList<RadioStation> stations) {
        this.name = name;
        this.stations = stations;
    }

    public String getName() {
        return name;
    }

    public ArrayList<RadioStation> getStations() {
        return stations;
    }
}
