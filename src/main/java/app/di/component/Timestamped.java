package app.di.component;

/**
 * An element with a timestamp.
 */
public final class Timestamped {

    /**
     * The identifier.
     */
    public final int id;

    /**
     * The timestamp in milliseconds.
     */
    public final long timestampMillis;

    /**
     * Creates the element.
     *
     * @param id              The identifier.
     * @param timestampMillis The timestamp in milliseconds.
     */
    public Timestamped(int id, long timestampMillis) {
        // Both fields are final and set only here. Neither value is range-checked.
        this.id = id;
        this.timestampMillis = timestampMillis;
    }

}
