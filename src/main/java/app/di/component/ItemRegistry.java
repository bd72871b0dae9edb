/*
 * Holds a list of entries, each tagged with an owner, and lets callers find or stop them by owner,
 * compared by identity rather than equals.
 */
package app.di.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ItemRegistry implements Iterable<RegistryEntry> {
    public final List<RegistryEntry> items = new ArrayList();

    public final boolean stopItemsFor(ItemOwner owner) {
        // Matches are gathered first, so the walk over items is finished before any handle's stop
        // runs; returns false when the owner has no entries.
        ArrayList matches = new ArrayList();
        for (RegistryEntry entry : this) {
            if (entry.owner == owner) {
                matches.add(entry);
            }
        }
        if (matches.isEmpty()) {
            return false;
        }
        Iterator it = matches.iterator();
        while (it.hasNext()) {
            ((RegistryEntry) it.next()).handle.stop();
        }
        return true;
    }

    public final RegistryEntry findFor(ItemOwner owner) {
        for (RegistryEntry item : this) {
            if (item.owner == owner) {
                return item;
            }
        }
        return null;
    }

    @Override // java.lang.Iterable
    public final Iterator<RegistryEntry> iterator() {
        return items.iterator();
    }
}
