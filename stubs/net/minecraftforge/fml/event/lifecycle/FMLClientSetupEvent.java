/* Stand-in for Forge's client setup event (net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent), on the mod bus. */
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Runs the work on the main (render) thread; the host posts this event there, so it runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
