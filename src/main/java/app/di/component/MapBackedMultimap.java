/*
 * Wraps a map in a MapHolder and exposes it as a ValueProvider whose get returns that same map.
 */
package app.di.component;

import java.util.Map;

public final class MapBackedMultimap<K, V> extends MapHolder implements ValueProvider {
    @Override
    public final Object get() {
        return map;
    }

    public MapBackedMultimap(Map map) {
        super(map);
    }

    public static <K, V> MapBuilder<K, V> newBuilder(int size) {
        return new MapBuilder<>();
    }
}
