/* Stand-in for Forge's IEventBus (net.minecraftforge.eventbus.api.IEventBus). */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Forge's bus also has register, unregister.
 */
public interface IEventBus {

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                       Consumer<T> consumer);

    boolean post(Event event);
}
