/*
 * Builds a controller that wraps itself in callback, listener and observer helpers, and creates
 * one main-looper handler on demand.
 */
package app.main;

import android.os.Handler;
import android.os.Looper;

import app.common.ControllerObserver;
import app.os.MainLooperHandler;

public final class MainThreadController extends InitializableComponent {
    public final ControllerCallback callback;
    public final ControllerListener listener;
    public final ControllerObserver observer;
    /**
     * Stays null until ensureMainHandler runs.
     */
    public Handler mainHandler;

    public MainThreadController(ComponentContext context) {
        super(context);
        this.callback = new ControllerCallback(this);
        this.listener = new ControllerListener(this);
        this.observer = new ControllerObserver(this);
    }

    @Override
    public final boolean doInitialize() {
        return false;
    }

    // Lazily creates the handler bound to the main looper.
    public final void ensureMainHandler() {
        // The base-class check runs before the handler is touched.
        checkInitialized();
        // Repeated calls keep the first handler rather than replacing it.
        if (this.mainHandler != null) {
            return;
        }
        this.mainHandler = new MainLooperHandler(Looper.getMainLooper());
    }
}
