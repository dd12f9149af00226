/*
 * Stand-in for the maker's library ward system (cyou.rimuru.rimulib.mc1201.bulwark.Bulwark): keeps the threats posted
 * in each level and its wards (spheres); a position inside a ward is sheltered.
 */
package cyou.rimuru.rimulib.mc1201.bulwark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class Bulwark {

    public record Ward(Vec3 center, double radius) {
    }

    private static final Map<ServerLevel, List<Threat>> THREATS = new WeakHashMap<>();
    private static final Map<ServerLevel, List<Ward>> WARDS = new WeakHashMap<>();

    private Bulwark() {
    }

    public static void warn(ServerLevel level, Threat threat) {
        THREATS.computeIfAbsent(level, l -> new ArrayList<>()).add(threat);
    }

    /** The threats posted in this level, oldest first. */
    public static List<Threat> threats(ServerLevel level) {
        return THREATS.getOrDefault(level, List.of());
    }

    /** Raises a spherical ward. */
    public static void ward(ServerLevel level, Vec3 center, double radius) {
        WARDS.computeIfAbsent(level, l -> new ArrayList<>()).add(new Ward(center, radius));
    }

    /** The wards raised in this level, oldest first (what the library syncs to clients). */
    public static List<Ward> wards(ServerLevel level) {
        return WARDS.getOrDefault(level, List.of());
    }

    public static boolean shelters(ServerLevel level, Vec3 pos) {
        for (Ward w : WARDS.getOrDefault(level, List.of())) {
            if (w.center().m_82557_(pos) <= w.radius() * w.radius()) {
                return true;
            }
        }
        return false;
    }
}
