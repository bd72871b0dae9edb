package models;

/**
 * One station of the list: its id, title, name (the logo that loadImage shows) and stream url, and
 * the category it belongs to, which is set once the list is read and is not part of its JSON.
 */
public class RadioStation {
    /**
     * RecentStationStore matches stations by this id alone.
     */
    private int id;
    private String title;
    private String name;
    private String url;
    /**
     * transient keeps Gson from reading or writing it; the launcher screen sets it after parsing,
     * and RecentStationStore saves only its name.
     */
    private transient StationCategory category;

    public RadioStation(int id, String title, String name, String url, StationCategory category) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.url = url;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public StationCategory getCategory() {
        return category;
    }

    public void setCategory(StationCategory category) {
        this.category = category;
    }
}
