/* Stand-in for Fabric API's Event: listeners registered in order, called through the invoker. */
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> factory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> factory) {
        this.type = type;
        this.factory = factory;
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() {
        invoker = factory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }

    /**
     * Accepts a null listener, unlike Fabric API, which rejects it when it is registered.
     */
    public void register(T listener) {
        listeners.add(listener);
        update();
    }

    public T invoker() { return invoker; }
}
