/*
 * Stand-in for Fabric API's ClientPlayNetworking: global receivers by payload id. The stand-in
 * client sets {@link #connectedAs} to its player's UUID; payloads sent to that player reach the
 * receiver registered for their id.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Context CONTEXT = new Context() {};

    /** The UUID of the player the stand-in client plays as, or null when no client is connected. */
    public static UUID connectedAs;

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void deliver(UUID player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null && player.equals(connectedAs)) handler.receive(payload, CONTEXT);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        /** The client the payload arrived at. */
        default net.minecraft.class_310 client() { return net.minecraft.class_310.method_1551(); }
    }
}
