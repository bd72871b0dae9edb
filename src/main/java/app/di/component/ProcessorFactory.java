/*
 * Builds a fresh HTTP stream source for one URL on each createSource call, using the session's
 * connect and read timeouts.
 */
package app.di.component;

import app.net.HeaderSet;

public final class ProcessorFactory implements SourceFactory {
    public final PlaybackSession config;
    public final String sourceUrl;
    public final boolean cacheEnabled;

    public ProcessorFactory(PlaybackSession config, String sourceUrl, boolean cacheEnabled) {
        this.config = config;
        this.sourceUrl = sourceUrl;
        this.cacheEnabled = cacheEnabled;
    }

    public final StreamSource createSource() {
        PlaybackSession config = this.config;
        HeaderSet headers = new HeaderSet(1);
        // The session only listens to the source when enabled.
        PlaybackSession listener = this.cacheEnabled ? config : null;
        // Settings are read again on each call, so a changed timeout applies to sources created
        // afterwards.
        PlaybackSettings settings = config.settings;
        ListenableStreamSource source = new HttpStreamSource(this.sourceUrl, settings.connectTimeoutMs, settings.readTimeoutMs, true, headers);
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }
}
