package app.main;

import app.common.Config;

public final class LongFlagSupplier implements LazySupplier {

    public static final LongFlagSupplier INSTANCE = new LongFlagSupplier();

    @Override
    public final Object get() {
        // Reading the field makes sure MeasurementFlags is initialized.
        final FlagDefinition<Long> flag = MeasurementFlags.longFlag;
        // The value is read on every get() call and is never cached in this supplier.
        return Config.instance.settings.get().value();
    }
}
