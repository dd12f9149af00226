/* Stand-in for Forge's client connection events (net.minecraftforge.client.event.ClientPlayerNetworkEvent). */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** The client leaves the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
