/*
 * Runnable that carries one load failure and, when run, reports it to a single listener's
 * onLoadError, so the report can be handed to anything that executes Runnables.
 */
package app.di.component;

import java.io.IOException;

public final class LoadErrorNotifier implements Runnable {

    public final LoadEventListener eventListener;
    public final LoadEventInfo listenerId;
    public final LoadData loadData;
    public final IOException error;
    public final LoadEventDispatcher request;
    public final boolean wasCanceled;

    public LoadErrorNotifier(LoadEventDispatcher request, LoadEventListener eventListener, LoadEventInfo listenerId, LoadData loadData, IOException error, boolean wasCanceled) {
        this.request = request;
        this.eventListener = eventListener;
        this.listenerId = listenerId;
        this.loadData = loadData;
        this.error = error;
        this.wasCanceled = wasCanceled;
    }

    @Override
    public final void run() {
        // windowIndex and periodId are read from the dispatcher when run executes, not at
        // construction, so the values current at that moment are reported.
        LoadEventDispatcher request = this.request;
        this.eventListener.onLoadError(request.windowIndex, request.periodId, this.listenerId, this.loadData, this.error, this.wasCanceled);
    }
}
