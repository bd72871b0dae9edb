// Stand-in for the start-up of the Google Mobile Ads SDK (not served by any registry here), under the names ApplicationManager calls.
package app.di.component;

import android.content.Context;
import android.os.RemoteException;

import u7.b_2;

/** The SDK's settings manager: d and e tell whether initialisation has started or ended, under the lock b. */
public class bq {
    private static bq instance;

    public final Object b = new Object();
    public boolean d;
    public boolean e;
    public Client c;
    public final Object f = new Object();
    public Object g;

    public static bq a() {
        if (instance == null) instance = new bq();
        return instance;
    }

    public void c(Context context) {
        if (c == null) c = new Client();
    }

    /** The SDK's version. */
    public String b() {
        return "0";
    }

    /** The SDK's side of the settings. */
    public static class Client {
        public void g2(n00 listener) throws RemoteException {
        }

        public void b() throws RemoteException {
        }

        public void N0(Object adapter, b_2<?> wrapper) throws RemoteException {
        }
    }
}
