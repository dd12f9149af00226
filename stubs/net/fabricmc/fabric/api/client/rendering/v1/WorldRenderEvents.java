// Stand-in for Fabric API's WorldRenderEvents (the stand-in game renderer fires START and LAST).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    public static final Event<Start> START = EventFactory.createArrayBacked(Start.class,
        listeners -> context -> { for (Start l : listeners) l.onStart(context); });
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class,
        listeners -> context -> { for (Last l : listeners) l.onLast(context); });

    @FunctionalInterface
    public interface Start {
        void onStart(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
