/*
 * Stand-in for Fabric API's ServerPlayNetworking.send: the payload must be registered S2C; it is
 * encoded with its codec, logged for the host (who received what), decoded and handed to the client
 * receiver when that player is the one the stand-in client is connected as.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** Every payload sent, in order (the hosts read and clear it). */
    public static final List<Sent> SENT = new ArrayList<>();

    public record Sent(class_3222 player, class_8710 payload) {}

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = roundTrip(payload);
        SENT.add(new Sent(player, received));
        ClientPlayNetworking.deliver(player.method_5667(), received);
    }

    private static <T extends class_8710> T roundTrip(T payload) {
        @SuppressWarnings("unchecked")
        class_8710.class_9154<T> id = (class_8710.class_9154<T>) payload.method_56479();
        class_9139<? super class_9129, T> codec = PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id.id() + " is not registered S2C");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        buf.flip();
        return codec.decode(buf);
    }
}
