package app.di.component;

/**
 * Marker interface.
 */
public interface Dependencies {
}
