/* Stand-in for Forge's DeferredRegister (net.minecraftforge.registries.DeferredRegister): entries made on RegisterEvent. */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {

    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modId, name));
        // A repeated name is kept, unlike Forge, which throws.
        entries.put((RegistryObject<T>) ro, sup);
        return ro;
    }

    public void register(IEventBus bus) {
        // Runs on every RegisterEvent, unlike Forge, which acts only on the event for this
        // registry.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, e -> entries.forEach((ro, sup) -> {
            ro.value = sup.get();
            registry.register(ro.getId(), ro.value);
        }));
    }
}
