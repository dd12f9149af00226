/* Stand-in for Forge's RegistryObject (net.minecraftforge.registries.RegistryObject): an entry filled at registration. */
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {

    private final ResourceLocation id;
    T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry object not present: " + id);
        }
        return value;
    }

    /** An entry already filled with its value (Forge's own registrations). */
    public RegistryObject(ResourceLocation id, T value) {
        this.id = id;
        this.value = value;
    }
}
