/*
 * The entries spells hold on a server (ExplosionFormula holds its own from tick 2 to 12). isHeld
 * answers whether another entry than the one asked about is held there already, that is whether
 * another spell is in its hold window. Cleared when the server stops.
 */
package cyou.rimuru.tanya.shot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class ChargeLock {

    private static final Map<MinecraftServer, Set<UUID>> held = new HashMap<>();

    private ChargeLock() {}

    public static boolean isHeld(MinecraftServer server, UUID id) {
        for (UUID other : held.getOrDefault(server, Set.of())) {
            if (!other.equals(id)) return true;
        }
        return false;
    }

    public static void hold(MinecraftServer server, UUID id) {
        held.computeIfAbsent(server, s -> new HashSet<>()).add(id);
    }

    public static void release(MinecraftServer server, UUID id) {
        Set<UUID> ids = held.get(server);
        if (ids != null) ids.remove(id);
    }

    public static void clear(MinecraftServer server) {
        held.remove(server);
    }
}
