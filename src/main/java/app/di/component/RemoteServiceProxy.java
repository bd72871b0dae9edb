/*
 * Implements LoaderBinder by forwarding to one RequestCoordinator, built around a RequestLoader at
 * construction. The description and loading queries read coordinator state under the coordinator's
 * own lock, while most methods also hold this proxy's lock, giving a lock order of proxy first,
 * then coordinator.
 */
package app.di.component;

import android.content.Context;
import android.os.RemoteException;

import app.logging.ClientLog;

public final class RemoteServiceProxy extends LoaderBinder {
    public final RequestCoordinator delegate;

    public RemoteServiceProxy(Context context, ComponentProvider provider, LoaderConfig config, EventDispatcher dispatcher, ClientListener listener) {
        // The listener is stored through the holder's b slot before the loader is built from that
        // holder, so it is in place when the loader is created.
        androidx.fragment.app.l0_2 holder = new androidx.fragment.app.l0_2(dispatcher, provider.provide());
        ((ListenerSlots) holder.b).listenerRef.set(listener);
        this.delegate = new RequestCoordinator(new RequestLoader(provider, context, holder, config), config.options);
    }

    @Override // app.di.component.LoaderBinder
    public final synchronized String getDescription() {
        RequestCoordinator coordinator;
        String description;
        coordinator = this.delegate;
        // A null lastResponse gives null, and a RemoteException from describe is logged and also
        // becomes null, so callers cannot tell the two cases apart.
        synchronized (coordinator) {
            try {
                LoadedResponse response = coordinator.lastResponse;
                description = response != null ? response.describe() : null;
            } catch (RemoteException e) {
                ClientLog.logError("#007 Could not call remote method.", e);
                description = null;
            }
        }
        return description;
    }

    @Override // app.di.component.LoaderBinder
    public final synchronized String getCurrentDescription() {
        RequestCoordinator coordinator;
        String description;
        coordinator = this.delegate;
        synchronized (coordinator) {
            try {
                LoadedResponse response = coordinator.lastResponse;
                description = response != null ? response.describe() : null;
            } catch (RemoteException e) {
                ClientLog.logError("#007 Could not call remote method.", e);
                description = null;
            }
        }
        return description;
    }

    @Override // app.di.component.LoaderBinder
    public final synchronized boolean isLoading() {
        RequestCoordinator coordinator;
        boolean loading;
        coordinator = this.delegate;
        synchronized (coordinator) {
            loading = coordinator.loader.isLoading();
        }
        return loading;
    }

    @Override // app.di.component.LoaderBinder
    public final synchronized void loadRequests(RequestParcel request, int count) {
        // Passes count straight to the coordinator; loadRequest does the same with a count of 1.
        this.delegate.load(request, count);
    }

    @Override // app.di.component.LoaderBinder
    public final void loadRequest(RequestParcel request) {
        this.delegate.load(request, 1);
    }
}
