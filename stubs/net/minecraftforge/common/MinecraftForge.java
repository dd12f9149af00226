/* Stand-in for Forge's MinecraftForge (net.minecraftforge.common.MinecraftForge): the game event bus. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {

    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }

    /** A fresh game bus for a new game in the same JVM (host). */
    public static void reset() {
        ((EventBus) EVENT_BUS).clear();
    }
}
