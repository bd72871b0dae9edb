/*
 * Fills a Bundle with quality signals, a sequence number and a session id taken from one session.
 */
package app.di.component;

import android.os.Bundle;

public final class QualitySignalBundleFiller implements BundleConsumer {
    public final SignalSession session;
    public final Bundle qualitySignals;

    public QualitySignalBundleFiller(SignalSession session, Bundle qualitySignals) {
        this.session = session;
        this.qualitySignals = qualitySignals;
    }

    @Override
    public final void apply(Object obj) {
        SignalSession session = this.session;
        Bundle bundle = (Bundle) obj;
        FlagRegistry registry = FlagRegistry.INSTANCE;
        // Flags pick the source of the signals. The prebuilt bundle is used when provided;
        // otherwise signals are collected from the request's input and exported, under the shared
        // SignalSession.LOCK when the locked flag is on.
        if (registry.values.get(Flags.QUALITY_SIGNALS_PROVIDED).booleanValue()) {
            bundle.putBundle("quality_signals", this.qualitySignals);
        } else if (registry.values.get(Flags.QUALITY_SIGNALS_LOCKED).booleanValue()) {
            synchronized (SignalSession.LOCK) {
                session.signalCollector.collect(session.requestConfig.signalInput);
                bundle.putBundle("quality_signals", session.signalStore.toBundle());
            }
        } else {
            session.signalCollector.collect(session.requestConfig.signalInput);
            bundle.putBundle("quality_signals", session.signalStore.toBundle());
        }
        bundle.putString("seq_num", session.sequenceNumber);
        // When the settings ask to omit the session id, it is written as an empty string rather
        // than left out.
        bundle.putString("session_id", session.settings.shouldOmitSessionId() ? "" : session.sessionId);
    }
}
