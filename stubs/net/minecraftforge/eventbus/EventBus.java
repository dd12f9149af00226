/* Stand-in for Forge's EventBus (net.minecraftforge.eventbus.EventBus): typed listeners, called in priority order. */
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {

    private record Listener(EventPriority priority, Class<?> type, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                              Consumer<T> consumer) {
        listeners.add(new Listener(priority, eventType, (Consumer<Event>) consumer));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            if (l.type().isInstance(event)) {
                l.consumer().accept(event);
            }
        }
        // Always false, and receiveCancelled is unused, as nothing is cancelled here; Forge
        // returns true for a cancelled event.
        return false;
    }

    /** Drops every listener, as a new game would start with (host). */
    public void clear() {
        listeners.clear();
    }
}
