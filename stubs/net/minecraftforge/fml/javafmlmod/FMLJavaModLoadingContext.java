/* Stand-in for Forge's FMLJavaModLoadingContext (net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext): the mod event bus of the mod being built. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {

    private static FMLJavaModLoadingContext current = new FMLJavaModLoadingContext();

    private final IEventBus modBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    /** A fresh context, as the loader makes one before constructing mods (host). */
    public static FMLJavaModLoadingContext begin() {
        current = new FMLJavaModLoadingContext();
        return current;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }
}
