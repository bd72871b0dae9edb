/*
 * Runnable that flushes the owner's dispatcher and then hands the entry and listener to
 * handleResult when the entry has no result, or to handleError when it has one.
 */
package app.main;

public final class DispatchRunnable implements Runnable {

    public final EventService owner;
    public final UserAttributeParcel entry;
    public final AppInfoParcel listener;

    @Override
    public final void run() {
        // flush() runs on every call, before either handler is chosen.
        this.owner.dispatcher.flush();
        if (entry.getResult() == null) {
            this.owner.dispatcher.handleResult(entry, listener);
        } else {
            this.owner.dispatcher.handleError(entry, listener);
        }
    }

    public DispatchRunnable(final EventService owner, final UserAttributeParcel entry, final AppInfoParcel listener) {
        super();
        this.owner = owner;
        this.entry = entry;
        this.listener = listener;
    }
}
