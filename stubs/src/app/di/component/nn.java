// Stand-in for the start-up of the Google Mobile Ads SDK (not served by any registry here), under the names ApplicationManager calls.
package app.di.component;

/** Reads the SDK's flags. */
public class nn {
    public static final nn d = new nn();

    public final Flags c = new Flags();

    public static class Flags {
        public <T> T a(dr<T> flag) {
            return flag.defaultValue;
        }
    }
}
