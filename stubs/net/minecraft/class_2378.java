/* Stand-in for Minecraft's Registry (intermediary class_2378): entries by id. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();

    /**
     * Unlike Minecraft, this never refuses an entry because the registry is frozen.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.entries.putIfAbsent(id, entry) != null) throw new IllegalStateException("Duplicate id " + id);
        return entry;
    }
}
