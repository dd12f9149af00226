/* Stand-in for Forge's IForgeRegistry (net.minecraftforge.registries.IForgeRegistry): entries by id. */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {

    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public void register(ResourceLocation id, V value) {
        entries.put(id, value);
    }

    public V getValue(ResourceLocation id) {
        // Unknown ids give null; Forge's defaulted registries give their default.
        return entries.get(id);
    }
}
