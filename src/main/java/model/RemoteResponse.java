package model;

import java.util.List;

import models.StationCategory;

/** The station list as the server sends it: {"categories": [{"name", "stations": [...]}]}. */
public class RemoteResponse {
    /**
     * Gson fills this by field name; it stays null when the key is missing.
     */
    private List<StationCategory> categories;

    public List<StationCategory> getCategories() {
        return categories;
    }
}
