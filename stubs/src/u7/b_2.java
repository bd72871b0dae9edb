// Stand-in for the start-up of the Google Mobile Ads SDK (not served by any registry here), under the names ApplicationManager calls.
package u7;

/** A wrapper around one value handed to the SDK. */
public class b_2<T> {
    public final T value;

    public b_2(T value) {
        this.value = value;
    }
}
