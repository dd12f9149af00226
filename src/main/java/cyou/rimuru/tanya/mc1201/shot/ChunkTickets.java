/*
 * Chunk tickets held by running shots, per server: a shot holds one from clock tick 2 to 12. hasTicket answers
 * whether another shot holds one on that server, which a new shot reads at launch. Cleared when the server stops.
 */
package cyou.rimuru.tanya.mc1201.shot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class ChunkTickets {

    private static final Map<MinecraftServer, Set<UUID>> HELD = new HashMap<>();

    private ChunkTickets() {
    }

    public static boolean hasTicket(MinecraftServer server, UUID id) {
        Set<UUID> held = HELD.getOrDefault(server, Set.of());
        return held.size() > (held.contains(id) ? 1 : 0);
    }

    public static void hold(MinecraftServer server, UUID id) {
        HELD.computeIfAbsent(server, s -> new HashSet<>()).add(id);
    }

    /** Safe to call for ids never held or already released. */
    public static void release(MinecraftServer server, UUID id) {
        Set<UUID> held = HELD.get(server);
        if (held != null) {
            held.remove(id);
        }
    }

    public static void clear(MinecraftServer server) {
        HELD.remove(server);
    }
}
