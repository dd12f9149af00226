/*
 * Stand-in for the maker's library network channel (cyou.rimuru.rimulib.mc1201.net.RimuNet), registered like a Forge
 * SimpleChannel: a payload type with its encoder and decoder; a client registers a receiver for it. send encodes the
 * payload, decodes a copy, records who received what, and when the player is the one the local client plays as,
 * queues the copy for the client's main thread (runClientQueue).
 */
package cyou.rimuru.rimulib.mc1201.net;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public final class RimuNet {

    /** One payload received by one player. */
    public record Delivery(ServerPlayer player, Object payload) {
    }

    private record Message<T>(BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder) {
    }

    private static final Map<Class<?>, Message<?>> MESSAGES = new HashMap<>();
    private static final Map<Class<?>, Consumer<Object>> RECEIVERS = new HashMap<>();
    private static final List<Delivery> DELIVERIES = new ArrayList<>();
    private static final Queue<Runnable> CLIENT_QUEUE = new ArrayDeque<>();
    private static ServerPlayer clientPlayer;

    private RimuNet() {
    }

    public static <T> void register(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, T> decoder) {
        MESSAGES.put(type, new Message<>(encoder, decoder));
    }

    /** Client side: the handler that runs on the client's main thread for each payload of this type. */
    @SuppressWarnings("unchecked")
    public static <T> void receiver(Class<T> type, Consumer<T> handler) {
        RECEIVERS.put(type, (Consumer<Object>) handler);
    }

    /** The player the local client is connected as (null: no client). */
    public static void connect(ServerPlayer player) {
        clientPlayer = player;
    }

    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, Object payload) {
        Message<Object> message = (Message<Object>) MESSAGES.get(payload.getClass());
        if (message == null) {
            throw new IllegalStateException("payload not registered: " + payload.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        message.encoder().accept(payload, buf);
        Object received = message.decoder().apply(buf);
        DELIVERIES.add(new Delivery(player, received));
        Consumer<Object> handler = RECEIVERS.get(received.getClass());
        if (player == clientPlayer && handler != null) {
            CLIENT_QUEUE.add(() -> handler.accept(received));
        }
    }

    /** Runs the payloads queued for the client, on the calling (client main) thread. */
    public static void runClientQueue() {
        Runnable r;
        while ((r = CLIENT_QUEUE.poll()) != null) {
            r.run();
        }
    }

    /** Every payload sent so far, in order. */
    public static List<Delivery> deliveries() {
        return DELIVERIES;
    }

    /** Forgets deliveries, queued payloads and the client binding (registrations stay). */
    public static void reset() {
        DELIVERIES.clear();
        CLIENT_QUEUE.clear();
        clientPlayer = null;
    }
}
