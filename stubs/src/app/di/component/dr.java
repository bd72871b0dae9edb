// Stand-in for the start-up of the Google Mobile Ads SDK (not served by any registry here), under the names ApplicationManager calls.
package app.di.component;

/** A flag of the SDK with its default value. */
public class dr<T> {
    public final T defaultValue;

    public dr(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
