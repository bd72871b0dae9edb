package app.di.component;

import java.util.Objects;

/**
 * The provider of the methods to create instances of the dependencies.
 */
public final class SwitchingFactory implements ValueFactory {

    /**
     * The type of this factory.
     */
    public final int type;

    /**
     * The first dependency.
     */
    public final ValueProvider first;

    /**
     * The second dependency.
     */
    public final ValueProvider second;

    /**
     * Creates the factory.
     *
     * @param first  The first dependency.
     * @param second The second dependency.
     */
    public SwitchingFactory(ValueProvider first, ValueProvider extra, ValueProvider second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object get() {
        // Type 0 builds from the fetched image fetcher and expects second to be a ContextFactory.
        // Any other type ignores first and expects a NameFactory. A mismatched second fails the
        // cast at get().
        switch (this.type) {
        case 0:
            // A null default executor fails with NullPointerException on every get().
            return new LoadTask(
                    ((ImageFetcher) first.get()),
                    Objects.requireNonNull(DefaultExecutors.executor,
                            "Cannot return null from a non-@Nullable " +
                                    "@Provides method"),
                    ((ContextFactory) this.second).context());
        default:
            return new LoadTask(new StateHolder(),
                    Objects.requireNonNull(DefaultExecutors.executor,
                            "Cannot return null from a non-@Nullable " +
                                    "@Provides method"),
                    ((NameFactory) this.second).name());
        }
    }
}
