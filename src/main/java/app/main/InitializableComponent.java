/*
 * Base for components that record their creation on a shared context and let initialize() complete
 * at most once; checkInitialized() throws until that has happened.
 */
package app.main;

public abstract class InitializableComponent extends ManagedComponent {

    public boolean initialized;

    public InitializableComponent(final ComponentContext context) {
        super(context);
        // Counted in the constructor, so every subclass instance is tallied even if it is never
        // initialized.
        this.context.createdComponents++;
    }

    // When this returns false, initialize() counts the component as initialized on the context.
    public abstract boolean doInitialize();

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        // A true result leaves initialized false, so a later initialize() call is allowed and runs
        // doInitialize() again.
        if (!this.doInitialize()) {
            this.context.initializedComponents.incrementAndGet();
            this.initialized = true;
        }
    }
}
